/*
 * The single activity. On first creation it adds MainFragment to the content view, and every back
 * press goes first to the fragment showing there.
 */
package com.jalvovia.metromannj;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import b.a.a.g;

import com.jalvovia.metromannj.fragment.MainFragment;

/**
 * Hosts the screens in its content view, MainFragment first. Back asks the top screen first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores its fragments itself; adding one again
        // would stack a second MainFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, MainFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no fragment is there or its onBackPressed
        // returns false.
        g top = (g) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top != null && top.onBackPressed()) return;
        super.onBackPressed();
    }
}
