/*
 * Shows a map with a place search that asks the Amap input tips service for suggestions and lists
 * them under the search bar. Typing in the toolbar search goes through setTitleText, which sends
 * an asynchronous tips request only when the trimmed text changes. The answer comes back in
 * onGetInputtips, which refills the shared tips list and rebuilds the list adapter from it.
 * Tapping a row selects that tip, hides the list and redraws the map markers. Row positions match
 * indexes in tips, which onItemClick relies on.
 */
package com.jalvovia.metromannj.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.adapter.ItemClickTouchListener;
import com.jalvovia.metromannj.adapter.TextListAdapter;
import com.jalvovia.metromannj.screens.base.BaseMapFragment;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.Permissions;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen with a place search backed by Amap input tips.
 */
public class MapSearchFragment extends BaseMapFragment implements Inputtips.InputtipsListener, ItemClickTouchListener.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected String lastKeyword = "";

    public static MapSearchFragment newInstance() {
        Bundle args = new Bundle();
        MapSearchFragment fragment = new MapSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //<editor-fold desc="Lifecycle methods"> ==========================================================

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        // setupRecycler uses recyclerView, and onCreateView assigns it, so the view must already
        // be inflated when this runs.
        super.onFragmentCreated(savedInstanceState);

        // initialize map
        initMap(savedInstanceState);
        setupNavigation(true);
        setupLocateButton();
        setupRecycler();
        refreshMarkers();

        Permissions.requestPermissions(context);
    }

    /**
     * The tag is the tapped row position, which is the same as the index in tips because
     * refreshTipList adds one row per tip in order.
     */
    @Override
    public void onItemClick(View view, int tag) {
        // click on recycler view

        if (tag < 0) {
            return;
        }
        // Positions past the end are ignored, for example tag 3 with three tips, since 3 > 2.
        if (tag > tips.size() - 1) {
            return;
        }

        hideKeyboard();
        recyclerView.setVisibility(View.INVISIBLE);

        // The chosen tip and mode are stored before refreshMarkers so the redraw runs after both
        // are set.
        selectedTip = tips.get(tag);
        mode = 5;

        refreshMarkers();
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="SearchView public methods"> ==================================================

    protected void setTitleText(String text) {
        // Trimming lets "abc " and "abc" count as the same keyword, so only one request is sent
        // for them.
        text = text.trim();

        // Blank input sends no request; it empties the list and resets lastKeyword so the next
        // non-blank text always triggers a request.
        if(StringUtils.isBlank(text)){
            lastKeyword = "";
            tips.clear();
            refreshTipList();
            return;
        }

        if(!StringUtils.isEqual(text, lastKeyword)) {
            lastKeyword = text;
            requestTips(text);
        }
    }

    /**
     * The query is limited to the configured city by setCityLimit(true). The request runs
     * asynchronously and reports to onGetInputtips because this fragment is the listener.
     */
    protected void requestTips(String stationName) {
        InputtipsQuery inputtipsQuery = new InputtipsQuery(stationName, AppSettings.getCityAppName());
        inputtipsQuery.setCityLimit(true);
        Inputtips inputtips = new Inputtips(context, inputtipsQuery);

        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
    }

    protected SearchView.OnQueryTextListener createSearchListener() {
        return new SearchView.OnQueryTextListener() {

            // Both callbacks return false, so the SearchView still does its own default handling
            // after the keyword is processed.
            @Override
            public boolean onQueryTextSubmit(String query) {
                setTitleText(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any edit shows the list again after a tap on a row has hidden it.
                recyclerView.setVisibility(View.VISIBLE);

                setTitleText(newText);
                return false;
            }
        };
    }

    protected void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, this));
        recyclerView.addOnScrollListener(createScrollListener());
    }

    /**
     * A new adapter is built on every refresh instead of updating the old one, so the rows always
     * match the current contents of tips.
     */
    protected void refreshTipList() {
        List<String> texts = new ArrayList<String>();
        for(Tip tip : tips){
            texts.add(tip.getName());
        }

        TextListAdapter adapter = new TextListAdapter(texts);
        recyclerView.setAdapter(adapter);
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="UI refreshing public methods"> =======================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate view
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.map_view);
        locateButton = (FloatingActionButton) view.findViewById(R.id.map_nearby_fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.map_recycler_view);
        setupSearchToolbar(view, TransitData.localizedName("HintMap"), createSearchListener());

        return view;
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="Callback public methods"> ====================================================

    @Override
    public void onGetInputtips(final List<Tip> tipList, int returnCode) {
        // The list is cleared first, so a failed request leaves an empty suggestion list instead
        // of results from an earlier keyword.
        tips.clear();

        if(returnCode != AMapException.CODE_AMAP_SUCCESS){
            refreshTipList();
            return;
        }

        if(tipList != null) {
            for(Tip tip : tipList){
                // Tips with no name or no point are skipped, so every tip that can be selected has
                // a location to mark.
                if(StringUtils.isBlank(tip.getName())) {
                    continue;
                }
                if(tip.getPoint() == null){
                    continue;
                }
                tips.add(tip);
            }
        }

        refreshTipList();
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="Event handling public methods"> ==============================================

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }

    //</editor-fold>

}
