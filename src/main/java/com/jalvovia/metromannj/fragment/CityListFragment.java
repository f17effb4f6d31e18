/*
 * Lists cities through CityListAdapter and turns a tap into a city switch. The chosen code is
 * written to AppSettings, saved, and the app is restarted so the new city's data is loaded. Taps
 * on cities with no local version do nothing.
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
import com.jalvovia.metromannj.adapter.CityListAdapter;
import com.jalvovia.metromannj.adapter.ItemClickTouchListener;
import com.jalvovia.metromannj.model.CityItem;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.AppState;

/**
 * Every city code with the data version it has here; opening a city with data saves it and
 * restarts the app. No download list can be fetched here, so nothing offers a download.
 */
public class CityListFragment extends BaseToolbarFragment implements ItemClickTouchListener.OnItemClickListener {
    private CityListAdapter adapter;

    public static CityListFragment newInstance() {
        return new CityListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_list, container, false);
        setupToolbarWithTitle(view, true, TransitData.localizedName("City"));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.city_recycler_view);
        adapter = new CityListAdapter("");
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Taps reach onItemClick through ItemClickTouchListener, which passes the adapter position
        // of the tapped row.
        list.addOnItemTouchListener(new ItemClickTouchListener(inflater.getContext(), this));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        CityItem city = adapter.getCity(position);
        // A null item, or a city whose version is null (canOpen false), returns at once, so a tap
        // never switches to a city that has no data here.
        if (city == null || !city.canOpen()) return;
        AppSettings.city = city.code;
        // Saving happens before restartApp so the new city is stored before the app starts over.
        AppSettings.saveSettings(true);
        AppState.restartApp(context);
    }
}
