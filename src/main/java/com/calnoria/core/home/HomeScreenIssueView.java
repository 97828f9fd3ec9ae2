/*
 * Shows the first issue of one publication as a home-screen card, loading it through an RxJava
 * subscription to the publication service. setPublication subscribes only when the id changes, and
 * subscribeToPublication always cancels the previous subscription first, so one request at a time
 * feeds the view. Each response is compared by hash, so a repeated publication is not redrawn, and
 * all view changes are posted to the UI thread. A load error shows a tappable error layout only
 * while nothing is loaded, and tapping it retries. After the card is laid out, the more button
 * gets its click action and an enlarged touch area.
 */
package com.calnoria.core.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.ActionManager;
import com.calnoria.core.R;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.common.utils.tapstate.impl.ShrinkAndFadeTapState;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolderHomeScreen;
import com.calnoria.core.issuegroup.viewholder.SummaryListViewItemData;
import com.calnoria.core.issuegroup.viewholder.dynamics.NotSetDynamic;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.config.Action;
import com.calnoria.services.model.issue.IssueSummary;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class HomeScreenIssueView extends RelativeLayout implements HomeScreenViewInterface, HomeScreenSubscribable {

    private final ViewGroup issueView;
    private final View topbarView;
    private final View contentView;
    private final View progressView;
    private final View errorView;
    private final RelativeLayout mainView;
    private final TextView headerTextView;
    private final TextView moreButton;
    private IssueViewHolder issueViewHolder;
    /**
     * Read only when a changed publication is rendered, so calling the setter later takes effect
     * on the next new response, not immediately.
     */
    private String headerText = "";
    private String moreButtonText = "";
    private String pubId;
    /**
     * Hash of the last rendered response; with currentPublication it lets onNext skip redrawing
     * when the service emits the same publication again.
     */
    private String currentPublicationHash;
    private Publication currentPublication;
    /**
     * At most one live subscription is kept; subscribeToPublication cancels this one before
     * replacing it.
     */
    private Subscription publicationSubscription;

    public HomeScreenIssueView(Context context) {
        super(context);
        inflate(context, R.layout.homescreen_view_issueview, this);
        mainView = (RelativeLayout) findViewById(R.id.homescreen_view_issueview);
        contentView = findViewById(R.id.homescreen_view_issueview_frame);
        issueView = (ViewGroup) findViewById(R.id.homescreen_issueview_image);
        topbarView = findViewById(R.id.homescreen_view_issueview_topbar);
        // Must run after mainView, issueView and topbarView are looked up, because it reads their
        // padding and layout params.
        initImage();
        issueViewHolder = IssueViewHolderHomeScreen.create(issueView);
        headerTextView = (TextView) findViewById(R.id.homescreen_view_issueview_header);
        moreButton = (TextView) findViewById(R.id.homescreen_view_issueview_morebutton);
        progressView = findViewById(R.id.progressView);
        errorView = findViewById(R.id.error_layout);
        // The error layout doubles as a retry button: it brings back the spinner and requests the
        // last publication id again.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(GONE);
                subscribeToPublication(pubId);
            }
        });
    }

    /**
     * Fixes the card height before layout so the image keeps a 4:3 ratio. Example: a 720px window
     * with 16px side padding gives width 688, then 688/4 = 172 and 172*3 = 516 (integer division
     * first), and the paddings, top bar, progress bar and spacing are added to 516.
     */
    private void initImage() {
        int imageWidth = getLayoutWidth()
                - mainView.getPaddingLeft()
                - mainView.getPaddingRight();

        int imageHeight = imageWidth / 4 * 3;

        int mainViewPadding = mainView.getPaddingBottom() + mainView.getPaddingTop();

        // Uses the declared layout height, since nothing has been measured at construction time.
        int topBarHeight = topbarView.getLayoutParams().height;

        int progressbarHeight = getResources().getDimensionPixelSize(R.dimen.issuegroupview_item_progressbar_height);

        int contentListVerticalSpacing = getResources().getDimensionPixelSize(R.dimen.contents_list_vertical_spacing);

        int totalHeight =
                issueView.getPaddingTop() +
                        imageHeight +
                        issueView.getPaddingBottom() +
                        topBarHeight +
                        mainViewPadding +
                        progressbarHeight +
                        contentListVerticalSpacing;

        // Keeps the declared width; getCalculatedHeight later reads this height back.
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(mainView.getLayoutParams().width, totalHeight));
    }

    /**
     * Casts the context to Activity, so the view must be built with an Activity context; where
     * tablet features apply only half the window width is used.
     */
    private int getLayoutWidth() {
        return TabletUtils.shouldUseTabletFeatures(getContext()) ? ((Activity) getContext()).getWindow().getDecorView().getWidth() / 2
                : ((Activity) getContext()).getWindow().getDecorView().getWidth();
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setMoreButtonText(String moreButtonText){
        this.moreButtonText = moreButtonText;
    }

    /**
     * A null id throws a NullPointerException; passing the current id does nothing, so repeated
     * calls do not restart the request.
     */
    public void setPublication(String pubId) {
        if (!pubId.equals(this.pubId)) {
            this.pubId = pubId;
            subscribeToPublication(pubId);
        }
    }

    /**
     * Each subscription gets a new subscriber; view changes go through post() so they run on the
     * UI thread whichever thread the service calls back on.
     */
    private Subscriber<PublicationResponse> getSubscriber() {
        return new Subscriber<PublicationResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("HomeScreenIssueView", "onError: " + e.getMessage());
                // Once a publication has been shown, later errors are only logged and the card
                // stays as it is.
                if (currentPublication == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.INVISIBLE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onNext(PublicationResponse publicationResponse) {
                // Skips only when something is already shown and the hash matches, so the first
                // response is always rendered.
                boolean samePublication = currentPublication != null && publicationResponse.getHash().equals(currentPublicationHash);
                if (!samePublication) {
                    // Fields are updated on the callback thread right away, while the posted
                    // runnable reads currentPublication later, when it runs.
                    currentPublication = publicationResponse.getPublication();
                    currentPublicationHash = publicationResponse.getHash();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);
                            moreButton.setText(moreButtonText);
                            headerTextView.setText(headerText);

                            // Without any issue the error state is shown instead of the card.
                            final List<IssueSummary> issueSummaries = currentPublication.getIssues();
                            if (issueSummaries.isEmpty()) {
                                contentView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Only the first issue of the publication is shown on the card.
                            final IssueSummary firstIssue = issueSummaries.get(0);

                            SummaryListViewItemData summaryListViewItemData = new SummaryListViewItemData(firstIssue);

                            summaryListViewItemData.dynamicState = new NotSetDynamic();

                            // A null first element skips populating, but the layout listener below
                            // is still added.
                            if (firstIssue != null) {
                                issueViewHolder.populate(summaryListViewItemData, contentView, getContext());
                            }

                            // The ImageView has still no width set. We need to wait for the layout to
                            // be ready before setting up the view all button touch behavior
                            mainView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    // The listener removes itself after its first call, so the
                                    // click handler and touch area are set up once per rendered
                                    // publication, using the geometry after population.
                                    setupViewAllTouchBehavior();
                                    mainView.removeOnLayoutChangeListener(this);
                                }
                            });
                        }
                    });
                }
            }
        };
    }

    /**
     * The click opens an issue_group_view action with the more-button text as its header and the
     * current publication id.
     */
    private void setupViewAllTouchBehavior() {
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("headerText", moreButtonText);
                params.put("pubId", pubId);

                Action action = new Action("issue_group_view", params);
                ActionManager.handleAction(getContext(), action, -1);
            }
        });

        TapStateUtil.applyTapStateToView(moreButton, ShrinkAndFadeTapState.factory().create());
        setupEnlargedTouchArea();
    }

    /**
     * Touches inside the enlarged box anywhere in mainView are forwarded to the more button.
     */
    private void setupEnlargedTouchArea() {
        Rect buttonArea = getHitRect(moreButton);
        Rect area = createLargerHitBox(buttonArea);
        TouchDelegate delegate = new TouchDelegate(area, moreButton);
        mainView.setTouchDelegate(delegate);
    }

    /**
     * Treats each hit rect as offsets inside the one before it (content, then top bar, then
     * button) and sums them to get a box in mainView coordinates.
     */
    private Rect createLargerHitBox(Rect buttonArea) {
        Rect hitBox = new Rect();
        Rect contentArea = getHitRect(contentView);
        Rect topbarArea = getHitRect(topbarView);

        int topbarHeight = topbarArea.bottom - topbarArea.top;

        // Extends one top-bar height above and below the bar. Example: bar 0..48 inside content at
        // top 16 gives top 16+0-48 = -32 and bottom 16+48+48 = 112; top is not clamped.
        hitBox.top = contentArea.top + topbarArea.top - topbarHeight;
        hitBox.bottom = contentArea.top + topbarArea.bottom + topbarHeight;

        int buttonWidth = buttonArea.right - buttonArea.left;

        // Adds half the button width on each side. Example: button 500..600 (width 100), content
        // left 16, bar left 0 gives left max(0, 516-50) = 466 and right 616+50 = 666.
        hitBox.left = Math.max(0, contentArea.left + topbarArea.left + buttonArea.left - buttonWidth / 2);
        hitBox.right = Math.max(0, contentArea.left + topbarArea.left + buttonArea.right + buttonWidth / 2);

        return hitBox;
    }

    private Rect getHitRect(View view) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribePublication();
    }

    @Override
    public void subscribe() {
        // Nothing happens before a publication id is set; otherwise a fresh request is made even
        // for the same id.
        if (pubId != null) {
            subscribeToPublication(pubId);
        }
    }

    @Override
    public void unsubscribe() {
        unsubscribePublication();
    }

    @Override
    public int getCalculatedHeight() {
        // Returns the height set by initImage or by setHeight.
        return mainView.getLayoutParams().height;
    }

    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = mainView.getLayoutParams();
        lp.height = height;
        mainView.setLayoutParams(lp);
    }

    private void subscribeToPublication(String pubId) {
        // Cancelling first keeps an older request from overwriting the view after a newer one.
        unsubscribePublication();

        Observable<PublicationResponse> publicationObservable =
                ServiceFactory.getPublicationService().getPublicationById(pubId);

        publicationSubscription = publicationObservable.subscribe(getSubscriber());
    }

    private void unsubscribePublication() {
        if (publicationSubscription != null) {
            publicationSubscription.unsubscribe();
        }
    }
}
