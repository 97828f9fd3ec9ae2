/*
 * Returns the view holder for one article cell, reusing the holder tagged on a recycled
 * convertView and otherwise asking the cell to inflate a new one.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;
import com.calnoria.core.workarounds.WorkArounds;

public abstract class ArticleCellHelper {

	public static ViewHolder createViewHolder(View convertView, ViewGroup parent, final ArticleGroupListCell cell,
											  final LayoutInflater inflater, final ArticleSummaryClickListener listener) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			viewHolder = cell.createViewHolder(inflater, parent);

			WorkArounds.kitKatRotationGlitch(viewHolder.getRoot());
		}

		// Done for reused and new holders alike, so a recycled holder never keeps an earlier
		// cell's listener or data.
		viewHolder.setClickListener(listener);
		cell.populate(viewHolder);

		// Render the cell on a hardware layer
		viewHolder.getRoot().setLayerType(View.LAYER_TYPE_HARDWARE, null);

		return viewHolder;
	}

}
