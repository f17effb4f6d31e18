package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the ad service's splash ad (an ad service is not rebuilt here): it never serves an
 * ad and answers every request with onNoAD.
 */
public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, View skipView, SplashADListener listener) {
        // This splash ad never fetches or shows an ad: it calls onNoAD at once, inside the
        // constructor. The service's real SplashAD loads an ad and reports back later.
        listener.onNoAD(new AdError(5004, "no ad"));
    }
}
