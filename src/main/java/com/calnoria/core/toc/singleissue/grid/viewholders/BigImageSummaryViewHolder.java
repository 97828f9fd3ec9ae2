/*
 * Creates the view holder for the big image summary layout. It inflates the layout, binds
 * ImageSummaryViews to fixed view ids and sizes the image from the given width minus the box's
 * horizontal margins, with the height derived for a 16:9 ratio. The holder is then stored as the
 * root view's tag.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;

public class BigImageSummaryViewHolder extends ViewHolder {

    private ImageSummaryViews summaryViews;

    public static BigImageSummaryViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
        // The parent width is used as is, so a parent that has not been measured yet gives 0.
        int width = parent.getWidth();
        return create(inflater, parent, width);
    }

    public static BigImageSummaryViewHolder create(final LayoutInflater inflater, final ViewGroup parent,final int width) {
        View cellView = inflateView(inflater, parent);
        return createViewHolderAndAttachToView(cellView,width);
    }

    public ImageSummaryViews getSummaryViews() {
        return summaryViews;
    }

    private BigImageSummaryViewHolder(final View master, final int width) {
        super(master);
        summaryViews = new ImageSummaryViews(master,R.id.article_summary_box,
                R.id.article_summary_image,
                R.id.article_summary_runninghead,
                R.id.article_summary_text_frame,
                R.id.article_summary_quotesource,
                R.id.article_summary_headline,
                R.id.article_summary_ingress,
                R.id.article_summary_badge_video);

        // For example, a width of 1080 with 40 px of box margins gives an image 1040 px wide.
        final int widthOfImage = width - BeautyHelp.getWidthMarginOfView(summaryViews.getArticleBoxView());
        ViewGroup.LayoutParams lp = summaryViews.getImageView().getLayoutParams();
        lp.height = getHeightFromWidthWith16_9_ratio(widthOfImage);
        lp.width = widthOfImage;
        summaryViews.getImageView().setLayoutParams(lp);
    }

    private static BigImageSummaryViewHolder createViewHolderAndAttachToView(final View cellView,final int width) {
        BigImageSummaryViewHolder viewHolder = new BigImageSummaryViewHolder(cellView,width);
        // Storing the holder as the tag lets code that only has the row view get the holder back
        // with getTag.
        cellView.setTag(viewHolder);
        return viewHolder;
    }

    private static View inflateView(final LayoutInflater inflater, final ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent supplies only layout parameters and the
        // caller adds the view.
        return inflater.inflate(R.layout.list_item_articlegroupview_big_summary, parent, false);
    }
}
