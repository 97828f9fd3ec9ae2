/*
 * Inflates and sizes a summary cell with an image and wraps its views in ImageSummaryViews. If
 * cellHeight is zero or less, the width drives the sizes; if it is positive, the height drives
 * them. In both cases the box margins are subtracted from the cell size first.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;

public class NormalImageSummaryViewHolder extends ViewHolder{

    private final ImageSummaryViews summaryViews;

    public ImageSummaryViews getSummaryViews() { return summaryViews; }

    /**
     * Uses the parent's current width, which is zero if the parent has not been laid out yet.
     */
    public static NormalImageSummaryViewHolder create(LayoutInflater inflater, ViewGroup parent, int cellHeight)
    {
        int cellWidth = parent.getWidth();
        return create(inflater, parent, cellWidth, cellHeight);
    }

    public static NormalImageSummaryViewHolder create(LayoutInflater inflater, ViewGroup parent, int cellWidth, int cellHeight)
    {
        View cellView = inflateView(inflater, parent);
        return createViewHolderAndAttachToView(cellView, cellWidth, cellHeight);
    }

    private NormalImageSummaryViewHolder(View master, int cellWidth, int cellHeight) {
        super( master );

        summaryViews = new ImageSummaryViews( master,
                R.id.article_summary_box,
                R.id.article_summary_image,
                R.id.article_summary_runninghead,
                R.id.article_summary_text_frame,
                R.id.article_summary_quotesource,
                R.id.article_summary_headline,
                R.id.article_summary_ingress,
                R.id.article_summary_badge_video);

        int boxWidth = cellWidth - BeautyHelp.getWidthMarginOfView(summaryViews.getArticleBoxView());
        int boxHeight = cellHeight - BeautyHelp.getHeightMarginOfView(summaryViews.getArticleBoxView());

        // Width-driven case: the image takes half the box width, and both the image and the
        // headline take the height getHeightFromWidthWith16_9_ratio gives for that half. For
        // example, cellWidth 800 with 20 of horizontal margin gives boxWidth 780 and an image 390
        // wide. boxHeight is not used here.
        if(cellHeight <= 0) {

            int widthOfImage = (int) (boxWidth / 2f);
            ViewGroup.LayoutParams lp;

            lp = summaryViews.getImageView().getLayoutParams();
            lp.width = widthOfImage;
            lp.height = getHeightFromWidthWith16_9_ratio( widthOfImage );
            summaryViews.getImageView().setLayoutParams( lp );
            summaryViews.getHeadlineView().getLayoutParams().height = getHeightFromWidthWith16_9_ratio(widthOfImage);
        } else {

            ViewGroup.LayoutParams lp;

            lp = summaryViews.getImageView().getLayoutParams();
            lp.width = getWidthFromHeightWith16_9_ratio(boxHeight);
            lp.height = boxHeight;
            summaryViews.getImageView().setLayoutParams( lp );
            summaryViews.getHeadlineView().getLayoutParams().height = boxHeight;
        }
    }

    private static NormalImageSummaryViewHolder createViewHolderAndAttachToView(View cellView, int cellWidth, int cellHeight) {
        final NormalImageSummaryViewHolder viewHolder = new NormalImageSummaryViewHolder(cellView, cellWidth, cellHeight);
        cellView.setTag(viewHolder);
        return viewHolder;
    }

    private static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        final int layoutId = R.layout.list_item_articlegroupview_normal_summary;
        // Passing parent with attachToRoot false resolves the layout's params against the parent
        // without adding the view to it.
        return inflater.inflate(layoutId, parent, false);
    }
}
