/*
 * Spacer row with no article: populating does nothing, its height comes from PaddingViewHolder for
 * the context, and it never matches a selected article.
 */
package com.calnoria.core.toc.singleissue.grid.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calnoria.core.toc.singleissue.grid.ArticleSummaryViewType;
import com.calnoria.core.toc.singleissue.grid.viewholders.PaddingViewHolder;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

public class PaddingCell implements ArticleGroupListCell {

    @Override
    public void populate(ViewHolder vh) {
        // noop
    }

    @Override
    public ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return PaddingViewHolder.create(layoutInflater, parent);
    }

    @Override
    public ArticleSummaryViewType getViewType() {
        return ArticleSummaryViewType.PADDING;
    }

    @Override
    public int getCalculatedHeight(Context context) {
        return PaddingViewHolder.getHeight(context);
    }

    @Override
    public boolean containsArticle(String selectedArticleId) {
        // Always false, so any search for the selected article passes over padding rows.
        return false;
    }

}
