/*
 * Holds the views of one article summary cell with an image, and times the overlays on the image
 * around its loading. Callers store the running head with setRunningHead and the badge choice with
 * shouldShowVideoBadge or shouldHideVideoBadge, then call setImage. While the image loads, the
 * running head and video badge are hidden. Once it has loaded, the stored state decides what shows
 * again. The listeners read that state only when loading finishes, so changes made before then
 * still take effect.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.ImageCache;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;

import no.velmetia.rximageview.RxImageView;
import no.velmetia.rximageview.factories.ImageObservableFactory;
import no.velmetia.rximageview.loading.RotatingLoadingIndicator;

import rx.Observable;

public class ImageSummaryViews {

    private RelativeLayout articleBoxView;
    private RxImageView imageView;
    private TextView runningHeadView;
    private LinearLayout textFrameView;
    private TextView quoteSourceView;
    private TextView headlineView;
    private TextView ingressView;
    private ImageView videoBadgeView;
    /**
     * Upper-cased running head kept between setRunningHead and the load callback; null means no
     * running head is shown.
     */
    private String runningHeadText;
    private boolean shouldShowVideoBadge = false;

    /**
     * Looks each view up under root and also gives the image view its spinner and reload drawable,
     * which the constructor taking views directly does not do.
     */
    public ImageSummaryViews(View root, int articleBoxViewId, int imageViewId,
                             int runningHeadViewId, int textFrameId, int quoteSourceViewId,
                             int headlineViewId, int ingressViewId, int videoBadgeViewId) {
        findViewsById(root, articleBoxViewId, imageViewId, runningHeadViewId, textFrameId,
                quoteSourceViewId, headlineViewId, ingressViewId, videoBadgeViewId);
    }

    public ImageSummaryViews(RelativeLayout articleBoxView, RxImageView imageView,
                             TextView runningHeadView, LinearLayout textFrameView,
                             TextView quoteSourceView, TextView headlineView,
                             TextView ingressView, ImageView videoBadge) {
        this.articleBoxView = articleBoxView;
        this.imageView = imageView;
        this.runningHeadView = runningHeadView;
        this.textFrameView = textFrameView;
        this.quoteSourceView = quoteSourceView;
        this.headlineView = headlineView;
        this.ingressView = ingressView;
        this.videoBadgeView = videoBadge;
    }

    public TextView getHeadlineView() {
        return headlineView;
    }

    public TextView getIngressView() {
        return ingressView;
    }

    public RxImageView getImageView() {
        return imageView;
    }

    public TextView getQuoteSourceView() {
        return quoteSourceView;
    }

    public TextView getRunningHeadView() {
        return runningHeadView;
    }

    public LinearLayout getTextFrameView() {
        return textFrameView;
    }

    public RelativeLayout getArticleBoxView() {
        return articleBoxView;
    }

    private void findViewsById(View root, int articleBoxViewId, int imageViewId,
                               int runningHeadViewId, int textFrameId, int quotesourceViewId,
                               int headlineViewId, int ingressViewId, int videoBadgeViewId) {

        articleBoxView = (RelativeLayout) root.findViewById(articleBoxViewId);
        imageView = (RxImageView) root.findViewById(imageViewId);
        imageView.setLoadingIndicator(new RotatingLoadingIndicator(root.getContext(), R.drawable.spinner_rotate_drawable));
        imageView.setRefreshDrawable(R.drawable.sel_icon_reload);
        runningHeadView = (TextView) root.findViewById(runningHeadViewId);
        textFrameView = (LinearLayout) root.findViewById(textFrameId);
        quoteSourceView = (TextView) root.findViewById(quotesourceViewId);
        headlineView = (TextView) root.findViewById(headlineViewId);
        ingressView = (TextView) root.findViewById(ingressViewId);
        videoBadgeView = (ImageView) root.findViewById(videoBadgeViewId);
    }

    /**
     * Both listeners are registered before the load starts, so the loading callback can hide the
     * overlays from the first moment. The image must be non-null because its identifier is read at
     * once. The factory is asked for a bitmap only when RxImageView supplies a maximum size. It
     * passes that size to the image service as ImageDimensions, along with the publication and
     * issue ids captured here. Each call creates a new ImageCache.
     */
    @SuppressWarnings("deprecation")
    public void setImage(final String publicationId, final String issueId, final Image image) {
        imageView.setOnImageLoadingListener(getImageLoadingListener());
        imageView.setOnImageLoadedListener(getImageLoadedListener());

        imageView.setVisibility(View.VISIBLE);

        imageView.loadImage(image.getIdentifier(), new ImageObservableFactory() {
            @Override
            public Observable<Bitmap> createImageObservable(String imageIdentifier, int maxWidth, int maxHeight)
            {
                return ServiceFactory
                        .getImageService()
                        .getBitmapByImage(publicationId, issueId, image, new ImageDimensions(maxWidth, maxHeight));
            }
        }, new ImageCache());
    }

    private RxImageView.OnImageLoadingListener getImageLoadingListener() {
        return new RxImageView.OnImageLoadingListener() {
            @Override
            public void onImageLoading() {
                // INVISIBLE rather than GONE keeps their space in the layout, so the text frame
                // does not shift while the image loads.
                runningHeadView.setVisibility(View.INVISIBLE);
                videoBadgeView.setVisibility(View.INVISIBLE);
            }
        };
    }

    private RxImageView.OnImageLoadedListener getImageLoadedListener() {
        return new RxImageView.OnImageLoadedListener() {
            @Override
            public void onImageLoaded() {
                // Always passes true, so after a load the running head shows whenever text was
                // stored.
                publishRunningHead(true);
                if(shouldShowVideoBadge) videoBadgeView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Shows the stored text only when text exists and withImage is true; otherwise the view
     * becomes GONE. For example, publishRunningHead(false) hides it even after setRunningHead
     * stored "SPORT".
     */
    public void publishRunningHead(boolean withImage) {
        if (runningHeadText != null && withImage) {
            runningHeadView.setVisibility(View.VISIBLE);
            runningHeadView.setText(runningHeadText);
        } else {
            runningHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * Null and empty running heads both become null, so publishRunningHead needs one check. Other
     * values are upper-cased with the default locale, e.g. "sport" becomes "SPORT". Nothing is
     * shown until publishRunningHead runs.
     */
    public void setRunningHead(ArticleCellData article)
    {
        if (article.getRunningHead() != null && !article.getRunningHead().equals("")) {
            runningHeadText = article.getRunningHead().toUpperCase();
        } else {
            runningHeadText = null;
        }
    }

    /**
     * These flags change nothing on screen by themselves; the badge is shown only when the next
     * image load completes while the flag is true.
     */
    public void shouldShowVideoBadge() { shouldShowVideoBadge = true; }

    public void shouldHideVideoBadge() { shouldShowVideoBadge = false; }
}
