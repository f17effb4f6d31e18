/*
 * Shows the route search results kept in AppState.routes: a header at position 0, one row per
 * route, and a footer at the end. Each route row gets its route from RouteFormatter.getRouteAt and
 * fills its number, ends, duration, cost and station path through RouteFormatter helpers.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.itinerary.RouteInfo;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.service.AppState;

public class ResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ResultListAdapter() {
    }

    @Override
    public int getItemCount() {
        // A null route list still gives a header and footer, and with three routes the count is 5,
        // with routes at positions 1 to 3. The count is read from AppState.routes on every call,
        // so the adapter holds no copy and a changed list shows only after the adapter is
        // notified.
        return AppState.routes != null? 2 + AppState.routes.size(): 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        // Checked after position 0, so with no routes position 1 is the footer.
        if(position == getItemCount() - 1)
            return 3;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_result_header, viewGroup, false);
            return new ResultHeaderHolder(view);
        }
        else if (viewType == 2) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_result, viewGroup, false);
            return new ResultViewHolder(view);
        }
        // Type 3 and any other type inflate the footer layout.
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_result_footer, viewGroup, false);
        return new ResultFooterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatching on getItemViewType keeps each cast in step with the holder made in
        // onCreateViewHolder. Route rows subtract 1 for the header, so position 1 binds route
        // index 0.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            ((ResultHeaderHolder)viewHolder).bind();
        }
        else if (viewType == 2) {
            ((ResultViewHolder) viewHolder).bind(position - 1);
        }
        else if (viewType == 3) {
            ((ResultFooterHolder) viewHolder).bind();
        }
    }

    private class ResultHeaderHolder extends RecyclerView.ViewHolder {

        private ResultHeaderHolder(View view) {
            super(view);
        }

        private void bind() {

        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {

        private TextView numberText, timeText, timeCostText, otherCostText, stationText;

        private ResultViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.result_number);
            timeText = view.findViewById(R.id.result_time);
            timeCostText = view.findViewById(R.id.result_time_cost);
            otherCostText = view.findViewById(R.id.result_other_cost);
            stationText = view.findViewById(R.id.result_station);
        }

        private void bind(int position) {
            // position here is already the route index, not the adapter position.
            RouteInfo route = RouteFormatter.getRouteAt(position);
            numberText.setText(route.number);
            timeText.setText(RouteFormatter.formatRouteEnds(route));
            timeCostText.setText(RouteFormatter.formatDuration(route));
            otherCostText.setText(RouteFormatter.formatCost(route));
            stationText.setText(RouteFormatter.buildStationPath(route));
        }
    }

    private class ResultFooterHolder extends RecyclerView.ViewHolder {

        private ResultFooterHolder(View view) {
            super(view);
        }

        private void bind() {

        }
    }
}
