/*
 * Shows a zoomable metro map image with a station and line search, and lets the user choose
 * departure, arrival and via stations on it. Search text is matched against line and station
 * names. The results fill one list, with lines first and then stations, and onItemClick splits a
 * row position between the two match lists. Taps on the map find a station at the touched image
 * point and open an action dialog. From that dialog the user can set endpoints, open a map or open
 * station info. setSelection is the one place that replaces the four selection fields, redraws the
 * map and updates the clear button. When both endpoints are set and differ, confirmSearch writes
 * them to AppState and moves on to the results screen.
 */
package com.jalvovia.metromannj.fragment;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.itinerary.TransitLine;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.adapter.ItemClickTouchListener;
import com.jalvovia.metromannj.adapter.TextListAdapter;
import com.jalvovia.metromannj.route.StationLookup;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.AdManager;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.service.StationNames;
import com.jalvovia.metromannj.view.MetroView;

import app.util.DialogUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields for the current selection hold at most one role per station, because each setter
 * clears a matching id from the other roles.
 */
public class MetroFragment extends BaseToolbarFragment implements ItemClickTouchListener.OnItemClickListener {

    protected MetroView metroView;
    protected FloatingActionButton clearFab;
    protected RecyclerView recyclerView;

    /**
     * Holds the trimmed lowercase search text last used, so repeated identical text does not
     * repeat the lookups.
     */
    private String lastKeyword = "";
    private TransitLine selectedLine;
    private TimedNameRecord departure;
    private TimedNameRecord arrival;
    private TimedNameRecord viaStation;
    /**
     * Rows for these line matches come first in the list, and onItemClick depends on that order.
     */
    private List<TransitLine> stationMatches = new ArrayList<TransitLine>();
    private List<TimedNameRecord> metroMatches = new ArrayList<TimedNameRecord>();

    public static MetroFragment newInstance() {
        Bundle args = new Bundle();
        MetroFragment fragment = new MetroFragment();
        fragment.setArguments(args);

        return fragment;
    }

    //<editor-fold desc="Lifecycle methods"> ==========================================================

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);

        // initialize map and UI
        setupMap();
        setupClearButton();
        setupRecycler();
        // Because lastKeyword starts as "", this call changes nothing. The match lists stay empty,
        // and refreshResults then shows an empty list.
        setTitleText("");
        setSelection(null, null, null, null);
        refreshResults();

        AdManager.showBanner();
    }

    @Override
    public void onItemClick(View view, int tag) {
        // click on recycler view

        if(tag < stationMatches.size()){
            hideKeyboard();

            recyclerView.setVisibility(View.INVISIBLE);

            TransitLine line = stationMatches.get(tag);
            // Picking a line drops any departure, arrival or via station. The selection is still
            // kept when the line has no points; in that case the map just does not move.
            setSelection(line, null, null, null);
            List<PointF> stations = StationLookup.getStationPoints(line);
            if (stations.isEmpty()) {
                return;
            }
            metroView.moveTo(stations.get(0));

        } else if (tag < stationMatches.size() + metroMatches.size()) {
            hideKeyboard();

            recyclerView.setVisibility(View.INVISIBLE);

            TimedNameRecord station = metroMatches.get(tag - stationMatches.size());
            // The chosen station becomes the via stop, so it is removed from departure or arrival
            // if it already held that role. The other endpoint is kept.
            if (departure != null && departure.id == station.id) {
                departure = null;
            }
            if (arrival != null && arrival.id == station.id) {
                arrival = null;
            }
            setSelection(null, departure, arrival, station);
            metroView.moveTo(StationLookup.toPoint(station));

        } else {
            return;
        }
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="SearchView public methods"> ==================================================

    private void setTitleText(String text) {
        // Lowercasing makes the lookup and the duplicate check ignore case, so "Abc" and "abc"
        // count as one keyword.
        String search = text.trim().toLowerCase();

        if (!StringUtils.isEqual(search, lastKeyword)) {
            lastKeyword = search;

            stationMatches = StationLookup.findLinesByName(search);
            metroMatches = StationLookup.findStationsByName(search);
            refreshResults();
        }
    }

    private SearchView.OnQueryTextListener createSearchListener() {
        return new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                setTitleText(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any edit shows the result list again after a tap on a row has hidden it.
                recyclerView.setVisibility(View.VISIBLE);

                setTitleText(newText);
                return false;
            }
        };
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, this));
        recyclerView.addOnScrollListener(createScrollListener());
    }

    /**
     * Row order must match onItemClick: first the line names, then the station labels, both turned
     * into display names through StationNames.
     */
    private void refreshResults() {
        List<String> texts = new ArrayList<String>();
        for (TransitLine station : stationMatches) {
            texts.add(StationNames.getNameByCode(station.name));
        }
        for (TimedNameRecord station : metroMatches) {
            texts.add(StationNames.getNameByCode(station.label));
        }

        TextListAdapter adapter = new TextListAdapter(texts);
        recyclerView.setAdapter(adapter);
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="UI refreshing private methods"> ==============================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate view
        View view = inflater.inflate(R.layout.fragment_metro, container, false);

        metroView = (MetroView) view.findViewById(R.id.metro_view);
        clearFab = (FloatingActionButton) view.findViewById(R.id.metro_clear_fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.metro_recycler_view);

        setupSearchToolbar(view, TransitData.localizedName("HintMetro"), createSearchListener());

        return view;
    }

    private void setupMap() {
        metroView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        metroView.setImage(StationLookup.getMapImageSource());
        // This listener handles touches on the map image: taps select stations while pan and zoom
        // stay with the view.
        metroView.setOnTouchListener(createTouchListener());
    }

    private View.OnTouchListener createTouchListener() {
        final GestureDetector gestureDetector = new GestureDetector(context, createGestureListener());
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                // performClick is called so click handling and accessibility still see touches
                // that this listener takes over.
                view.performClick();

                // Returning the detector's result lets events it does not consume reach the image
                // view's own touch handling.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
    }

    private GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (metroView.isReady()) {
                    // The tap is turned from view coordinates into image coordinates, because
                    // station lookup works in image space. No lookup happens while the image is
                    // not ready or the conversion gives null.
                    PointF source = metroView.viewToSourceCoord(e.getX(), e.getY());
                    if (source != null) {
                        TimedNameRecord station = StationLookup.findStationAt(source);
                        if (station != null) {
                            showActionDialog(station);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returning false leaves double taps to the image view.
                return false; // do nothing
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // do nothing
            }
        };
    }

    private void showActionDialog(final TimedNameRecord station) {
        String title = StationNames.getDirectionNameById(station.id);

        // The dialog relies on this order: positions 0 to 3 mean departure, arrival, map and
        // station info.
        CharSequence[] choices = new CharSequence[] {
                TransitData.localizedName("Dep"),
                TransitData.localizedName("Arr"),
                TransitData.localizedName("Map"),
                TransitData.localizedName("Station")
        };

        DialogUtils.createAlertBuilder(context, title, null).setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if (position == 0) {
                    // departure
                    if (MetroFragment.this.arrival != null && MetroFragment.this.arrival.id == station.id) {
                        MetroFragment.this.arrival = null;
                    }
                    if (MetroFragment.this.viaStation != null && MetroFragment.this.viaStation.id == station.id) {
                        MetroFragment.this.viaStation = null;
                    }
                    setSelection(null, station, MetroFragment.this.arrival, MetroFragment.this.viaStation);
                    confirmSearch();

                } else if (position == 1) {
                    // arrival
                    if (MetroFragment.this.departure != null && MetroFragment.this.departure.id == station.id) {
                        MetroFragment.this.departure = null;
                    }
                    if (MetroFragment.this.viaStation != null && MetroFragment.this.viaStation.id == station.id) {
                        MetroFragment.this.viaStation = null;
                    }
                    setSelection(null, MetroFragment.this.departure, station, MetroFragment.this.viaStation);
                    confirmSearch();

                } else if (position == 2) {
                    // map
                    forwardToParent(MapFragment.newInstance(1, station.id));

                } else if (position == 3) {
                    // station info
                    forwardToParent(StationInfoFragment.newInstance(station.id));
                }
                // The dialog is dismissed after any choice, including map and station info, which
                // leave this screen.
                dialogInterface.dismiss();
            }
        }).setNegativeButton(TransitData.localizedName("Cancel"), null).show();
    }

    /**
     * Nothing happens unless both endpoints are set and have different ids. For example, departure
     * id 12 and arrival id 12 show no dialog.
     */
    private void confirmSearch() {
        // ask whether to search the route between departure and arrival now

        boolean allow = true;
        if (departure == null) {
            allow = false;
        } else if (arrival == null) {
            allow = false;
        } else if (departure.id == arrival.id) {
            allow = false;
        }
        if (!allow) {
            return;
        }

        // show confirm dialog
        String title = TransitData.localizedName("MsgSearchNow");
        String desc = String.format("%s%s%s",
                StationNames.getDirectionNameById(departure.id),
                "\u2192",
                StationNames.getDirectionNameById(arrival.id));
        String positive = TransitData.localizedName("Search");
        String negative = TransitData.localizedName("Cancel");
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Station ids are turned with unoStationOfStation before they are stored in
                // AppState for the search.
                AppState.fromStation = TransitData.unoStationOfStation(departure.id);
                AppState.toStation = TransitData.unoStationOfStation(arrival.id);
                // The departure time is reset to now only when searchType is 4, otherwise it is
                // left as it was.
                if (AppState.searchType == 4) {
                    AppState.departTime = new Date();
                }
                ((MainFragment) MetroFragment.this.getParentFragment()).getHomeTab().select();
                forwardToParent(ResultFragment.newInstance());
            }
        };
        DialogUtils.showConfirmDialog(context, title, desc, positive, negative, callback, null);
    }

    private void setupClearButton() {
        clearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelection(null, null, null, null);
            }
        });
    }

    /**
     * A line selection takes precedence when drawing: callers pass a line with null stations, and
     * only the line is drawn. With all four null the markers are cleared; otherwise the three
     * station points are drawn as markers.
     */
    private void setSelection(TransitLine line, TimedNameRecord departure, TimedNameRecord arrival, TimedNameRecord station) {
        selectedLine = line;
        this.departure = departure;
        this.arrival = arrival;
        viaStation = station;

        if (line != null) {
            List<PointF> points = StationLookup.getStationPoints(line);
            metroView.drawLine(points);
        } else if (departure == null && arrival == null && station == null) {
            metroView.clearMarkers();
        } else {
            PointF from = StationLookup.toPoint(departure);
            PointF to = StationLookup.toPoint(arrival);
            PointF via = StationLookup.toPoint(station);
            metroView.drawMarkers(from, to, via);
        }
        updateClearVisibility();
    }

    /**
     * The clear button shows while any of the four selection fields is set. This matches
     * setupClearButton, which resets all of them.
     */
    private void updateClearVisibility() {
        boolean any = selectedLine != null;
        any |= departure != null;
        any |= arrival != null;
        any |= viaStation != null;
        clearFab.setVisibility(any ? View.VISIBLE : View.INVISIBLE);
    }

    //</editor-fold> //================================================================================


    //<editor-fold desc="Event handling public methods"> ==============================================

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }

    //</editor-fold> //================================================================================
}
