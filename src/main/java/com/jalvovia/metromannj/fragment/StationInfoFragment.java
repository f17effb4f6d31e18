/*
 * Shows one station's details through InfoAdapter and opens the metro map or the map for that
 * station. The fragment passes itself to the adapter as its click listener, so the header views
 * with the ids checked in onClick report here. The station id from the arguments is kept for those
 * clicks.
 */
package com.jalvovia.metromannj.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.adapter.InfoAdapter;
import com.jalvovia.metromannj.adapter.ItemClickTouchListener;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.StationNames;

/**
 * A station's lines and ways with their service times, and its nearby categories.
 */
public class StationInfoFragment extends BaseToolbarFragment implements View.OnClickListener {
    private int stationId;

    public static StationInfoFragment newInstance(int stationId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", stationId);
        StationInfoFragment fragment = new StationInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read before inflating, so the title and the adapter both use it.
        stationId = getArguments().getInt("PARAM_STATION");
        View view = inflater.inflate(R.layout.fragment_station_info, container, false);
        setupToolbarWithTitle(view, true, StationNames.getDirectionNameById(stationId));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.info_recycler_view);
        InfoAdapter adapter = new InfoAdapter(this, TransitData.getStation(stationId));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Unlike on the city list, row taps go to the adapter itself, not to the fragment.
        list.addOnItemTouchListener(new ItemClickTouchListener(inflater.getContext(), adapter));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.info_header_metro) {
            // Mode 0 of RouteMetroFragment marks this single station, and mode 1 of MapFragment is
            // the station map.
            startFragment(RouteMetroFragment.newInstance(0, stationId));
        } else if (view.getId() == R.id.info_header_map) {
            startFragment(MapFragment.newInstance(1, stationId));
        }
    }
}
