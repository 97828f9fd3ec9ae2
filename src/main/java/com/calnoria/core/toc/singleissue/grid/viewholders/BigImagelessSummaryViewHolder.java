/*
 * Creates the view holder for the big summary layout without an image. It inflates the layout,
 * binds ImagelessSummaryViews to fixed ids for the box, running head, quote source, headline and
 * ingress, and stores the holder as the root view's tag.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;

public class BigImagelessSummaryViewHolder extends ViewHolder {

    private ImagelessSummaryViews summaryViews;

    public static BigImagelessSummaryViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View cellView = inflateView(inflater, parent);
        return createViewHolderAndAttachToView(cellView);
    }

    public ImagelessSummaryViews getSummaryViews() {
        return summaryViews;
    }

    private BigImagelessSummaryViewHolder(View master) {
        super(master);
        summaryViews = new ImagelessSummaryViews(master, R.id.article_summary_box,
            R.id.article_summary_runninghead,
            R.id.article_summary_quotesource,
            R.id.article_summary_headline,
            R.id.article_summary_ingress);
    }

    private static BigImagelessSummaryViewHolder createViewHolderAndAttachToView(final View cellView) {
        BigImagelessSummaryViewHolder viewHolder = new BigImagelessSummaryViewHolder(cellView);
        // The tag lets the holder be found again from the row view alone.
        cellView.setTag(viewHolder);
        return viewHolder;
    }

    private static View inflateView(final LayoutInflater inflater, final ViewGroup parent) {
        // The view is not attached to the parent here, and the parent supplies only layout
        // parameters.
        return inflater.inflate(R.layout.list_item_articlegroupview_big_imageless_summary, parent, false);
    }
}
