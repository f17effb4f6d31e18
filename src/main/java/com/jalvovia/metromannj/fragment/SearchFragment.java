/*
 * The route search form, which reads and writes the search held in AppState. The station buttons
 * open StationListFragment, which sets fromStation or toStation and pops back, and MainFragment
 * then calls refresh so the pick shows. The type dialog and the date and time pickers write
 * searchType and departTime straight into AppState and refresh at once. Search fills in departTime
 * when needed, calls AppSettings.readSearchFromDb and opens ResultFragment.
 */
package com.jalvovia.metromannj.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.screens.base.BaseToolbarFragment;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.service.StationNames;

import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The route search form: departure and arrival from the station list, the search type (depart at,
 * arrive by, first train, last train, now: AppState.searchType 0 to 4) and its time.
 */
public class SearchFragment extends BaseToolbarFragment implements View.OnClickListener {
    /**
     * Language keys indexed by AppState.searchType, so the order must stay: 0 depart at, 1 arrive
     * by, 2 first train, 3 last train, 4 now. RouteFormatter's KINDS uses the same indices.
     */
    private static final String[] TYPE_KEYS = {"DepartAt", "ArriveBy", "FirstTrain", "LastTrain", "Now"};

    private Button fromButton, toButton, typeButton, timeButton, searchButton;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        fromButton = (Button) view.findViewById(R.id.form_from);
        toButton = (Button) view.findViewById(R.id.form_to);
        typeButton = (Button) view.findViewById(R.id.form_type);
        timeButton = (Button) view.findViewById(R.id.form_time);
        searchButton = (Button) view.findViewById(R.id.form_search);
        // All five buttons share this fragment as their listener, and onClick tells them apart by
        // identity.
        for (Button b : new Button[] {fromButton, toButton, typeButton, timeButton, searchButton}) b.setOnClickListener(this);
        searchButton.setText(TransitData.localizedName("Search"));
        // The toolbar shows the current city's name and an action that opens the city list.
        setupToolbarWithAction(view, false, AppSettings.getCityName(), TransitData.localizedName("City"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToParent(CityListFragment.newInstance());
            }
        });
        return view;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        refresh();
    }

    /** Shows AppState's search; Search is offered only for two different stations. */
    public void refresh() {
        // MainFragment can call refresh before this view exists; the buttons are still null then,
        // so nothing is done.
        if (fromButton == null) return;
        fromButton.setText(TransitData.localizedName("Dep") + ": " + StationNames.getNameByInfo(AppState.fromStation));
        toButton.setText(TransitData.localizedName("Arr") + ": " + StationNames.getNameByInfo(AppState.toStation));
        typeButton.setText(TransitData.localizedName(TYPE_KEYS[AppState.searchType]));
        // With no time chosen, the button reads Now even for types 0 to 3.
        boolean now = AppState.searchType == 4 || AppState.departTime == null;
        // Type 4 hides the time button, because that search always starts at the moment Search is
        // pressed.
        timeButton.setVisibility(AppState.searchType == 4 ? View.GONE : View.VISIBLE);
        timeButton.setText(now ? TransitData.localizedName("Now") : DateUtils.formatWithPattern(AppState.departTime, "yyyy-MM-dd HH:mm"));
        // Both stations must be set and their codes must differ; picking the same station for both
        // ends leaves Search disabled.
        searchButton.setEnabled(AppState.fromStation != null && AppState.toStation != null
                && !StringUtils.isEqual(AppState.fromStation.code, AppState.toStation.code));
    }

    @Override
    public void onClick(View view) {
        if (view == fromButton || view == toButton) {
            // Target 0 sets the departure, 1 the arrival.
            forwardToParent(StationListFragment.newInstance(view == fromButton ? 0 : 1));
        } else if (view == typeButton) {
            CharSequence[] names = new CharSequence[TYPE_KEYS.length];
            for (int i = 0; i < names.length; i++) names[i] = TransitData.localizedName(TYPE_KEYS[i]);
            // The current type is pre-checked. Choosing an entry stores its index, updates the
            // form and closes the dialog.
            DialogUtils.createAlertBuilder(context, null, null).setSingleChoiceItems(names, AppState.searchType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppState.searchType = which;
                    refresh();
                    dialog.dismiss();
                }
            }).show();
        } else if (view == timeButton) {
            pickTime();
        } else if (view == searchButton) {
            // The time is filled in here rather than when the form is built, so "now" means the
            // moment of the search; for type 4 any time chosen earlier is overwritten.
            if (AppState.searchType == 4 || AppState.departTime == null) AppState.departTime = new Date();
            AppSettings.readSearchFromDb();
            forwardToParent(ResultFragment.newInstance());
        }
    }

    /** A date, then a time of day. */
    private void pickTime() {
        // The calendar starts at the stored time, or at the present if there is none. Both
        // listeners share it, so the date chosen first is kept when the time is set.
        final Calendar c = Calendar.getInstance();
        if (AppState.departTime != null) c.setTime(AppState.departTime);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // Only year, month and day change here, with month zero-based as Calendar uses it;
                // hour and minute stay until the time picker sets them.
                c.set(year, month, day);
                // The time picker opens only after a date is set, works on the same calendar and
                // uses 24-hour form.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds keep whatever the calendar already held.
                        AppState.departTime = c.getTime();
                        refresh();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }
}
