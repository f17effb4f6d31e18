/*
 * Lists route search results and lets the user switch between sorting by time and sorting by
 * number of transfers. Every refresh reloads AppState.routes through RouteFormatter and installs a
 * fresh ResultListAdapter. Changing the segmented choice writes AppState.searchOption (0 for time,
 * 1 for transfers) and then reloads. Tapping a route row stores its index in
 * AppState.cachedRouteIndex and opens RouteFragment. Row positions are shifted by one, because
 * position 0 holds no route.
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

import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.adapter.ItemClickTouchListener;
import com.jalvovia.metromannj.adapter.ResultListAdapter;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.AdManager;
import com.jalvovia.metromannj.service.AppState;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Fragment listing the route search results, sorted by time or by transfers
 * ResultFragment.newInstance()
 */
public class ResultFragment extends BaseToolbarFragment
        implements RadioGroup.OnCheckedChangeListener, ItemClickTouchListener.OnItemClickListener {

    private SegmentedGroup segmentGroup;
    private RadioButton timeRadio;
    private RadioButton transferRadio;
    private RecyclerView resultList;

    public static ResultFragment newInstance() {
        Bundle args = new Bundle();
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //<editor-fold desc="Lifecycle methods"> ==========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_result, container, false);
        segmentGroup = (SegmentedGroup) view.findViewById(R.id.result_segmented);
        timeRadio = (RadioButton) view.findViewById(R.id.result_time_radio);
        transferRadio = (RadioButton) view.findViewById(R.id.result_transfer_radio);
        resultList = (RecyclerView) view.findViewById(R.id.result_recycler_view);

        bindToolbar(view);
        setupRecycler();
        // The recycler needs its layout manager from setupRecycler before an adapter is set here.
        refreshResults();

        AdManager.loadBanner(context);

        return view;
    }

    @Override
    public void onItemClick(View view, int index) {
        if (AppState.routes == null) {
            return;
        }
        if (AppState.routes.size() == 0) {
            return;
        }
        // Rows are offset by one from routes: with three routes, index 3 selects route 2 and index
        // 4 is ignored.
        if (index < 1) {
            return; // position 0 holds no route
        }
        if (index > AppState.routes.size()) {
            return;
        }
        AppState.cachedRouteIndex = index - 1;
        startFragment(RouteFragment.newInstance());
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="Callback methods"> ===========================================================

    @Override
    public void onCheckedChanged(RadioGroup segmentedGroup, int checkedId) {
        if (checkedId == R.id.result_time_radio) {
            AppState.searchOption = 0;
        } else if (checkedId == R.id.result_transfer_radio) {
            AppState.searchOption = 1;
        }
        // The routes are reloaded rather than just re-sorted, so the list reflects the option just
        // written to AppState.
        refreshResults();
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="Internal methods"> ===========================================================

    private void bindToolbar(View view) {
        String title = RouteFormatter.buildShareTitle();
        setupToolbarWithTitle(view, true, title);

        timeRadio.setText(TransitData.localizedName("SearchOptionTime"));
        transferRadio.setText(TransitData.localizedName("SearchOptionTransfer"));
        // The initial choice is checked before the listener is attached, so restoring it does not
        // call onCheckedChanged and reload the routes a second time.
        segmentGroup.check(AppState.searchOption == 0 ? R.id.result_time_radio : R.id.result_transfer_radio);
        segmentGroup.setOnCheckedChangeListener(this);
    }

    private void setupRecycler() {
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.addOnItemTouchListener(new ItemClickTouchListener(context, this));
    }

    private void refreshResults() {
        AppState.routes = RouteFormatter.loadRoutes();

        // An empty or null result shows a message. An adapter is still set afterwards, so any
        // earlier list is replaced.
        if (AppState.routes == null || AppState.routes.size() == 0) {
            showToast(TransitData.localizedName("MsgNoneResult"));
        }

        resultList.setAdapter(new ResultListAdapter());
    }

    //</editor-fold> //================================================================================
}
