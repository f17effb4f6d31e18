/*
 * Shows one station's departure times for one direction in sections, with a weekday/holiday toggle
 * and a side index bar that jumps between sections. A factory stores the timetable, station and
 * direction ids in the argument bundle, and onCreateView reads them back, builds the toolbar title
 * from them and checks the matching radio button. Only after that does it attach itself as the
 * toggle listener and do the first load. Each load has TimetableBuilder.groupTimesByHour fill the
 * shared indexTitles and timetableRows lists. It then makes a fresh adapter from this fragment and
 * rebuilds the side bar from the same titles.
 */
package com.jalvovia.metromannj.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.adapter.TimetableAdapter;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.route.TimetableBuilder;
import com.jalvovia.metromannj.service.StationNames;

import app.util.FormatUtils;
import app.util.StringUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class TimetableFragment extends BaseToolbarFragment implements RadioGroup.OnCheckedChangeListener {
    private SegmentedGroup segmentedGroup;
    private RadioButton weekdayRadio, weekendRadio;
    private RecyclerView recyclerView;
    private WaveSideBar sideBar;
    protected TimetableAdapter adapter;

    /**
     * Ids of the shown station, direction and timetable; timetable 0 selects the weekday radio and
     * 1 the holiday radio, both here and in onCheckedChanged.
     */
    public int station, way, timetable;
    /**
     * Side bar titles; setupSideBar treats position i in this list as group i of the adapter, so
     * the builder must fill it in step with timetableRows.
     */
    public List<String> indexTitles = new ArrayList<>();
    public List<List<String>> timetableRows = new ArrayList<>();

    /**
     * The keys written here must match the ones read in readArguments; the bundle is what carries
     * the three ids into onCreateView.
     */
    public static TimetableFragment newInstance(int timetable, int station, int way) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TIMETABLE", timetable);
        args.putInt("PARAM_STATION", station);
        args.putInt("PARAM_WAY", way);
        TimetableFragment fragment = new TimetableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        // With no bundle, the three ids keep their current values, which start at 0.
        if (getArguments() == null) {
            return;
        }

        timetable = getArguments().getInt("PARAM_TIMETABLE");
        station = getArguments().getInt("PARAM_STATION");
        way = getArguments().getInt("PARAM_WAY");
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void loadTimetable() {
        // The builder fills indexTitles and timetableRows before the adapter and side bar read
        // them, so this call has to come first.
        TimetableBuilder.groupTimesByHour(timetable, station, way, indexTitles, timetableRows);
        // Each load makes a new adapter, and the side bar listener resolves positions through
        // whichever adapter is current when a letter is picked.
        adapter = new TimetableAdapter(this);
        recyclerView.setAdapter(adapter);
        setupSideBar();
    }

    protected void setupSideBar() {
        sideBar.setIndexItems(FormatUtils.toStringArray(indexTitles));
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // A title not in indexTitles gives -1 and is ignored; otherwise the section index
                // becomes that group's first row, and the list scrolls that row to the top with
                // zero offset.
                int sectionIndex = indexTitles.indexOf(index);
                if (sectionIndex >= 0) {
                    int pos = adapter.getGroupPosition(sectionIndex);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
        // Any other id leaves timetable unchanged but still reloads.
        if (viewId == R.id.timetable_weekday_radio) {
            timetable = 0;
        } else if (viewId == R.id.timetable_weekend_radio) {
            timetable = 1;
        }

        loadTimetable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The arguments are read before the title is built and the radio button is checked, since
        // both depend on them.
        readArguments();
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);

        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.timetable_segmented);
        weekdayRadio = (RadioButton) view.findViewById(R.id.timetable_weekday_radio);
        weekendRadio = (RadioButton) view.findViewById(R.id.timetable_weekend_radio);
        recyclerView = (RecyclerView) view.findViewById(R.id.timetable_recycler_view);
        sideBar = (WaveSideBar) view.findViewById(R.id.timetable_side_bar);

        // The first line is the station's formatted name and the second is the direction name with
        // the route name in parentheses; the newline makes setTitleText shrink the text to 16.
        String title = StringUtils.formatLocale("%s\n%s(%s)", StationNames.getFormattedNames(TransitData.getStation(station).label), StationNames.getNameByCode(TransitData.getWay(way).code), StationNames.getRouteNameById(way));

        setupToolbarWithTitle(view, true, title);
        weekdayRadio.setText(TransitData.localizedName("Weekdays"));
        weekendRadio.setText(TransitData.localizedName("Holidays"));

        // The segment is checked before the listener is attached below, so this initial selection
        // does not fire onCheckedChanged; the loadTimetable call at the end does the first load.
        if (timetable == 0) {
            segmentedGroup.check(R.id.timetable_weekday_radio);
        } else if (timetable == 1) {
            segmentedGroup.check(R.id.timetable_weekend_radio);
        }

        segmentedGroup.setOnCheckedChangeListener(this);

        // The layout manager must be set before loading, because the side bar listener casts it to
        // LinearLayoutManager.
        setupRecycler();
        loadTimetable();

        return view;
    }
}
