/*
 * Robolectric tests of start-up, each with its own AppDriver. They check that the splash activity
 * starts MainActivity and finishes, that the search form shows, and that a native-graphics picture
 * of the screen is written. They also check that back must be pressed twice to exit, and that a
 * permission request starts the library's PermissionActivity only while permissions are missing.
 */
package com.jalvovia.metromannj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import com.jalvovia.metromannj.service.Permissions;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the README runs it: the launcher activity opens MainActivity, whose first tab is
 * the search form; a picture of the screen goes to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashOpensMainActivityWithTheSearchForm() throws Exception {
        // setup() runs the splash through create, start and resume. The application shadow then
        // returns the intent the splash started.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        AppDriver app = new AppDriver();
        Button search = app.view(R.id.form_search);
        assertEquals("Search", search.getText().toString());

        // NATIVE graphics mode lets draw() produce real pixels. The target directory must already
        // exist, or FileOutputStream throws FileNotFoundException.
        Bitmap bitmap = app.draw();
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.finish();
    }

    @Test
    public void backTwiceOnTheFirstScreenClosesTheApp() {
        AppDriver app = new AppDriver();
        // The first back only shows the toast and leaves the activity running; only the second
        // back finishes it.
        app.back();
        assertFalse(app.activity().isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        app.back();
        assertTrue(app.activity().isFinishing());
        app.finish();
    }

    @Test
    public void permissionsAreAskedOnlyWhileNotGranted() {
        AppDriver app = new AppDriver();
        // With nothing granted, the request starts PermissionActivity.
        Permissions.requestPermissions(app.activity());
        AppDriver.idle();
        assertEquals(PermissionActivity.class.getName(), shadowOf(app.activity()).getNextStartedActivity().getComponent().getClassName());
        // Once all five permissions are granted, a second request starts nothing.
        // getNextStartedActivity already removed the earlier intent, so null here means no new
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Permissions.requestPermissions(app.activity());
        AppDriver.idle();
        assertNull(shadowOf(app.activity()).getNextStartedActivity());
        assertTrue(Permissions.hasPermissions());
        app.finish();
    }
}
