/*
 * Ad entry points: configure resets the shared click flag and createSplashAd builds the splash
 * request for an activity. The banner and interstitial calls do nothing.
 */
package com.jalvovia.metromannj.service;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/**
 * Ads through the ad service's stand-in, which serves none: the splash request ends in onNoAD, and
 * banners and interstitials show nothing.
 */
public class AdManager {
    /**
     * Static, so shared by every caller; configure sets it back to false.
     */
    public static boolean adClicked;

    public static void configure() {
        adClicked = false;
    }

    /** activity must be the SplashADListener that waits for the ad. */
    public static SplashAD createSplashAd(Activity activity, ViewGroup container, TextView skipText) {
        // activity is cast to SplashADListener, so passing an activity that does not implement it
        // throws ClassCastException.
        return new SplashAD(activity, container, skipText, (SplashADListener) activity);
    }

    public static void showBanner() {
    }

    public static void showInterstitial() {
    }

    public static void loadBanner(Context context) {
    }
}
