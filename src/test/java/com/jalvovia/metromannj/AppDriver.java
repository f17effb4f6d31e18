/*
 * Drives the app under Robolectric the way a user would. The constructor sets up the splash
 * activity, takes the intent it started and launches MainActivity with that intent. Every action
 * then runs the main looper until idle, so posted work, fragment changes and dialogs settle before
 * a test asserts. Lists are laid out at fixed sizes so their rows exist to read or tap. draw
 * renders a whole frame, which views such as the map image need before they load.
 */
package com.jalvovia.metromannj;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: from the launcher activity, by taps on views and dialogs.
 */
public class AppDriver {
    public final ActivityController<MainActivity> controller;

    public AppDriver() {
        // The splash must finish setup so that it has started the next activity, whose intent
        // getNextStartedActivity then returns.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        idle();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T top() {
        // The top screen is the fragment in android.R.id.content. The cast is unchecked, so a
        // wrong T fails only where the caller uses the result.
        return (T) activity().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public void back() {
        activity().onBackPressed();
        idle();
    }

    /** The laid-out view of row position of a list. */
    public static View row(RecyclerView list, int position) {
        // scrollToPosition takes effect at the next layout, so the second pass lays the list out
        // with the target row in place before findViewByPosition looks it up.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 6000);
            list.scrollToPosition(position);
        }
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The first row a short list window shows once laid out. */
    public static int firstVisible(RecyclerView list) {
        // A window only 200 pixels tall shows a few rows, so the first visible position shows
        // where the list has scrolled to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** A tap on row position of a list, through the list's own touch handling. */
    public static void tap(RecyclerView list, int position) {
        View child = row(list, position);
        // The row's left and top are relative to the list, so this is the row's centre in the
        // list's own coordinates, as dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap for the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks item which of the latest choice dialog. */
    public static void choose(int which) {
        AlertDialog d = dialog();
        // The item click is sent with a null view and with position and id both set to which, so
        // it reaches the dialog's item listener.
        d.getListView().performItemClick(null, which, which);
        idle();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    /** Lays the screen out at 1080x1920 and draws it, as a frame on the device does. */
    public Bitmap draw() {
        // The decor view is measured and laid out at exactly 1080x1920, then drawn into a bitmap
        // of the same size.
        View root = activity().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws until the metro map image has loaded. */
    public void waitForMap(SubsamplingScaleImageView map) throws InterruptedException {
        // Runs at most 50 rounds of 50 ms, about 2.5 seconds. Each round draws, runs queued
        // main-thread work and sleeps, and the loop stops as soon as the map reports ready. The
        // final draw happens either way.
        for (int i = 0; i < 50 && !map.isReady(); i++) {
            draw();
            idle();
            Thread.sleep(50);
        }
        draw();
    }

    public void finish() {
        // Pausing, stopping and destroying the activity ends it, so the next test starts from a
        // new one.
        controller.pause().stop().destroy();
    }
}
