/*
 * Flattens the fragment's per-hour minute lists into one scrolling list. Each group w adds one
 * hour header followed by ceil(minutes/6) rows of six minute cells. No position table is stored:
 * getItemCount, getItemViewType, onBindViewHolder and getGroupPosition each walk the groups from
 * the start with the same counting. Those methods must therefore keep the same layout rule. Both
 * lists are read from the fragment on every call, and timetableRows needs an entry for each index
 * of indexTitles.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.StringUtils;

import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.fragment.TimetableFragment;

import java.util.List;

public class TimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter reads this fragment's indexTitles and timetableRows on every call and keeps no
     * copy of either list.
     */
    private TimetableFragment timetable;

    public TimetableAdapter(TimetableFragment timetable) {
        this.timetable = timetable;
    }

    /**
     * Ceiling division by six. For example, 14 minutes gives 14/6 = 2 plus 1 for the remainder, so
     * 3 rows; 12 minutes gives exactly 2; an empty list gives 0 rows, leaving the group as a bare
     * header.
     */
    private int countRows(int w) {
        int minutes = timetable.timetableRows.get(w).size();
        int rows = minutes/6 + (minutes % 6 == 0 ? 0 : 1);
        return rows;
    }

    @Override
    public int getItemCount() {
        // One header per group plus that group's rows. For example, two groups holding 14 and 6
        // minutes give 2 + 3 + 1 = 6 items.
        int n = 0;
        n += timetable.indexTitles.size();
        for (int w=0; w<timetable.indexTitles.size(); w++) {
            int rows = countRows(w);
            n += rows;
        }
        return n;
    }

    @Override
    public int getItemViewType(int position) {
        // p is the flat position of the item just visited; starting at -1 puts the first header at
        // 0.
        int p = -1;
        boolean found = false;
        for (int w=0; w<timetable.indexTitles.size(); w++) {
            p++; if (p == position) {
                return 1;  //TYPE_HOUR
            }

            int rows = countRows(w);
            for (int r=0; r<rows; r++) {
                p++; if (p == position) {
                    found = true;
                    break;
                }
            }
            if (found == true)
                break;
        }
        // Any position that is not matched, including one past the end, falls through and reports
        // the hour type.
        return found ? 2 : 1; // 2: minute row, 1: hour row
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only view type 2 gets the minute layout; every other value gets the hour layout.
        if (viewType == 2) { //TYPE_MINUTE
            View minute = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_timetable_minute, parent, false);
            viewHolder = new MinuteViewHolder(minute);

        } else {
            View hour = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_timetable_hour, parent, false);
            viewHolder = new HourViewHolder(hour);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int p = -1;
        boolean found = false;
        for (int w=0; w<timetable.indexTitles.size(); w++) {
            p++; if (p == position) {
                // This cast holds only because getItemViewType returned 1 for this same position
                // using the identical walk.
                HourViewHolder hourHolder = (HourViewHolder) holder;
                hourHolder.bindHour(w);
                return;
            }

            int rows = countRows(w);
            for (int r=0; r<rows; r++) {
                p++; if (p == position) {
                    MinuteViewHolder minuteHolder = (MinuteViewHolder) holder;
                    minuteHolder.bindMinutes(w, r);
                    found = true;
                    break;
                }
            }
            // A position that matches nothing leaves the holder unbound.
            if (found == true)
                return;
        }
    }

    private class HourViewHolder extends RecyclerView.ViewHolder {

        private TextView hourText;

        private HourViewHolder(View itemView) {
            super(itemView);

            hourText = (TextView) itemView.findViewById(R.id.timetable_hour);
        }

        private void bindHour(int w) {
            // Puts the group's title into the localized "A_Hour" pattern.
            hourText.setText(StringUtils.formatLocale(TransitData.localizedName("A_Hour"), timetable.indexTitles.get(w)));
        }
    }

    private class MinuteViewHolder extends RecyclerView.ViewHolder {

        private TextView minuteText1;
        private TextView minuteText2;
        private TextView minuteText3;
        private TextView minuteText4;
        private TextView minuteText5;
        private TextView minuteText6;

        private MinuteViewHolder(View itemView) {
            super(itemView);

            minuteText1 = (TextView) itemView.findViewById(R.id.timetable_minute_1);
            minuteText2 = (TextView) itemView.findViewById(R.id.timetable_minute_2);
            minuteText3 = (TextView) itemView.findViewById(R.id.timetable_minute_3);
            minuteText4 = (TextView) itemView.findViewById(R.id.timetable_minute_4);
            minuteText5 = (TextView) itemView.findViewById(R.id.timetable_minute_5);
            minuteText6 = (TextView) itemView.findViewById(R.id.timetable_minute_6);
        }

        /**
         * Row r shows entries r*6 through r*6+5. For example, row 2 of 14 minutes fills only the
         * first two cells, with indices 12 and 13. Cells beyond the list's end are emptied, so a
         * recycled row shows nothing of its earlier bind.
         */
        private void bindMinutes(int w, int r) {
            List<String> mins = timetable.timetableRows.get(w);
            int i = r * 6;
            // i advances only when an entry exists, so once the list runs out every later cell
            // gets "".
            minuteText1.setText(mins.size() > i ? mins.get(i++) : "");
            minuteText2.setText(mins.size() > i ? mins.get(i++) : "");
            minuteText3.setText(mins.size() > i ? mins.get(i++) : "");
            minuteText4.setText(mins.size() > i ? mins.get(i++) : "");
            minuteText5.setText(mins.size() > i ? mins.get(i++) : "");
            minuteText6.setText(mins.size() > i ? mins.get(i++) : "");
        }
    }

    /**
     * Returns the flat position of group w's header, using the same walk as the other lookups. For
     * groups of 14 and 6 minutes: group 0 gives 0, and group 1 gives 0 + 3 rows + 1 = 4. A w at or
     * past the group count returns total-1, which is -1 for an empty timetable.
     */
    public int getGroupPosition(int w) {
        int p = -1;
        for (int ww=0; ww<timetable.indexTitles.size(); ww++) {
            p++; if (w == ww) {
                return p;
            }

            int rows = countRows(ww);
            p += rows;
        }
        return p;
    }
}
