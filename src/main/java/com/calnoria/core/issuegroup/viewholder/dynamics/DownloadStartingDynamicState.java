package com.calnoria.core.issuegroup.viewholder.dynamics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * Dynamic State - Consists of when an issue is starting to download.
 * <p/>
 * First - set Percent text to 0
 * Then Animates the circle state in.
 * <p/>
 * After the fill circle finished animation, fade in text, then switch to {@link Downloading}.
 */
public class DownloadStartingDynamicState extends BaseDynamic {

    /**
     * The circle opens over 800 ms, then the text fades in over 500 ms, before the state switches
     * to Downloading.
     */
    long duration = 800;
    long durationAlpha = 500;
    OffscreenSimulatedValueAnimatorOfFloat circleAnim;
    OffscreenSimulatedValueAnimatorOfFloat percentAlphaAnim;

    /**
     * Sets up a dynamic state.
     * <p/>
     * Construct it the first time. Once - initialize the animation simulators for this instance.
     * STEPS:
     * 1. animate circle state
     * 2. When done, make the 0% text visible
     */
    public DownloadStartingDynamicState() {
        circleAnim = new OffscreenSimulatedValueAnimatorOfFloat(0f, 1f, duration);
        percentAlphaAnim = new OffscreenSimulatedValueAnimatorOfFloat(0f, 1f, durationAlpha);
    }

    /**
     * First sets the percent text to 0 and its alpha to 0
     * Animates the circle underneath.
     * Then animates the percent text in.
     */
    @Override
    public void apply(IssueSummary issueSummary, IssueViewHolder vh) {
        super.apply(issueSummary, vh);
        vh.printProgressText(0);
        // Hides the 0% text until the circle has opened.
        vh.setProgressTextAlpha(0);
        vh.printSubHeader(R.plurals.articles_downloading, issueSummary.getNumArticles());

        vh.showFavouritingAnimation();
        createAnimator(issueSummary, vh);
    }

    private void createAnimator(final IssueSummary issueSummary, final IssueViewHolder vh) {
        percentAlphaAnim.setupResumedAnimation(new OffscreenSimulatedValueAnimatorOfFloat.AnimationSetup() {
            @Override
            public void setupAnimator(ValueAnimator animator) {
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        vh.setProgressTextAlpha((Float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The end of the fade is the only way this state hands off to Downloading.
                        BaseDynamic dynamic = new Downloading();
                        vh.setNewDynamicState(issueSummary, dynamic);
                    }
                });
            }
        });

        circleAnim.setupResumedAnimation(new OffscreenSimulatedValueAnimatorOfFloat.AnimationSetup() {
            @Override
            public void setupAnimator(final ValueAnimator animator) {
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Reads the value from the captured animator rather than from the callback
                        // argument.
                        vh.updateDarkenCircle((Float) animator.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The text fade starts only once the circle animation ends.
                        percentAlphaAnim.startAnimation();
                    }
                });
            }
        });
        // Only the circle is started here; the fade is chained from its end listener.
        circleAnim.startAnimation();

    }

    /**
     * Clears animations when ending.
     */
    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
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
