/*
 * Flattens sections into one RecyclerView list, each shown section adding a header row followed by
 * its items. getItemCount rebuilds headerPositions, and getItemViewType and onBindViewHolder use
 * it to split a position into a section and an index within it, so they see the layout from the
 * most recent count. Subclasses supply the counts and binding and may choose item and header view
 * types.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  /**
   * Maps a header's adapter position to its section index. ArrayMap orders entries by key hash,
   * which for an Integer is its value, so iteration and indexOfKey follow ascending positions.
   */
  private final ArrayMap<Integer, Integer> headerPositions = new ArrayMap<>();
  /**
   * While false, a section with no items gets no header and no rows.
   */
  private boolean showEmptySections;

  // returns {section, position within section}
  private int[] resolvePosition(int position) {
    synchronized(this.headerPositions) {
      Integer headerPosition = -1;

      for(Integer previous : this.headerPositions.keySet()) {
        if(position <= previous) {
          break;
        }

        headerPosition = previous;
      }

      return new int[] {this.headerPositions.get(headerPosition), position - headerPosition - 1};
    }
  }

  @Override
  public final int getItemCount() {
    // Rebuilt on every count so the map follows the current section sizes; sizes 2, 0 and 3 put
    // headers at 0 and 3 and give 7 rows.
    this.headerPositions.clear();
    int sectionSize = 0;

    for(int i = 0; i < this.getSectionCount(); ++i) {
      int itemCount = this.itemCountInSection(i);
      if(this.showEmptySections || itemCount > 0) {
        this.headerPositions.put(sectionSize, i);
        ++itemCount;
        sectionSize += itemCount;
      }
    }

    return sectionSize;
  }

  @Override
  @Deprecated
  public final int getItemViewType(int position) {
    // Header rows take their type from getHeaderViewType for their section, -2 unless overridden.
    if(this.isHeaderPosition(position)) {
      return this.getHeaderViewType(this.headerPositions.get(position));
    } else {
      int[] resolved = this.resolvePosition(position);
      int section = resolved[0];
      // The last argument subtracts the headers shown up to this section's own. For position 5 in
      // section 1 this gives 3, the item's index across all sections; a hidden section has none.
      return this.getSectionItemViewType(section, resolved[1], position - (this.headerPositions.indexOfKey(position - resolved[1] - 1) + 1));
    }
  }

  /**
   * Items default to type -1; override to vary item layouts.
   */
  public int getSectionItemViewType(int section, int position, int absolutePosition) {
    return -1;
  }

  @Override
  @Deprecated
  public final void onBindViewHolder(VH holder, int position) {
    // GridLayoutManager params are replaced by new staggered ones, match-parent wide and
    // wrap-content high; the params are written back at the end so setFullSpan takes effect.
    StaggeredGridLayoutManager.LayoutParams layoutParams;
    if(holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
      layoutParams = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
    } else if(holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
      layoutParams = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
    } else {
      layoutParams = null;
    }

    // In a staggered grid, headers span every column while items take one.
    if(this.isHeaderPosition(position)) {
      if(layoutParams != null) {
        layoutParams.setFullSpan(true);
      }

      this.bindSectionHeader(holder, this.headerPositions.get(position));
    } else {
      if(layoutParams != null) {
        layoutParams.setFullSpan(false);
      }

      int[] resolved = this.resolvePosition(position);
      // Same absolute index as passed in getItemViewType.
      int index = position - (this.headerPositions.indexOfKey(position - resolved[1] - 1) + 1);
      this.bindItem(holder, resolved[0], resolved[1], index);
    }

    if(layoutParams != null) {
      holder.itemView.setLayoutParams(layoutParams);
    }
  }

  public abstract void bindItem(VH holder, int section, int relativePosition, int absolutePosition);

  @Override
  @Deprecated
  public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
    // The superclass rebinds the whole row through the two-argument method, so payloads are
    // ignored.
    super.onBindViewHolder(holder, position, payloads);
  }

  public abstract void bindSectionHeader(VH holder, int section);

  public abstract int getSectionCount();

  public abstract int itemCountInSection(int section);

  public final boolean isHeaderPosition(int position) {
    return this.headerPositions.get(position) != null;
  }

  public int getHeaderViewType(int section) {
    return -2;
  }
}
