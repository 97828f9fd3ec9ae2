/*
 * Inflates and sizes a summary cell without an image and wraps its views in ImagelessSummaryViews.
 * Its sizes follow the same cellHeight rule as NormalImageSummaryViewHolder.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;

public class NormalImagelessSummaryViewHolder extends ViewHolder{

    private final ImagelessSummaryViews summaryViews;

    public ImagelessSummaryViews getSummaryViews() { return summaryViews; }

    public static NormalImagelessSummaryViewHolder create(LayoutInflater inflater, ViewGroup parent, int cellHeight)
    {
        int width = parent.getWidth();
        return create(inflater, parent, width, cellHeight);
    }

    public static NormalImagelessSummaryViewHolder create(LayoutInflater inflater, ViewGroup parent, int cellWidth, int cellHeight)
    {
        View cellView = inflateView(inflater, parent);
        return createViewHolderAndAttachToView(cellView, cellWidth, cellHeight);
    }

    private NormalImagelessSummaryViewHolder(View master, int cellWidth, int cellHeight) {
        super( master );

        summaryViews = new ImagelessSummaryViews( master,
                R.id.article_summary_box,
                R.id.article_summary_runninghead,
                R.id.article_summary_quotesource,
                R.id.article_summary_headline,
                R.id.article_summary_ingress);

        int boxWidth = cellWidth - BeautyHelp.getWidthMarginOfView( summaryViews.getArticleBoxView() );
        int boxHeight = cellHeight - BeautyHelp.getHeightMarginOfView( summaryViews.getArticleBoxView() );

        // Width-driven case, for cellHeight zero or less: the headline gets the height derived
        // from half the box width. That is the same height the image cell's headline gets;
        // boxWidth 780, for example, derives it from 390.
        if(cellHeight <= 0) {
            int widthOfImage = (int) (boxWidth / 2f);
            summaryViews.getHeadlineView().getLayoutParams().height = getHeightFromWidthWith16_9_ratio(widthOfImage);
        } else {
            summaryViews.getArticleBoxView().getLayoutParams().height = boxHeight;
        }
    }

    /**
     * Tagging the view lets code that holds only the cell view recover this holder through getTag.
     */
    private static NormalImagelessSummaryViewHolder createViewHolderAndAttachToView(View cellView, int cellWidth, int cellHeight) {
        final NormalImagelessSummaryViewHolder viewHolder = new NormalImagelessSummaryViewHolder(cellView, cellWidth, cellHeight);
        cellView.setTag(viewHolder);
        return viewHolder;
    }

    private static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        final int layoutId = R.layout.list_item_articlegroupview_normal_imageless_summary;
        return inflater.inflate(layoutId, parent, false);
    }
}
