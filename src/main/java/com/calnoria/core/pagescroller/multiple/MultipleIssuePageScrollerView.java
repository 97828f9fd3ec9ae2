/*
 * Lets a reader move between a publication's issues by overscrolling past either end of the
 * article pager, building on the single-issue page scroller. onPublicationUpdated stores the
 * publication once the view is attached. It then computes the current issue index, initialises the
 * dropdown menu and registers an overscroll listener on the pager. While the user pulls, the
 * listener slides a pull indicator showing the neighbouring issue's title and colours, and shifts
 * the paywall view with it. On release in release mode it animates the indicator away, shows the
 * loading view and asks the dropdown menu to switch section; onIssueUpdated then recomputes the
 * index and fades the loading view out.
 */
package com.calnoria.core.pagescroller.multiple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.calnoria.core.R;
import com.calnoria.core.common.views.HorizontalPullToRefreshView;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.issue.IssueSummary;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import java.util.ArrayList;
import java.util.List;

public class MultipleIssuePageScrollerView extends SingleIssuePageScrollerView {

    private Publication publication;
    /**
     * Position of the shown issue in publication.getIssues(); right pulls act only below size - 1
     * and left pulls only above 0.
     */
    private int currentIssueIndex = 0;
    private View loadingView;
    /**
     * Set before the super calls on attach and detach; onPublicationUpdated reads it to decide
     * whether to post now or wait for attachment.
     */
    private boolean isAttachedToWindow;

    HorizontalPullToRefreshView horizontalPullToRefreshView;

    /**
     * Milliseconds for both release phases: moving the indicator to x 0 and then sliding it off.
     */
    private static final int SLIDE_OUT_ANIM_DURATION = 300;

    public MultipleIssuePageScrollerView(Context context, Bundle userData) {
        super(context, userData);
    }

    @Override
    protected void setLayoutContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.multi_issue_pagescroller_view, this, true);
        horizontalPullToRefreshView = (HorizontalPullToRefreshView) findViewById(R.id.horizontal_pull_to_refreshView);
        loadingView = findViewById(R.id.loadingView);
    }

    /**
     * Assumes the menu from the superclass is a MultipleIssuePageScrollerDropDownMenu, otherwise
     * this cast throws; the flag is true when moving to the previous issue.
     */
    private void sectionChanged(IssueSummary issueSummary, boolean selectLastArticle) {
        ((MultipleIssuePageScrollerDropDownMenu) getPageScrollerDropdownMenu()).getMenuSectionChanged().onSectionChanged(issueSummary, selectLastArticle);
    }

    private void clearActiveAriclesIfNeeded() {
        if (activeArticles != null) {
            activeArticles.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearActiveAriclesIfNeeded();
    }

    /**
     * Until the posted runnable runs, publication and currentIssueIndex keep their earlier values,
     * and the overscroll listener is not yet registered.
     */
    public void onPublicationUpdated(final Publication publication) {
        Runnable onPublicationUpdatedPostRunnable = new Runnable() {
            @Override
            public void run() {
                MultipleIssuePageScrollerView.this.publication = publication;
                currentIssueIndex = getIndexOfIssue();
                getPageScrollerDropdownMenu().initWithPublication(publication, currentIssueIndex);

                getArticleViewPager().addOverscrollListener(overscrollListener);
            }
        };

        if (isAttachedToWindow) {
            post(onPublicationUpdatedPostRunnable);
        } else {
            // Defer the update until the view is attached
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing itself first means only the first attach posts this update.
                    removeOnAttachStateChangeListener(this);
                    post(onPublicationUpdatedPostRunnable);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttachedToWindow = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        isAttachedToWindow = true;
        super.onAttachedToWindow();
    }

    /**
     * Set on release to the pull side: true for a left pull, which goes to the previous issue.
     */
    boolean slideInFromLeft = false;

    /**
     * Needs publication set; returns the first issue whose id matches the loaded issue, or 0 when
     * nothing matches. With issues [A, B, C] and B loaded it gives 1, with D loaded it gives 0.
     */
    public int getIndexOfIssue() {
        String issueId = issueResponse == null ? "" : issueResponse.getIssue().getId();
        int index = 0;
        for (int i = 0; i < publication.getIssues().size(); i++) {
            if (issueId.equals(publication.getIssues().get(i).getId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Same linear search for a caller-given id; the first match wins and no match yields 0.
     */
    public int getIndexOfIssue(String id) {
        String issueId = id == null ? "" : id;
        int index = 0;
        for (int i = 0; i < publication.getIssues().size(); i++) {
            if (issueId.equals(publication.getIssues().get(i).getId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onIssueUpdated(IssueResponse issueResponse) {
        super.onIssueUpdated(issueResponse);
        // Recomputes the index from issueResponse after the superclass handles the update, then
        // fades out the loading view raised during an issue switch.
        currentIssueIndex = getIndexOfIssue();
        hideLoadingViewAnimated();
    }

    private void hideLoadingViewAnimated() {
        // The fade starts from the current alpha, and GONE is set only when it ends so the fade
        // stays visible.
        if (loadingView.getVisibility() == View.VISIBLE) {
            ObjectAnimator fadout = ObjectAnimator.ofFloat(loadingView, View.ALPHA, loadingView.getAlpha(), 0f).setDuration(250);
            fadout.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    loadingView.setVisibility(View.GONE);
                }
            });
            fadout.start();
        }
    }

    public void showLoadingViewAnimated() {
        // The view becomes visible at once while its alpha rises from the current value to 1.
        if (loadingView.getVisibility() != View.VISIBLE) {
            ObjectAnimator.ofFloat(loadingView, View.ALPHA, loadingView.getAlpha(), 1f).setDuration(250).start();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private ArticleViewPager.OverscrollListener overscrollListener = new ArticleViewPager.OverscrollListener() {
        @Override
        public void onRightPull(float offsetAmount) {
            // Pulls past the last issue are ignored, so no next issue is ever read out of range.
            if (currentIssueIndex < publication.getIssues().size() - 1) {
                animatePullViewOnRightPull(offsetAmount);
            }
        }

        private void animatePullViewOnRightPull(float offsetAmount) {
            ensurePullViewVisibility();

            // Reduces to offsetAmount; with a pager 1080 wide and an offset of 200 the indicator
            // sits at x 200 and the paywall moves to 200 - 1080 = -880.
            float xCoord = getArticleViewPager().getWidth() - (getArticleViewPager().getWidth() - offsetAmount);
            horizontalPullToRefreshView.setX(xCoord);

            final IssueSummary nextIssue = publication.getIssues().get(currentIssueIndex + 1);
            horizontalPullToRefreshView.setText(nextIssue.getTitle());
            // Color.parseColor throws IllegalArgumentException if the issue's colour strings
            // cannot be parsed.
            horizontalPullToRefreshView.setSectionColors(Color.parseColor(nextIssue.getPrimaryColor()),Color.parseColor(nextIssue.getSecondaryColor()));

            horizontalPullToRefreshView.setOnRightSide(true);
            paywallView.setX(offsetAmount - getArticleViewPager().getWidth());
        }

        @Override
        public void onLeftPull(float offsetAmount) {
            if (currentIssueIndex > 0) {
                animatePullViewOnLeftPull(offsetAmount);
            }
        }

        private void animatePullViewOnLeftPull(float offsetAmount) {
            ensurePullViewVisibility();
            // Keeps the indicator's right edge at the pull offset: an indicator 300 wide at offset
            // 120 sits at x -180.
            horizontalPullToRefreshView.setX(-horizontalPullToRefreshView.getWidth() + offsetAmount);

            final IssueSummary nextIssue = publication.getIssues().get(currentIssueIndex - 1);
            horizontalPullToRefreshView.setText(nextIssue.getTitle());
            horizontalPullToRefreshView.setSectionColors(Color.parseColor(nextIssue.getPrimaryColor()),Color.parseColor(nextIssue.getSecondaryColor()));

            horizontalPullToRefreshView.setOnRightSide(false);
            paywallView.setX(offsetAmount);

        }

        private void ensurePullViewVisibility() {
            if (horizontalPullToRefreshView.getVisibility() != View.VISIBLE) {
                horizontalPullToRefreshView.setVisibility(View.VISIBLE);
                // Starts the newly shown indicator fully off the left edge until the pull
                // positions it.
                horizontalPullToRefreshView.setX(-horizontalPullToRefreshView.getWidth());
            }
        }

        @Override
        public void onPullRelease(final boolean isLeftOffset) {
            // Releases that never reached release mode start no animation here.
            if (horizontalPullToRefreshView.isInReleaseMode()) {
                setHardwareLayer();

                List<ObjectAnimator> anims = createAnims(isLeftOffset);

                // The issue switch hangs on the last animator so it begins only after every
                // release animation ends; createAnims currently yields one.
                anims.get(anims.size() - 1).addListener(switchIssueAnimEndListener(isLeftOffset));
                startAnims(anims);

                slideInFromLeft = isLeftOffset;
            }


        }

        private AnimatorListenerAdapter switchIssueAnimEndListener(final boolean isLeftOffset) {
            return new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Second phase moves translationX from 0 to plus the pager width after a left
                    // pull, or minus it after a right pull.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(horizontalPullToRefreshView, View.TRANSLATION_X, 0f, getTranslateAmount(isLeftOffset)).setDuration(SLIDE_OUT_ANIM_DURATION);
                    anim.setInterpolator(new DecelerateInterpolator(1.5F));
                    anim.start();

                    // Shown at full alpha straight away so the content is covered until
                    // onIssueUpdated fades it out.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setAlpha(1f);

                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // currentIssueIndex still refers to the old issue here; going back
                            // selects that issue's last article, going forward does not.
                            if(isLeftOffset){
                                sectionChanged(publication.getIssues().get(currentIssueIndex - 1), true);
                            }  else {
                                sectionChanged(publication.getIssues().get(currentIssueIndex + 1), false);
                            }
                        }
                    });
                }
            };
        }

        private void setHardwareLayer() {
            // Both views animate during the release, so each gets its own hardware layer.
            horizontalPullToRefreshView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            paywallView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        private void startAnims(List<ObjectAnimator> anims) {
            for (ObjectAnimator animator : anims) {
                animator.setInterpolator(new AccelerateInterpolator(1.5F));
                animator.start();
            }
        }

        private List<ObjectAnimator> createAnims(boolean isLeftOffset) {
            List<ObjectAnimator> anims = new ArrayList<>();

            // Moves the indicator from wherever the pull left it to x 0.
            anims.add(ObjectAnimator.ofFloat(horizontalPullToRefreshView, View.X, horizontalPullToRefreshView.getX(), 0f).setDuration(SLIDE_OUT_ANIM_DURATION));

            return anims;
        }

        // Slides the pull view out towards the side opposite to the pull
        private int getTranslateAmount(boolean isLeftOffset) {
            return isLeftOffset ? getArticleViewPager().getWidth() : -getArticleViewPager().getWidth();
        }
    };

}
