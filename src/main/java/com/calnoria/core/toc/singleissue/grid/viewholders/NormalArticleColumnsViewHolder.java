/*
 * Builds a list row of NR_OF_COLUMNS equally wide article summary columns, placed in one root
 * layout and separated by fixed-width spacer views. The constructor reads the spacing dimension
 * and derives the column width from the list width. It then adds one column followed by
 * spacer-and-column pairs, so two columns give the children column, spacer, column. Columns are
 * kept in insertion order, so getSummaryViews(index) counts them from the left.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.views.IvyTextView;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.rximageview.RxImageView;

public class NormalArticleColumnsViewHolder extends ViewHolder {

    public static final int NR_OF_COLUMNS = 2;
    /**
     * Index 0 is the first column added to the root.
     */
    private List<ArticleSummaryColumnViews> columnViewsList = new ArrayList<>();

    protected NormalArticleColumnsViewHolder(View root, int listWidth) {
        super(root);
        Context ctx = root.getContext();
        int spacingWidth = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_column_spacing);
        int columnWidth = getColumnWidth(listWidth, spacingWidth);

        addColumnView(ctx, columnWidth);
        for (int i = 1; i <  NR_OF_COLUMNS; i++) {
            addPaddingView(ctx, spacingWidth);
            addColumnView(ctx, columnWidth);
        }
    }

    /**
     * Subtracts the root's horizontal padding and the NR_OF_COLUMNS - 1 gaps, then divides evenly
     * and drops any remainder. For example, listWidth 1000, padding 40 and spacing 20 give (1000 -
     * 40 - 20) / 2 = 470. The cast applies before the division, so the division is on integers.
     */
    private int getColumnWidth(int listWidth, int spacingWidth) {
        float widthForAllColumns = listWidth - BeautyHelp.getWidthPaddingOfView(getVGRoot()) - (spacingWidth * (NR_OF_COLUMNS - 1));
        return (int) widthForAllColumns/NR_OF_COLUMNS;
    }

    private ViewGroup getVGRoot() {
        return (ViewGroup) getRoot();
    }

    private void addColumnView(Context ctx, int columnWidth) {
        // Inflated without a parent, so the layout's own root params are not applied;
        // ArticleSummaryColumnViews sets the column size afterwards.
        View view = LayoutInflater.from(ctx).inflate(R.layout.list_item_articlegroupview_normal_summary_column, null, false);
        ArticleSummaryColumnViews columnViews = new ArticleSummaryColumnViews((RelativeLayout) view, columnWidth);
        columnViewsList.add(columnViews);
        getVGRoot().addView(columnViews.root);
    }

    private void addPaddingView(Context ctx, int spacingWidth) {
        FrameLayout padding = new FrameLayout(ctx);
        padding.setLayoutParams(new LinearLayout.LayoutParams(spacingWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        getVGRoot().addView(padding);
    }

    public static NormalArticleColumnsViewHolder create(Context ctx, int listWidth) {
        View root = LayoutInflater.from(ctx).inflate(R.layout.list_item_articlegroupview_column, null, false);
        NormalArticleColumnsViewHolder viewHolder = new NormalArticleColumnsViewHolder(root, listWidth);
        // The tag lets code that holds only the row view get this holder back through getTag.
        viewHolder.getRoot().setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to NR_OF_COLUMNS - 1.
     */
    public ArticleSummaryColumnViews getSummaryViews(int index) {
        return columnViewsList.get(index);
    }

    public static class ArticleSummaryColumnViews {
        public ArticleSummaryViews summaryViews;
        private RelativeLayout root;

        public ArticleSummaryColumnViews(RelativeLayout root, int width) {
            this.root = root;
            findViews(root);
            setLayoutParams(width);
        }

        private void findViews(ViewGroup root) {
            summaryViews = new ArticleSummaryViews(  (ViewGroup) root.findViewById(R.id.article_summary_box),
                    (RxImageView) root.findViewById(R.id.article_summary_image),
                    (IvyTextView) root.findViewById(R.id.article_summary_runninghead),
                    (LinearLayout) root.findViewById(R.id.article_summary_text_frame),
                    (IvyTextView) root.findViewById(R.id.article_summary_quotesource),
                    (IvyTextView) root.findViewById(R.id.article_summary_headline),
                    (IvyTextView) root.findViewById(R.id.article_summary_ingress),
                    (ImageView) root.findViewById(R.id.article_summary_badge_video));
        }

        /**
         * The image takes half the column width. The column, the image and the summary box all
         * take the height getHeightFromWidthWith16_9_ratio derives from that half. A 470 pixel
         * column, for example, gets a 235 pixel wide image.
         */
        private void setLayoutParams(int width) {
            int imageWidth = width / 2;
            int imageHeight = getHeightFromWidthWith16_9_ratio(imageWidth);
            root.setLayoutParams(new RelativeLayout.LayoutParams(width, imageHeight));
            summaryViews.getImageView().getLayoutParams().width = imageWidth;
            summaryViews.getImageView().getLayoutParams().height = imageHeight;
            summaryViews.getArticleBoxView().getLayoutParams().height = imageHeight;
        }
    }
}
