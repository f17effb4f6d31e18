/*
 * Shows one route from the search results, step by step, and lets the user share it, move to the
 * previous or next route, or open map and station views. Which route is shown is decided by
 * AppState.cachedRouteIndex through RouteFormatter. Moving between routes changes that index and
 * replaces this fragment with a new instance, which reads the route again. All clicks, from the
 * toolbar and from the adapter's rows, go through one onClick that picks an action by view id.
 * Expanding or collapsing a leg changes its stopCount and redraws the list.
 */
package com.jalvovia.metromannj.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.itinerary.LegRecord;
import com.jalvovia.itinerary.RouteInfo;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.adapter.RouteAdapter;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.AdManager;
import com.jalvovia.metromannj.service.AppState;

import app.util.AppIntents;
import app.util.DialogUtils;

/**
 * Fragment to display the selected route
 * RouteFragment.newInstance()
 */
public class RouteFragment extends BaseToolbarFragment implements View.OnClickListener {

    private RecyclerView routeList;
    private RouteInfo route;
    private RouteAdapter routeAdapter;

    public static RouteFragment newInstance() {
        Bundle args = new Bundle();
        RouteFragment fragment = new RouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //<editor-fold desc="Lifecycle methods"> ==========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This must run before setupAdapter, because it assigns the route field that the adapter
        // is built from.
        collapseAllLines();

        View view = inflater.inflate(R.layout.fragment_route, container, false);
        routeList = (RecyclerView) view.findViewById(R.id.route_recycler_view);

        String title = RouteFormatter.buildTitle();
        String shareText = TransitData.localizedName("Share");
        // This fragment is passed as the click listener, so the toolbar share button arrives in
        // onClick with id toolbar_button.
        setupToolbarWithAction(view, true, title, shareText, this);
        setupRecycler();
        setupAdapter();

        AdManager.showInterstitial();

        return view;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.toolbar_button){
            String clientLabel = TransitData.localizedName("Share");
            CharSequence[] options = new CharSequence[] {
                    TransitData.localizedName("Message"),
                    TransitData.localizedName("Mail")
            };

            DialogUtils.createAlertBuilder(context, clientLabel, null).setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        AppIntents.sendSms(context, RouteFormatter.buildShareText());
                    } else {
                        // The empty recipient leaves the address to be filled in by the user in
                        // the mail app.
                        AppIntents.sendEmail(context, "", RouteFormatter.buildShareHeader(), RouteFormatter.buildShareText());
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(TransitData.localizedName("Cancel"), null).show();
            return;
        }
        if(view.getId() == R.id.route_header_prev){
            // previous
            if (RouteFormatter.isFirstRoute()) {
                return;
            }
            AppState.cachedRouteIndex--;
            replaceFragment(RouteFragment.newInstance());
            return;
        }
        if(view.getId() == R.id.route_header_next){
            // next
            if (RouteFormatter.isLastRoute()) {
                return;
            }
            AppState.cachedRouteIndex++;
            replaceFragment(RouteFragment.newInstance());
            return;
        }
        if(view.getId() == R.id.route_header_metro){
            // metro
            startFragment(RouteMetroFragment.newInstance(1, null));
            return;
        }
        if(view.getId() == R.id.route_header_map){
            // map
            startFragment(MapFragment.newInstance(2, null));
            return;
        }
        if (view.getId() == R.id.route_line_time_open) {
            // show hidden stations
            LegRecord leg = route.legs.get((Integer) view.getTag());
            // Setting stopCount to the number of station codes expands the leg: a leg with 5
            // station codes gets "5", and closing it writes "0" again.
            leg.stopCount = Integer.toString(leg.stationCodes.size());
            routeAdapter.notifyDataSetChanged();
            return;
        }
        if (view.getId() == R.id.route_line_time_close) {
            // hide stations
            LegRecord leg = route.legs.get((Integer) view.getTag());
            leg.stopCount = "0";
            routeAdapter.notifyDataSetChanged();
            return;
        }
        if(view.getId() == R.id.route_station_layout_info){
            // click on station name to open StationInfoFragment
            int stationId = TransitData.findStation((String) view.getTag()).id;
            startFragment(StationInfoFragment.newInstance(stationId));
            return;
        }
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="Internal methods"> ===========================================================

    /** Do not show any hidden lines at first */
    private void collapseAllLines() {
        // Legs of the current route have stopCount set to "0", so every leg starts collapsed until
        // the user opens it.
        route = RouteFormatter.getCurrentRoute();
        for (LegRecord leg : route.legs) {
            leg.stopCount = "0";
        }
    }

    private void setupRecycler() {
        routeList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupAdapter() {
        routeAdapter = new RouteAdapter(this, route);
        routeList.setAdapter(routeAdapter);
    }

    //</editor-fold> //================================================================================

}
