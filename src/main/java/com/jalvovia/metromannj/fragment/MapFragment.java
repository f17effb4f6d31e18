/*
 * Sets up the map screen from its arguments. The mode and the optional station are copied into
 * BaseMapFragment's mode and stations before the layout is inflated. After creation the base class
 * sets up the map, then the locate button, then the markers.
 */
package com.jalvovia.metromannj.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.screens.base.BaseMapFragment;
import com.jalvovia.metromannj.service.StationNames;

/**
 * The map in one of BaseMapFragment's modes: 1 a station, 2 the current route, 10 to 13 the POIs
 * of a category around a station.
 */
public class MapFragment extends BaseMapFragment {

    public static MapFragment newInstance(int mode, Integer stationId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_MODE", mode);
        // The station key is left out when stationId is null, so onCreateView uses containsKey to
        // tell a station map from a route map.
        if (stationId != null) args.putInt("PARAM_STATION", stationId);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mode = getArguments().getInt("PARAM_MODE");
        if (getArguments().containsKey("PARAM_STATION")) {
            stations.add(TransitData.getStation(getArguments().getInt("PARAM_STATION")));
        }
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.map_view);
        locateButton = (FloatingActionButton) view.findViewById(R.id.map_nearby_fab);
        // This screen hides the list that the layout places with the map.
        view.findViewById(R.id.map_recycler_view).setVisibility(View.GONE);
        // With no station, the title is the search's departure and arrival; otherwise it is what
        // StationNames gives for the station's id.
        setupToolbarWithTitle(view, true, stations.isEmpty() ? RouteFormatter.buildShareTitle()
                : StationNames.getDirectionNameById(stations.get(0).id));
        return view;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        initMap(savedInstanceState);
        setupLocateButton();
        refreshMarkers();
    }
}
