/*
 * Contract for one row of the article group list: a cell creates its view holder, fills it,
 * reports its view type and precalculated height, and says whether it shows a given article id.
 */
package com.calnoria.core.toc.singleissue.grid.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calnoria.core.toc.singleissue.grid.ArticleSummaryViewType;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

public interface ArticleGroupListCell {

    void populate(ViewHolder vh);

    ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

    ArticleSummaryViewType getViewType();

    int getCalculatedHeight(Context context);

    boolean containsArticle(String selectedArticleId);

}
