/*
 * Wraps a SummaryColumns built for a given number of articles and width, and hands out each
 * column's views by index. The holder is stored as the tag of the columns' root view.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.content.Context;
import android.view.ViewGroup;

public class ColumnsArticlesSummaryViewHolder extends ViewHolder {


    private SummaryColumns summaryColumns;

    public static ColumnsArticlesSummaryViewHolder create(final Context ctx, final ViewGroup parent, final int nrOfArticles) {
        // The parent width is not checked, so an unmeasured parent gives a width of 0.
        final int width = parent.getWidth();
        return createViewHolderAndAttachToView(nrOfArticles, ctx, width);
    }

    private ColumnsArticlesSummaryViewHolder(final SummaryColumns summaryColumns) {
        super(summaryColumns.getRoot());
        this.summaryColumns = summaryColumns;
    }

    public SummaryColumns.ArticleSummaryColumnViews getSummaryViews(int index) {
        // The index must be below nrOfArticles.
        return summaryColumns.getColumnViews().get(index);
    }

    private static ColumnsArticlesSummaryViewHolder createViewHolderAndAttachToView(int numArticles, Context ctx, int width) {
        SummaryColumns summaryColums = new SummaryColumns();
        // init must run before the holder is built, because the constructor reads the root view
        // from the columns.
        summaryColums.init(numArticles, width, ctx);

        ColumnsArticlesSummaryViewHolder viewHolder = new ColumnsArticlesSummaryViewHolder(summaryColums);
        summaryColums.getRoot().setTag(viewHolder);
        return viewHolder;
    }

}
