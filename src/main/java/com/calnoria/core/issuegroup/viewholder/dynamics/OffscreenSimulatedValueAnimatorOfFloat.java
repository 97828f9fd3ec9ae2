/*
 * Keeps a float ValueAnimator's progress going while its view is off screen.
 * simulateAnimRunningOffscreen cancels the animator and, if it was started, records the time.
 * setupResumedAnimation then builds a fresh animator and works out how far it would have got, and
 * startAnimation jumps to that point. Before the first start, the elapsed time counts as zero.
 */
package com.calnoria.core.issuegroup.viewholder.dynamics;

import android.animation.ValueAnimator;

public class OffscreenSimulatedValueAnimatorOfFloat {

	public interface AnimationSetup {
		void setupAnimator(ValueAnimator animator);
	}

	ValueAnimator animator;

	boolean hasBeenStarted = false;
	long currentPlayTime = 0;
	long cancelTimeStamp = 0;
	long duration;
	float from = 0;
	float to = 1.0f;

	public OffscreenSimulatedValueAnimatorOfFloat(float from, float to, long duration) {
		this.from = from;
		this.to = to;
		this.duration = duration;
	}

	public void setupResumedAnimation(AnimationSetup animSetup) {

		animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(duration);

		calculateCurrentPlaytime();

		animSetup.setupAnimator(animator);
	}

	protected void calculateCurrentPlaytime() {
		long amount = getHowMuchTimePassed();
		long diff = duration - amount;

		// Example: with a duration of 300 and 500 ms elapsed, diff is -200, which is reset to 10,
		// so the play time becomes 290.
		if (diff < 0) {
			diff = 10;
		}

		if (diff > duration) {
			diff = duration;
		}

		currentPlayTime = duration - diff;
	}

	private long getHowMuchTimePassed() {
		long now = System.nanoTime();

		if (!hasBeenStarted) {
			// if it hasn't yet started then we have to start counting from "now"
			cancelTimeStamp = now;
		}

		return (now - cancelTimeStamp) / 1000000;
	}

	public void simulateAnimRunningOffscreen() {

		if (animator != null) {

			if (hasBeenStarted) {
				cancelTimeStamp = System.nanoTime();
			}

			animator.removeAllUpdateListeners();
			animator.removeAllListeners();
			animator.cancel();
		}
	}

	public void startAnimation() {
		hasBeenStarted = true;
		animator.start();
		animator.setCurrentPlayTime(currentPlayTime);
	}
}
