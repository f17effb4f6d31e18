/*
 * Base for searchable, sectioned lists of stations grouped by line, with an index side bar.
 * loadGroups fills three parallel lists of section titles, line items and per-line station
 * records, optionally led by a '#' section of history suggestions. Each query filters items and
 * groups into filteredItems and filteredGroups through TimetableBuilder, rebuilds the adapter from
 * them, and hides the side bar while a query is active. A tap maps the row back to a station
 * record through the same adapter and filtered groups and passes it to onStationClick, which
 * subclasses override.
 */
package com.jalvovia.metromannj.screens.base;

import app.util.FormatUtils;
import app.util.StringUtils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitLine;
import com.jalvovia.metromannj.adapter.ItemClickTouchListener;
import com.jalvovia.metromannj.adapter.SectionListAdapter;
import com.jalvovia.metromannj.route.TimetableBuilder;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.AppState;

import java.util.ArrayList;
import java.util.List;

public class BaseListFragment extends BaseToolbarFragment implements ItemClickTouchListener.OnItemClickListener {
    protected RecyclerView listView;
    protected WaveSideBar sideBar;
    protected SectionListAdapter adapter;

    /**
     * Entry i of indexTitles, items and groups describes the same section; loadGroups keeps the
     * three in step.
     */
    protected List<String> indexTitles = new ArrayList<>();
    protected List<TransitLine> items = new ArrayList<>();
    protected List<List<TimedNameRecord>> groups = new ArrayList<>();
    /**
     * The last applied query, trimmed and lowercased; an empty string means no filter.
     */
    protected String query = "";

    protected List<TransitLine> filteredItems = new ArrayList<>();
    protected List<List<TimedNameRecord>> filteredGroups = new ArrayList<>();

    /**
     * Appends to whatever the lists already hold; nothing here clears them.
     */
    protected void loadGroups(Boolean useHistory) {
        if (useHistory) {
            List<TimedNameRecord> suggestions = AppSettings.getHistorySuggestions();
            // The '#' section is added only when there is history; a placeholder line with id
            // Integer.MIN_VALUE keeps items aligned with indexTitles and groups.
            if (suggestions.size() > 0) {
                indexTitles.add("#");
                items.add(new TransitLine(Integer.MIN_VALUE, "#"));
                groups.add(suggestions);
            }
        }

        indexTitles.addAll(AppState.lineNames);
        items.addAll(AppState.lines);
        groups.addAll(AppState.lineStations);
    }

    protected void filterList(String queryText) {
        // Trimming and lowercasing make 'Ab ' and 'ab' the same query.
        String trimmedQuery = queryText.trim().toLowerCase();

        // A blank query always rebuilds, which restores the full list after the field is cleared.
        // A non-blank one rebuilds only when it differs from the last, so typing 'ab ' after 'ab'
        // does nothing.
        if (StringUtils.isBlank(trimmedQuery) || !StringUtils.isEqual(trimmedQuery, query)) {
            query = trimmedQuery;
            filteredItems = new ArrayList<>();
            filteredGroups = new ArrayList<>();
            TimetableBuilder.filterByKeyword(trimmedQuery, items, groups, filteredItems, filteredGroups);
            refreshAdapter();
        }

        // Runs even when no rebuild happened, so side bar visibility always follows query.
        updateSideBarVisibility();
    }

    protected SearchView.OnQueryTextListener createSearchListener() {
        // Both callbacks filter on every change or submit and return false, which leaves the
        // SearchView's default handling in place.
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                filterList(queryText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                filterList(queryText);
                return false;
            }
        };
    }

    protected void setupList() {
        listView.setLayoutManager(new LinearLayoutManager(context));
        // 1 is DividerItemDecoration.VERTICAL, giving a line between rows.
        listView.addItemDecoration(new DividerItemDecoration(context, 1));
        listView.addOnItemTouchListener(new ItemClickTouchListener(context, this));
        listView.addOnScrollListener(createScrollListener());
    }

    protected void refreshAdapter() {
        // A new adapter is built each time, so the side bar and click handlers read the adapter
        // field at use time rather than keeping an older one.
        adapter = TimetableBuilder.buildRouteGroups(filteredItems, filteredGroups);
        listView.setAdapter(adapter);
    }

    protected void setupIndexBar() {
        sideBar.setIndexItems(FormatUtils.toStringArray(indexTitles));
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // The titles come from the unfiltered indexTitles; the side bar is visible only
                // while query is blank (see updateSideBarVisibility).
                int sectionIndex = indexTitles.indexOf(index);
                if (sectionIndex >= 0) {
                    int pos = adapter.sectionStart(sectionIndex);
                    ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }
        });
    }

    protected void updateSideBarVisibility() {
        sideBar.setVisibility(StringUtils.isBlank(query) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(View childView, int position) {
        hideKeyboard();

        // The position is a row of the current adapter; a null result, for a row that maps to no
        // station, is ignored.
        TimedNameRecord station = TimetableBuilder.getStationAt(adapter, filteredGroups, position);

        if (station != null) {
            onStationClick(station);
        }
    }

    /**
     * Empty hook; subclasses override it to act on the tapped station.
     */
    protected void onStationClick(TimedNameRecord line) {}
}
