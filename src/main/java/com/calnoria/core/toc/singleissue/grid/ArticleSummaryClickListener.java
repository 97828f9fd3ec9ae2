/*
 * Callbacks for clicks, long clicks and tap release on an article summary view.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.view.View;

public interface ArticleSummaryClickListener {
    void onArticleClick(String articleId, View view);
    void onArticleLongClick(String articleId, View view);
    void onTapRelease(View articleSummaryView);
}
