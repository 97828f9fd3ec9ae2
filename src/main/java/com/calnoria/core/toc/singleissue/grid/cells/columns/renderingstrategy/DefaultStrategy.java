/*
 * Lays out one column of an article summary in the default style. It sizes the text frame to the
 * shared cell height, minus the image when the article has one, and sets the headline size and
 * text. It then decides whether the preamble (ingress) shows, aligns the text, and shows or hides
 * the image, running head and video badge. The font size, ingress line cap, configured ingress
 * flag and image are fixed at construction and reused for every article passed in. The per-article
 * ingress decision lives in a mutable field that applyRenderingStrategy writes before
 * setVisibilityForDefaultLayout reads it.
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

public class DefaultStrategy implements RenderingStrategy {
    private final float headlineFontSize;
    private final int ingressMaxLineCount;
    /**
     * Recomputed on every applyRenderingStrategy call, so the constructor value is only a start
     * value and is overwritten before anything reads it.
     */
    private boolean shouldShowIngress;
    /**
     * Keeps the constructor's flag so each call decides from the configured value rather than from
     * the previous article's result.
     */
    private final boolean configuredShowIngress;
    private final Image image;

    public DefaultStrategy(final int ingressMaxLineCount, final float headlineFontSize, final boolean shouldShowIngress, final Image image) {
        this.headlineFontSize = headlineFontSize;
        this.shouldShowIngress = shouldShowIngress;
        this.configuredShowIngress = shouldShowIngress;
        this.ingressMaxLineCount = ingressMaxLineCount;
        this.image = image;
    }

    @Override
    public void applyRenderingStrategy(final SummaryColumns.ArticleSummaryColumnViews views, final ArticleCellData article, int commonHeight) {
        final ArticleSummaryViews summaryViews = views.summaryViews;
        final boolean hasImage = article.getImage() != null;

        RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) summaryViews.getTextFrameView().getLayoutParams();
        // Example: commonHeight 300 with an image view 120 high gives a text frame 180 high, and
        // without an image the frame takes all 300.
        if (hasImage) {
            // Normal height minus the height of the image
            myParams.height = commonHeight - summaryViews.getImageView().getLayoutParams().height;
        } else {
            myParams.height = commonHeight;
        }

        ViewGroup.LayoutParams headLineParams = summaryViews.getHeadlineView().getLayoutParams();
        headLineParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        summaryViews.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize);

        summaryViews.getHeadlineView().setText(article.getHeadline());
        // Ingress is hidden when there is no preamble and always shown for a preamble without an
        // image; only with an image does the configured flag decide.
        shouldShowIngress = article.hasPreamble() ? !hasImage ? true : configuredShowIngress : false;
        // Must come after the assignment above, because the visibility helper reads the
        // shouldShowIngress field instead of taking the decision as a parameter.
        setVisibilityForDefaultLayout(summaryViews);
        // When the ingress is hidden its old text and line cap are left as they were, but the view
        // is GONE.
        if (shouldShowIngress) {
            LinearLayout.LayoutParams ingressParams = (LinearLayout.LayoutParams) summaryViews.getIngressView().getLayoutParams();
            ingressParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            summaryViews.getHeadlineView().setGravity(Gravity.TOP);
            summaryViews.getIngressView().setMaxLines(ingressMaxLineCount);
            summaryViews.getIngressView().setText(article.getPreamble());
        } else {
            summaryViews.getHeadlineView().setGravity(Gravity.CENTER_VERTICAL);
        }

        if (hasImage) {
            summaryViews.getTextFrameView().setGravity(Gravity.CENTER);
            summaryViews.getIngressView().setGravity(Gravity.LEFT);
            summaryViews.getHeadlineView().setGravity(Gravity.LEFT);
            summaryViews.setRunningHead(article);
            // The badge shows only when the badge list contains the exact string video, and is
            // hidden otherwise so a reused view does not keep it.
            if (article.getBadges().contains("video")) {
                summaryViews.shouldShowVideoBadge();
            } else {
                summaryViews.shouldHideVideoBadge();
            }
            summaryViews.setImage(article.getPublicationId(), article.getIssueId(), image);
        } else {
            summaryViews.getTextFrameView().setGravity(Gravity.CENTER);
            summaryViews.getHeadlineView().setGravity(Gravity.CENTER_HORIZONTAL);
            summaryViews.getIngressView().setGravity(Gravity.CENTER_HORIZONTAL);
            summaryViews.hideImage();
        }
    }

    private void setVisibilityForDefaultLayout(ArticleSummaryViews summaryViews) {
        // Quote layout must be reset every time since
        // it will not always be set
        summaryViews.getQuoteSourceView().setVisibility(View.GONE);

        summaryViews.getHeadlineView().setVisibility(View.VISIBLE);
        summaryViews.getIngressView().setVisibility(shouldShowIngress ? View.VISIBLE : View.GONE);
    }
}
