/*
 * Lays out one column as a quote: the headline view carries the quote, the quote source view is
 * shown and the ingress is hidden. Alignment, line cap and image depend on whether the article has
 * an image. setVisibilityForQuoteLayout sets visibility and gravity first, then the text frame is
 * sized from the shared cell height and the text is filled in. Only the font size and image come
 * from construction, so one instance can serve many articles.
 */
package com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ArticleSummaryViews;
import com.calnoria.core.toc.singleissue.grid.viewholders.SummaryColumns;
import com.calnoria.services.model.image.Image;

public class QuoteStrategy implements RenderingStrategy {

    private final float headlineFontSize;
    private final Image image;

    public QuoteStrategy(final float headlineFontSize, final Image image) {
        this.headlineFontSize = headlineFontSize;
        this.image = image;
    }

    @Override
    public void applyRenderingStrategy(final SummaryColumns.ArticleSummaryColumnViews views, final ArticleCellData article, int commonHeight) {
        final ArticleSummaryViews summaryViews = views.summaryViews;
        final boolean hasImage = article.getImage() != null;
        setVisibilityForQuoteLayout(article, summaryViews);

        LinearLayout.LayoutParams headlineParams = (LinearLayout.LayoutParams) summaryViews.getHeadlineView().getLayoutParams();
        headlineParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Passing the params back through setLayoutParams makes the view request a new layout with
        // the wrapped height.
        summaryViews.getHeadlineView().setLayoutParams(headlineParams);

        RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) summaryViews.getTextFrameView().getLayoutParams();
        // Example: commonHeight 300 and an image 120 high leave 180 for the quote text.
        if (hasImage) {
            //Normal height minus the height of the image
            myParams.height = commonHeight - summaryViews.getImageView().getLayoutParams().height;
        } else {
            myParams.height = commonHeight;
        }

        summaryViews.getTextFrameView().setLayoutParams(myParams);
        summaryViews.getQuoteSourceView().setText(article.getQuoteSource());
        summaryViews.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize);
        summaryViews.getHeadlineView().setText(article.getHeadline());

        if (hasImage) {
            summaryViews.setRunningHead(article);
            // With an image taking space the quote is capped at 3 lines, while without an image
            // the cap below is 6.
            summaryViews.getHeadlineView().setMaxLines(3);
            if (article.getBadges().contains("video")) {
                summaryViews.shouldShowVideoBadge();
            } else {
                summaryViews.shouldHideVideoBadge();
            }
            summaryViews.setImage(article.getPublicationId(), article.getIssueId(), image);
        } else {
            summaryViews.hideImage();
            summaryViews.getHeadlineView().setMaxLines(6);
        }
    }

    private void setVisibilityForQuoteLayout(final ArticleCellData article, final ArticleSummaryViews summaryViews) {
        // Every visibility is set explicitly because DefaultStrategy leaves the quote source GONE
        // and may show the ingress on the same kind of views.
        summaryViews.getQuoteSourceView().setVisibility(View.VISIBLE);

        summaryViews.getHeadlineView().setVisibility(View.VISIBLE);
        summaryViews.getIngressView().setVisibility(View.GONE);
        if (article.getImage() != null) {
            summaryViews.getTextFrameView().setGravity(Gravity.LEFT);
            summaryViews.getHeadlineView().setGravity(Gravity.LEFT);
        } else {
            summaryViews.getTextFrameView().setGravity(Gravity.CENTER);
            summaryViews.getHeadlineView().setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
}
