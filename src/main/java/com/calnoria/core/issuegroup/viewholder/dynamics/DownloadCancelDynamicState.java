/*
 * Plays the download-cancel animation for one issue row: the progress bar drains from the last
 * known percent to zero while the progress text and darkening circle fade, and the favourite star
 * shrinks unless the issue is still a favourite. When the drain ends, the row switches to
 * NotFavouriteDynamicState. BaseDynamic creates this state with its last stored percent when the
 * status becomes MOVING_TO_TEMP, and a NOT_SET or unknown status leaves it in place.
 */
package com.calnoria.core.issuegroup.viewholder.dynamics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * The DynamicState that animates a filled progress bar slowly emptying to zero
 * Then switches to NotFavouriteDynamicState.
 * <p/>
 * Todo: work out a way to use the hidden animators tick cycles to trigger the length of the progress animator.
 */
public class DownloadCancelDynamicState extends BaseDynamic {

    int progressPercent = 0;
    long duration = 100;
    long starHideDuration = 350;
    float radius = 0;
    int originalProgressPercent = 0;
    OffscreenSimulatedValueAnimatorOfFloat animater;
    OffscreenSimulatedValueAnimatorOfFloat starHideAnimater;

    /**
     * The drain lasts 20 ms per percent, so a cancel at 40% runs 800 ms and one at 100% runs 2000
     * ms, while one at 0% gets a zero duration. Both animators are built once here and reused by
     * apply and cancelDynamic.
     */
    public DownloadCancelDynamicState(int progressPercent) {
        this.originalProgressPercent = progressPercent;
        this.progressPercent = progressPercent;
        radius = 1;
        this.duration = progressPercent * 20;
        animater =  new OffscreenSimulatedValueAnimatorOfFloat(1, 0, duration);
        starHideAnimater =  new OffscreenSimulatedValueAnimatorOfFloat(1, 0, starHideDuration);
    }

    @Override
    public void apply(IssueSummary summary, IssueViewHolder vh) {
        // super.apply drops the previous subscriptions and subscribes to this issue's offline
        // status before the first frame is drawn.
        super.apply(summary, vh);
        // A full download shows no percent, so the text is hidden and, in the update listener, the
        // darkening circle is held at zero instead of fading.
        if (originalProgressPercent!= 100) {
            vh.printProgressText(progressPercent);
        } else {
            vh.hideProgressText();
        }
        vh.setProgressBarVisualsToFailed();
        vh.printProgressBar(progressPercent);
        vh.showFavouriteStar();
        vh.printSubHeader(R.plurals.articles, summary.getNumArticles());

        createAnimator(summary, vh);
        createStarHideAnimator(summary, vh);

    }

    private void createAnimator(final IssueSummary issueSummary, final IssueViewHolder vh) {
        animater.setupResumedAnimation(new OffscreenSimulatedValueAnimatorOfFloat.AnimationSetup() {
            @Override
            public void setupAnimator(ValueAnimator animator) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (originalProgressPercent != 100) {
                            vh.setProgressTextAlpha( (Float) animation.getAnimatedValue());
                            vh.updateDarkenCircle( (Float) animation.getAnimatedValue());
                        } else {
                            vh.updateDarkenCircle(0f);
                        }
                        // The bar is scaled by the remaining fraction, so from 40% a value of 0.5
                        // prints 20 and the final value 0 prints 0.
                        float remainingFraction = (Float)animation.getAnimatedValue();
                        vh.printProgressBar((int) (progressPercent*remainingFraction));
                    }
                });
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vh.setNewDynamicState(issueSummary, new NotFavouriteDynamicState());
                    }
                });

            }
        });

        animater.startAnimation();


    }


    private void createStarHideAnimator(final IssueSummary summary, final IssueViewHolder vh) {
        starHideAnimater.setupResumedAnimation(new OffscreenSimulatedValueAnimatorOfFloat.AnimationSetup() {
            @Override
            public void setupAnimator(ValueAnimator animator) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Favourite status is read on every frame, so if the issue becomes a
                        // favourite again during the animation, the star snaps back to full size.
                        boolean isFav = ServiceFactory.getFavouriteService().isFavorite(summary.getPublicationId(), summary.getIssueId());
                        if (isFav) {
                            vh.scaleFavStar(1f);
                        } else {
                            vh.scaleFavStar((Float) animation.getAnimatedValue());
                        }
                    }
                });
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
        });
        starHideAnimater.startAnimation();
    }

    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
        // Puts the bar back to downloading visuals for the next state, then moves both animators
        // to their offscreen simulation instead of leaving them to drive this holder.
        vh.setProgressBarVisualsToDownloading();
        animater.simulateAnimRunningOffscreen();
        starHideAnimater.simulateAnimRunningOffscreen();

    }

    @Override
    public void cancelDynamic() {
        super.cancelDynamic();
        animater.simulateAnimRunningOffscreen();
        starHideAnimater.simulateAnimRunningOffscreen();

    }
}
