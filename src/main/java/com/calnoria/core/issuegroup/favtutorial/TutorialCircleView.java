/*
 * Draws a pulsing ring centred in the view to draw attention for a tutorial, with drawing gated by
 * shouldShowTutorialRing. As soon as it is set up, a looping animation starts: the ring shrinks in
 * from radius 180 to 80 while fading in, then pulses from 80 to 110 and back every few seconds.
 * TutorialLogic callbacks switch the flag and run the fade-in or fade-out. Every animation writes
 * the same shared radius field and paint alphas, and each one invalidates the view on every frame.
 */
package com.calnoria.core.issuegroup.favtutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class TutorialCircleView extends View implements TutorialLogic.ShouldShowTutorialChangeListener {

	/**
	 * The alpha is 0 so the grey fill starts invisible; the animations later set only the paint's
	 * alpha, which keeps these RGB values.
	 */
	public static final int TUTORIAL_RING_INNER = Color.argb(0,
			185, 185, 185);
	
	private Paint tutorialRingInner;
	private Paint tutorialRingOuter;
	/**
	 * Holds whichever stage of the ring loop is running; tutorialRingAnimSetup and its end
	 * listener replace it, and attach/detach read it.
	 */
	AnimatorSet animatorSet = new AnimatorSet();
	private boolean shouldShowTutorialRing = false;
	
	public TutorialCircleView(Context context) {
		super(context);
		setup();
	}

	public TutorialCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public TutorialCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}
	
	
	/**
	 * The inner paint is a grey fill and the outer one an 8 px white stroke; both begin at alpha
	 * 0. The animation loop starts here even while the ring is not being drawn.
	 */
	private void setup() {
		tutorialRingInner = new Paint();
		tutorialRingInner.setStyle(Paint.Style.FILL);
		tutorialRingInner.setAntiAlias(false);
		tutorialRingInner.setColor(TUTORIAL_RING_INNER);

		tutorialRingOuter = new Paint();
		tutorialRingOuter.setStyle(Paint.Style.STROKE);
		tutorialRingOuter.setAntiAlias(true);
		tutorialRingOuter.setColor(Color.WHITE);
		tutorialRingOuter.setAlpha(0);
		tutorialRingOuter.setStrokeWidth(8);
		tutorialRingAnimSetup();
		
		TutorialLogic.registerListener(this);
	}
	
	public void tutorialRingSetup(boolean shouldShow){
			shouldShowTutorialRing = shouldShow;
			invalidate();
	}
	/**
	 * Animates out the tutorial ring view.
	 */
	public void dismissTutorialRing(){
		ValueAnimator dismissAnimation = getDismissAnimation();

		dismissAnimation.start();
	}
	
	/**
	 * Runs t from 1 to 0 with ValueAnimator's default duration. For example, at t = 0.5 the inner
	 * alpha is (int)(127.5/1.5) = 85, the outer alpha is 127, and the radius is 80 + 0.5*100 =
	 * 130, so the ring grows to 180 as it fades out.
	 */
	protected ValueAnimator getDismissAnimation(){
		ValueAnimator dismissAnimation = ValueAnimator.ofFloat(1f, 0f);
		dismissAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        float t = (float) animation.getAnimatedValue();
		        
		        tutorialRingInner.setAlpha((int)((t*255.0f)/1.5f));
		        tutorialRingOuter.setAlpha((int)(t*255.0f));
		        
		        tutorialCircleRadius = 80+(1-t)*100.0f;
		        invalidate();
		    }
		});
		return dismissAnimation;
	}
	/**
	 * Auto Shows tutorial ring.
	 */
	public void showTutorialRing(){
		
		// This is the reverse of the dismiss animation: the radius shrinks from 180 to 80 while
		// the inner alpha rises to 170 and the outer alpha to 255.
		ValueAnimator startAnimation = ValueAnimator.ofFloat(0f, 1f);
		startAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        float t = (float) animation.getAnimatedValue();
		        
	            tutorialRingInner.setAlpha((int)((t*255.0f)/1.5f));
		        tutorialRingOuter.setAlpha((int)(t*255.0f));
		    	
		    	tutorialCircleRadius = 80+(1-t)*100.0f;
		        invalidate();
		    }
		});
		startAnimation.start();
		
	}
	
	 //tutorial ring animation
	float tutorialCircleRadius = 100;
	
	/**
	 * The sequence is: wait 500 ms, then a 400 ms accelerating fade-in, then one pump. The pump
	 * waits 3000 ms, goes from radius 80 to 110 in 300 ms, then reverses back to 80 in another 300
	 * ms.
	 */
	public void tutorialRingAnimSetup() {
		ValueAnimator pumpAnimation = ValueAnimator.ofFloat(80f,
				110f);

		pumpAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				tutorialCircleRadius = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		ValueAnimator startAnimation = ValueAnimator.ofFloat(0f, 1f);
		startAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        float t = (float) animation.getAnimatedValue();
		                
	            tutorialRingInner.setAlpha((int)((t*255.0f)/1.5f));
		        tutorialRingOuter.setAlpha((int)(t*255.0f));
		    	
		        tutorialCircleRadius = 80+(1-t)*100.0f;
		        invalidate();
		    }
		});
		
		startAnimation.setInterpolator(new AccelerateInterpolator(2));
		startAnimation.setDuration(400);
		startAnimation.setStartDelay(500);
		
		
		
		pumpAnimation.setRepeatMode(ValueAnimator.REVERSE);
		
		pumpAnimation.setStartDelay(3000);
		pumpAnimation.setRepeatCount(1);
		pumpAnimation.setInterpolator(new OvershootInterpolator());
		pumpAnimation.setDuration(300);
		
		// The previous set is cancelled first so two loops never drive the radius at the same
		// time.
		animatorSet.cancel();

		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(startAnimation, pumpAnimation);
		animatorSet.start();
		// When the first sequence ends, a new set holding only the pump takes its place, and its
		// own listener restarts it on every end. The result is an endless 3.6 s cycle of pause and
		// pulse.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				animatorSet = new AnimatorSet();
				animatorSet.play(pumpAnimation);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
							animatorSet.start();
					}
				});
				animatorSet.start();
			}
		});
		
	}
	
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The loop is restarted only if it is not running, for example after a detach cancelled
		// it.
		if (!animatorSet.isStarted())
			tutorialRingAnimSetup();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Listeners are removed before cancel, because cancel fires onAnimationEnd, which would
		// otherwise start the pump loop again.
		animatorSet.removeAllListeners();
		animatorSet.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);
		if(shouldShowTutorialRing)
			drawTutorialCircle(canvas);

	}
	
	private void drawTutorialCircle(Canvas canvas) {
		// The fill and the stroke share one radius, so the white outline traces the grey disc's
		// edge. The centre uses integer division of the view size.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, tutorialCircleRadius, tutorialRingInner);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, tutorialCircleRadius, tutorialRingOuter);
	}

	@Override
	public void onShouldShowTutorial() {
		shouldShowTutorialRing = true;
		showTutorialRing();
	}

	@Override
	public void onShouldHideTutorial() {
		// The flag is cleared only when the fade-out ends, so the ring keeps being drawn while it
		// fades out.
		ValueAnimator animation = getDismissAnimation();
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				shouldShowTutorialRing = false;
			}
		});
		animation.start();
	}
}
