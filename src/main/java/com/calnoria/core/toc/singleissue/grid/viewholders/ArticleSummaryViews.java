/*
 * Holds the views of one article summary box and loads its image. The views are either looked up
 * by id under a root, which also installs a loading indicator and a reload drawable on the image
 * view, or handed in directly without that setup. The running head and video badge follow the
 * image load: both are hidden while it loads, and afterwards the running head is shown if there is
 * text and the badge if its flag is set. setRunningHead and the badge methods only store state,
 * and visibility changes happen in publishRunningHead, hideImage or the load callbacks.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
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

public class ArticleSummaryViews {

    private RxImageView imageView;
    private TextView headlineView;
    private TextView quoteSourceView;
    private LinearLayout textFrameView;
    private ViewGroup articleBoxView;
    private TextView runningHeadView;
    /**
     * Stored in upper case, and null when the article has no running head, which keeps the view
     * hidden.
     */
    private String runningHeadText;
    private TextView ingressView;
    /**
     * Read only when an image finishes loading, so changing it never shows or hides a badge by
     * itself.
     */
    private boolean shouldShowVideoBadge = false;
    private ImageView videoBadgeView;

    public ArticleSummaryViews(View root, int articleBoxViewId, int imageViewId, int runningHeadViewId, int textFrameId, int quoteSourceViewId, int headlineViewId, int ingressViewId, int videoBadgeViewId) {
        findViewsById(root, articleBoxViewId, imageViewId, runningHeadViewId, textFrameId, quoteSourceViewId, headlineViewId, ingressViewId, videoBadgeViewId);
    }

    /**
     * Unlike the id-based constructor, this one sets no loading indicator or reload drawable on
     * the image view.
     */
    public ArticleSummaryViews(final ViewGroup articleBoxView, final RxImageView imageView, final TextView runningHeadView, final LinearLayout textFrameView, TextView quoteSourceView, final TextView headlineView, final TextView ingressView, ImageView videoBadge) {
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

    public ViewGroup getArticleBoxView() {
        return articleBoxView;
    }

    private void findViewsById(final View root, int articleBoxViewId, int imageViewId, int runningHeadViewId, int textFrameId, int quotesourceViewId, int headlineViewId, int ingressViewId, int videoBadgeViewId) {
        // The box view must be a RelativeLayout or this cast throws, and a missing image view id
        // fails when the indicator is set just below.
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

    public void setImage(final String publicationId, final String issueId, final Image image) {
        // The listeners are installed again on each call, so they always act on this object's
        // current running head text and badge flag.
        imageView.setOnImageLoadingListener(getImageLoadingListener());
        imageView.setOnImageLoadedListener(getImageLoadedListener());

        imageView.setVisibility(View.VISIBLE);
        // The view calls the factory with its own maximum size, which becomes the ImageDimensions
        // of the request, and the publication and issue ids are captured from this call.
        imageView.loadImage(image.getIdentifier(), new ImageObservableFactory() {
            @Override
            public Observable<Bitmap> createImageObservable(
                final String imageIdentifier, final int maxWidth, final int maxHeight) {
                return ServiceFactory.getImageService()
                    .getBitmapByImage(publicationId, issueId, image,
                        new ImageDimensions(maxWidth, maxHeight));
            }
        }, new ImageCache());
    }

    private RxImageView.OnImageLoadingListener getImageLoadingListener() {
        return new RxImageView.OnImageLoadingListener() {
            @Override
            public void onImageLoading() {
                // INVISIBLE, unlike GONE, keeps the running head and badge space, so the layout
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
                // With no stored text the running head stays hidden even after a successful load.
                publishRunningHead(true);
                if (shouldShowVideoBadge) {
                    videoBadgeView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Hides the running head as well, so a column without an image never shows one.
     */
    public void hideImage() {
        imageView.setVisibility(View.GONE);
        videoBadgeView.setVisibility(View.INVISIBLE);
        publishRunningHead(false);
    }


    public void publishRunningHead(final boolean withImage) {
        // Passing false always hides the view, whatever text is stored.
        if (runningHeadText != null && withImage) {
            runningHeadView.setVisibility(View.VISIBLE);
            runningHeadView.setText(runningHeadText);
        } else {
            runningHeadView.setVisibility(View.GONE);
        }
    }

    public void setRunningHead(final ArticleCellData article) {
        // An empty string counts as no running head, and "news" is stored as "NEWS" using the
        // default locale.
        if (article.getRunningHead() != null && !article.getRunningHead().equals("")) {
            runningHeadText = article.getRunningHead().toUpperCase();
        } else {
            runningHeadText = null;
        }
    }

    public void shouldShowVideoBadge() {
        this.shouldShowVideoBadge = true;
    }

    public void shouldHideVideoBadge() {
        this.shouldShowVideoBadge = false;
    }
}
