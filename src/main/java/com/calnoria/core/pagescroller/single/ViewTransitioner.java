/*
 * Animates an article pager opening out of a tapped list item and closing back into it, using a
 * TransitionView snapshot that travels between the item and the pager. On enter, doEnterAnimation
 * waits for a layout pass. runEnterAnims then lays the snapshot over the clicked view. If the
 * article is not ready yet, the snapshot moves to screen centre with a progress bar until loading
 * ends; otherwise it opens at once. animateToOpenArticle grows the snapshot while the pager
 * shrinks from the snapshot's size to full size and fades in, ending in onArticleOpened.
 * doExitAnimation runs the reverse: the snapshot flies back to the item while a per-frame listener
 * binds the pager's scale, position and rotation to it. Every animator goes through one shared
 * list so a new transition can cancel the old one. The three running/waiting flags and a few
 * measured offsets are shared between the steps.
 */
package com.calnoria.core.pagescroller.single;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.QuintIn;
import com.calnoria.core.common.utils.QuintInOut;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleOverlayView;

import java.util.ArrayList;
import java.util.List;

public class ViewTransitioner {

    /**
     * Durations are in milliseconds, as ObjectAnimator.setDuration expects.
     */
    private static final int ENTER_ANIM_DURATION = 500;
    private static final int ENTER_CROSSFADE_DURATION = 100;
    private static final int EXIT_ANIM_DURATION = 500;
    private static final int EXIT_CROSSFADE_DURATION = 100;
    private static final int EXIT_CROSSFADE_DURATION_FAST = 50;
    private static final int SNAP_TO_OPENDURATION = 500;
    /**
     * Alpha the background fades down to during the enter animation; exitFadeBackgroundIn brings
     * it back to 1.
     */
    private static final float MIN_BACKGROUND_ALPHA = 0.1f;
    private static final int FADE_APPBAR_DURATION = 200;
    /**
     * Multiplied by display density before use, so on a density-2 tablet the camera distance
     * becomes 16000.
     */
    public static final int CAMERA_DISTANCE_TABLET = 8000;

    /**
     * Each animator started through startTransitionAnimation is stored here, so cancelRunningAnims
     * can stop a whole transition at once. Finished animators stay in the list until the next
     * cancelRunningAnims clears it.
     */
    private List<ObjectAnimator> animations = new ArrayList<>();
    /**
     * Snapshot X at the start of the transition, later replaced by a centred equivalent in
     * translatePagerYToOpenArticle. The open update listener sets the pager's translationX to the
     * snapshot's X minus this value, so the pager follows the snapshot sideways.
     */
    private float transitionViewPosAtStartX;
    /**
     * Set while the centred snapshot shows a progress bar, and cleared when loading ends or the
     * article opens. It decides whether cancel taps are forwarded and where the exit animation
     * starts.
     */
    private boolean isWaitingForArticleToLoad = false;
    private boolean isRunningIntroAnim = false;
    private boolean isRunningExitAnim = false;
    /**
     * Created lazily in initTransitionView, added to the scroller once and reused for every later
     * transition.
     */
    private TransitionView transitionSnapshotView;
    /**
     * Kept so the loading listener can tell whether centring is still moving. Whichever of the two
     * finishes last starts animateToOpenArticle.
     */
    private ObjectAnimator translateXToScreenCenter;
    private ArticleOpenAnimFinishedListener articleOpenAnimFinishedListener;
    private float appBarHeightDimen;
    /**
     * Sum of the side margins of the target's first child, plus the target's own padding when the
     * close listener computes it. Several scale formulas subtract it from a width.
     */
    private float targetViewPaddingSides = 0;
    private SingleIssuePageScrollerView singleIssuePageScrollerView;
    private View backGroundView;
    /**
     * Full-screen view on the window's decor view that takes touches during a transition; cancel
     * clicks arrive through it.
     */
    private View touchOuverlayView;
    private View viewContainer;
    /**
     * Top margin of the target's first child, read in translatePagerYToOpenArticle. A value of 0
     * selects alternative offsets in the Y and rotation helpers.
     */
    private float targetViewMarginTop;
    /**
     * Subtracted from window coordinates because the snapshot is positioned inside the scroller,
     * below the status bar.
     */
    private float statusBarHeight;

    public ViewTransitioner(SingleIssuePageScrollerView singleIssuePageScrollerView, View viewContainer, View backgroundView) {
        this.singleIssuePageScrollerView = singleIssuePageScrollerView;
        this.viewContainer = viewContainer;
        this.backGroundView = backgroundView;

        appBarHeightDimen = viewContainer.getResources().getDimension(R.dimen.appbar_height);
        // Must come after viewContainer is assigned, because getStatusBarHeight reads its
        // resources.
        statusBarHeight = getStatusBarHeight();
        touchOuverlayView = new View(viewContainer.getContext());
    }

    /**
     * The given listener only runs while the snapshot waits for the article and no exit is
     * running, so taps during the fixed-length open and close animations are swallowed.
     */
    public void setCancelClick(final View.OnClickListener cancelClick) {
        touchOuverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWaitingForArticleToLoad && !isRunningExitAnim) {
                    cancelClick.onClick(v);
                    // Clearing the flag lets a later doEnterAnimation run instead of being ignored
                    // as a duplicate.
                    isRunningIntroAnim = false;
                }
            }
        });
    }

    /**
     * Ignored while an intro or exit is already running. The real animations are deferred to the
     * next global layout, because the targets depend on the measured sizes of the newly visible
     * scroller and pager.
     */
    public void doEnterAnimation(boolean animateHeader, View clickedView, int sectionColor) {
        if (!isRunningIntroAnim && !isRunningExitAnim) {
            isRunningIntroAnim = true;

            singleIssuePageScrollerView.setVisibility(View.VISIBLE);
            singleIssuePageScrollerView.getViewTreeObserver().addOnGlobalLayoutListener(getEnterViewsReadyListener(clickedView, sectionColor));

            showTouchOverlayView();
        }

        // Runs whether or not a new enter animation was started.
        isRunningExitAnim = false;
    }

    /**
     * The overlay is attached to the decor view on the first call only. Hiding it moves it off
     * screen to the right (removeTouchOverlayView), so setting X to 0 brings it back over the
     * screen.
     */
    public void showTouchOverlayView() {
        if (touchOuverlayView.getParent() == null) {
            ((ViewGroup) (((Activity) singleIssuePageScrollerView.getContext()).getWindow().getDecorView())).addView(touchOuverlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        touchOuverlayView.setX(0);
    }


    private ViewTreeObserver.OnGlobalLayoutListener getEnterViewsReadyListener(final View clickedView, final int sectionColor) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                runEnterAnims(clickedView, backGroundView, sectionColor);
                singleIssuePageScrollerView.getArticleViewPager().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        };
    }

    public void setArticleOpenAnimFinishedListener(ArticleOpenAnimFinishedListener articleOpenAnimFinishedListener) {
        this.articleOpenAnimFinishedListener = articleOpenAnimFinishedListener;
    }


    private void startTransitionAnimation(ObjectAnimator anim) {
        animations.add(anim);
        anim.start();
    }


    /**
     * Steps run in order: cancel the previous transition, attach the snapshot, prepare views, fade
     * the background and app bar, then choose a path. For example, an article still loading and
     * not in error goes through the centring path with a progress bar; a loaded or failed article
     * opens directly.
     */
    private void runEnterAnims(View clickedView, View backgroundView, int sectionColor) {
        cancelRunningAnims();
        initTransitionView(clickedView);
        enterPrepareViews(clickedView, sectionColor);
        enterFadeBackgroundOut(backgroundView);
        enterAppbar();
        if (!(singleIssuePageScrollerView.isSelectedArticleLoaded() || singleIssuePageScrollerView.isSelectedArticleErrorState())) {
            enterAnimateToCenterWithProgressbar(clickedView);
        } else {
            enterOpenArticleDirectly(clickedView);
        }
    }

    /**
     * Opening then needs two events: the centring X animator ending and the article's loading view
     * disappearing. Each handler checks for the other.
     */
    private void enterAnimateToCenterWithProgressbar(View clickedView) {
        enterTranslateToScreenCenter(clickedView);
        enterScaleToScreenCenter();
        isWaitingForArticleToLoad = true;
        singleIssuePageScrollerView.getArticleViewPager().getSelectedPageView().setLoadingViewDisappearedListener(getPagerLoadingViewDisappeardListener());
        transitionSnapshotView.showProgressBar();
    }

    /**
     * The pager is pushed right by its own width and the paywall down by the pager's height, so
     * neither shows until the open animations bring them in. The hardware layer on the pager is
     * reset in onArticleOpened.
     */
    private void enterPrepareViews(View clickedView, int sectionColor) {
        singleIssuePageScrollerView.getArticleViewPager().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        transitionSnapshotView.setDotsColor(sectionColor);
        resetClickedViewTransforms(clickedView);

        singleIssuePageScrollerView.getArticleViewPager().setX(singleIssuePageScrollerView.getArticleViewPager().getWidth());
        singleIssuePageScrollerView.paywallView.setTranslationY(singleIssuePageScrollerView.getArticleViewPager().getHeight());
        if(TabletUtils.shouldUseTabletFeatures(clickedView.getContext())) {
            singleIssuePageScrollerView.setCameraDistance(CAMERA_DISTANCE_TABLET*clickedView.getResources().getDisplayMetrics().density);
            transitionSnapshotView.setCameraDistance(CAMERA_DISTANCE_TABLET*clickedView.getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Clears the waiting flag and opens the article at once if centring has already ended;
     * otherwise the centring end listener does it. The listener then unregisters itself, so it
     * fires at most once.
     */
    private ArticleOverlayView.LoadingViewDisappeardListener getPagerLoadingViewDisappeardListener() {
        return new ArticleOverlayView.LoadingViewDisappeardListener() {
            @Override
            public void onDisappeard() {
                isWaitingForArticleToLoad = false;
                if (!translateXToScreenCenter.isRunning()) {
                    animateToOpenArticle(false);
                }
                singleIssuePageScrollerView.getArticleViewPager().getSelectedPageView().setLoadingViewDisappearedListener(null);
            }
        };
    }

    /**
     * The snapshot starts over the clicked view. The open animations are posted to the scroller's
     * queue, so they start after the current layout callback returns.
     */
    private void enterOpenArticleDirectly(View clickedView) {
        enterSetStartingPosForTransitionView(clickedView);
        singleIssuePageScrollerView.post(new Runnable()
        {
            @Override
            public void run() {
                animateToOpenArticle(true);
            }
        });
        transitionSnapshotView.hideProgressBar();
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * Clears any tilt left on the clicked view so the snapshot and the view start flat.
     */
    private void resetClickedViewTransforms(View clickedView) {
        clickedView.setRotationX(0);
        clickedView.setRotationY(0);
    }

    /**
     * The snapshot starts at the target's own scale and grows to the loading scale with an
     * overshoot. The pivot animation runs only when that scale differs from 1.
     */
    private void enterScaleToScreenCenter() {
        float targetLoadingScale = getTargetLoadingScale();
        if (targetLoadingScale != 1f) {
            enterAnimatePivotsForScreenCenter();
        }

        transitionSnapshotView.setScaleX(transitionSnapshotView.getTargetView().getScaleX());
        transitionSnapshotView.setScaleY(transitionSnapshotView.getTargetView().getScaleY());


        ObjectAnimator x = ObjectAnimator.ofFloat(transitionSnapshotView, View.SCALE_X, transitionSnapshotView.getScaleX(), targetLoadingScale).setDuration(SNAP_TO_OPENDURATION);
        ObjectAnimator y = ObjectAnimator.ofFloat(transitionSnapshotView, View.SCALE_Y, transitionSnapshotView.getScaleY(), targetLoadingScale).setDuration(SNAP_TO_OPENDURATION);
        x.setInterpolator(new OvershootInterpolator(1.2f));
        y.setInterpolator(new OvershootInterpolator(1.2f));
        startTransitionAnimation(x);
        startTransitionAnimation(y);

    }

    /**
     * Moves the pivot to the target's horizontal centre and top edge over the same 500 ms, so the
     * snapshot grows around its top centre. With integer division, a width of 301 gives pivot 150.
     */
    private void enterAnimatePivotsForScreenCenter() {
        transitionSnapshotView.setPivotY(transitionSnapshotView.getTargetView().getPivotY());
        ObjectAnimator px = ObjectAnimator.ofFloat(transitionSnapshotView, "pivotX", transitionSnapshotView.getPivotX(), transitionSnapshotView.getTargetView().getWidth() / 2).setDuration(SNAP_TO_OPENDURATION);
        ObjectAnimator py = ObjectAnimator.ofFloat(transitionSnapshotView, "pivotY", transitionSnapshotView.getPivotY(), 0).setDuration(SNAP_TO_OPENDURATION);
        startTransitionAnimation(px);
        startTransitionAnimation(py);
    }

    /**
     * Returns the factor that makes the target's width, minus its first child's side margins, fill
     * the pager. For example, pager 1080, target 500 and margins 20+20 give 1080/460 ≈ 2.35. It
     * overwrites targetViewPaddingSides as a side effect. The target must be a ViewGroup whose
     * first child has RelativeLayout params, or the casts throw.
     */
    private float getTargetScaledUp() {
        View targetFirstChild = ((ViewGroup) transitionSnapshotView.getTargetView()).getChildAt(0);
        targetViewPaddingSides = ((RelativeLayout.LayoutParams) targetFirstChild.getLayoutParams()).leftMargin + ((RelativeLayout.LayoutParams) targetFirstChild.getLayoutParams()).rightMargin;
        return singleIssuePageScrollerView.getArticleViewPager().getWidth() / ((float) transitionSnapshotView.getTargetView().getWidth() - targetViewPaddingSides);
    }

    /**
     * Compares the snapshot's layout-params width, not its measured width, against the pager
     * width.
     */
    private float getTargetLoadingScale() {
        return transitionSnapshotView.getLayoutParams().width < singleIssuePageScrollerView.getArticleViewPager().getWidth() ? 1.2f : 1f;
    }

    private void enterFadeBackgroundOut(View backgroundView) {
        // Runs for half of ENTER_ANIM_DURATION, 250 ms.
        startTransitionAnimation(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1, MIN_BACKGROUND_ALPHA).setDuration(ENTER_ANIM_DURATION / 2));
    }

    /**
     * Moves the snapshot from the clicked view to the pager's centre, tilting it in the direction
     * of travel, and opens the article when the X move ends if loading is already done.
     */
    private void enterTranslateToScreenCenter(final View clickedView) {
        enterSetStartingPosForTransitionView(clickedView);

        float targetY = ((singleIssuePageScrollerView.getArticleViewPager().getHeight() / 2) - transitionSnapshotView.getTargetView().getHeight() / 2);
        // Centres the snapshot, then corrects for the clicked view's window X, its left and the
        // scroll of its parents. For example, pager width 1080, snapshot width 400, window X 700,
        // left 700, no scroll: 540 − 200 + 700 − 700 + 0 = 340.
        float targetX = singleIssuePageScrollerView.getArticleViewPager().getWidth() / 2 - transitionSnapshotView.getLayoutParams().width / 2 + transitionViewPosAtStartX - clickedView.getLeft() + getScrollXOffsetOfParents(clickedView);

        // The X move lasts 600 ms, 100 ms longer than the Y move, so its end listener fires after
        // all movement is done.
        translateXToScreenCenter = ObjectAnimator.ofFloat(transitionSnapshotView, View.X, transitionSnapshotView.getX(), targetX).setDuration(SNAP_TO_OPENDURATION + 100);
        ObjectAnimator transY = ObjectAnimator.ofFloat(transitionSnapshotView, View.Y, transitionSnapshotView.getY(), targetY).setDuration(SNAP_TO_OPENDURATION);
        translateXToScreenCenter.setInterpolator(new QuintInOut());
        transY.setInterpolator(new QuintInOut());
        startTransitionAnimation(translateXToScreenCenter);
        startTransitionAnimation(transY);

        rotateY(targetY, false);
        rotateX(targetX, false);
        translateXToScreenCenter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isWaitingForArticleToLoad) {
                    animateToOpenArticle(false);
                }
            }
        });
    }

    /**
     * Adds the view's own scrollX to that of every ViewGroup ancestor, recursing upward until the
     * parent is not a ViewGroup. For example, a view scrolled 0 inside a list scrolled 300 gives
     * 300.
     */
    private float getScrollXOffsetOfParents(View clickedView) {
        float returnValue = 0;
        if (clickedView.getParent() != null && clickedView.getParent() instanceof ViewGroup) {
            returnValue += getScrollXOffsetOfParents(((View) clickedView.getParent()));
        }
        returnValue += clickedView.getScrollX();
        return returnValue;
    }

    /**
     * Places the snapshot at the clicked view's window position, lifted by the status bar height
     * because the snapshot lives below it, and records that X.
     */
    private int[] enterSetStartingPosForTransitionView(View clickedView) {
        int[] pos = new int[2];
        clickedView.getLocationInWindow(pos);
        transitionSnapshotView.setX(pos[0]);
        transitionSnapshotView.setY(pos[1] - statusBarHeight);
        transitionViewPosAtStartX = pos[0];
        return pos;
    }


    /**
     * Tilts the snapshot about its horizontal axis, 0 → amount → 0 over 600 ms, with the amount
     * proportional to the vertical distance. The pivot goes to the top edge unless centerPivots is
     * set, as on exit, where the posted scale runnable sets the pivot.
     */
    private void rotateY(float targetY, boolean centerPivots) {
        float rotAmount = getRotationAmountY(targetY);
        ObjectAnimator rot;
        if (targetY < transitionSnapshotView.getY()) {
            if (!centerPivots) {
                transitionSnapshotView.setPivotY(0);
            }

            rot = ObjectAnimator.ofFloat(transitionSnapshotView, View.ROTATION_X, 0, rotAmount, 0).setDuration(SNAP_TO_OPENDURATION + 100);
            rot.setInterpolator(new DecelerateInterpolator(1.0f));


            startTransitionAnimation(rot);
        } else {
            //ROTATE X
            if (!centerPivots) {
                transitionSnapshotView.setPivotY(0);
            }
            rot = ObjectAnimator.ofFloat(transitionSnapshotView, View.ROTATION_X, 0, rotAmount, 0).setDuration(SNAP_TO_OPENDURATION + 100);
            rot.setInterpolator(new DecelerateInterpolator(1.0f));


            startTransitionAnimation(rot);
        }
    }

    /**
     * Pivots go to the top centre, so growth spreads downward from the top edge. The X move is
     * added only for a direct open, because on the centring path the snapshot is already
     * horizontally centred. The rotation step attaches the listener that ends the sequence.
     */
    private void animateToOpenArticle(boolean translateXCoord) {
        transitionSnapshotView.setPivotY(0);
        transitionSnapshotView.setPivotX(transitionSnapshotView.getWidth() / 2);
        scaleTransitionViewToOpenArticle();
        // Undoes the off-screen X from enterPrepareViews; alpha 0 keeps the pager hidden until the
        // crossfade.
        singleIssuePageScrollerView.getArticleViewPager().setX(0);
        singleIssuePageScrollerView.getArticleViewPager().setAlpha(0.0f);
        translatePagerYToOpenArticle();
        if (translateXCoord) {
            translatePagerXToOpenArticle();
        }
        scaleViewPagerToOpenArticle();
        crossfadePagerAndSnapshotVToOpenArticle();
        rotateToArticleOpen();
        isWaitingForArticleToLoad = false;
    }

    /**
     * Gives the snapshot and the pager the same small wobble so they stay aligned. The pager's Y
     * rotation lasts 600 ms, longer than the 500 ms scale and move animators and the 225 ms
     * crossfade, so its end marks the end of the opening. onAnimationEnd also fires when the
     * animator is cancelled.
     */
    private void rotateToArticleOpen() {
        ObjectAnimator rotX = ObjectAnimator.ofFloat(transitionSnapshotView, View.ROTATION_X, 0, getRotationAmountUp(), 0).setDuration(SNAP_TO_OPENDURATION + 100);
        rotX.setInterpolator(new DecelerateInterpolator(1.0f));
        startTransitionAnimation(rotX);

        ObjectAnimator rotXpager = ObjectAnimator.ofFloat(singleIssuePageScrollerView.getArticleViewPager(), View.ROTATION_X, 0, getRotationAmountUp(), 0).setDuration(SNAP_TO_OPENDURATION + 100);
        rotXpager.setInterpolator(new DecelerateInterpolator(1.0f));
        startTransitionAnimation(rotXpager);

        ObjectAnimator rotY = ObjectAnimator.ofFloat(transitionSnapshotView, View.ROTATION_Y, 0, -1, 0).setDuration(SNAP_TO_OPENDURATION + 100);
        rotY.setInterpolator(new DecelerateInterpolator(1.0f));
        startTransitionAnimation(rotY);

        ObjectAnimator rotYpager = ObjectAnimator.ofFloat(singleIssuePageScrollerView.getArticleViewPager(), View.ROTATION_Y, 0, -1, 0).setDuration(SNAP_TO_OPENDURATION + 100);
        rotYpager.setInterpolator(new DecelerateInterpolator(1.0f));
        startTransitionAnimation(rotYpager);
        rotYpager.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onArticleOpened(animation);
            }
        });
    }

    private float getRotationAmountUp() {
        // −4 degrees when the target has no top margin, −2 otherwise. targetViewMarginTop is read
        // earlier in the same open sequence.
        return targetViewMarginTop == 0 ? -4 : -2;
    }

    /**
     * Releases the overlay, the intro flag and the pager's hardware layer. If the web view is not
     * being dragged, it hides the snapshot, restores the alpha the target lost in
     * initTransitionView, and swaps the background view for a black container.
     */
    private void onArticleOpened(Animator animation) {
        removeTouchOverlayView();
        isRunningIntroAnim = false;
        singleIssuePageScrollerView.getArticleViewPager().setLayerType(View.LAYER_TYPE_NONE, null);
        if (!singleIssuePageScrollerView.getArticleViewPager().getSelectedPageView().getWebView().isBeeingDragged()) {
            transitionSnapshotView.setVisibility(View.GONE);
            transitionSnapshotView.setAlpha(1.0f);
            if (transitionSnapshotView.getTargetView() != null) {
                transitionSnapshotView.getTargetView().setAlpha(1.0f);
            }
            viewContainer.setBackgroundColor(Color.BLACK);
            backGroundView.setVisibility(View.GONE);
        }
        if (articleOpenAnimFinishedListener != null) {
            articleOpenAnimFinishedListener.onFinished();
        }
        animatePaywallIn();
    }


    /**
     * The pager starts at the snapshot's current visible width over its own width and grows to 1
     * around its top centre. For example, snapshot 400 wide, margins 40, scale 1.2: 360 × 1.2 /
     * 1080 = 0.4.
     */
    private void scaleViewPagerToOpenArticle() {
        singleIssuePageScrollerView.getArticleViewPager().setPivotX(singleIssuePageScrollerView.getArticleViewPager().getWidth() / 2f);
        singleIssuePageScrollerView.getArticleViewPager().setPivotY(0);
        float scaleToFitTransistionView = (transitionSnapshotView.getWidth() - targetViewPaddingSides) * (transitionSnapshotView.getScaleX()) / singleIssuePageScrollerView.getArticleViewPager().getWidth();
        singleIssuePageScrollerView.getArticleViewPager().setScaleX(scaleToFitTransistionView);
        singleIssuePageScrollerView.getArticleViewPager().setScaleY(scaleToFitTransistionView);
        ObjectAnimator y = ObjectAnimator.ofFloat(singleIssuePageScrollerView.getArticleViewPager(), View.SCALE_Y, scaleToFitTransistionView, 1).setDuration(SNAP_TO_OPENDURATION);
        ObjectAnimator x = ObjectAnimator.ofFloat(singleIssuePageScrollerView.getArticleViewPager(), View.SCALE_X, scaleToFitTransistionView, 1).setDuration(SNAP_TO_OPENDURATION);
        x.setInterpolator(new QuintInOut());
        y.setInterpolator(new QuintInOut());
        startTransitionAnimation(x);
        startTransitionAnimation(y);
    }

    /**
     * Both fades wait 125 ms and last 100 ms. The pager fades in from 0.1 rather than 0, so the
     * two never disappear together.
     */
    private void crossfadePagerAndSnapshotVToOpenArticle() {
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(transitionSnapshotView, View.ALPHA, 1, 0).setDuration(ENTER_CROSSFADE_DURATION);
        alphaOut.setStartDelay(125);
        alphaOut.setInterpolator(new AccelerateInterpolator());
        startTransitionAnimation(alphaOut);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(singleIssuePageScrollerView.getArticleViewPager(), View.ALPHA, 0.1f, 1).setDuration(ENTER_CROSSFADE_DURATION);
        alphaIn.setStartDelay(125);
        alphaIn.setInterpolator(new DecelerateInterpolator());
        startTransitionAnimation(alphaIn);
    }

    /**
     * Reads the scroller's screen Y and the target's top margin before the later Y, scale and
     * rotation helpers use them. It then rewrites transitionViewPosAtStartX to the centred
     * snapshot position the pager's translationX is measured from.
     */
    private void translatePagerYToOpenArticle() {
        int[] pos = new int[2];
        singleIssuePageScrollerView.getLocationOnScreen(pos);

        View targetFirstChild = ((ViewGroup) transitionSnapshotView.getTargetView()).getChildAt(0);
        targetViewMarginTop = ((RelativeLayout.LayoutParams) targetFirstChild.getLayoutParams()).topMargin;
        ObjectAnimator transY = ObjectAnimator.ofFloat(transitionSnapshotView, View.Y, transitionSnapshotView.getY(), getTranslatePagerToTopYTarget(pos[1])).setDuration(SNAP_TO_OPENDURATION);
        transY.setInterpolator(new QuintInOut());
        startTransitionAnimation(transY);
        transitionViewPosAtStartX = singleIssuePageScrollerView.getArticleViewPager().getWidth() / 2
                - transitionSnapshotView.getLayoutParams().width / 2 + transitionViewPosAtStartX
                - transitionSnapshotView.getTargetView().getLeft() + getScrollXOffsetOfParents(transitionSnapshotView.getTargetView());

        translateViewPagerToOpenArticle(pos);
    }

    /**
     * Tablets move the snapshot to Y 0. Phones place it below the app bar, less the card's top
     * margin, plus the scroller's screen Y. For example, 168 − 24 + 72 = 216.
     */
    private float getTranslatePagerToTopYTarget(int po) {
        if (TabletUtils.shouldUseTabletFeatures(transitionSnapshotView.getContext())) {
            return 0;
        }
        return transitionSnapshotView.getResources().getDimension(R.dimen.appbar_height) - targetViewMarginTop + po;
    }

    private void translatePagerXToOpenArticle() {
        // Same centring formula as the enter path, but it starts from the snapshot's current X and
        // the target's left.
        float targetX = singleIssuePageScrollerView.getArticleViewPager().getWidth() / 2 - transitionSnapshotView.getLayoutParams().width / 2
                + transitionSnapshotView.getX() - transitionSnapshotView.getTargetView().getLeft();
        ObjectAnimator transX = ObjectAnimator.ofFloat(transitionSnapshotView, View.X, transitionSnapshotView.getX(), getScrollXOffsetOfParents(transitionSnapshotView.getTargetView()) + targetX).setDuration(SNAP_TO_OPENDURATION);
        transX.setInterpolator(new QuintInOut());
        startTransitionAnimation(transX);
    }

    private void translateViewPagerToOpenArticle(int[] pos) {
        // The offset is minus the app bar height and either the top margin or, when the margin is
        // 0, the scroller's screen Y. For example, app bar 168 and margin 24 give −192.
        float extraOffset = targetViewMarginTop == 0 ? pos[1] : targetViewMarginTop;
        extraOffset = -transitionSnapshotView.getResources().getDimension(R.dimen.appbar_height) - extraOffset;
        ObjectAnimator transY2 = createTranPagerYToOpenAnim(pos, extraOffset);
        transY2.setInterpolator(new QuintInOut());
        startTransitionAnimation(transY2);
    }

    private ObjectAnimator createTranPagerYToOpenAnim(int[] pos, float extraOffset) {
        float toY = getToY();
        float fromY = getFromY(pos, extraOffset);

        ArticleViewPager pager = (singleIssuePageScrollerView.getArticleViewPager());

        return ObjectAnimator.ofFloat(pager, View.Y,
                fromY,
                toY)
                .setDuration(SNAP_TO_OPENDURATION);
    }

    /**
     * Tablets end the pager at Y 0; phones end it at its own RelativeLayout top margin.
     */
    private float getToY() {
        if (TabletUtils.shouldUseTabletFeatures(transitionSnapshotView.getContext())) {
            return 0;
        } else {
            return ((RelativeLayout.LayoutParams) singleIssuePageScrollerView.getArticleViewPager().getLayoutParams()).topMargin;
        }
    }

    /**
     * On phones the pager starts at the snapshot's Y shifted by the offset and the status bar,
     * plus the scroller's screen Y again when the margin is 0. For example, 500 − 192 + 72 = 380.
     */
    private float getFromY(int[] pos, float extraOffset) {
        if (TabletUtils.shouldUseTabletFeatures(transitionSnapshotView.getContext())) {
            return transitionSnapshotView.getY();
        } else {
            return targetViewMarginTop == 0 ?
                    transitionSnapshotView.getY() + extraOffset + statusBarHeight + pos[1]
                    :
                    transitionSnapshotView.getY() + extraOffset + statusBarHeight;
        }
    }

    private void scaleTransitionViewToOpenArticle() {
        // Reset so that getTargetScaledUp recomputes the padding from the target's margins alone.
        targetViewPaddingSides = 0;

        float targetScaleAmount = getTargetScaledUp();
        transitionSnapshotView.setPivotX(transitionSnapshotView.getWidth() / 2);
        transitionSnapshotView.setPivotY(0);
        ObjectAnimator x = ObjectAnimator.ofFloat(transitionSnapshotView, View.SCALE_X, transitionSnapshotView.getScaleX(), targetScaleAmount).setDuration(SNAP_TO_OPENDURATION);
        ObjectAnimator y = ObjectAnimator.ofFloat(transitionSnapshotView, View.SCALE_Y, transitionSnapshotView.getScaleY(), targetScaleAmount).setDuration(SNAP_TO_OPENDURATION);


        x.setInterpolator(new QuintInOut());
        y.setInterpolator(new QuintInOut());
        startTransitionAnimation(x);
        startTransitionAnimation(y);
        // The open update listener runs on every frame of the X scale, keeping the pager's
        // horizontal offset in step with the snapshot.
        x.addUpdateListener(getOpenUpdateListener());
    }

    private ValueAnimator.AnimatorUpdateListener getOpenUpdateListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float extraOffset = targetViewMarginTop;
                if (extraOffset == 0) {
                    int[] pos = new int[2];
                    singleIssuePageScrollerView.getLocationOnScreen(pos);
                    extraOffset = pos[1];
                }
                extraOffset = -appBarHeightDimen - extraOffset;
                Rect posV = new Rect();
                singleIssuePageScrollerView.getArticleViewPager().getGlobalVisibleRect(posV, new Point(0, (int) extraOffset));
                // Shifts the pager by the distance the snapshot has moved from the reference X.
                singleIssuePageScrollerView.getArticleViewPager().setTranslationX(transitionSnapshotView.getX() - transitionViewPosAtStartX);
            }
        };
    }

    /**
     * Tilts the snapshot about its vertical axis, 0 → −amount → 0 over 600 ms. Unless centerPivots
     * is set, the pivot goes to the right edge when moving right and to the left edge otherwise.
     */
    private void rotateX(float targetX, boolean centerPivots) {
        float rotAmount = getRotationAmountX(targetX);
        ObjectAnimator rot;

        if (targetX > transitionSnapshotView.getX()) {
            //ROTATE Y
            if (!centerPivots) {
                transitionSnapshotView.setPivotX(transitionSnapshotView.getWidth());
            }
            rot = ObjectAnimator.ofFloat(transitionSnapshotView, View.ROTATION_Y, 0, -rotAmount, 0).setDuration(SNAP_TO_OPENDURATION + 100);
            rot.setInterpolator(new DecelerateInterpolator(1.0f));


            startTransitionAnimation(rot);
        } else {
            if (!centerPivots) {
                transitionSnapshotView.setPivotX(0);
            }
            rot = ObjectAnimator.ofFloat(transitionSnapshotView, View.ROTATION_Y, 0, -rotAmount, 0).setDuration(SNAP_TO_OPENDURATION + 100);
            rot.setInterpolator(new DecelerateInterpolator(1.0f));


            startTransitionAnimation(rot);
        }
    }

    /**
     * Converts the vertical distance to dp and divides by 30 when the snapshot is narrower than
     * 80% of the screen, otherwise by 70. For example, 300 dp downward on a narrow card gives 10
     * degrees.
     */
    private float getRotationAmountY(float targetY) {
        return transitionSnapshotView.getLayoutParams().width < transitionSnapshotView.getResources().getDisplayMetrics().widthPixels * 0.8f ?
                (targetY - transitionSnapshotView.getY()) / transitionSnapshotView.getResources().getDisplayMetrics().density / 30f
                :
                (targetY - transitionSnapshotView.getY()) / transitionSnapshotView.getResources().getDisplayMetrics().density / 70f;
    }

    /**
     * Returns −1 when there is no horizontal movement, so rotateX still gives a 1-degree wobble.
     * Otherwise it divides the dp distance by 30 for narrow snapshots and by 100 for wide ones.
     */
    private float getRotationAmountX(float targetX) {
        return targetX == transitionSnapshotView.getX() ? -1 : (
                transitionSnapshotView.getLayoutParams().width < transitionSnapshotView.getResources().getDisplayMetrics().widthPixels * 0.8f ?
                        (targetX - transitionSnapshotView.getX()) / transitionSnapshotView.getResources().getDisplayMetrics().density / 30f
                        :
                        (targetX - transitionSnapshotView.getX()) / transitionSnapshotView.getResources().getDisplayMetrics().density / 100f
        );
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = viewContainer.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = viewContainer.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Creates the snapshot on first use as a hidden, hardware-layered child of the scroller, then
     * points it at the new target at full opacity.
     */
    private void initTransitionView(final View target) {
        if (transitionSnapshotView == null) {
            transitionSnapshotView = new TransitionView(target.getContext());
            transitionSnapshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            singleIssuePageScrollerView.addView(transitionSnapshotView);
            transitionSnapshotView.setVisibility(View.GONE);
        }

        if (transitionSnapshotView.getVisibility() != View.VISIBLE) {
            transitionSnapshotView.setVisibility(View.VISIBLE);
            //Make sure clickedview is hidden when first draw happens, as global layout happens before the first draw
            transitionSnapshotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    target.setAlpha(0);
                }
            });
        }
        // Applied on every call, even when the snapshot was already visible.
        hideTransitionViewJellyBeanMR2FlickerFix(target);

        transitionSnapshotView.setTargetView(target);
        transitionSnapshotView.setAlpha(1);
    }

    private void hideTransitionViewJellyBeanMR2FlickerFix(View target) {
        // On API 18 only, a target narrower than half the background is hidden at once instead of
        // waiting for the layout listener.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && target.getWidth() < backGroundView.getWidth() / 2) {
            target.setAlpha(0);
        }
    }

    private void animatePaywallIn() {
        // Slides the paywall up from the web view's height to its resting position.
        ObjectAnimator in = ObjectAnimator.ofFloat(singleIssuePageScrollerView.paywallView, View.TRANSLATION_Y, singleIssuePageScrollerView.paywallView.getWebViewHeight(), 0).setDuration(SNAP_TO_OPENDURATION);
        in.setInterpolator(new QuintInOut());
        startTransitionAnimation(in);
    }

    private void animatePaywallOut() {
        // Slides the paywall from wherever it is down by the web view's height, accelerating with
        // QuintIn.
        ObjectAnimator out = ObjectAnimator.ofFloat(singleIssuePageScrollerView.paywallView, View.TRANSLATION_Y, singleIssuePageScrollerView.paywallView.getTranslationY(), singleIssuePageScrollerView.paywallView.getWebViewHeight()).setDuration(SNAP_TO_OPENDURATION);
        out.setInterpolator(new QuintIn());
        startTransitionAnimation(out);
    }

    private void changeBackgroundOfParentToBlack() {
        // Hooks the first animator in the list. In doEnterAnimationFadeIn that is the paywall
        // slide, because the list was just cleared. The list must not be empty here.
        animations.get(0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewContainer.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        });
    }

    private void enterAppbar() {
        // The dropdown menu fades in over 200 ms; it is cast to View because the animator needs a
        // View target.
        startTransitionAnimation(ObjectAnimator.ofFloat((View) singleIssuePageScrollerView.getPageScrollerDropdownMenu(), View.ALPHA, 0, 1).setDuration(FADE_APPBAR_DURATION));
    }

    /**
     * Starts every listed animator with QuintInOut, replacing any interpolator set earlier.
     */
    private void startAnimations() {
        for (Animator anim : animations) {
            anim.setInterpolator(new QuintInOut());
            anim.start();
        }
    }

    protected void exitAnimateAppbar() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat((View) singleIssuePageScrollerView.getPageScrollerDropdownMenu(), View.ALPHA, 1, 0).setDuration(FADE_APPBAR_DURATION);
        // The 200 ms delay makes the app bar fade out from 200 ms to 400 ms into the exit.
        alphaAnim.setStartDelay(FADE_APPBAR_DURATION);
        startTransitionAnimation(alphaAnim);
    }

    /**
     * The loading listener is detached first, so a cancelled wait cannot start the open sequence.
     * Cancelling fires end listeners, which can start new animators and add them to the list. The
     * loop therefore cancels a copy and repeats until the list stays empty.
     */
    private void cancelRunningAnims() {
        singleIssuePageScrollerView.getArticleViewPager().getSelectedPageView().setLoadingViewDisappearedListener(null);
        while (!animations.isEmpty()) {
            List<ObjectAnimator> running = new ArrayList<>(animations);
            animations.clear();
            for (Animator anim : running) {
                anim.cancel();
            }
        }
    }

    /**
     * Enter path with no snapshot: the scroller fades in over 300 ms and the paywall slides in.
     * The container turns black when the paywall animator ends.
     */
    public void doEnterAnimationFadeIn() {
        cancelRunningAnims();

        singleIssuePageScrollerView.setVisibility(View.VISIBLE);
        animatePaywallIn();
        changeBackgroundOfParentToBlack();
        animations.add(ObjectAnimator.ofFloat(singleIssuePageScrollerView, View.ALPHA, 0, 1).setDuration(300));
        startAnimations();
    }


    public View getBackgroundView() {
        return backGroundView;
    }


    public boolean isRunningIntroAnim() {
        return isRunningIntroAnim;
    }


    /**
     * Ignored while an exit is already running. The snapshot is attached to the view to return to
     * before the old animations are cancelled; the scale step is posted, so it starts after the
     * others.
     */
    public void doExitAnimation(View selectedViewOut) {
        if (!isRunningExitAnim) {
            showTouchOverlayView();
            isRunningExitAnim = true;
            initTransitionView(selectedViewOut);
            cancelRunningAnims();

            singleIssuePageScrollerView.getArticleViewPager().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            exitAnimateAppbar();
            exitPrepareViews();
            exitTranslate();
            exitFadeBackgroundIn(backGroundView);
            exitCrossfadeViewPager();
            exitScaleToFitSelectedView();
            animatePaywallOut();
        }
        // Clears the intro flag even when the call was ignored.
        isRunningIntroAnim = false;
    }

    private void exitScaleToFitSelectedView() {
        // Posted so the scale runs after the current message, once the snapshot's width used for
        // the pivot is available.
        singleIssuePageScrollerView.post(getExitScaleToFitSelectedViewLayoutListener());
    }

    private Runnable getExitScaleToFitSelectedViewLayoutListener() {
        return new Runnable() {
            @Override
            public void run() {
                // Scales the snapshot from its start scale back to 1 over 500 ms with an
                // overshoot. The Y-scale update listener drags the pager along each frame. Nothing
                // happens if the snapshot has no target.
                transitionSnapshotView.setPivotY(0);
                transitionSnapshotView.setPivotX(transitionSnapshotView.getWidth() / 2);
                if (transitionSnapshotView.getTargetView() != null) {
                    float startScale = getExitStartScale();
                    ObjectAnimator x = ObjectAnimator.ofFloat(transitionSnapshotView, View.SCALE_X, startScale, 1).setDuration(EXIT_ANIM_DURATION);
                    ObjectAnimator y = ObjectAnimator.ofFloat(transitionSnapshotView, View.SCALE_Y, startScale, 1).setDuration(EXIT_ANIM_DURATION);
                    x.setInterpolator(getExitScaleInterpolator());
                    y.setInterpolator(getExitScaleInterpolator());
                    startTransitionAnimation(x);
                    startTransitionAnimation(y);
                    y.addUpdateListener(getCloseUpdateListener());
                }
            }

            private float getExitStartScale() {
                // While still waiting, the snapshot keeps its current scale. Otherwise it starts
                // at the size of the open pager, the scale-up factor times the pager's scale, for
                // example 2.35 × 1.0.
                return isWaitingForArticleToLoad ? transitionSnapshotView.getScaleX() : getTargetScaledUp() * singleIssuePageScrollerView.getArticleViewPager().getScaleX();
            }
        };
    }

    private OvershootInterpolator getExitScaleInterpolator() {
        // Tablets use a gentler overshoot tension of 0.7; phones use 1.2.
        return TabletUtils.shouldUseTabletFeatures(transitionSnapshotView.getContext()) ? new OvershootInterpolator(0.7f) : new OvershootInterpolator(1.2f);
    }

    private void exitFadeBackgroundIn(View backgroundView) {
        // Starts from the current alpha, normally 0.1 after an enter, and returns to fully opaque.
        startTransitionAnimation(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, backgroundView.getAlpha(), 1).setDuration(EXIT_ANIM_DURATION));
    }


    /**
     * Scale is bound before X, because the X step compares hit rects, which already include the
     * new scale.
     */
    public ValueAnimator.AnimatorUpdateListener getCloseUpdateListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bindPagerScaleToTransitionView();
                bindPagerXCoordToTransitionView();
                bindPagerYCoordToTransitionView();
                bindPagerRotationToTransitionView();
            }

            private void bindPagerRotationToTransitionView() {
                singleIssuePageScrollerView.getArticleViewPager().setRotationX(transitionSnapshotView.getRotationX());
                singleIssuePageScrollerView.getArticleViewPager().setRotationY(transitionSnapshotView.getRotationY());
            }

            private void bindPagerYCoordToTransitionView() {
                int[] loc = new int[2];
                transitionSnapshotView.getLocationOnScreen(loc);
                // Keeps the pager above the snapshot by the app bar height, less the status bar
                // height.
                singleIssuePageScrollerView.getArticleViewPager().setY(transitionSnapshotView.getY() - appBarHeightDimen + statusBarHeight);
            }

            // Shifts the pager by the distance between the two hit-rect centres, so their centres
            // line up. For example, centres 400 and 540 move the pager 140 px left.
            private void bindPagerXCoordToTransitionView() {
                Rect pagerRect = new Rect();
                singleIssuePageScrollerView.getArticleViewPager().getHitRect(pagerRect);
                Rect transitionRect = new Rect();
                transitionSnapshotView.getHitRect(transitionRect);
                singleIssuePageScrollerView.getArticleViewPager().setX(((singleIssuePageScrollerView.getArticleViewPager().getX()) + (transitionRect.centerX() - pagerRect.centerX())));
            }

            // The pager scale is the snapshot's scale times the target's content width over the
            // pager width. For example, (500 − 40) / 1080 ≈ 0.43 times the snapshot scale.
            private void bindPagerScaleToTransitionView() {
                if (transitionSnapshotView.getTargetView() != null) {
                    singleIssuePageScrollerView.getArticleViewPager().setPivotY(0);
                    View targetFirstChild = ((ViewGroup) transitionSnapshotView.getTargetView()).getChildAt(0);
                    targetViewPaddingSides = ((RelativeLayout.LayoutParams) targetFirstChild.getLayoutParams()).leftMargin + ((RelativeLayout.LayoutParams) targetFirstChild.getLayoutParams()).rightMargin;
                    targetViewPaddingSides += transitionSnapshotView.getTargetView().getPaddingLeft() + transitionSnapshotView.getTargetView().getPaddingRight();
                    float targetScaleAmount = (transitionSnapshotView.getTargetView().getWidth() - targetViewPaddingSides) / singleIssuePageScrollerView.getArticleViewPager().getWidth();
                    singleIssuePageScrollerView.getArticleViewPager().setScaleX(transitionSnapshotView.getScaleX() * targetScaleAmount);
                    singleIssuePageScrollerView.getArticleViewPager().setScaleY(transitionSnapshotView.getScaleY() * targetScaleAmount);
                }
            }
        };
    }


    /**
     * Moves the snapshot from where the open article sits back to the target's window position,
     * shifted up by the status bar. The tilts keep the pivots set by the posted scale runnable,
     * and the X animator's end listener tears the transition down.
     */
    private void exitTranslate() {
        int[] pos = new int[2];

        transitionSnapshotView.getTargetView().getLocationInWindow(pos);

        float targetX = pos[0];
        float targetY = pos[1] - statusBarHeight;
        float startX = getMoveOutStartXCoord();
        float startY = getMoveOutStartYCoord();
        transitionSnapshotView.setX(startX);
        transitionSnapshotView.setPivotY(0);
        transitionSnapshotView.setY(startY);
        ObjectAnimator transX = ObjectAnimator.ofFloat(transitionSnapshotView, View.X, startX, targetX).setDuration(EXIT_ANIM_DURATION);
        ObjectAnimator transY = ObjectAnimator.ofFloat(transitionSnapshotView, View.Y, startY, targetY).setDuration(EXIT_ANIM_DURATION);

        transX.addListener(getTranslateOutEndListener(transitionSnapshotView.getTargetView()));

        rotateY(targetY, true);
        rotateX(targetX, true);
        setInterpolators(targetY, transX, transY);

        startTransitionAnimation(transX);
        startTransitionAnimation(transY);
    }

    /**
     * Uses the pager's on-screen Y when the article was shown, or the snapshot's current Y while
     * it was still waiting in the centre.
     */
    public float getMoveOutStartYCoord() {
        int[] pos2 = new int[2];
        singleIssuePageScrollerView.getArticleViewPager().getLocationOnScreen(pos2);
        return !isWaitingForArticleToLoad ? pos2[1] : transitionSnapshotView.getY();
    }

    /**
     * Hides the snapshot and scroller, unhides the clicked view, moves the overlay away and clears
     * both running flags. It runs on cancel as well as on normal completion.
     */
    private AnimatorListenerAdapter getTranslateOutEndListener(final View clickedView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation1) {
                super.onAnimationEnd(animation1);
                transitionSnapshotView.setVisibility(View.GONE);
                transitionSnapshotView.setTargetView(null);
                clickedView.setAlpha(1f);
                singleIssuePageScrollerView.setVisibility(View.GONE);
                removeTouchOverlayView();
                isRunningIntroAnim = false;
                isRunningExitAnim = false;
                isRunningExitAnim = false;
            }
        };
    }

    private void removeTouchOverlayView() {
        // Moves the overlay one screen width to the right instead of detaching it;
        // showTouchOverlayView sets X back to 0.
        touchOuverlayView.setX(touchOuverlayView.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * A scaled pager gets a smooth QuintInOut on both axes. At full scale, a short vertical return
     * onto a card with a top margin gets a strong overshoot on Y; any other full-scale exit
     * accelerates on Y.
     */
    private void setInterpolators(float targetY, ObjectAnimator transX, ObjectAnimator transY) {
        if (isScaledDown()) {
            transX.setInterpolator(new QuintInOut());
            transY.setInterpolator(new QuintInOut());
        } else {
            if (shouldUseOvershootSnapbackInterpolator((int) targetY)) {
                transX.setInterpolator(new QuintIn());
                transY.setInterpolator(new OvershootInterpolator(7));
            } else {
                transX.setInterpolator(new QuintInOut());
                transY.setInterpolator(new QuintIn());
            }
        }
    }

    private boolean shouldUseOvershootSnapbackInterpolator(int po) {
        // With density 3, this means a top margin and a vertical distance under 90 px.
        return targetViewMarginTop !=0 && Math.abs(po - transitionSnapshotView.getY()) < 30f * transitionSnapshotView.getResources().getDisplayMetrics().density;
    }

    /**
     * While waiting, the snapshot stays where it is. Otherwise it is moved so its hit-rect centre
     * matches the pager's, then shifted left by its scaled side padding.
     */
    public float getMoveOutStartXCoord() {
        float x;
        if (isWaitingForArticleToLoad) {
            x = transitionSnapshotView.getX();
        } else {
            Rect pagerRect = new Rect();
            singleIssuePageScrollerView.getArticleViewPager().getHitRect(pagerRect);
            Rect transitionRect = new Rect();
            transitionSnapshotView.getHitRect(transitionRect);
            x = transitionSnapshotView.getX() + (pagerRect.centerX() - transitionRect.centerX()) - getTransitionViewPaddingScaled();
        }
        return x;
    }

    private void exitPrepareViews() {
        transitionSnapshotView.setVisibility(View.VISIBLE);
        // Swaps the black container background set on open for the light fragment colour, and
        // shows the background view again for the fade-in.
        viewContainer.setBackgroundColor(transitionSnapshotView.getResources().getColor(R.color.fragment_background_light));
        transitionSnapshotView.hideProgressBar();
        backGroundView.setVisibility(View.VISIBLE);
    }

    /**
     * If the article was shown, the pager fades out while the snapshot, reset to transparent,
     * fades in; timing depends on whether the pager is scaled. If still waiting, the pager is
     * hidden at once.
     */
    private void exitCrossfadeViewPager() {
        if (!isWaitingForArticleToLoad) {
            transitionSnapshotView.setAlpha(0f);
            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(singleIssuePageScrollerView.getArticleViewPager(), View.ALPHA, 1, 0).setDuration(getExitFadeDuartion());
            alphaOut.setStartDelay(getExitFadeStartDelay());
            alphaOut.setInterpolator(new AccelerateInterpolator());
            startTransitionAnimation(alphaOut);
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(transitionSnapshotView, View.ALPHA, 0, 1).setDuration(getExitFadeDuartion());
            alphaIn.setStartDelay(getExitFadeStartDelay());
            alphaIn.setInterpolator(new DecelerateInterpolator());
            startTransitionAnimation(alphaIn);
        } else {
            singleIssuePageScrollerView.getArticleViewPager().setAlpha(0f);
        }
    }

    private int getExitFadeDuartion() {
        // 100 ms when the pager is scaled, 50 ms at full size.
        return isScaledDown() ? EXIT_CROSSFADE_DURATION : EXIT_CROSSFADE_DURATION_FAST;
    }

    private long getExitFadeStartDelay() {
        // The 200 ms delay applies only when the pager is scaled.
        return isScaledDown() ? 200 : 0;
    }

    public float getTransitionViewPaddingScaled() {
        // Scales the snapshot's side padding by the open-article size: the scale-up factor times
        // the pager's current scale.
        return getTargetScaledUp() * singleIssuePageScrollerView.getArticleViewPager().getScaleX() * transitionSnapshotView.getSnapshotViewPaddingSides();
    }

    public boolean isScaledDown() {
        // Any pager scale other than exactly 1 counts, including values above 1.
        return singleIssuePageScrollerView.getArticleViewPager().getScaleX() != 1;
    }


    /**
     * Called from onArticleOpened after each open sequence, including one ended by cancellation.
     */
    public interface ArticleOpenAnimFinishedListener {
        void onFinished();
    }
}
