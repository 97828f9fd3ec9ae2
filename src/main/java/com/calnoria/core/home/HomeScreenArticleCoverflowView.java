/*
 * Loads one issue through the issue service and shows the article items of its first section as a
 * scaling cover flow of cover images, with a header holding the issue title. setIssue or subscribe
 * starts an RxJava subscription whose subscriber switches the progress and error views and, when
 * the issue hash changes, rebuilds the cover flow through post. Tapping the centred cover reports
 * an article click to the CoverInteractionListener; tapping a side cover first animates it to the
 * centre and reports the click once scrolling ends. currentIssueResponse is shared between the
 * subscriber and the click handlers, and the subscription is dropped on unsubscribe or when the
 * view leaves the window.
 */
package com.calnoria.core.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.ImageCache;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.utils.tapstate.TapReleaseListener;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.common.utils.tapstate.impl.TranslateUpTapState;
import com.calnoria.core.home.coverflow.ScaleFlow;
import com.calnoria.core.home.coverflow.ScaleFlowEventListener;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSectionItem;
import com.calnoria.services.model.issue.IssueSectionItemType;

import java.util.List;

import no.velmetia.rximageview.RxImageView;
import no.velmetia.rximageview.factories.ImageObservableFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class HomeScreenArticleCoverflowView extends LinearLayout implements HomeScreenViewInterface, HomeScreenSubscribable {

    private final ProgressBar progressBar;
    private final View errorView;
    private final ScaleFlow scaleFlow;
    private final TextView headerTextView;

    /**
     * Holds the latest issue subscription; subscribeToIssue replaces it after unsubscribing the
     * old one, and the error view's retry click also assigns it.
     */
    private Subscription issueSubscription;
    private CoverInteractionListener coverFlowLoadedListener;
    private String pubId;
    private String issueId;
    /**
     * Last issue received; used to skip rebuilds for an unchanged hash, to show the error view
     * only before anything has loaded, and as the response handed to article clicks.
     */
    private IssueResponse currentIssueResponse;

    public HomeScreenArticleCoverflowView(Context context) {
        super(context);
        inflate(context, R.layout.homescreen_view_articlecoverflow, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorView = findViewById(R.id.error_layout);
        headerTextView = (TextView) findViewById(R.id.homescreen_view_articlecoverflowd_header_header);
        // Retry: hides the error view, shows the spinner and requests the same pubId and issueId
        // again.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                Observable<IssueResponse> issueObservable = ServiceFactory.getIssueService().getIssueById(pubId, issueId);
                issueSubscription = issueObservable.subscribe(getSubscriber());
            }
        });
        scaleFlow = (ScaleFlow) findViewById(R.id.homescreen_view_coverflow);
        initCoverFlowHeight();
    }

    private void initCoverFlowHeight() {
        float imageWidth = getContext().getResources().getDimension(R.dimen.coverflow_image_width);
        // Keeps a 4:3 shape, so a 200 px image width gives a 150 px cover flow height.
        float imageHeight = imageWidth / 4 * 3;
        scaleFlow.getLayoutParams().height = (int) imageHeight;
    }

    public void setIssue(String pubId, String issueId) {
        // Resubscribes only when either id differs; on the first call the stored ids are null, so
        // the check passes. Both arguments must be non-null, since equals is called on them.
        if (!pubId.equals(this.pubId) || !issueId.equals(this.issueId)) {
            this.pubId = pubId;
            this.issueId = issueId;
            subscribeToIssue(pubId, issueId);
        }
    }

    public void setCoverFlowLoadedListener(CoverInteractionListener coverFlowLoadedListener) {
        this.coverFlowLoadedListener = coverFlowLoadedListener;
    }

    public void setSelectedCoverflowItem(int index) {
        scaleFlow.setSelectedCoverflowItem(index);
    }

    public TapReleaseListener getTapReleaseListener() {
        return new TapReleaseListener() {
            @Override
            public void onTapRelease(View tappedView) {
                // Only a tap released on the centred cover is forwarded; releases on side covers
                // are ignored here.
                if (tappedView == scaleFlow.getSelectedView() && coverFlowLoadedListener != null) {
                    coverFlowLoadedListener.onArticleTapUp();
                }
            }
        };
    }

    @Override
    public int getCalculatedHeight() {
        return 0;
    }

    @Override
    public void setHeight(int heightPx) {

    }

    private Subscriber<IssueResponse> getSubscriber() {
        return new Subscriber<IssueResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("HomeScreenArticleCoverflowView", "onError: " + e.getMessage());
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        // A failure after a successful load keeps the existing covers and only
                        // hides the spinner; the error view appears only when nothing has loaded
                        // yet.
                        if (currentIssueResponse == null) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onNext(final IssueResponse issueResponse) {
                // onNext and onError may run off the main thread, so every view change goes
                // through post to the view's UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                });
                // An identical hash means the content is unchanged, so the rebuild is skipped, but
                // the stored response is still replaced so clicks receive the newest one.
                boolean isSameIssue = currentIssueResponse != null && issueResponse.getHash().equals(currentIssueResponse.getHash());
                currentIssueResponse = issueResponse;
                if (!isSameIssue) {
                    post(getPostToUIRunnable(issueResponse));
                }
            }
        };
    }

    private Runnable getPostToUIRunnable(final IssueResponse issueResponse) {
        return new Runnable() {
            @Override
            public void run() {
                // The listener is told about the load before the covers are rebuilt.
                if (coverFlowLoadedListener != null) {
                    coverFlowLoadedListener.onCoverFlowLoadedListener(issueResponse);
                }

                headerTextView.setText(issueResponse.getIssue().getTitle());
                initCoverflow(scaleFlow);
                // Only the first section is shown, and only its ARTICLE items; items with no
                // matching summary are skipped.
                for (IssueSectionItem sectionItem : issueResponse.getIssue().getSections().get(0).getItems()) {
                    if (sectionItem.getType() == IssueSectionItemType.ARTICLE) {
                        ArticleSummary articleSummary = getArticleForSectionItem(sectionItem.getId(), issueResponse.getIssue().getArticles());


                        // Both the portrait and cover formats must be present, so getCoverImage
                        // never returns null for covers built from here.
                        if (articleSummary != null && articleSummary.getFormats().containsKey(ArticleSummaryFormatType.FORMAT_PORTRAIT)
                                && articleSummary.getFormats().containsKey(ArticleSummaryFormatType.ARTICLE_COVER)) {
                            createImage(scaleFlow, issueResponse.getIssue(), articleSummary);
                        }
                    }
                }
            }
        };
    }

    /**
     * Linear search returning the first summary with a matching id, or null when none matches.
     */
    private ArticleSummary getArticleForSectionItem(String articleId, List<ArticleSummary> articles) {
        for (ArticleSummary article : articles) {
            if (articleId.equals(article.getArticleId())) {
                return article;
            }
        }
        return null;
    }

    private void createImage(ScaleFlow scaleFlow, Issue issue, ArticleSummary articleSummary) {

        float imageWidth = getContext().getResources().getDimension(R.dimen.coverflow_image_width);
        // Same 4:3 ratio as initCoverFlowHeight, so each cover fills the strip's height.
        int imageHeight = (int) ((imageWidth / 4) * 3);

        final Image image = getCoverImage(articleSummary);
        View cfItem = createCFView(issue, articleSummary.getArticleId(), image);
        scaleFlow.addCoverFlowView(cfItem, new RelativeLayout.LayoutParams((int) imageWidth, imageHeight));
    }

    private Image getCoverImage(ArticleSummary articleSummary) {
        return articleSummary.getFormats().containsKey(ArticleSummaryFormatType.ARTICLE_COVER) ? articleSummary.getFormats().get(ArticleSummaryFormatType.ARTICLE_COVER).getCoverImage() : null;
    }

    private void initCoverflow(ScaleFlow scaleFlow) {
        // Clears the previous issue's covers before new ones are added, so a rebuild does not
        // append duplicates.
        scaleFlow.removeAllCoverFlowViews();
        scaleFlow.resetChildCount();
        scaleFlow.setDistanceBetweenViews(0.88f);
        scaleFlow.setMinScale(getMinScale());
        scaleFlow.setMinAlpha(1.0f);
        // Bounds are given in dp and converted to pixels; at density 2.0 they become 800 px and
        // 180 px.
        scaleFlow.setMaxBounceBounds(400 * getResources().getDisplayMetrics().density);
        scaleFlow.setMaxOverscrollBounds(90 * getResources().getDisplayMetrics().density);
    }

    private float getMinScale() {
        // Tablets shrink side covers to 70% instead of 80%.
        if (TabletUtils.shouldUseTabletFeatures(getContext())) {
            return 0.7f;
        } else {
            return 0.8f;
        }
    }


    private View createCFView(final Issue issue, final String articleId, final Image coverImage) {
        // Inflated without a parent; the size comes from the layout params passed to
        // addCoverFlowView.
        RelativeLayout item = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.coverflow_item, null, false);
        RxImageView iv = (RxImageView) item.findViewById(R.id.coverflow_item_network_image);
        // The image view asks the factory for a bitmap at its own width and height, and the image
        // service fetches the cover for this issue at those dimensions.
        iv.loadImage(coverImage.getIdentifier(), new ImageObservableFactory() {
            @Override
            public Observable<Bitmap> createImageObservable(String identifier, int width, int height) {
                return ServiceFactory.getImageService().getBitmapByImage(issue.getPublicationId(), issue.getIssueId(), coverImage, new ImageDimensions(width, height));
            }
        }, new ImageCache());

        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        item.setOnClickListener(getCoverClickListener(articleId));
        // The tap-release listener and article id are kept as view tags so tap-state handling and
        // other code can read them from the item.
        item.setTag(R.integer.tap_release, getTapReleaseListener());
        TapStateUtil.applyTapStateToView(item, TranslateUpTapState.factory().create());
        item.setTag(R.integer.article_id, articleId);
        return item;
    }

    private OnClickListener getCoverClickListener(final String articleId) {
        return new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click on the centred cover opens the article at once; a click on a side cover
                // scrolls it to the centre and defers opening until the scroll ends.
                if (v == scaleFlow.getSelectedView()) {
                    openArticle(v, articleId);
                } else if (v.getParent() != null) {
                    // The cover's index is its position among the parent's children, which is what
                    // the scale flow selects by.
                    scaleFlow.setSelectedCoverflowItemAnimated(((ViewGroup) v.getParent()).indexOfChild(v));
                    scaleFlow.setOnCoverFlowEventListener(openArticleOnScrollEnd(articleId, v));
                }
            }

            public ScaleFlowEventListener openArticleOnScrollEnd(final String articleId, final View v) {
                return new ScaleFlowEventListener() {

                    @Override
                    public void onScrollingStarted() {

                    }

                    @Override
                    public void onScrollingEnded() {
                        // The listener is cleared before opening, so the article opens once and
                        // later scrolls do not reopen it.
                        scaleFlow.setOnCoverFlowEventListener(null);
                        openArticle(v, articleId);
                    }
                };
            }

            private void openArticle(final View v, final String articleId) {
                if (coverFlowLoadedListener != null) {
                    // Passes the latest stored response, which may be newer than the one the
                    // covers were built from if an unchanged-hash update arrived.
                    coverFlowLoadedListener.onArticleClickedListener(articleId, currentIssueResponse, v);
                }
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the subscription is dropped; pubId and issueId stay set so subscribe() can resume
        // the same issue.
        unsubscribeIssue();
    }

    @Override
    public void subscribe() {
        // Does nothing until setIssue has supplied both ids.
        if (pubId != null && issueId != null) {
            subscribeToIssue(pubId, issueId);
        }
    }

    @Override
    public void unsubscribe() {
        unsubscribeIssue();
    }

    private void subscribeToIssue(String pubId, String issueId) {
        // Ends any earlier subscription first, so two subscribers never rebuild the cover flow for
        // the same view.
        unsubscribeIssue();
        Observable<IssueResponse> issueObservable = ServiceFactory.getIssueService().getIssueById(pubId, issueId);
        issueSubscription = issueObservable.subscribe(getSubscriber());
    }

    private void unsubscribeIssue() {
        // The field is not cleared, so later calls reach the same subscription again.
        if (issueSubscription != null) {
            issueSubscription.unsubscribe();
        }
    }

    /**
     * Callbacks for a finished load, an article click with its response and cover view, and a tap
     * released on the centred cover.
     */
    public interface CoverInteractionListener {

        void onCoverFlowLoadedListener(IssueResponse issueResponse);

        void onArticleClickedListener(String articleId, IssueResponse issueResponse, View view);

        void onArticleTapUp();
    }
}
