/*
 * Shows each string of a caller-supplied list as one TextView row.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromannj.R;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter {

    private List<String> items;

    public TextListAdapter(List<String> items) {
        // The list is kept by reference, so later changes by the caller alter the count and the
        // text shown once the adapter is notified.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The second argument is the view type, which createHolder ignores since every row uses
        // one layout.
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The raw adapter type needs this cast; every holder comes from createHolder.
        bindItem((TextViewHolder) viewHolder, i);
    }

    public void bindItem(TextViewHolder holder, int position) {
        holder.bindText(items.get(position));
    }

    public TextViewHolder createHolder(ViewGroup parent, int position) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_default, parent, false);
        // The layout's root view must be a TextView, or this cast throws ClassCastException.
        return new TextViewHolder((TextView) view);
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        private TextViewHolder(TextView view) {
            super(view);
            textView = view;
        }

        private void bindText(String text) {
            textView.setText(text);
        }
    }
}
