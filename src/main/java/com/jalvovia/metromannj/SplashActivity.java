/*
 * Shows a splash ad, then opens MainActivity and finishes itself. The pendingJump flag is a
 * two-step gate shared by the lifecycle and ad callbacks: the first jumpIfReady call only arms it
 * and the second moves on. The jump therefore waits until the ad is over and the screen is in the
 * foreground.
 */
package com.jalvovia.metromannj;

import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.jalvovia.metromannj.service.AdManager;

public class SplashActivity extends Activity implements SplashADListener {

    private boolean pendingJump;
    private ViewGroup adContainer;
    private SplashAD splashAd;
    private TextView skipText;

    private void jumpIfReady() {
        if(pendingJump) {
            goToMain();
        } else {
            pendingJump = true;
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onADClicked() {
        AdManager.adClicked = true;
    }

    @Override
    public void onADDismissed() {
        jumpIfReady();
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADTick(long l) {
        // l is the remaining time in milliseconds, shown rounded to whole seconds, so 2600 becomes
        // 3.
        skipText.setText(StringUtils.formatLocale("跳过 %d", Math.round(l / 1000.0f)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        adContainer = findViewById(R.id.splash_ad);
        skipText = findViewById(R.id.splash_skip);

        try {
            splashAd = AdManager.createSplashAd(this, adContainer, skipText);
            // With no ad the gate is armed now, so the onResume that follows jumps straight away.
            pendingJump = splashAd == null;
        } catch(Exception ignored) {
            pendingJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are swallowed so the ad cannot be left early.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNoAD(AdError adError) {
        goToMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen disarms the gate, so a dismissal while away only arms it and the jump
        // happens in the next onResume.
        pendingJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pendingJump) {
            jumpIfReady();
        }
        pendingJump = true;
    }
}
