/*
 * Holds the views of an article summary cell without an image and shows or hides its running head.
 * The views are either looked up under a root view by id or passed in directly. publishRunningHead
 * reads the article on every call and keeps no state of its own.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;

public class ImagelessSummaryViews {

    private LinearLayout articleBoxView;
    private TextView runningHeadView;
    private TextView quoteSourceView;
    private TextView headlineView;
    private TextView ingressView;

    public TextView getHeadlineView() {
        return headlineView;
    }

    public TextView getIngressView() {
        return ingressView;
    }

    public TextView getQuoteSourceView() {
        return quoteSourceView;
    }

    public TextView getRunningHeadView() {
        return runningHeadView;
    }

    public LinearLayout getArticleBoxView() {
        return articleBoxView;
    }

    /**
     * Casts each found view to its expected type; an id naming a view of another type throws
     * ClassCastException here.
     */
    public ImagelessSummaryViews(View root, int articleBoxViewId,
                             int runningHeadViewId, int quoteSourceViewId,
                             int headlineViewId, int ingressViewId) {
        findViewsById(root, articleBoxViewId, runningHeadViewId, quoteSourceViewId,
                headlineViewId, ingressViewId);
    }

    public ImagelessSummaryViews(LinearLayout articleBoxView,
                             TextView runningHeadView,
                             TextView quoteSourceView, TextView headlineView,
                             TextView ingressView) {
        this.articleBoxView = articleBoxView;
        this.runningHeadView = runningHeadView;
        this.quoteSourceView = quoteSourceView;
        this.headlineView = headlineView;
        this.ingressView = ingressView;
    }

    private void findViewsById(View root, int articleBoxViewId,
                               int runningHeadViewId, int quotesourceViewId,
                               int headlineViewId, int ingressViewId) {

        articleBoxView = (LinearLayout) root.findViewById(articleBoxViewId);
        runningHeadView = (TextView) root.findViewById(runningHeadViewId);
        quoteSourceView = (TextView) root.findViewById(quotesourceViewId);
        headlineView = (TextView) root.findViewById(headlineViewId);
        ingressView = (TextView) root.findViewById(ingressViewId);
    }

    /**
     * Null and empty running heads both hide the view with GONE and clear its text, so nothing
     * from an earlier call stays in it. Any other text is shown as given, not upper-cased as in
     * ImageSummaryViews. A null article throws NullPointerException.
     */
    @SuppressWarnings("deprecation")

    public void publishRunningHead(ArticleCellData article) {
        if (article.getRunningHead() != null && !article.getRunningHead().equals("")) {
            runningHeadView.setVisibility(View.VISIBLE);
            runningHeadView.setText(article.getRunningHead());
        } else {
            runningHeadView.setVisibility(View.GONE);
            runningHeadView.setText("");
        }
    }
}
