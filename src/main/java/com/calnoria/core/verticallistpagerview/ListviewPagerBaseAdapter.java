package com.calnoria.core.verticallistpagerview;

import android.view.View;
import android.view.ViewGroup;

import no.velmetia.overscroll.OverscrollListView;

/**
 * Adapter of a VerticalListViewPager: one section per page, each shown in an OverscrollListView
 * that ends in a footer view.
 */
public abstract class ListviewPagerBaseAdapter
{
	/**
	 * Indexed by section, not by row within a section.
	 */
	public abstract Object getItem(int section);

	public abstract long getItemId(int section);

	public abstract int getSectionCount();

	/**
	 * The number of rows in that section's list.
	 */
	public abstract int getCountForSection(int section);

	/**
	 * Returns the list for the section. A list passed in is recycled and comes back with the
	 * section's content.
	 */
	public abstract OverscrollListView getItemView(int section, int position, OverscrollListView itemView, ViewGroup parent);

	/**
	 * Fills the footer view of the section's list, inflating one when none is passed in.
	 */
	public abstract View getSectionFooterView(int section, View footerView, ViewGroup parent);

	/**
	 * Styles the overscroll header and footer that are shown around the section's list.
	 */
	public abstract void initHeaderFooter(int section, OverscrollFooter footer, OverscrollHeader header);
}
