package com.calnoria.core.issuegroup.viewholder.dynamics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * The state of the download that is finishing
 * this will animate the "done" of an issue download.
 * Fade out the progress text
 * Close the circle until it has closed.
 * <p/>
 * Once the circle has closed, the state is set to {@link DownloadFinishedDynamicState}
 */
public class DownloadFinishingDynamicState extends BaseDynamic {

    /**
     * The text fades out over 500 ms, then the circle closes over 600 ms, for about 1.1 s in
     * total.
     */
    long duration = 600;
    long durationAlpha = 500;
    OffscreenSimulatedValueAnimatorOfFloat circleAnim;
    OffscreenSimulatedValueAnimatorOfFloat percentAlphaAnim;

    /**
     * Sets up a dynamic state.
     * <p/>
     * Construct it the first time. Once - initialize the animation simulators for this instance.
     * STEPS:
     * 1. Fade out the percent text
     * 2. Once Done fading, close the circle.
     */
    public DownloadFinishingDynamicState() {
        circleAnim = new OffscreenSimulatedValueAnimatorOfFloat(1f, 0f, duration);
        percentAlphaAnim = new OffscreenSimulatedValueAnimatorOfFloat(1f, 0f, durationAlpha);
    }

    @Override
    public void apply(IssueSummary summary, IssueViewHolder vh) {
        super.apply(summary, vh);
        vh.printProgressText(100);
        vh.printProgressBar(100);
        vh.showFavouriteStar();
        vh.printSubHeader(R.plurals.articles_downloaded, summary.getNumArticles());

        createAnimator(summary, vh);
    }

    private void createAnimator(final IssueSummary issueSummary, final IssueViewHolder vh) {
        circleAnim.setupResumedAnimation(new OffscreenSimulatedValueAnimatorOfFloat.AnimationSetup() {
            @Override
            public void setupAnimator(ValueAnimator animator) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Keeps the text fully transparent while the circle closes, even if the
                        // fade left it partly visible.
                        vh.setProgressTextAlpha(0f);
                        vh.updateDarkenCircle((Float) animation.getAnimatedValue());
                    }
                });
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the circle has closed, the holder moves to the finished state.
                        BaseDynamic dynamicState = new DownloadFinishedDynamicState();
                        vh.setNewDynamicState(issueSummary, dynamicState);
                    }
                });
            }
        });

        percentAlphaAnim.setupResumedAnimation(new OffscreenSimulatedValueAnimatorOfFloat.AnimationSetup() {
            @Override
            public void setupAnimator(ValueAnimator animator) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        vh.setProgressTextAlpha((Float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Chains the animations: the circle starts only after the text fade has
                        // ended.
                        circleAnim.startAnimation();
                    }
                });
                animator.setInterpolator(new AccelerateInterpolator());
            }
        });
        // Only the fade is started here; the circle is started by the fade's end listener.
        percentAlphaAnim.startAnimation();

    }

    /**
     * Clears animations when ending.
     */
    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
        // Both animators are settled offscreen so that a recycled holder is not animated by this
        // state.
        circleAnim.simulateAnimRunningOffscreen();
        percentAlphaAnim.simulateAnimRunningOffscreen();
    }

    @Override
    public void cancelDynamic() {
        super.cancelDynamic();
        circleAnim.simulateAnimRunningOffscreen();
        percentAlphaAnim.simulateAnimRunningOffscreen();
    }
}
