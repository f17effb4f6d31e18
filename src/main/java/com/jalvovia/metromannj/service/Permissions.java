/*
 * Asks for a fixed set of runtime permissions through the AndPermission library and checks whether
 * a subset of them is currently granted.
 */
package com.jalvovia.metromannj.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import app.util.AppContext;

import java.util.List;

public class Permissions {

    private static String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * hasPermissions checks only this subset, so READ_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION do
     * not affect its result.
     */
    private static String[] optionalPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Both callbacks are empty, so grants and denials are only observed later through
     * hasPermissions.
     */
    public static void requestPermissions(Activity activity) {
        com.yanzhenjie.permission.AndPermission.with(activity)
                .permission(requiredPermissions)
                .onGranted(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                }).onDenied(new com.yanzhenjie.permission.Action() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).start();
    }

    public static boolean hasPermissions() {
        // Starts true and ANDs in each check; it ends true only if all three are granted, and
        // short-circuiting skips the remaining checks after the first denial.
        boolean has = true;
        for (String p : optionalPermissions) {
            has = has && isPermissionGranted(p);
        }
        return has;
    }

    private static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
