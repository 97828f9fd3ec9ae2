/*
 * Shows a header box with two faces: a tutorial prompt with an icon and bold/normal text, and a
 * confirmation face in a different colour. The box drops in from above and slides out to the left.
 * The TutorialLogic flags pick the face at construction, and its listener callbacks pick it later.
 * When both flags are set, the tutorial wins over the confirmation. isShowingConfirmationUI makes
 * the confirmation transition run at most once per instance, and leaving the window marks a
 * pending confirmation as displayed.
 */
package com.calnoria.core.issuegroup.favtutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.CustomTypefaceSpan;
import com.calnoria.core.common.utils.FontManager;
import com.calnoria.core.common.views.IvyTextView;

public class TutorialHeader extends RelativeLayout implements TutorialLogic.ShouldShowTutorialChangeListener {

    private static final long DURATION = 300;
	private boolean isShowingConfirmationUI = false;
	
	private ImageView image;
	private IvyTextView textView;
	/**
	 * This is the starting translationY for every show animation, putting the box 500 px above its
	 * laid-out position.
	 */
	private static final float Y_OFFSCREEN = -500f;
	
	public TutorialHeader(Context context) {
		// The first two constructors apply the tutorialBoxStyle theme attribute as the default
		// style.
		super(context, null, R.attr.tutorialBoxStyle);
		init();
	}

	public TutorialHeader(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.tutorialBoxStyle);
		init();
	}

	public TutorialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The layout is inflated and its views looked up before either UI setter runs, because both
	 * setters write into those views.
	 */
	private void init() {
		inflate(getContext(), R.layout.tutorial_box, this);
		textView = (IvyTextView) findViewById(R.id.tutorial_box_text);
		image = (ImageView) findViewById(R.id.fav_action);
		setOfflineTutorialUI();

		displayTutorialIfNeeded();
		reactToTutorialShouldDisplayEvents();

		this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				
			}

			@Override
			public void onViewDetachedFromWindow(View v) {

				// When the view leaves the window while a confirmation is pending, the
				// confirmation is recorded as displayed.
				if (TutorialLogic.shouldDisplayTutorialConfirmation())
					TutorialLogic.setHasDisplayedTutorialConfirmation();
			}
		});
	}


	@Override
	public void onShouldShowTutorial() {
		setOfflineTutorialUI();
		show();
	}

	@Override
	public void onShouldHideTutorial() {


			// A pending confirmation takes priority over hiding; otherwise the box slides out only
			// if it is currently visible.
			if (TutorialLogic.shouldDisplayTutorialConfirmation())
				showConfirmation();
			else if (getVisibility() == VISIBLE) 
				hide();
			
			


	}

	private void reactToTutorialShouldDisplayEvents() {
		TutorialLogic.registerListener(this);
	}

	private void displayTutorialIfNeeded() {
		if (TutorialLogic.shouldDisplayTutorial())
			show();
		else if (TutorialLogic.shouldDisplayTutorialConfirmation())
			showConfirmation();
		else if (getVisibility() == VISIBLE)
			hide();

	}

	private void show() {
	    show(600);
	}
    /**
     * createShowAnimation sets translationY to -500 at once, so the box waits offscreen during the
     * delay and then drops in with overshoot. The no-argument overload uses a 600 ms delay.
     */
    private void show(long delay) {
        setVisibility(VISIBLE);
        AnimatorSet animatorSet = createShowAnimation(350, 1.25f);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }
	private void hide() {
		// The view is forced visible so the slide-out can be seen; it becomes INVISIBLE when the
		// animation ends.
		setVisibility(VISIBLE);
		
		AnimatorSet animatorSet = createHideAnimation(DURATION);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				TutorialHeader.this.setVisibility(View.INVISIBLE);
                TutorialHeader.this.animate().setListener(null);
			}
		});
		animatorSet.start();
		
	}

	private void showConfirmation() {
        // A visible box first slides out and swaps to the confirmation face only when that
        // animation ends. A hidden box swaps at once. Either way the confirmation drops in after
        // 100 ms.
        if(!isShowingConfirmationUI) {
            if (getVisibility() == VISIBLE) {
                AnimatorSet animatorSet = createHideAnimation(DURATION);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TutorialHeader.this.setVisibility(View.INVISIBLE);
                        TutorialHeader.this.animate().setListener(null);
                        setConfirmationDoneUI();
                        show(100);
                    }
                });
                animatorSet.start();
            }else{
                setConfirmationDoneUI();
                show(100);
            }
            // The flag is set immediately rather than at the end of the animation, so repeated
            // calls during the slide-out do nothing. Nothing resets it.
            isShowingConfirmationUI = true;
        }
	}
    protected void setConfirmationDoneUI(){
        image.setImageResource(R.drawable.tutorial_fav_has_been_done);
        // Each UI setter replaces the dismiss button's click listener, so the button always acts
        // for the face currently shown.
        setBackgroundColor(getResources().getColor(R.color.offline_tutorial_box_confirm_color));
        findViewById(R.id.tutorial_box_dismiss).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    TutorialLogic.setHasDisplayedTutorialConfirmation();
                    hide();
                }
            });
        textView.setFont(IvyTextView.Font.primary_normal);
        textView.setText(getResources().getString(R.string.tutorial_offline_header_confirmation));
    }
	protected void setOfflineTutorialUI(){
        image.setImageResource(R.drawable.context_wheel_fav_s);
        setBackgroundColor(getResources().getColor(R.color.offline_tutorial_box_color));
        // Dismissing the tutorial face passes false to TutorialLogic.setHasDisplayedTutorial and
        // starts no animation here.
        findViewById(R.id.tutorial_box_dismiss).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TutorialLogic.setHasDisplayedTutorial(false);
            }
        });
        textView.setText(getSpannableTextWithFonts(
                getResources().getString(R.string.tutorial_offline_howto_favorite_issue_NEW) + " ",
                getResources().getString(R.string.tutorial_offline_howto_favorite_issue)));
    }

    private AnimatorSet createHideAnimation(long duration) {
        AnimatorSet animatorSet = new AnimatorSet();

        // The width is read when the animation is built: a 400 px wide box slides to translationX
        // -500, fully past the left edge. A box that has not been laid out has width 0 and does
        // not move.
        ObjectAnimator transX = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -getWidth() * 1.25f);
        transX.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(transX);
        animatorSet.setDuration(duration);
        return animatorSet;
    }
    private AnimatorSet createShowAnimation(long duration, float tension) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Horizontal translation is reset to 0 because a previous hide leaves the box shifted
        // left.
        this.setTranslationY(Y_OFFSCREEN);
        this.setTranslationX(0f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f);
        transY.setInterpolator(new OvershootInterpolator(tension));
        animatorSet.play(transY);
        animatorSet.setDuration(duration);

        return animatorSet;
    }
    /**
     * Both typefaces are looked up through FontManager, keyed by the font enum's ordinal. The bold
     * span covers the first string and the normal span covers the rest. For example, a 4-character
     * bold part and a 10-character normal part give bold on 0–4 and normal on 4–14.
     * INCLUSIVE_INCLUSIVE spans also stretch over text later inserted at their edges.
     */
    private SpannableString getSpannableTextWithFonts(String textBold, String textNormal) {

        SpannableString sb = new SpannableString(textBold + textNormal);

        Typeface customPrimaryFont = FontManager.getTypeFace(getContext().getApplicationContext(),
                IvyTextView.Font.primary_normal.ordinal());
        Typeface customPrimaryFontBold = FontManager.getTypeFace(getContext().getApplicationContext(),
                IvyTextView.Font.primary_bold.ordinal());

        final TypefaceSpan normalTypefaceSpan = new CustomTypefaceSpan("", customPrimaryFont);
        final TypefaceSpan boldTypefaceSpan = new CustomTypefaceSpan("", customPrimaryFontBold);

        sb.setSpan(boldTypefaceSpan, 0, textBold.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(normalTypefaceSpan, textBold.length(), sb.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return sb;
    }
}
