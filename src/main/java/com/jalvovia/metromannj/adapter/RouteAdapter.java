/*
 * Builds a scrollable itinerary for one route: a header row, the first boarding station, then for
 * each leg a line row, one row per intermediate stop and a closing station row (a transfer station
 * between legs, the final station after the last), and a footer. Row counts come from each leg's
 * stopCount. getItemCount, getItemViewType and onBindViewHolder each walk the legs with the same
 * running index, so a change to the row order must be made in all three. Every holder reads the
 * shared routeInfo and sends clicks to the one RouteFragment listener, with station codes or leg
 * indices stored as view tags.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovia.itinerary.LegRecord;
import com.jalvovia.itinerary.RouteInfo;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.R;
import com.jalvovia.metromannj.fragment.RouteFragment;
import com.jalvovia.metromannj.route.RouteFormatter;
import com.jalvovia.metromannj.service.StationNames;
import app.util.StringUtils;

public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Receives clicks from every clickable view in every row; the fragment is passed straight to
   * setOnClickListener.
   */
  private RouteFragment clickListener;
  /**
   * Counts and bindings read its legs on each call, so the legs list and each leg's stopCount must
   * not change while the list is shown unless the adapter is told of the change.
   */
  private RouteInfo routeInfo;

  public RouteAdapter(RouteFragment clickListener, RouteInfo routeInfo) {
    this.clickListener = clickListener;
    this.routeInfo = routeInfo;
  }

  /**
   * Recomputes the count on every call by walking the legs: header and first station, then per leg
   * one line row, stopCount stop rows and one closing station row, then the footer. Two legs with
   * stopCount "1" and "0" give 2 + 3 + 2 + 1 = 8 rows: 0 header, 1 start, 2 line, 3 stop, 4
   * transfer, 5 line, 6 end, 7 footer. A non-numeric stopCount makes Integer.parseInt throw
   * NumberFormatException.
   */
  @Override public int getItemCount() {
    int itemCount = 2; // navigation header and start station

    for(int i = 0; i < this.routeInfo.legs.size(); ++i) {
      LegRecord leg = this.routeInfo.legs.get(i);
      ++itemCount; // leg
      itemCount += Integer.parseInt(leg.stopCount); // stop
      ++itemCount; // transit/end
    }

    ++itemCount; // footer
    return itemCount;
  }

  /**
   * Fixed rows are resolved first: 0 is the header, the last is the footer, 1 the first station
   * and the second to last the final station. For the rows between, firstIndex marks the last
   * position already assigned, and each leg claims in turn its opening transfer row, its line row,
   * its stop rows and its closing row.
   */
  @Override public int getItemViewType(int position) {
    if(position == 0) {
      return 1; // navigation header
    } else if(position == this.getItemCount() - 1) {
      return 7; // footer
    } else if(position == 1) {
      return 2; // start
    } else if(position == this.getItemCount() - 2) {
      return 3; // end
    } else {
      int firstIndex = 1; // start

      for(int i = 0; i < this.routeInfo.legs.size(); ++i) {
        // For leg 0 this cannot match, since position 1 was handled above; for later legs
        // firstIndex sits on the previous leg's closing row, which is this leg's transfer station.
        // In the 8-row route, leg 0 ends with firstIndex 4, so position 4 returns transit for leg
        // 1.
        if(position <= firstIndex) {
          return 4; // transit
        }

        ++firstIndex;
        if(position <= firstIndex) {
          return 5; // leg
        }

        // With stopCount "0" firstIndex stays put and the check below cannot match, so the leg
        // gets no stop rows.
        firstIndex += Integer.parseInt(this.routeInfo.legs.get(i).stopCount);
        if(position <= firstIndex) {
          return 6; // stop
        }

        ++firstIndex; // end/transit
      }
    }

    // Returned when no leg claims the position; onCreateViewHolder's default branch then inflates
    // the footer layout.
    return -1;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;

    // All three station kinds share one layout and holder; bindStation tells them apart by the
    // type code it is given.
    switch(viewType) {
      case 1: // navigation header
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_header, parent, false);
        return new HeaderHolder(view);
      case 2: // leg header station
      case 3: // leg footer station
      case 4: // transit station
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_station, parent, false);
        return new StationHolder(view);
      case 5: // leg
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_line, parent, false);
        return new LineHolder(view);
      case 6: // stop
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_stop, parent, false);
        return new StopHolder(view);
      case 7: // footer
      default:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_footer, parent, false);
        return new FooterHolder(view);
    }
  }

  /**
   * Repeats the position walk of getItemViewType so each row is cast to the holder that its type
   * created; if the two walks drift apart the casts fail with ClassCastException. The first
   * station binds leg 0 and the final station the last leg.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if(position == 0) { // navigation header
      ((HeaderHolder)holder).bindHeader();
    } else if(position == this.getItemCount() - 1) { // footer
      ((FooterHolder)holder).bind();
    } else if(position == 1) { // leg header station
      ((StationHolder)holder).bindStation(2, 0);
    } else if(position == this.getItemCount() - 2) { // leg footer station
      ((StationHolder)holder).bindStation(3, this.routeInfo.legs.size() - 1);
    } else {
      // A transfer row is bound with leg i, the leg that departs from it; bindStation reaches back
      // to leg i - 1 for the arrival side.
      int firstIndex = 1; // start

      for(int i = 0; i < this.routeInfo.legs.size(); ++i) {
        if(position <= firstIndex) { // transit station
          ((StationHolder)holder).bindStation(4, i);
          return;
        }

        ++firstIndex;
        if(position <= firstIndex) { // leg
          ((LineHolder)holder).bindLine(i);
          return;
        }

        // Computed while firstIndex is on the line row, so the first stop after it gets index 0;
        // in the 8-row route position 3 gives 3 - 2 - 1 = 0 in leg 0.
        int stopIndex = position - firstIndex - 1;
        firstIndex += Integer.parseInt(this.routeInfo.legs.get(i).stopCount);
        if(position <= firstIndex) { // stop
          ((StopHolder)holder).bindStop(i, stopIndex);
          return;
        }

        ++firstIndex; // leg footer station
      }
    }
  }

  /**
   * Header row with prev and next arrows, the route's ends, duration and cost texts, and metro and
   * map icons, all clicking through to the fragment.
   */
  private class HeaderHolder extends RecyclerView.ViewHolder {
    private TextView time;
    private TextView timeCost;
    private TextView otherCost;

    private ImageView metro;
    private ImageView map;
    private ImageView prev;
    private ImageView next;

    private HeaderHolder(final View view) {
      super(view);

      prev = (ImageView)view.findViewById(R.id.route_header_prev);
      next = (ImageView)view.findViewById(R.id.route_header_next);
      time = (TextView)view.findViewById(R.id.route_header_time);

      timeCost = (TextView)view.findViewById(R.id.route_header_time_cost);
      otherCost = (TextView)view.findViewById(R.id.route_header_other_cost);

      metro = (ImageView)view.findViewById(R.id.route_header_metro);
      map = (ImageView)view.findViewById(R.id.route_header_map);
    }

    /**
     * Arrows become INVISIBLE rather than GONE, so they keep their space and the header layout
     * stays the same whether or not an arrow shows.
     */
    private void bindHeader() {
      prev.setOnClickListener(clickListener);
      prev.setVisibility(RouteFormatter.isFirstRoute() ? View.INVISIBLE : View.VISIBLE);

      next.setOnClickListener(clickListener);
      next.setVisibility(RouteFormatter.isLastRoute() ? View.INVISIBLE : View.VISIBLE);

      time.setText(RouteFormatter.formatRouteEnds(routeInfo));
      timeCost.setText(RouteFormatter.formatDuration(routeInfo));
      otherCost.setText(RouteFormatter.formatCost(routeInfo));

      metro.setOnClickListener(clickListener);
      map.setOnClickListener(clickListener);
    }
  }

  /**
   * Row for a station where a leg starts, a transfer happens or the route ends; the colour bars
   * above and below the marker show the arriving and departing lines.
   */
  private class StationHolder extends RecyclerView.ViewHolder {
    private TextView timeUp;
    private TextView time;
    private TextView timeDown;
    private TextView lineUp;
    private TextView lineDown;
    private ImageView lineStation;
    private ImageView lineTransfer;
    private RelativeLayout infoLayout;
    private TextView info;
    private TextView fare;

    private StationHolder(final View view) {
      super(view);

      timeUp = (TextView)view.findViewById(R.id.route_station_time_up);
      time = (TextView)view.findViewById(R.id.route_station_time);
      timeDown = (TextView)view.findViewById(R.id.route_station_time_down);
      lineUp = (TextView)view.findViewById(R.id.route_station_line_up);
      lineDown = (TextView)view.findViewById(R.id.route_station_line_down);
      lineStation = (ImageView)view.findViewById(R.id.route_station_line_station);
      lineTransfer = (ImageView)view.findViewById(R.id.route_station_line_transfer);
      infoLayout = (RelativeLayout)view.findViewById(R.id.route_station_layout_info);
      info = (TextView)view.findViewById(R.id.route_station_info);
      fare = (TextView)view.findViewById(R.id.route_station_fare);
    }

    /**
     * stationType uses the codes 2, 3 and 4 from getItemViewType, and leg indexes routeInfo.legs:
     * 0 for the first station, the last index for the final station, and the departing leg for a
     * transfer. Any other type returns early, before the fare visibility is set.
     */
    private void bindStation(int stationType, int leg) {
      LegRecord legRecord = routeInfo.legs.get(leg);
      // Holds a visibility constant for the fare view, not a drawable id; only case 4 can set it
      // to VISIBLE.
      int drawable = View.INVISIBLE;

      switch(stationType) {
        case 2: // leg header station
          timeUp.setText("");
          time.setText(RouteFormatter.formatDepartureLabel(legRecord.departureTime));
          timeDown.setText("");
          lineUp.setVisibility(View.INVISIBLE);
          lineDown.setVisibility(View.VISIBLE);
          lineDown.setBackgroundColor(RouteFormatter.getRouteColor(legRecord.lineColor));
          lineStation.setVisibility(View.VISIBLE);
          lineTransfer.setVisibility(View.INVISIBLE);
          info.setText(StationNames.getNameByCode(legRecord.startStation));
          infoLayout.setTag(legRecord.startStation);
          infoLayout.setOnClickListener(clickListener);
          drawable = View.INVISIBLE;
          break;
        case 3: // leg footer station
          timeUp.setText("");
          time.setText(RouteFormatter.formatArrivalLabel(legRecord.arrivalTime));
          timeDown.setText("");
          lineUp.setVisibility(View.VISIBLE);
          lineUp.setBackgroundColor(RouteFormatter.getRouteColor(legRecord.lineColor));
          lineDown.setVisibility(View.INVISIBLE);
          lineStation.setVisibility(View.VISIBLE);
          lineTransfer.setVisibility(View.INVISIBLE);
          info.setText(StationNames.getNameByCode(legRecord.endStation));
          infoLayout.setTag(legRecord.endStation);
          infoLayout.setOnClickListener(clickListener);
          drawable = View.INVISIBLE;
          break;
        case 4: // transit station
          // Arrival comes from the previous leg and departure from this one; leg is at least 1
          // here, because transfer rows are bound only for legs after the first.
          timeUp.setText(RouteFormatter.formatArrivalLabel(routeInfo.legs.get(leg - 1).arrivalTime));
          time.setText("");
          timeDown.setText(RouteFormatter.formatDepartureLabel(legRecord.departureTime));
          lineUp.setVisibility(View.VISIBLE);
          lineUp.setBackgroundColor(RouteFormatter.getRouteColor(routeInfo.legs.get(leg - 1).lineColor));
          lineDown.setVisibility(View.VISIBLE);
          lineDown.setBackgroundColor(RouteFormatter.getRouteColor(legRecord.lineColor));
          lineStation.setVisibility(View.INVISIBLE);
          lineTransfer.setVisibility(View.VISIBLE);
          info.setText(StationNames.getNameByCode(legRecord.startStation));
          infoLayout.setTag(legRecord.startStation);
          infoLayout.setOnClickListener(clickListener);

          // The checks run in this order and the first match wins. If none holds, the fare is
          // hidden.
          if(RouteFormatter.isSectionSelectable(routeInfo, leg, 1)) {
            drawable = View.INVISIBLE;
          } else if(RouteFormatter.isSectionSelectable(routeInfo, leg, 0)) {
            drawable = View.VISIBLE;
          } else if(RouteFormatter.isSectionSelectable(routeInfo, leg, -1)) {
            // In this third case the fare shows only if the next leg, leg + 1, passes the 0 check.
            drawable = RouteFormatter.isSectionSelectable(routeInfo, leg + 1, 0) ? View.VISIBLE : View.INVISIBLE;
          } else {
            drawable = View.INVISIBLE;
          }
          break;
        default:
          return;
      }

      // Set on every bind of the three station types, so a recycled holder does not keep a fare
      // shown for another row.
      fare.setVisibility(drawable);
    }
  }

  /**
   * Row for a leg's line: an icon pair toggled by stopCount, a stop count, the line colour and
   * label, the leg fare and three fare marker views.
   */
  private class LineHolder extends RecyclerView.ViewHolder {
    private ImageView timeOpen;
    private ImageView timeClose;
    private TextView timeStop;
    private TextView line;
    private TextView info;
    private TextView fare;
    private TextView fareLine;
    private ImageView fareUp;
    private ImageView fareDown;

    private LineHolder(final View view) {
      super(view);

      timeOpen = (ImageView)view.findViewById(R.id.route_line_time_open);
      timeClose = (ImageView)view.findViewById(R.id.route_line_time_close);
      timeStop = (TextView)view.findViewById(R.id.route_line_time_stop);
      line = (TextView)view.findViewById(R.id.route_line_line);
      info = (TextView)view.findViewById(R.id.route_line_info);
      fareLine = (TextView)view.findViewById(R.id.route_line_fare_line);
      fareUp = (ImageView)view.findViewById(R.id.route_line_fare_up);
      fareDown = (ImageView)view.findViewById(R.id.route_line_fare_down);
      fare = (TextView)view.findViewById(R.id.route_line_fare);
    }

    /**
     * The toggle icons carry the leg index as a tag so the shared fragment listener can tell which
     * leg was tapped.
     */
    private void bindLine(int leg) {
      LegRecord legRecord = routeInfo.legs.get(leg);
      int visible = View.VISIBLE;

      // A leg with no station codes hides both icons and the stop count.
      if(legRecord.stationCodes.size() == 0) {
        timeOpen.setVisibility(View.INVISIBLE);
        timeClose.setVisibility(View.INVISIBLE);
        timeStop.setVisibility(View.INVISIBLE);
      } else {
        // stopCount "0" means the leg has no stop rows and shows timeOpen; otherwise timeClose
        // shows. Only the visible icon gets the tag and listener.
        if(legRecord.stopCount.equals("0")) {
          timeOpen.setVisibility(View.VISIBLE);
          timeOpen.setTag(leg);
          timeOpen.setOnClickListener(clickListener);
          timeClose.setVisibility(View.INVISIBLE);
        } else {
          timeOpen.setVisibility(View.INVISIBLE);
          timeClose.setVisibility(View.VISIBLE);
          timeClose.setTag(leg);
          timeClose.setOnClickListener(clickListener);
        }

        timeStop.setVisibility(View.VISIBLE);
        // The number shown is stationCodes.size() + 1, put into the localized "A_RouteStop"
        // pattern; three station codes give 4.
        timeStop.setText(StringUtils.formatLocale(TransitData.localizedName("A_RouteStop"), legRecord.stationCodes.size() + 1));
      }

      line.setBackgroundColor(RouteFormatter.getRouteColor(legRecord.lineColor));
      info.setText(RouteFormatter.formatSectionLabel(legRecord));
      // A fare of exactly "0" hides the view; the text, city code followed by the fare, is set
      // either way.
      fare.setVisibility(StringUtils.isEqual(legRecord.fare, "0") ? View.INVISIBLE : View.VISIBLE);
      fare.setText(StringUtils.formatLocale("%s%s", TransitData.currentCity.code, legRecord.fare));

      // The markers are drawn unless this leg passes the -1 check while the next leg fails the 0
      // check; in that case all three are hidden.
      if(!RouteFormatter.isSectionSelectable(routeInfo, leg, -1) || RouteFormatter.isSectionSelectable(routeInfo, leg + 1, 0)) {
        fareUp.setVisibility(RouteFormatter.isSectionSelectable(routeInfo, leg, 1) ? View.VISIBLE : View.INVISIBLE);
        fareLine.setVisibility(View.VISIBLE);
        // The lower marker can show on this row only when the leg has no stop rows; with stop
        // rows, bindStop has a matching marker on the leg's last stop.
        if(StringUtils.isEqual(legRecord.stopCount, "0")) {
          // visible starts as VISIBLE, so the marker shows when the next leg fails both checks; if
          // it passes only the -1 check, the leg after it decides.
          if(RouteFormatter.isSectionSelectable(routeInfo, leg + 1, 0)) {
            visible = View.INVISIBLE;
          } else if(RouteFormatter.isSectionSelectable(routeInfo, leg + 1, -1)) {
            visible = RouteFormatter.isSectionSelectable(routeInfo, leg + 2, 0) ?
                View.INVISIBLE : View.VISIBLE;
          }

          fareDown.setVisibility(visible);
        } else {
          fareDown.setVisibility(View.INVISIBLE);
        }
      } else {
        fareUp.setVisibility(View.INVISIBLE);
        fareLine.setVisibility(View.INVISIBLE);
        fareDown.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Row for one intermediate stop in the line's colour, with a fare marker that only the leg's
   * last stop can show.
   */
  private class StopHolder extends RecyclerView.ViewHolder {
    private TextView stopTime;
    private TextView stopLine;
    private TextView stopInfo;
    private ImageView stopFareDown;

    private StopHolder(final View view) {
      super(view);

      stopTime = (TextView)view.findViewById(R.id.route_stop_time);
      stopLine = (TextView)view.findViewById(R.id.route_stop_line);
      stopInfo = (TextView)view.findViewById(R.id.route_stop_info);
      stopFareDown = (ImageView)view.findViewById(R.id.route_stop_fare_down);
    }

    /**
     * stop indexes both stationTimes and stationCodes, so each needs at least stopCount entries
     * for the rows getItemCount reserves.
     */
    private void bindStop(int leg, int stop) {
      LegRecord legRecord = routeInfo.legs.get(leg);
      String departureTime = legRecord.stationTimes.get(stop);

      stopTime.setText(RouteFormatter.formatStationName(departureTime));
      stopLine.setBackgroundColor(RouteFormatter.getRouteColor(legRecord.lineColor));
      stopInfo.setText(StationNames.getNameByCode(legRecord.stationCodes.get(stop)));

      // Same decision as the lower marker in bindLine: hidden if the next leg passes the 0 check,
      // otherwise shown unless the next leg passes the -1 check and the leg after it passes the 0
      // check.
      if(stop == legRecord.stationCodes.size() - 1
          && !RouteFormatter.isSectionSelectable(routeInfo, leg + 1, 0)) {
        if(RouteFormatter.isSectionSelectable(routeInfo, leg + 1, -1)) {
          stopFareDown.setVisibility(RouteFormatter.isSectionSelectable(routeInfo, leg + 2, 0) ? View.INVISIBLE : View.VISIBLE);
        } else {
          stopFareDown.setVisibility(View.VISIBLE);
        }
      } else {
        stopFareDown.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * The footer has a fixed layout and nothing to bind.
   */
  private class FooterHolder extends RecyclerView.ViewHolder {
    private FooterHolder(View view) {
      super(view);
    }

    private void bind() {
    }
  }
}
