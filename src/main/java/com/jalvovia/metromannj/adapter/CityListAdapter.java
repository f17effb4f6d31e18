/*
 * Lists the configured cities, one row per code in AppSettings.cityCodes, each with a name, an
 * info line and Download, Open and Update labels whose visibility comes from the CityItem. The
 * constructor merges two sources: the newest local version from RouteMapPaths and, when a download
 * list is given, that list's file size and original version for the same code.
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
import com.jalvovia.metromannj.model.CityItem;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.RouteMapPaths;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CityItem> cities = new ArrayList<CityItem>();

    public CityListAdapter(String downloadList) {
        List<CityItem> dl = new ArrayList<CityItem>();
        // A null or blank download list is allowed; cities then keep CityItem's default size and
        // original version.
        boolean hasDownloadList = !StringUtils.isBlank(downloadList);
        if (hasDownloadList) {
            for (String s : StringUtils.splitLines(downloadList.trim())) {
                // Blank lines are skipped so each remaining line becomes one downloadable entry.
                if (StringUtils.isBlank(s))
                    continue;
                CityItem item = new CityItem(s);
                dl.add(item);
            }
        }
        // Row order follows cityCodes. Download entries whose code is not configured are dropped,
        // and for duplicate codes the first entry wins because of the break.
        for (String code : AppSettings.cityCodes) {
            CityItem item = new CityItem();
            item.code = code;
            item.version = RouteMapPaths.getMaxVersion(code);
            for (CityItem i : dl) {
                if (StringUtils.isEqual(code, i.code)) {
                    item.fileSize = i.fileSize;
                    item.originalVersion = i.originalVersion;
                    break;
                }
            }
            cities.add(item);
        }
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant type is enough.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_city, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder cHolder = (CityViewHolder) holder;
        cHolder.bind(position);
    }

    public CityItem getCity(int position) {
        // Out-of-range positions, including -1 for a row with no adapter position, give null
        // instead of throwing.
        if (0 <= position && position < cities.size()) {
            return cities.get(position);
        }
        return null;
    }

    /**
     * Non-static so bind can read the adapter's cities list.
     */
    private class CityViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView infoText;
        private TextView openText;
        private TextView downloadText;
        private TextView updateText;

        private CityViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.city_name);
            infoText = view.findViewById(R.id.city_info);
            openText = view.findViewById(R.id.city_open);
            downloadText = view.findViewById(R.id.city_download);
            updateText = view.findViewById(R.id.city_update);
        }

        private void bind(int position) {
            CityItem city = cities.get(position);
            nameText.setText(city.getName());
            infoText.setText(city.getInfo());

            downloadText.setText(TransitData.localizedName("Download"));
            // INVISIBLE rather than GONE keeps each label's space, so rows line up whatever
            // actions a city offers.
            downloadText.setVisibility(city.canDownload()? View.VISIBLE: View.INVISIBLE);
            openText.setText(TransitData.localizedName("Open"));
            openText.setVisibility(city.canOpen()? View.VISIBLE: View.INVISIBLE);
            updateText.setText(TransitData.localizedName("Update"));
            updateText.setVisibility(city.canUpdate()? View.VISIBLE: View.INVISIBLE);
        }
    }
}
