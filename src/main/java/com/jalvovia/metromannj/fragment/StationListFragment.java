/*
 * The station picker. BaseListFragment builds the grouped, searchable list with its side index;
 * this class only lays it out and handles a pick. A pick is recorded in history, stored in
 * AppState as the departure or the arrival, and the screen pops back to the form.
 */
package com.jalvovia.metromannj.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.screens.base.BaseListFragment;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.AppState;

/**
 * Stations by line, recent picks first; a tap picks the departure (target 0) or the arrival
 * (target 1) of the search form and goes back to it.
 */
public class StationListFragment extends BaseListFragment {

    public static StationListFragment newInstance(int target) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TARGET", target);
        StationListFragment fragment = new StationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.station_recycler_view);
        sideBar = (WaveSideBar) view.findViewById(R.id.station_side_bar);
        setupSearchToolbar(view, TransitData.localizedName("HintStation"), createSearchListener());
        return view;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        loadGroups(true);
        setupList();
        // An empty filter shows every station at first.
        filterList("");
        setupIndexBar();
    }

    @Override
    protected void onStationClick(TimedNameRecord station) {
        // The label is added to history so that recent picks can come first next time.
        AppSettings.addHistory(station.label);
        if (getArguments().getInt("PARAM_TARGET") == 0) {
            // The form keeps the record that unoStationOfStation returns for the tapped station,
            // not the tapped record itself; NearbyHelper uses the same mapping to get coordinates.
            AppState.fromStation = TransitData.unoStationOfStation(station.id);
        } else {
            AppState.toStation = TransitData.unoStationOfStation(station.id);
        }
        // Popping returns to the form, which shows the pick on its next refresh.
        getFragmentManager().popBackStack();
    }
}
