/*
 * Draws either the current route or a single station on MetroView. Mode 1 takes the route's
 * stations from RouteFormatter, turns each into a point on the map image through StationLookup,
 * draws them as a line and centres on the first. Any other mode marks the station given in the
 * arguments and centres on it. The toolbar title follows the same choice.
 */
package com.jalvovia.metromannj.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.route.StationLookup;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.StationNames;
import com.jalvovia.metromannj.view.MetroView;

import java.util.ArrayList;
import java.util.List;

/**
 * The metro map with the current route drawn as a line (mode 1) or one station marked (mode 0).
 */
public class RouteMetroFragment extends BaseToolbarFragment {
    private MetroView metroView;

    public static RouteMetroFragment newInstance(int mode, Integer stationId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_MODE", mode);
        // Mode 1 needs no station, so the key is stored only when one is given; the other mode
        // reads it back with getInt.
        if (stationId != null) args.putInt("PARAM_STATION", stationId);
        RouteMetroFragment fragment = new RouteMetroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_metro, container, false);
        metroView = (MetroView) view.findViewById(R.id.metro_view);
        // Any mode other than 1 gets the single-station title.
        boolean route = getArguments().getInt("PARAM_MODE") == 1;
        setupToolbarWithTitle(view, true, route ? RouteFormatter.buildTitle()
                : StationNames.getDirectionNameById(getArguments().getInt("PARAM_STATION")));
        return view;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        metroView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        metroView.setImage(StationLookup.getMapImageSource());
        if (getArguments().getInt("PARAM_MODE") == 1) {
            List<PointF> points = new ArrayList<>();
            // getRouteStations returns stations in leg order with repeats removed, so the line
            // follows the ride and visits each station once.
            for (TimedNameRecord station : RouteFormatter.getRouteStations()) points.add(StationLookup.toPoint(station));
            metroView.drawLine(points);
            // The view is centred on the route's first station.
            metroView.moveTo(points.get(0));
        } else {
            // The station from the arguments is converted the same way as the route stations, so
            // its marker lands on the same image coordinates.
            PointF point = StationLookup.toPoint(TransitData.getStation(getArguments().getInt("PARAM_STATION")));
            metroView.drawMarkers(null, null, point);
            metroView.moveTo(point);
        }
    }
}
