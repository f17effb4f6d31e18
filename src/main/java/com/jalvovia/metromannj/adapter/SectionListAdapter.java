/*
 * Holds string lists split into sections and shows them through SectionedAdapter, each section a
 * header with a list of primary texts and a parallel list of secondary texts. All item rows use
 * one of three layouts, chosen by the viewType given at construction. Callers build the data with
 * addSection followed by addItem or addPlainItem; SectionedAdapter then asks for counts, creates
 * holders through createHolder and binds by section and in-section index. sectionStart,
 * positionInSection and sectionOfPosition translate between adapter positions and sections by
 * counting one header row per section.
 */
package com.jalvovia.metromannj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromannj.R;

import java.util.ArrayList;
import java.util.List;

public class SectionListAdapter extends SectionedAdapter {
  /**
   * Item layout for every item row: 1 a single text view, 2 a subtitle layout and 3 a detail
   * layout, the last two showing primary and secondary text. It is distinct from the viewType
   * RecyclerView passes to onCreateViewHolder.
   */
  private int viewType;
  /**
   * addSection keeps these three lists the same length, index i of each belonging to section i,
   * and addItem keeps each section's primary and secondary lists equal in length.
   */
  private List<String> headers;
  private List<List<String>> primaryTexts;
  private List<List<String>> secondaryTexts;

  public SectionListAdapter(int viewType) {
    this.viewType = viewType;
    headers = new ArrayList<>();
    primaryTexts = new ArrayList<>();
    secondaryTexts = new ArrayList<>();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return this.createHolder(parent, viewType);
  }

  /**
   * position is the section index SectionedAdapter resolved from the header row, so it indexes
   * headers directly.
   */
  @Override public void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {
    this.bindSectionText((ItemHolder)holder, position);
  }

  @Override public void bindItem(RecyclerView.ViewHolder holder, int section, int realPosition, int position) {
    this.bindItem((ItemHolder)holder, section, realPosition, position);
  }

  private class DetailHolder extends ItemHolder {
    TextView title;
    TextView subtitle;

    DetailHolder(View view) {
      super(view);

      this.title = (TextView)view.findViewById(android.R.id.text1);
      this.subtitle = (TextView)view.findViewById(android.R.id.text2);
    }
  }

  private class SubtitleHolder extends ItemHolder {
    TextView title;
    TextView subtitle;

    SubtitleHolder(View view) {
      super(view);

      this.title = (TextView)view.findViewById(android.R.id.text1);
      this.subtitle = (TextView)view.findViewById(android.R.id.text2);
    }
  }

  private class DefaultHolder extends ItemHolder {
    TextView text;

    DefaultHolder(View view) {
      super(view);

      this.text = (TextView)view;
    }
  }

  private class SectionHolder extends ItemHolder {
    TextView text;

    SectionHolder(View view) {
      super(view);

      this.text = (TextView)view;
    }
  }

  /**
   * Common base so createHolder can return every holder kind; binding casts back to the concrete
   * class.
   */
  class ItemHolder extends RecyclerView.ViewHolder {
    ItemHolder(View view) {
      super(view);
    }
  }

  public void bindSectionText(ItemHolder holder, int position) {
    SectionHolder sectionHolder = (SectionHolder)holder;
    sectionHolder.text.setText(this.headers.get(position));
  }

  /**
   * The casts follow the viewType field, the same choice createHolder made for item rows;
   * realPosition is the index within the section.
   */
  public void bindItem(ItemHolder holder, int section, int realPosition, int position) {
    switch(this.viewType) {
      case 1:
        DefaultHolder defaultHolder = (DefaultHolder)holder;
        defaultHolder.text.setText(this.primaryTexts.get(section).get(realPosition));
        break;
      case 2:
        SubtitleHolder subtitleHolder = (SubtitleHolder)holder;
        subtitleHolder.title.setText(this.primaryTexts.get(section).get(realPosition));
        subtitleHolder.subtitle.setText(this.secondaryTexts.get(section).get(realPosition));
        break;
      case 3:
        DetailHolder detailHolder = (DetailHolder)holder;
        detailHolder.title.setText(this.primaryTexts.get(section).get(realPosition));
        detailHolder.subtitle.setText(this.secondaryTexts.get(section).get(realPosition));
    }
  }

  /**
   * Starts a new section; items added afterwards go to it.
   */
  public void addSection(String header) {
    this.headers.add(header);
    this.primaryTexts.add(new ArrayList<String>());
    this.secondaryTexts.add(new ArrayList<String>());
  }

  /**
   * Appends to the most recent section, so addSection must come first; with no sections get(-1)
   * throws IndexOutOfBoundsException.
   */
  public void addItem(String primary, String secondary) {
    this.primaryTexts.get(this.primaryTexts.size() - 1).add(primary);
    this.secondaryTexts.get(this.primaryTexts.size() - 1).add(secondary);
  }

  /**
   * An empty secondary text keeps the lists parallel for layouts 2 and 3.
   */
  public void addPlainItem(String primary) {
    this.addItem(primary, "");
  }

  /**
   * -2 is the header type from SectionedAdapter.getHeaderViewType; any other value, including the
   * -1 items get by default, falls to the layout chosen by the viewType field.
   */
  public ItemHolder createHolder(ViewGroup parent, int viewType) {
    switch(viewType) {
      case -2:
        View section = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, parent, false);
        return new SectionHolder(section);
      default:
        switch(this.viewType) {
          case 1:
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_default, parent, false);
            return new DefaultHolder(listItem);
          case 2:
            View listItemSubtitle = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subtitle, parent, false);
            return new SubtitleHolder(listItemSubtitle);
          case 3:
            View listItemDetail = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detail, parent, false);
            return new DetailHolder(listItemDetail);
          default:
            return null;
        }
    }
  }

  @Override public int getSectionCount() {
    return this.headers.size();
  }

  @Override public int itemCountInSection(int section) {
    return this.primaryTexts.get(section).size();
  }

  /**
   * Takes a section index and returns the adapter position of its header by adding one header plus
   * the items of each earlier section; sections of 2 and 3 items give 0, 3 and 7 for sections 0, 1
   * and 2. Empty sections are counted too, while SectionedAdapter lays out an empty section only
   * when showEmptySections is set.
   */
  public int sectionStart(int position) {
    int index = 0;

    for(int i = 0; i < position; ++i) {
      index += 1 + this.primaryTexts.get(i).size();
    }

    return index;
  }

  /**
   * Walks the sections, removing one header row and then that section's items until the remainder
   * falls inside a section. With sections of 2 and 3 items, position 4 becomes 3, then 1 after
   * section 0, then 0 inside section 1. A header position returns -1, and a position past the last
   * item ends in IndexOutOfBoundsException.
   */
  public int positionInSection(int position) {
    int sectionPosition = 0;

    while(true) {
      --position; // skip the section header
      List<String> sectionList = this.primaryTexts.get(sectionPosition);
      if(position < sectionList.size()) {
        return position;
      }

      position -= sectionList.size();
      ++sectionPosition;
    }
  }

  /**
   * Same walk as positionInSection, returning the section reached instead; position 4 in that
   * example gives 1.
   */
  public int sectionOfPosition(int position) {
    int sectionPosition = 0;

    while(true) {
      --position; // skip the section header
      List<String> sectionList = this.primaryTexts.get(sectionPosition);
      if(position < sectionList.size()) {
        return sectionPosition;
      }

      position -= sectionList.size();
      ++sectionPosition;
    }
  }
}
