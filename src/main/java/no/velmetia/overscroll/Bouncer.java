package no.velmetia.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

/**
 * Plays an overscroll offset through the view's OverscrollTranslator while no finger is down: a
 * bounce out and back when a fling reaches an edge, and a snap back to 0 when a pull is released.
 * The pull listeners get every frame too, so views that follow a pull also follow the bounce.
 */
public class Bouncer {

    private static final int BOUNCE_DURATION = 400;
    private static final int SNAPBACK_DURATION = 300;

    /**
     * One animator serves both bounce and snapback, so starting either stops the other.
     */
    private ValueAnimator animator;
    private OverscrollTranslator overscrollTranslator;
    private OverscrollListView.OnTopPullListener onTopPullListener;
    private OverscrollListView.OnBottomPullListener onBottomPullListener;
    private OnSnapBackFinishedListener onSnapBackFinishedListener;

    public interface OnSnapBackFinishedListener {
        void onSnapBackFinished();
    }

    public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
        this.overscrollTranslator = overscrollTranslator;
    }

    public void setOnTopPullListener(OverscrollListView.OnTopPullListener onTopPullListener) {
        this.onTopPullListener = onTopPullListener;
    }

    public void setOnBottomPullListener(OverscrollListView.OnBottomPullListener onBottomPullListener) {
        this.onBottomPullListener = onBottomPullListener;
    }

    public void setOnSnapBackFinishedListener(OnSnapBackFinishedListener onSnapBackFinishedListener) {
        this.onSnapBackFinishedListener = onSnapBackFinishedListener;
    }

    /**
     * Moves the view out by amount and back to 0 along half a sine wave. The amount is a size; at
     * the bottom edge it is negated, as a bottom pull is.
     */
    public void startBouce(final float amount, final ViewGroup view, final boolean top) {
        cancelAnim();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(BOUNCE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translate(amount * (float) Math.sin(Math.PI * animation.getAnimatedFraction()), view, top);
            }
        });
        animator.start();
    }

    /**
     * Eases the offset from amount (a size, negated at the bottom edge) back to 0, then tells the
     * snapback listener, also when the snapback is cancelled.
     */
    public void pullReleaseSnapback(float amount, final ViewGroup view, final boolean top) {
        cancelAnim();
        animator = ValueAnimator.ofFloat(amount, 0f).setDuration(SNAPBACK_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translate((Float) animation.getAnimatedValue(), view, top);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onSnapBackFinishedListener != null) {
                    onSnapBackFinishedListener.onSnapBackFinished();
                }
            }
        });
        animator.start();
    }

    private void translate(float offset, ViewGroup view, boolean top) {
        if (top) {
            overscrollTranslator.translatTop(offset, view);
            if (onTopPullListener != null) {
                onTopPullListener.onPull(offset);
            }
        } else {
            overscrollTranslator.translatBottom(-offset, view);
            if (onBottomPullListener != null) {
                onBottomPullListener.onPull(-offset);
            }
        }
    }

    /**
     * Stops a running bounce or snapback where it is; the caller resets the offset.
     */
    public void cancelAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public boolean isBounceInProgess() {
        return animator != null && animator.isRunning();
    }
}
