/*
 * Builds a popup settings panel that scales open from its top-right corner over a black
 * full-screen dimmer, and closes when the dimmer is tapped. addToViewgroupBelowAnchorParentAligned
 * must run before showing or hiding, because it inserts both the dimmer and the panel into the
 * host RelativeLayout. showDownloadSettings and hideDownloadSettings set the start state and
 * visibility. They then run an AnimatorSet from createShowAnimation or createHideAnimation that
 * animates the panel's scale and alpha together with the dimmer's alpha.
 */
package com.calnoria.core.issuegroup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnoria.core.R;

public class RightSideSettingsMenu extends LinearLayout{

	
	/**
	 * Only this constructor sets the popup background and vertical orientation; the two
	 * attribute-based constructors only build the dimmer.
	 */
	public RightSideSettingsMenu(Context context){
		super(context);

		
		
		setBackgroundResource(R.drawable.popup);
		setOrientation(LinearLayout.VERTICAL);
		createDimmer();
	}

	
	
	FrameLayout dimmer;
	/**
	 * The dimmer starts fully transparent and invisible, so nothing shows until
	 * showDownloadSettings raises its alpha; a tap on it runs the hide animation.
	 */
	protected void createDimmer(){
		dimmer = new FrameLayout(getContext());
		dimmer.setBackgroundColor(Color.BLACK);
		dimmer.setAlpha(0);
		dimmer.setVisibility(INVISIBLE);
		dimmer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDownloadSettings();
				
			}
		});
	}
	public RightSideSettingsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		createDimmer();
	}


	public RightSideSettingsMenu(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		createDimmer();
	}
	
	/**
	 * The panel gets a fixed width from resources and wraps its content height, sits directly
	 * below the view with the given id, and is pinned to the parent's right edge with a right
	 * margin.
	 */
	public RelativeLayout.LayoutParams createAlignParentRightLayoutBelowParams(int layoutBelowId) {
		int sideWidth = getResources().getDimensionPixelSize(R.dimen.popup_menu_right_width);
		int rightMargin = getResources().getDimensionPixelSize(R.dimen.pop_menu_right_margin_right);
		RelativeLayout.LayoutParams relLayout = new RelativeLayout.LayoutParams(sideWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		relLayout.addRule(RelativeLayout.BELOW, layoutBelowId);
		relLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	
		relLayout.setMargins(0, 0, rightMargin, 0);
		return relLayout;
	}



    /**
     * The dimmer is added first so the panel, added second, is drawn above it and still receives
     * its own touches, while taps elsewhere land on the match-parent dimmer.
     */
    public void addToViewgroupBelowAnchorParentAligned(RelativeLayout viewGroup, int anchor) {
        viewGroup.addView(dimmer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.MATCH_PARENT));
        viewGroup.addView(this, createAlignParentRightLayoutBelowParams(anchor));
    }
    
    /**
     * Visibility is the open/closed state: VISIBLE means open (also while opening), and anything
     * else means closed.
     */
    public void toggleShowSettings() {
        if (this.getVisibility() == View.VISIBLE) {
			hideDownloadSettings();
        } else {
            showDownloadSettings();
        }
    }




	public void showDownloadSettings() {
		// Pivot values are in pixels, so the pivot sits at the right edge and 0.15 px from the
		// top, which is effectively the top-right corner.
		setPivotX(this.getWidth());
		setPivotY(0.15f);
		// The panel starts collapsed and partly transparent, so the show animation grows it from 0
		// to full scale and fades it from 0.55 to 1.
		setScaleY(0);
		setScaleX(0);
		setAlpha(0.55f);
		this.setVisibility(View.VISIBLE);
		dimmer.setVisibility(View.VISIBLE);
		createShowAnimation(350, 1.25f).start();

	}

    /**
     * Hides the download settings
     */
    public void hideDownloadSettings() {
		setPivotX(this.getWidth());
		setPivotY(0.15f);
		// Both views are made visible so the fade and shrink can be seen. At the end they become
		// INVISIBLE, with the dimmer left at alpha 0, which is where the next show starts it.
		this.setVisibility(View.VISIBLE);
		dimmer.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = createHideAnimation(300);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				RightSideSettingsMenu.this.setVisibility(View.INVISIBLE);
				dimmer.setVisibility(View.INVISIBLE);
				// This clears the listener on the view's ViewPropertyAnimator; it does not remove
				// the listener from this AnimatorSet.
				RightSideSettingsMenu.this.animate().setListener(null);
			}
		});
		animatorSet.start();
    }

    
	/**
	 * The four animators have no ordering rules between them, so they start together. The set's
	 * duration overrides each one's. AnticipateInterpolator first enlarges the scale slightly
	 * before shrinking it to 0.
	 */
	protected AnimatorSet createHideAnimation(long duration) {
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0f);
		alpha.setInterpolator(new LinearInterpolator());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 0f);
		scaleX.setInterpolator(new AnticipateInterpolator());
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0f);
		scaleY.setInterpolator(new AnticipateInterpolator());
		ObjectAnimator dimmerAlpha = ObjectAnimator.ofFloat(dimmer, View.ALPHA, 0f);
		dimmerAlpha.setInterpolator(new LinearInterpolator());
		animatorSet.play(dimmerAlpha);
		animatorSet.play(alpha);
		animatorSet.play(scaleX);
		animatorSet.play(scaleY);
		animatorSet.setDuration(duration);
		return animatorSet;
	}
    /**
     * OvershootInterpolator with the given tension carries the scale past 1 before it settles. The
     * dimmer fades only to 0.66, so content behind it stays faintly visible.
     */
    protected AnimatorSet createShowAnimation(long duration, float tension) {
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1f);
		alpha.setInterpolator(new LinearInterpolator());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f);
		scaleX.setInterpolator(new OvershootInterpolator(tension));
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f);
		scaleY.setInterpolator(new OvershootInterpolator(tension));
		ObjectAnimator dimmerAlpha = ObjectAnimator.ofFloat(dimmer, View.ALPHA, 0.66f);
		dimmerAlpha.setInterpolator(new LinearInterpolator());
		animatorSet.play(dimmerAlpha);
		animatorSet.play(alpha);
		animatorSet.play(scaleX);
		animatorSet.play(scaleY);
		animatorSet.setDuration(duration);

		return animatorSet;
	}

}
