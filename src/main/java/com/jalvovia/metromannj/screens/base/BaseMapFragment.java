/*
 * Base for map screens on the AMap 2D SDK. It places markers for stations, POIs and search tips,
 * frames them with the camera, draws a route line and runs nearby POI searches. The mode field
 * picks what refreshMarkers draws from stations, nearbyPois or selectedTip, so a subclass sets
 * those fields and mode and then calls refreshMarkers. initMap must run first, because every
 * marker and camera helper uses map, and the lifecycle overrides reach the MapView only once map
 * exists. A nearby search runs asynchronously around the camera centre; its callback stores the
 * results, switches mode to 4 and redraws.
 */
package com.jalvovia.metromannj.screens.base;

import app.util.DialogUtils;
import app.util.Logger;
import app.util.StringUtils;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvovia.itinerary.SplitRecord;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.route.NearbyHelper;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.StationNames;

import java.util.ArrayList;
import java.util.List;

public class BaseMapFragment extends BaseToolbarFragment implements AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener {
    protected FloatingActionButton locateButton;
    protected MapView mapView;
    protected AMap map;

    /**
     * 0 shows the city, 1 the first station, 2 the current route, 3 all stations, 4 nearby POIs
     * and 5 the selected tip. 10 and above shows a station and searches category mode - 10, so 12
     * searches category 2.
     */
    protected int mode = 0;
    protected List<TimedNameRecord> stations = new ArrayList<>();
    protected List<PoiItem> nearbyPois = new ArrayList<>();
    protected List<Tip> tips = new ArrayList<>();
    protected Tip selectedTip;

    /**
     * Each helper adds the marker to the map at once and also returns its options, so callers can
     * still use the position for framing or a route line.
     */
    protected MarkerOptions markerOfPoi(PoiItem poi) {
        return addMarker(poi.getTitle(), poi.getSnippet(), poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }

    protected MarkerOptions markerOfTip(Tip tip) {
        return addMarker(tip.getName(), tip.getAddress(), tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
    }

    protected MarkerOptions markerOfStation(TimedNameRecord station) {
        String name    = StationNames.getFormattedNames(station.label);
        // Station coordinates are kept as strings and parsed here; Double.parseDouble throws on
        // text that is not a number.
        SplitRecord pt = TransitData.unoStationOfStation(station.id);

        return addMarker(name, null, Double.parseDouble(pt.latitude), Double.parseDouble(pt.longitude));
    }

    protected MarkerOptions addMarker(String title, String snippet, double lat, double lng) {
        MarkerOptions m = new MarkerOptions();

        // A blank title or snippet is left unset rather than shown empty.
        if (!StringUtils.isBlank(title)) {
            m.title(title);
        }

        if (!StringUtils.isBlank(snippet)) {
            m.snippet(snippet);
        }

        m.position(new LatLng(lat, lng));
        map.addMarker(m);

        return m;
    }

    protected void moveCamera(float zoom, double latitude, double longitude) {
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        map.moveCamera(center);
    }

    protected void searchNearby(int categoryId) {
        LatLng pos = map.getCameraPosition().target;
        // The search centres on the current camera target with a 2000 m radius.
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(pos.latitude, pos.longitude), 2000, true);
        // The keyword and city are empty and the category title is passed as the type, so only the
        // category and the bound shape the results; only the first page of 20 is requested.
        PoiSearch.Query query = new PoiSearch.Query("", NearbyHelper.getCategoryTitle(categoryId), "");
        query.setPageSize(20);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(bound);
        // Results arrive later in onPoiSearched on this fragment.
        poiSearch.searchPOIAsyn();
    }

    protected void fitBounds(LatLngBounds bounds) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 137 dp is converted to pixels and taken off the frame height, with 28 px padding around
        // the bounds. At density 2 on a 1920 px tall screen, the frame is 1920 - 274 = 1646 px
        // tall.
        float offset = 137 * metrics.density;
        CameraUpdate center = CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, (int) (metrics.heightPixels - offset), 28);
        map.moveCamera(center);
    }

    protected void moveToMarker(MarkerOptions marker) {
        moveCamera(17, marker.getPosition().latitude, marker.getPosition().longitude);
    }

    protected void showMarkers(List<MarkerOptions> markers) {
        // A single marker is centred at zoom 17 because bounds around one point have no extent; an
        // empty list leaves the camera where it is.
        if (markers.size() == 1) {
            moveToMarker(markers.get(0));
        } else if (markers.size() > 1) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            for (MarkerOptions marker : markers) {
                bounds.include(marker.getPosition());
            }

            fitBounds(bounds.build());
        }
    }

    protected void enableLocation(boolean immediately) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates come every 2000 ms, and the style follows the position without
        // re-centring the map.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        map.setMyLocationStyle(myLocationStyle);

        // When immediately is false, only the style is set; the location layer, the my-location
        // button and the change callback stay off.
        if (immediately) {
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener(this);
        }
    }

    protected void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        // The search service and the map labels use the same language from AppSettings, but the
        // two APIs spell the Chinese code differently.
        ServiceSettings.getInstance().setLanguage(AppSettings.isChineseScript() ? "zh-CN" : "en");
        map = mapView.getMap();
        map.setMapLanguage(AppSettings.isChineseScript() ? "zh_cn" : "en");
        map.getUiSettings().setZoomControlsEnabled(false);
    }

    protected void drawRoute(List<MarkerOptions> markers) {
        PolylineOptions n = new PolylineOptions();
        // The line joins marker positions in list order, 4 wide and in the app's primary colour.
        n.width(4).color(getResources().getColor(R.color.metroman_primary));

        for (MarkerOptions marker : markers) {
            n.add(marker.getPosition());
        }

        map.addPolyline(n);
    }

    protected List<MarkerOptions> toMarkers(List<TimedNameRecord> stations) {
        List<MarkerOptions> markers = new ArrayList<>();

        for (TimedNameRecord station : stations) {
            markers.add(markerOfStation(station));
        }

        return markers;
    }

    protected List<MarkerOptions> poiToMarkers(List<PoiItem> pois) {
        List<MarkerOptions> markers = new ArrayList<>();

        for (PoiItem poi : pois) {
            markers.add(markerOfPoi(poi));
        }

        return markers;
    }

    protected void refreshMarkers() {
        if (map == null) {
            return;
        }

        // Clearing first is needed because every marker helper adds to the map as it builds;
        // without it, old markers and lines would pile up.
        map.clear();
        List<MarkerOptions> markers = new ArrayList<>();

        if (mode == 0) {
            // Mode 0 adds no markers; it only recentres on the current city at zoom 15, and
            // showMarkers then does nothing with the empty list.
            moveCamera(15, TransitData.currentCity.latitude, TransitData.currentCity.longitude);
        } else if (mode == 1) {
            // Modes 1 and 10+ read stations.get(0), so stations must hold at least one entry.
            markers.add(markerOfStation(stations.get(0)));
        } else if (mode == 2) {
            // Route stations come from RouteFormatter rather than the stations field, and the line
            // is drawn before framing.
            markers = toMarkers(RouteFormatter.getRouteStations());
            drawRoute(markers);
        } else if (mode == 3) {
            markers = toMarkers(stations);
        } else if (mode == 4) { // Nearby poi
            markers = poiToMarkers(nearbyPois);
        } else if (mode == 5) { // Selected item in a tips list
            markers.add(markerOfTip(selectedTip));
        } else if (mode >= 10) { // Search POIs nearby a station
            MarkerOptions marker = markerOfStation(stations.get(0));
            markers.add(marker);
            moveToMarker(marker);
            // When this search returns, onPoiSearched switches to mode 4 and redraws, so the
            // station marker is replaced by the POIs.
            searchNearby(mode - 10);
        }

        // In mode 10+ this frames the single station again, the same as the moveToMarker above.
        showMarkers(markers);
    }

    protected void setupLocateButton() {
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = TransitData.localizedName("Nearby");
                // Choice 0 finds stations, while choices 1 to 4 map to POI categories 0 to 3,
                // hence which - 1 below.
                CharSequence[] myItems = { TransitData.localizedName("Station"), NearbyHelper.getCategoryLabel(0), NearbyHelper.getCategoryLabel(1), NearbyHelper.getCategoryLabel(2), NearbyHelper.getCategoryLabel(3) };
                DialogUtils.createAlertBuilder(context, title, null).setSingleChoiceItems(myItems, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Stations are looked up around the camera centre, not the device
                            // location.
                            stations = NearbyHelper.findNearbyStations(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                            mode     = 3;
                            refreshMarkers();

                            // An empty result still redraws mode 3, leaving an empty map, and then
                            // shows a toast.
                            if (stations.isEmpty()) {
                                DialogUtils.showToast(context, TransitData.localizedName("MsgLocateNone"));
                            }
                        } else {
                            // The mode changes only when the search callback runs.
                            searchNearby(which - 1);
                        }

                        dialog.dismiss();
                    }
                }).setNegativeButton(TransitData.localizedName("Cancel"), null).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each lifecycle call is forwarded to the MapView only after initMap has set map.
        if (map != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Logger.logInfo(StringUtils.formatLocale("%f,%f", location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (map != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Old results are dropped even when the search fails, so mode 4 then draws nothing and the
        // failure toast appears.
        nearbyPois.clear();

        // Results are kept only for a success code with a non-null result and POI list.
        if ((rCode == AMapException.CODE_AMAP_SUCCESS) && (poiResult != null) && (poiResult.getPois() != null)) {
            nearbyPois.addAll(poiResult.getPois());
        }

        mode = 4;
        refreshMarkers();

        if (nearbyPois.size() == 0) {
            DialogUtils.showToast(context, TransitData.localizedName("MsgNearbyFailure"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (map != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (map != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
