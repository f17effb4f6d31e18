/*
 * Gives fragments a shared toolbar with optional back navigation, title, action button and search
 * field, plus helpers for a progress dialog, toasts, double-press exit and hiding the keyboard
 * while scrolling. The three public toolbar setups all go through setupBars, which finds the
 * toolbar views in the given layout and then shows or hides each part depending on whether its
 * arguments are present. The progress, toast and dismiss helpers post their work with
 * runOnUiThread, so they can be called from background threads.
 */
package com.jalvovia.metromannj.screens.base;

import app.util.DialogUtils;
import app.util.StringUtils;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import b.a.a.g;

import com.a.a.a.a.b_2;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;

public class BaseToolbarFragment extends g {
    protected Toolbar toolbar;
    protected TextView titleText;
    protected Button actionButton;
    protected SearchView searchView;
    protected FloatingActionButton closeButton;
    protected b_2 progressDialog;

    private void setupBars(View parent, Boolean useNavigation, String subtitle, String actionTitle, View.OnClickListener actionCallback, String searchHint, SearchView.OnQueryTextListener searchListener) {
        // bindToolbar must run first; each later step checks its view for null, so a layout
        // without R.id.toolbar skips toolbar setup without error.
        bindToolbar(parent);
        setupNavigation(useNavigation);
        setTitleText(subtitle);
        setupActionButton(actionTitle, actionCallback);
        setupSearch(searchHint, searchListener);
    }

    protected void setupNavigation(Boolean useNavigation) {
        if (toolbar != null) {
            if (useNavigation) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow acts like the system back key.
                        context.onBackPressed();
                    }
                });
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    private void setTitleText(String subtitle) {
        if (titleText != null) {
            if (StringUtils.isBlank(subtitle)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(subtitle);
                // A two-line title, such as station plus direction, drops to 16 sp; a one-line
                // title keeps the layout's size.
                if (subtitle.contains("\n")) {
                    titleText.setTextSize(16);
                }
            }
        }
    }

    private void setupSearch(String searchHint, SearchView.OnQueryTextListener searchListener) {
        if (searchView != null) {
            // Search is shown only with both a listener and a non-blank hint, so
            // setupToolbarWithTitle and setupToolbarWithAction always hide it.
            if (searchListener == null || StringUtils.isBlank(searchHint)) {
                searchView.setVisibility(View.GONE);
            } else {
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconifiedByDefault(false);
                searchView.setQueryHint(searchHint);
                searchView.setOnQueryTextListener(searchListener);
                // clearFocus stops the newly shown field from taking focus and raising the
                // keyboard.
                searchView.clearFocus();
            }
        }
    }

    private void setupActionButton(String actionTitle, View.OnClickListener actionCallback) {
        if (actionButton != null) {
            // The button needs both a title and a callback; if either is missing, it is hidden.
            if (StringUtils.isBlank(actionTitle) || actionCallback == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(actionTitle);
                actionButton.setOnClickListener(actionCallback);
            }
        }
    }

    private void bindToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The child views are looked up inside the toolbar only; if there is no toolbar, these
            // fields keep their earlier values.
            titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
            actionButton = (Button) toolbar.findViewById(R.id.toolbar_button);
            searchView = (SearchView) toolbar.findViewById(R.id.toolbar_search);
        }
    }

    protected void setupCloseButton(View view) {
        closeButton = (FloatingActionButton) view.findViewById(R.id.close_fab);

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.onBackPressed();
                }
            });
        }
    }

    protected void setupToolbarWithTitle(View view, Boolean useNavigation, String subtitle) {
        setupBars(view, useNavigation, subtitle, null, null, null, null);
    }

    protected void setupToolbarWithAction(View view, Boolean useNavigation, String subtitle, String actionTitle, View.OnClickListener actionCallback) {
        setupBars(view, useNavigation, subtitle, actionTitle, actionCallback, null, null);
    }

    protected void setupSearchToolbar(View view, String searchHint, SearchView.OnQueryTextListener searchListener) {
        // A search toolbar never shows back navigation or a title.
        setupBars(view, false, null, null, null, searchHint, searchListener);
    }

    protected void forwardToParent(b.a.a.c_2 caller) {
        // With no parent fragment this does nothing; a parent that is not a g makes the cast throw
        // ClassCastException.
        g parentFragment = (g) getParentFragment();
        if (parentFragment != null) {
            parentFragment.startFragment(caller);
        }
    }

    protected void showProgress(final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call stores a new dialog in progressDialog, and updateProgress acts on the
                // latest one.
                progressDialog = b_2.a(context);
                progressDialog.a(message).a();
            }
        });
    }

    protected void updateProgress(final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Must follow showProgress, since progressDialog is null until then.
                progressDialog.a(message);
            }
        });
    }

    protected void dismissProgress() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                b_2.c();
            }
        });
    }

    /**
     * Time of the last first press in milliseconds; 0 means no earlier press.
     */
    protected long lastBackPressTime = 0;

    // A second press within two seconds closes the activity
    protected boolean handleBackPress() {
        // For presses at t and t+1500 ms, the second sees a 1500 ms gap and finishes. At t+2500 it
        // shows the toast again and restarts the window. Both branches return true, so the press
        // is always reported as handled.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            context.finish();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showToast(TransitData.localizedName("MsgPressAgain"));
        }

        return true;
    }

    protected void showToast(final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showToast(context, message);
            }
        });
    }

    protected RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a user drag hides the keyboard; the idle and settling states do nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        hideKeyboard();
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
    }
}
