/*
 * Builds a station detail list: a header, a Timetable section with each serving line followed by
 * its stop groups, then a Nearby section of four category rows and a footer. The constructor fills
 * lines and stopGroups through TimetableBuilder, and stopGroups.get(i) holds the rows for
 * lines.get(i). getItemViewType, onBindViewHolder and onItemClick each walk the same position
 * layout on their own, so any change to the row order must be made in all three and in
 * getItemCount. Row taps, delivered through the ItemClickTouchListener callback, open new
 * fragments through the owning StationInfoFragment.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovia.itinerary.ListRecord;
import com.jalvovia.itinerary.SplitRecord;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.itinerary.TransitLine;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.fragment.MapFragment;
import com.jalvovia.metromannj.fragment.StationInfoFragment;
import com.jalvovia.metromannj.fragment.TimetableFragment;
import com.jalvovia.metromannj.route.NearbyHelper;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.route.TimetableBuilder;
import com.jalvovia.metromannj.service.StationNames;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemClickTouchListener.OnItemClickListener{

    private List<TransitLine> lines = new ArrayList<TransitLine>();
    private List<List<ListRecord>> stopGroups = new ArrayList<List<ListRecord>>();
    private TimedNameRecord station;
    private StationInfoFragment handler;

    public InfoAdapter(StationInfoFragment handler, TimedNameRecord station) {
        this.handler = handler;
        this.station = station;
        // Fills both lists as output parameters. They must stay index-aligned, since every walk
        // reads stopGroups.get(i) next to lines.get(i).
        TimetableBuilder.findLinesForStation(station, lines, stopGroups);
    }

    @Override
    public int getItemCount() {
        // For one line with two stops the count is 2 for the header and Timetable section, plus 1
        // line row, plus 2 stop rows, plus 1 Nearby header, plus 5 for four nearby rows and the
        // footer, giving 11.
        int num = 2 + lines.size();
        for (List<ListRecord> l : stopGroups)
            num += l.size();
        num += 1; // nearby section header
        num += 4 + 1; // nearby items + footer
        return num;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        if (position == getItemCount() - 1)
            return 6;
        // The last six positions are fixed: offset 0 is the Nearby section, offsets 1 to 4 are
        // nearby rows, and offset 5, the footer, was caught just above. With 11 items, position 5
        // is the Nearby header and positions 6 to 9 are nearby rows.
        if (position >= getItemCount() - 6)
            return (position - (getItemCount() - 6)) == 0? 2: 5;
        // p counts from the Timetable section at 0, and c advances once per line row and once per
        // stop row until it meets p. In the 11-item example, p 1 is the line and p 2 and 3 are its
        // stops.
        int p = position - 1;
        if (p == 0)
            return 2;
        int c = 0;
        for (int i = 0; i < lines.size(); i++) {
            c += 1;
            if(c == p)
                return 3;
            for (ListRecord l : stopGroups.get(i)) {
                c += 1;
                if(c == p)
                    return 4;
            }
        }
        return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_info_header, viewGroup, false);
            return new InfoHeaderHolder(view);
        }
        if (viewType == 2) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_info_section, viewGroup, false);
            return new InfoSectionHolder(view);
        }
        if (viewType == 3) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_info_line, viewGroup, false);
            return new InfoLineHolder(view);
        }
        if (viewType == 4) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_info_way, viewGroup, false);
            return new InfoWayHolder(view);
        }
        if (viewType == 5) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_info_nearby, viewGroup, false);
            return new InfoNearbyHolder(view);
        }
        // Type 6 and any other unlisted type fall through to the footer layout.
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_info_footer, viewGroup, false);
        return new InfoFooterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch mirrors getItemViewType position by position, so each cast matches the holder
        // that onCreateViewHolder made for that type.
        if (position == 0) {
            ((InfoHeaderHolder)viewHolder).bind();
            return;
        }
        if (position == getItemCount() - 1) {
            ((InfoFooterHolder) viewHolder).bind();
            return;
        }
        if (position >= getItemCount() - 6) {
            int p = (position - (getItemCount() - 6));
            // Offset 0 binds the Nearby title; offsets 1 to 4 become category indexes 0 to 3.
            if (p == 0)
                ((InfoSectionHolder) viewHolder).bind(1);
            else
                ((InfoNearbyHolder) viewHolder).bind(p - 1);
            return;
        }
        int p = position - 1;
        if (p == 0) {
            ((InfoSectionHolder) viewHolder).bind(0);
            return;
        }
        int c = 0;
        for (int i = 0; i < lines.size(); i++) {
            c += 1;
            if (c == p) {
                ((InfoLineHolder) viewHolder).bind(lines.get(i));
                return;
            }
            for (ListRecord l : stopGroups.get(i)) {
                c += 1;
                if (c == p) {
                    ((InfoWayHolder) viewHolder).bind(l);
                    return;
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Header, footer and both section titles ignore taps. A position of -1, given for a row
        // without an adapter position, matches no branch and does nothing.
        if (position == 0)
            return;
        if (position == getItemCount() - 1)
            return;
        if (position >= getItemCount() - 6) {
            int p = (position - (getItemCount() - 6));
            if (p == 0)
                return;
            // Nearby rows open the map with mode 10 plus the category index, so offset 3 gives
            // mode 12 for this station.
            handler.startFragment(MapFragment.newInstance(
                    10 + (p - 1), station.id));
            return;
        }
        int p = position - 1;
        if (p == 0)
            return;
        int c = 0;
        for (int i = 0; i < lines.size(); i++) {
            c += 1;
            // Line rows take no action. Continuing still leaves c past p, so no later stop row
            // matches.
            if (c == p)
                continue;
            for (ListRecord l : stopGroups.get(i)) {
                c += 1;
                if (c == p) {
                    // Stop rows open the timetable with mode 0, the station id and the stop's id.
                    handler.startFragment(TimetableFragment.newInstance(
                            0, station.id, l.id));
                    return;
                }
            }
        }
    }

    /**
     * The holders are inner classes so they can read station and handler.
     */
    private class InfoHeaderHolder extends RecyclerView.ViewHolder {

        private TextView mainText, subText;
        private Button metroButton, mapButton;

        private InfoHeaderHolder(View view) {
            super(view);
            mainText = view.findViewById(R.id.info_header_main);
            subText = view.findViewById(R.id.info_header_sub);
            metroButton = view.findViewById(R.id.info_header_metro);
            mapButton = view.findViewById(R.id.info_header_map);
        }

        /**
         * Both names are looked up from station.label, and both buttons report clicks to the same
         * handler fragment.
         */
        private void bind() {
            mainText.setText(StationNames.getNameByCode(station.label));
            subText.setText(StationNames.getAltNameByCode(station.label));

            metroButton.setText(TransitData.localizedName("Metro"));
            metroButton.setOnClickListener(handler);
            mapButton.setText(TransitData.localizedName("Map"));
            mapButton.setOnClickListener(handler);
        }
    }

    private class InfoSectionHolder extends RecyclerView.ViewHolder {

        private TextView sectionText;

        private InfoSectionHolder(View view) {
            super(view);
            sectionText = view.findViewById(R.id.info_section);
        }

        private void bind(int p) {
            if (p == 0) {
                sectionText.setText(TransitData.localizedName("Timetable"));
            } else if (p == 1) {
                sectionText.setText(TransitData.localizedName("Nearby"));
            }
        }
    }

    private class InfoLineHolder extends RecyclerView.ViewHolder {

        private TextView colorView, lineText;

        private InfoLineHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.info_line_color);
            lineText = view.findViewById(R.id.info_line);
        }

        private void bind(TransitLine line) {
            // The colour comes from the record returned for the line id, turned into a colour
            // value by RouteFormatter.
            SplitRecord sr = TransitData.unoStationOfLine(line.id);
            colorView.setBackgroundColor(RouteFormatter.getRouteColor(sr.color));
            lineText.setText(StationNames.getStationNameById(line.id));
        }
    }

    private class InfoNearbyHolder extends RecyclerView.ViewHolder {

        private TextView nearbyText;

        private InfoNearbyHolder(View view) {
            super(view);
            nearbyText = view.findViewById(R.id.info_nearby);
        }

        private void bind(int p) {
            nearbyText.setText(NearbyHelper.getCategoryLabel(p));
        }
    }

    private class InfoWayHolder extends RecyclerView.ViewHolder {

        private TextView wayText, timetableText;

        private InfoWayHolder(View view) {
            super(view);
            wayText = view.findViewById(R.id.info_way);
            timetableText = view.findViewById(R.id.info_way_timetable);
        }

        private void bind(ListRecord l) {
            wayText.setText(StationNames.getRouteNameById(l.id));
            // The schedule text depends on both the station and the stop group.
            timetableText.setText(TimetableBuilder.formatServiceSchedule(station, l));
        }
    }

    private class InfoFooterHolder extends RecyclerView.ViewHolder {

        private InfoFooterHolder(View view) {
            super(view);
        }

        private void bind() {

        }
    }
}
