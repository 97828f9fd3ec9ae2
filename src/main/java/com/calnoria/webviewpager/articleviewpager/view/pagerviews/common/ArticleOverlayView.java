/*
 * Shows a white overlay over an article page while it loads, with a spinner in the regular state
 * or an optional refresh button in the error state, and fades itself away on request. fadeOut
 * posts fadeOutRunnable after fade_out_delay; the runnable waits for the next page change while
 * the parent pager is snap-animating, otherwise it fades out if the overlay is on screen or hides
 * it at once. When the fade ends, hideView clears the flags, makes the view INVISIBLE and notifies
 * the disappeared listener. A bitmap snapshot of the text container lets a caller draw a cheap
 * copy through drawSnapshotVersion, whose white paint follows the view's alpha during the fade.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public class ArticleOverlayView extends RelativeLayout {

    /**
     * Milliseconds between fadeOut and the start of the fade, passed to postDelayed.
     */
    private int fade_out_delay = 850;
    /**
     * Length in milliseconds of the alpha animation built in startFadeOutAnimation.
     */
    private int fade_out_duration = 500;

    /**
     * Null until the first fade starts; cancelAnim only resets alpha once this exists.
     */
    private ObjectAnimator fadeOut;

    private ProgressBar progressBar;
    private ImageButton refresh;
    /**
     * Set by showView, the error state and fadeOutRunnable, cleared only by hideView; callers read
     * it through shouldBeDrawn().
     */
    private boolean shouldBeDrawn = false;
    /**
     * Sized to textContainer and created once in onGlobalLayout; stays null until then.
     */
    private Bitmap viewSnapShotBitmap;
    private boolean isFadeInProgress = false;
    private Canvas snapShotCanvas;
    public View textContainer;
    /**
     * Fills the overlay in drawSnapshotVersion; its alpha is kept equal to the view's alpha while
     * fading, and reset to 255 by cancelAnim.
     */
    private Paint white;
    private ArticleViewPager parentPageController;
    private boolean showRefresh;
    private LoadingViewDisappeardListener loadingViewDisappeardListener;

    public interface LoadingViewDisappeardListener {
        void onDisappeard ();
    }

    /**
     * Marks the overlay as still drawn, then either registers pageChanged so the fade happens
     * after the pager's snap animation ends, or decides right away between fading and hiding.
     */
    private Runnable fadeOutRunnable = new Runnable() {

        @Override
        public void run() {

            shouldBeDrawn = true;

            if (parentPageController != null && parentPageController.isSnapAnimatingToPage()) {
                parentPageController.addPageChangedListener(pageChanged);
            } else {
                fadeOutIfOnScreen();
            }

        }
    };

    public ArticleOverlayView(Context context) {
        super(context);
        this.white = new Paint();
        createView();
    }

    public ArticleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.white = new Paint();
        createView();
    }

    @TargetApi(11)
    public ArticleOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.white = new Paint();
        createView();
    }

    public void setMainText(String mainText) {
        FastDrawTextView mainTextView = (FastDrawTextView) findViewById(R.id.mainText);
        mainTextView.setText(mainText);
    }

    public void setSubText(String subText) {
        FastDrawTextView subTextView = (FastDrawTextView) findViewById(R.id.subText);
        subTextView.setText(subText);
    }

    public void showRefresh(boolean show) {
        this.showRefresh = show;
    }

    /**
     * Cancelling first drops any pending fadeOutRunnable and restores alpha 1, so an overlay shown
     * mid-fade appears fully opaque.
     */
    public void showView() {

        cancelAnim();

        if (getVisibility() != RelativeLayout.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        shouldBeDrawn = true;
        setRegularState();
        // drawSnapshotVersion lowers the spinner drawable's alpha, so it is restored to full here.
        progressBar.getIndeterminateDrawable().setAlpha(255);
    }

    public boolean shouldBeDrawn() {
        return shouldBeDrawn;
    }

    public boolean isFadeInProgress() {
        return isFadeInProgress;
    }

    public void setParentPageController(ArticleViewPager pageContoller) {
        this.parentPageController = pageContoller;
    }

    /**
     * cancelAnim first, so repeated calls leave one pending runnable; with no handler (view not
     * attached) nothing is posted, no fade happens and the listener is not called.
     */
    public void fadeOut() {
        cancelAnim();

        if (getHandler() != null) {
            getHandler().postDelayed(fadeOutRunnable, fade_out_delay);
        }

    }

    public void setLoadingViewDisappeardListener(LoadingViewDisappeardListener listener) {
        this.loadingViewDisappeardListener = listener;
    }

    /**
     * Inflates the layout into this view, caches the child views, and, when
     * SDKVersionHelper.isJellyBeanSDKOrGreater() returns true, waits for layout to build the
     * snapshot bitmap; otherwise snapShotCanvas stays null and createSnapshot draws nothing.
     */
    private void createView() {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.webviewpager_overlayview, this, true);

        setBackgroundColor(Color.WHITE);
        white.setColor(Color.WHITE);

        findViewById();

        if (SDKVersionHelper.isJellyBeanSDKOrGreater()) {
            getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private void findViewById() {
        this.refresh = (ImageButton) findViewById(R.id.refreshButton);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.textContainer = findViewById(R.id.textContainer);
    }

    public void setOnRefreshListener(OnClickListener onClickListener) {
        this.refresh.setOnClickListener(onClickListener);
    }

    /**
     * Listener attached to each fade animator; cancelAnim removes it before cancelling, so only a
     * fade that runs to its end hides the view.
     */
    @TargetApi(11)
    private AnimatorListenerAdapter animationFinishedListener() {
        return new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                hideView();

            }
        };
    }

    /**
     * INVISIBLE keeps the overlay's layout space; the listener is notified after the flags are
     * cleared.
     */
    private void hideView() {
        shouldBeDrawn = false;
        isFadeInProgress = false;
        setVisibility(INVISIBLE);
        callBackToLoadingDisappeardListener();
    }

    public void callBackToLoadingDisappeardListener () {
        if (loadingViewDisappeardListener != null) {
            loadingViewDisappeardListener.onDisappeard();
        }
    }

    private void fadeOutIfOnScreen() {
        if (isViewVisibleOnScreen()) {
            startFadeOutAnimation();
        } else {
            hideView();
        }
    }

    /**
     * Counts as on screen while Y is below half the height: with height 800, y 300 fades, y 500
     * hides without animating.
     */
    private boolean isViewVisibleOnScreen() {
        return getY() < getHeight() / 2;
    }

    @TargetApi(11)
    private void startFadeOutAnimation() {

        isFadeInProgress = true;

        // Keyframes 1, 0, 0: alpha reaches 0 halfway through the 500 ms and stays 0 for the rest
        // before the end listener hides the view.
        fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f, 0f).setDuration(fade_out_duration);
        fadeOut.addListener(animationFinishedListener());
        fadeOut.addUpdateListener(animationUpdate());
        fadeOut.start();

        progressBar.getIndeterminateDrawable().setAlpha(255);
    }

    @TargetApi(11)
    private ValueAnimator.AnimatorUpdateListener animationUpdate() {
        return new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Maps the view's alpha to the paint's 0–255 range, e.g. alpha 0.5 gives 127.
                white.setAlpha((int) (getAlpha() * 255));
            }
        };
    }

    /**
     * Listeners are removed before cancel so the cancel's end callback cannot run hideView; alpha
     * and paint are then restored and any pending fade runnable is removed.
     */
    private void cancelAnim() {
        if (fadeOut != null) {
            fadeOut.removeAllListeners();
            fadeOut.cancel();
            setAlpha(1f);
            white.setAlpha(255);
        }

        if (getHandler() != null) {
            getHandler().removeCallbacks(fadeOutRunnable);
        }

        isFadeInProgress = false;
    }

    /**
     * showView resets to the regular state first, then the spinner is hidden and the refresh
     * button shown only if showRefresh is set; the snapshot is retaken after these visibility
     * changes.
     */
    public void setErrorLoadingState() {
        showView();
        progressBar.setVisibility(GONE);
        refresh.setVisibility(showRefresh ? VISIBLE : GONE);
        shouldBeDrawn = true;
        createSnapshot();
    }

    /**
     * Reads the refresh button, so an error state entered with showRefresh false reports false
     * here.
     */
    public boolean isErrorLoadingState() {
        return refresh.getVisibility() == VISIBLE;
    }

    /**
     * The snapshot is retaken so drawSnapshotVersion shows the spinner layout, not a stale error
     * layout.
     */
    public void setRegularState() {
        progressBar.setVisibility(VISIBLE);
        refresh.setVisibility(GONE);
        createSnapshot();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending fade from running after the view leaves the window.
        if (getHandler() != null) {
            getHandler().removeCallbacks(fadeOutRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Fires on each layout until textContainer has a width, then removes itself so the ARGB_8888
     * bitmap and its canvas are allocated once at the container's size.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @TargetApi(16)
        @Override
        public void onGlobalLayout() {

            if (textContainer.getWidth() > 0) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                viewSnapShotBitmap = Bitmap.createBitmap(textContainer.getWidth(), textContainer.getHeight(),
                        Bitmap.Config.ARGB_8888);
                snapShotCanvas = new Canvas(viewSnapShotBitmap);
                createSnapshot();
            }
        }
    };

    /**
     * Registered by fadeOutRunnable while the pager snap-animates; on the next page change it runs
     * the same on-screen check as the direct path.
     */
    private ArticleViewPager.PageChangedListener pageChanged = new ArticleViewPager.PageChangedListener() {

        @Override
        public boolean shouldBeRemovedOnCallback() {
            return true;
        }

        @Override
        public void onPageChanged(int page) {
            fadeOutIfOnScreen();
        }
    };

    /**
     * Called on every state change; does nothing until onGlobalLayout has created the canvas.
     */
    public void createSnapshot() {
        // redraw the text container into the snapshot bitmap, once it exists
        if (snapShotCanvas != null) {
            // Clearing to transparent first keeps text from the previous state from showing
            // through the new draw.
            snapShotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            textContainer.draw(snapShotCanvas);
        }
    }

    /**
     * Draws the overlay onto the caller's canvas: a white rectangle over the full size, the
     * snapshot at textContainer's top and x 0, then the spinner; viewSnapShotBitmap must already
     * exist, so this is only usable after onGlobalLayout has run.
     */
    public void drawSnapshotVersion(Canvas canvas) {

        // full screen white
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), white);

        // draw bitmap
        canvas.drawBitmap(viewSnapShotBitmap, 0f,
                textContainer.getTop(), white);

        // draw spinner if visible
        if (progressBar.getVisibility() == View.VISIBLE) {
            // Moves the origin to the progress bar so its drawable, whose bounds are relative to
            // the bar, lands in the right place.
            canvas.translate(progressBar.getLeft(), progressBar.getTop());
            // Spinner alpha is a quarter of the paint's alpha: 255 gives 63, 0 stays 0.
            progressBar.getIndeterminateDrawable()
                    .setAlpha(white.getAlpha() == 0 ? 0 : white.getAlpha() / 4);
            progressBar.getIndeterminateDrawable().draw(canvas);
        }

    }
}
