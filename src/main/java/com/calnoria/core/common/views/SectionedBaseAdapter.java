package com.calnoria.core.common.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for a list of sections, each shown as a header row followed by its item rows. Positions
 * passed to the list methods are flat: section 0's header is 0, its first item 1, and so on.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int section, int position) {
        return 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // Each section adds its header row. Sections of 2 and 3 items give 7.
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    /**
     * Header rows have no item, so they give null.
     */
    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        return positionInSection < 0 ? null : getItem(section, positionInSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        // Header rows have id 0.
        return positionInSection < 0 ? 0 : getItemId(section, positionInSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        if (positionInSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, positionInSection, convertView, parent);
    }

    /**
     * All headers share one view type, placed after the item types.
     */
    @Override
    public int getViewTypeCount() {
        // With 2 item types, items use types 0 and 1 and headers use type 2.
        return getItemViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        return positionInSection < 0 ? getItemViewTypeCount() : getItemViewType(section, positionInSection);
    }

    /**
     * The flat position of the section's header row.
     */
    public int getPositionForSection(int section) {
        // The cost is linear in the section count. With sections of 2 and 3 items, section 1's
        // header is at 3.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += 1 + getCountForSection(i);
        }
        return position;
    }

    /**
     * A position past the end gives the last section.
     */
    public int getSectionForPosition(int position) {
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionEnd = sectionStart + 1 + getCountForSection(section);
            if (position < sectionEnd) {
                return section;
            }
            sectionStart = sectionEnd;
        }
        // With no sections this gives -1.
        return getSectionCount() - 1;
    }

    /**
     * The item index within its section, or -1 for a header row.
     */
    private int getPositionInSection(int position) {
        // With sections of 2 and 3 items, position 3 gives -1 (the header) and position 5 gives 1.
        return position - getPositionForSection(getSectionForPosition(position)) - 1;
    }
}
