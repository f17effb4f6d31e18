/*
 * Runs once per process before any activity starts. It sets the shared application context and
 * library mode, then loads settings, route map paths, saved state and ad configuration in a fixed
 * order.
 */
package com.jalvovia.metromannj;

import app.util.AppContext;

import android.app.Application;

import lib.setup.LibrarySetup;

import com.jalvovia.metromannj.service.AdManager;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.service.RouteMapPaths;

public class MMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppContext.setAppContext(this);

        LibrarySetup.builder()
            .mode(0)
            .debug(false)
            .install();

        AppSettings.load();
        RouteMapPaths.initRouteMap();
        AppState.restoreState();
        AdManager.configure();
    }
}
