/*
 * Tab host for the home screen. onTabSelected hides the page showing, then either adds the picked
 * page on its first visit or shows it again, and stores its index in current. Every other method
 * reads pages and current. The home tab is selected once the fragment is created, which builds the
 * search form first. Back presses go to whichever page is showing.
 */
package com.jalvovia.metromannj.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.g;

import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;

/**
 * The first screen: tabs for the route search form, the metro map and the map. Each tab's screen
 * is made when the tab is first selected and kept while another tab shows.
 */
public class MainFragment extends g implements TabLayout.OnTabSelectedListener {
    private TabLayout tabs;
    /**
     * One slot per tab, in tab order: 0 search form, 1 metro map, 2 map. Each slot is null until
     * its tab is first chosen.
     */
    private final g[] pages = new g[3];
    /**
     * Index of the visible page, or -1 before any tab has been selected.
     */
    private int current = -1;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        tabs = (TabLayout) view.findViewById(R.id.main_tabs);
        for (String key : new String[] {"Search", "Metro", "Map"}) {
            // Tabs are added unselected so no selection event fires before the listener is
            // attached; the first page is made in onFragmentCreated instead.
            tabs.addTab(tabs.newTab().setText(TransitData.localizedName(key)), false);
        }
        tabs.addOnTabSelectedListener(this);
        return view;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        getHomeTab().select();
    }

    public TabLayout.Tab getHomeTab() {
        return tabs.getTabAt(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // On the first selection current is still -1, so there is nothing to hide.
        if (current != -1) transaction.hide(pages[current]);
        if (pages[index] == null) {
            pages[index] = index == 0 ? SearchFragment.newInstance() : index == 1 ? MetroFragment.newInstance() : MapSearchFragment.newInstance();
            transaction.add(R.id.main_content, pages[index]);
        } else {
            transaction.show(pages[index]);
        }
        // commitNow applies the change at once, before current is updated and the form refreshed;
        // refresh itself returns early if the form's view is not built yet.
        transaction.commitNow();
        current = index;
        refreshHome();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /** Coming back from a pushed screen, the form shows what was picked there. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refreshHome();
    }

    private void refreshHome() {
        if (current == 0) ((SearchFragment) pages[0]).refresh();
    }

    @Override
    public boolean onBackPressed() {
        // Before any page exists the press is not consumed; after that, the visible page decides.
        return current != -1 && pages[current].onBackPressed();
    }
}
