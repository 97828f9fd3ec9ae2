/*
 * Loads one magazine issue through the issue service and shows up to three of its articles as
 * cards under a header and a "more" button. setIssue stores the publication and issue ids and
 * starts an Rx subscription; onNext picks the articles, maps them to view holders and posts them
 * to the UI thread, while onError shows a tappable error view that retries. Only one subscription
 * is held at a time; it is dropped on detach or by unsubscribe and restarted by subscribe. Card
 * taps and the more button both send a local activity-switch broadcast, and height changes slide
 * later siblings in the parent into place.
 */
package com.calnoria.core.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.common.utils.tapstate.impl.ShrinkAndFadeTapState;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupListViewItemDataMapper;
import com.calnoria.core.toc.singleissue.grid.ArticleSummaryClickListener;
import com.calnoria.core.toc.singleissue.grid.ArticleSummaryViewType;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSection;
import com.calnoria.services.model.issue.IssueSectionItem;
import com.calnoria.services.model.issue.IssueSectionItemType;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.CustomAccelerateDecelereateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * This class represents a homescreen view which
 * displays the first articles of an issue of a magazine
 */
public class HomeScreenArticleView extends RelativeLayout implements HomeScreenViewInterface, HomeScreenSubscribable {

    private final RelativeLayout mainView;

    private final RelativeLayout topBarView;

    private final TextView headerTextView;

    private final TextView moreButton;

    private final View contentView;

    private final ViewGroup cardViews;

    private final View progressView;

    private final View errorView;

    /**
     * Null until setIssue runs; subscribe only restarts loading once both ids are set, and
     * setIssue compares against them to skip reloading the same issue.
     */
    private String pubId;
    private String issueId;

    /**
     * Last response received, null until the first onNext; it decides whether an error is shown
     * and whether a new response needs new cards.
     */
    private IssueResponse currentIssueResponse;

    /**
     * These texts are only pushed to the views when cards are added, so changing them later has no
     * visible effect until a different issue is loaded.
     */
    private String headerText = "";
    private String moreButtonText = "";

    private Subscription issueSubscription;

    public HomeScreenArticleView(Context context) {
        super(context);
        inflate(context, R.layout.homescreen_view_articleview, this);

        mainView = (RelativeLayout)findViewById(R.id.homescreen_view_articleview);
        topBarView = (RelativeLayout)findViewById(R.id.homescreen_view_articleview_topbar);
        headerTextView = (TextView)findViewById(R.id.homescreen_view_articleview_header);
        moreButton = (TextView)findViewById(R.id.homescreen_view_articleview_morebutton);
        contentView = findViewById(R.id.homescreen_view_articleview_frame);
        cardViews = (ViewGroup)findViewById(R.id.homescreen_view_articleview_cards);
        progressView = findViewById(R.id.progressView);
        errorView = findViewById(R.id.error_layout);
        // Retry: shows the spinner, hides the error and resubscribes with the stored ids.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                subscribeToIssue(pubId,issueId);
            }
        });
        // Tap states go only to clickables that exist now; cards added later get theirs in
        // addViewsToLayout.
        TapStateUtil.applyTapstateToClickables(this, TapStateUtil.getDefaultTapStateFactory());

    }

    public void setHeaderText(String headerText){
        this.headerText = headerText;
    }

    public void setMoreButtonText(String moreButtonText){
        this.moreButtonText = moreButtonText;
    }

    /**
     * Both ids must be non-null, since equals is called on them. A call with unchanged ids keeps
     * the current subscription instead of reloading.
     */
    public void setIssue(String pubId, String issueId){

        if(!pubId.equals(this.pubId) || !issueId.equals(this.issueId)) {
            this.pubId = pubId;
            this.issueId = issueId;
            subscribeToIssue(pubId,issueId);
        }
    }

    @Override
    public int getCalculatedHeight() {
        return 0;
    }

    @Override
    public void setHeight(int height) {

        // The height goes on the inner mainView, not on this view; calculateCellHeight later reads
        // this same layout param.
        ViewGroup.LayoutParams lp = mainView.getLayoutParams();

        lp.height = height;

        mainView.setLayoutParams(lp);

    }

    /**
     * Animates the sibling views placed after this view according to the change in height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: growing from 400 to 600 gives 200, so later siblings start 200 px higher and
        // glide down to where the new layout put them.
        float sizeDiff = h - oldh;

        // Assumes the parent is a ViewGroup; the cast fails otherwise.
        ViewGroup parent = (ViewGroup)getParent();

        animateParentSize(sizeDiff, parent);
    }

    /**
     * Slides every child of the parent that comes after this view from its old position to its new one
     */
    private void animateParentSize(float sizeDiff, ViewGroup parent) {
        // Becomes true once this view is passed, so only children after it in child order are
        // animated; earlier ones and this view stay still.
        boolean isZIndexHigherThanThisView = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (isZIndexHigherThanThisView) {

                // Starting at -sizeDiff cancels the jump the layout already made, then slides to 0
                // over 700 ms.
                ObjectAnimator anim = ObjectAnimator.ofFloat(child,TRANSLATION_Y, -sizeDiff, 0)
                        .setDuration(700);

                anim.setInterpolator(new CustomAccelerateDecelereateInterpolator(2));
                anim.start();
            } else if (child == this) {
                isZIndexHigherThanThisView = true;
            }
        }

    }

    /**
     * This method subscribes to the issue data, and gets the articles and the issue info
     */
    private void subscribeToIssue(final String pubId, final String issueId){
        // Drops any earlier request first so its late result cannot replace the issue now asked
        // for.
        unsubscribeIssue();

        Observable<IssueResponse> issueObservable = ServiceFactory.getIssueService().getIssueById(pubId, issueId);

        issueSubscription = issueObservable.subscribe(getSubscriber());
    }

    private Subscriber<IssueResponse> getSubscriber(){

        return new Subscriber<IssueResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("HomeScreenArticleView", "onError: " + e.getMessage());
                // The error view appears only before anything has loaded; after a success, later
                // errors are just logged and the old cards stay.
                if(currentIssueResponse == null) {
                    // The thread this callback runs on depends on the observable, so view changes
                    // are posted to the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(INVISIBLE);
                            errorView.setVisibility(VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onNext(IssueResponse issueResponse) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(INVISIBLE);
                    }
                });
                // A matching hash means the same content, so the cards are not rebuilt, though the
                // stored response is still replaced by the new one.
                final boolean isSameIssue = currentIssueResponse != null && issueResponse.getHash().equals(currentIssueResponse.getHash());
                currentIssueResponse = issueResponse;

                int cellHeight = calculateCellHeight();

                if(!isSameIssue) {

                    // cellHeight and the layout width size each mapped cell.
                    ArticleGroupListViewItemDataMapper dataMapper = new ArticleGroupListViewItemDataMapper(getContext(), currentIssueResponse.getIssue(), 1, getLayoutWidth(), cellHeight);

                    // Three matches the divisor in calculateCellHeight, so the cards fill the
                    // space below the top bar.
                    List<ArticleSummary> articleSummaries = fetchFirstArticles(3);

                    // Hit rects are only valid after layout, so the enlarged touch area is set up
                    // on the next layout pass; the listener removes itself so it runs once per new
                    // issue.
                    mainView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Reads the response stored at layout time, not the one this callback
                            // received.
                            setupViewAllTouchBehavior(currentIssueResponse.getIssue());
                            mainView.removeOnLayoutChangeListener(this);
                        }
                    });

                    // List used to add all views
                    final List<ViewHolder> newViews = createViewsList(currentIssueResponse.getIssue(), dataMapper, articleSummaries);

                    addViewsToLayout(newViews);
                }
            }
        };
    }

    private void setupViewAllTouchBehavior(final Issue issue){
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startMultiIssueIntent(issue, null);
            }
        });
        // Replaces the default tap state set in the constructor with shrink-and-fade for this
        // button.
        TapStateUtil.applyTapStateToView(moreButton, ShrinkAndFadeTapState.factory().create());

        setupEnlargedTouchArea();
    }

    /**
     * Enlarges the hittest area of the button
     */
    private void setupEnlargedTouchArea(){
        Rect button = getHitRect(moreButton);
        Rect enlargedTouchArea = createLargerHitBox(button);

        TouchDelegate touchDelegate = new TouchDelegate(enlargedTouchArea, moreButton);

        // A view holds a single TouchDelegate, so each call replaces the previous one.
        mainView.setTouchDelegate(touchDelegate);
    }

    private Rect createLargerHitBox(Rect button){
        Rect enlargedTouchArea = new Rect();

        Rect contentHitbox = getHitRect(contentView);
        Rect topbarHitbox = getHitRect(topBarView);
        // The offsets are summed as though the top bar sits in contentView and the button in the
        // top bar, all inside mainView.
        int topBarHeight = topbarHitbox.bottom - topbarHitbox.top;

        // Example: content top 20, top bar 0 to 50 gives height 50, so the area runs from -30 to
        // 120, one bar height above and below the bar; top is not clamped at 0.
        enlargedTouchArea.top = contentHitbox.top + topbarHitbox.top - topBarHeight;
        enlargedTouchArea.bottom = contentHitbox.top + topbarHitbox.bottom + topBarHeight;

        int width = button.right - button.left;

        // Example: content left 10, bar left 0, button 300 to 400 (width 100) gives 260 to 460,
        // half a button width on each side; only left and right are clamped at 0.
        enlargedTouchArea.left = Math.max(0,contentHitbox.left + topbarHitbox.left + button.left - width/2);
        enlargedTouchArea.right = Math.max(0,contentHitbox.left + topbarHitbox.left + button.right + width/2);

        return enlargedTouchArea;
    }

    private Rect getHitRect(View view){
        Rect hitRect = new Rect();
        view.getHitRect(hitRect);
        return hitRect;
    }

    /**
     * Calculates the height of each cell by dividing the main view's height, minus padding and top bar, by the amount of cells
     */
    private int calculateCellHeight() {
        // Uses the layout-param height, so setHeight should have set a real pixel value;
        // MATCH_PARENT or WRAP_CONTENT are negative and give a negative cell height. Example: 900
        // minus padding 40 minus bar 60 is 800, and 800 / 3 is 266 because integer division drops
        // the remainder. Before layout the top bar height reads 0.
        int mainLayoutHeight = mainView.getLayoutParams().height;
        int mainViewPadding = mainView.getPaddingBottom() + mainView.getPaddingTop();
        int topBarHeight = topBarView.getHeight();
        int total = mainLayoutHeight - mainViewPadding - topBarHeight;
        return total / 3;
    }

    /**
     * Makes the views which will display the issue data, from the mapper
    */

    private List<ViewHolder> createViewsList(final Issue issue, ArticleGroupListViewItemDataMapper dataMapper, List<ArticleSummary> articleSummaries){
        // Holders are inflated with cardViews as parent but not attached; addViewsToLayout
        // attaches them on the UI thread.
        List<ViewHolder> newViews = new ArrayList<>();

        for(ArticleSummary articleSummary :  articleSummaries){

            ArticleGroupListCell articleGroupListCell = dataMapper.map(articleSummary, ArticleSummaryViewType.NORMAL);

            final ViewHolder vh = articleGroupListCell.createViewHolder(LayoutInflater.from(getContext()), cardViews);
            articleGroupListCell.populate(vh);

            // A card tap opens the multi-issue view at that article; tap release and long click do
            // nothing.
            vh.setClickListener(new ArticleSummaryClickListener() {
                @Override
                public void onArticleClick(String articleId, View clickedView) {
                    startMultiIssueIntent(issue, articleId);
                }

                @Override
                public void onTapRelease(View clickView) {

                }

                @Override
                public void onArticleLongClick(String articleId, View clickedView) {

                }
            });

            newViews.add(vh);
        }

        return newViews;

    }

    private void addViewsToLayout(final List<ViewHolder> newViews){
        post(new Runnable() {
            @Override
            public void run() {
                // Old cards are cleared first so a new issue replaces them instead of appending.
                cardViews.removeAllViews();

                for(ViewHolder vh : newViews) {
                    // These updates sit inside the loop, so with no articles the error view,
                    // content visibility and texts stay as they were.
                    errorView.setVisibility(GONE);
                    contentView.setVisibility(VISIBLE);
                    moreButton.setText(moreButtonText);
                    headerTextView.setText(headerText);
                    TapStateUtil.applyTapStateToView(vh.getRoot(), TapStateUtil.getDefaultTapStateFactory().create());
                    cardViews.addView(vh.getRoot());
                }
            }
        });
    }

    /**
     * Broadcasts an activity switch intent that opens the multi issue view
     * @param issue
     * @param articleId - Optional, passed along as the article to open if not null.
     */
    private void startMultiIssueIntent(Issue issue, String articleId) {

        // The extras are a "name" string plus a "params" bundle with the issue title as header,
        // the publication id and the issue id.
        Intent intentActivitySwitch = new Intent("ACTIVITY_SWITCH_INTENT");
        intentActivitySwitch.putExtra("name", "article_feed_group_view");

        Bundle b = new Bundle();
        b.putString("headerText", issue.getTitle());
        b.putString("pubId", issue.getPublicationId());
        b.putString("issueId", issue.getId());

        // With no article id the bundle has no "articleId" key at all, which is how the more
        // button differs from a card tap.
        if(articleId != null) {
            b.putString("articleId", articleId);
        }

        intentActivitySwitch.putExtra("params", b);

        // A local broadcast only reaches receivers registered in this app's process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentActivitySwitch);
    }

    private int getLayoutWidth(){
        int width;
        // Inside a LinearLayout the width is the window width times this view's weight; for
        // example 1080 × 0.5 gives 540, and a weight of 0 gives 0. In any other parent it is the
        // full display width.
        if(getLayoutParams() != null && getLayoutParams() instanceof LinearLayout.LayoutParams){
            float weight = ((LinearLayout.LayoutParams)(getLayoutParams())).weight;
            // Requires a view built with an Activity context; the cast fails otherwise.
            int activityWidth = ((Activity) getContext()).getWindow().getDecorView().getWidth();
            width =  (int)(activityWidth*weight);
        }else{
            width = getResources().getDisplayMetrics().widthPixels;
        }

        return width;
    }

    /**
     * Walks the sections in order and the items within each, keeping article items whose summary
     * exists and has a portrait format, and stops as soon as viewsToMake are found. Null or empty
     * sections give an empty list, and fewer matches give a shorter list.
     */
    private List<ArticleSummary> fetchFirstArticles(int viewsToMake){
        List<ArticleSummary> articleSummaries = new ArrayList<>();

        List<IssueSection> sections = currentIssueResponse.getIssue().getSections();

        if(sections != null && sections.size() > 0) {

            for (IssueSection s : sections) {
                List<IssueSectionItem> items = s.getItems();

                for (IssueSectionItem item : items) {

                    if (item.getType() == IssueSectionItemType.ARTICLE) {

                        String articleId = item.getId();

                        ArticleSummary summary = findArticleInArticleList(articleId);

                        // The warning is also logged when the summary exists but has no portrait
                        // format.
                        if (summary != null && summary.getFormats().containsKey(ArticleSummaryFormatType.FORMAT_PORTRAIT)){
                            articleSummaries.add(summary);
                        }else{
                            Log.w("HomeScreenArticleView", "ArticleId: " + articleId + " in section not found in articles list");
                        }
                    }

                    // Checked after each item; at most one summary is added per item, so equality
                    // is enough to stop at the limit.
                    if(articleSummaries.size() == viewsToMake){
                        return articleSummaries;
                    }
                }
            }

        }

        return articleSummaries;

    }

    /**
     * Linear search by id that returns the first match, or null when no article in the issue has
     * that id.
     */
    private ArticleSummary findArticleInArticleList(String articleId){
        for(ArticleSummary summary : currentIssueResponse.getIssue().getArticles()){
            if(summary.getArticleId().equals(articleId)){
                return summary;
            }
        }

        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops loading when the view leaves the window so results no longer arrive for a detached
        // view.
        unsubscribeIssue();
    }

    @Override
    public void subscribe() {
        // Does nothing before setIssue has supplied both ids.
        if(pubId!=null && issueId!=null){
            subscribeToIssue(pubId,issueId);
        }
    }

    @Override
    public void unsubscribe() {
        unsubscribeIssue();
    }

    private void unsubscribeIssue(){
        // Does nothing if no subscription was ever made; the reference is kept after
        // unsubscribing.
        if(issueSubscription!=null){
            issueSubscription.unsubscribe();
        }
    }

}
