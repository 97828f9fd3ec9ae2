package com.calnoria.core.pagescroller.single;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;

/**
 * Copy of a tapped card that ViewTransitioner moves, scales and turns while the reader opens from
 * the card or closes onto it. It takes the card's size and draws the card's content itself, so the
 * card can stay hidden meanwhile. While the article loads it shows three pulsing dots.
 */
public class TransitionView extends View {

    private static final int DOT_COUNT = 3;
    private static final long DOT_PULSE_DURATION = 900;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private View targetView;
    private boolean isShowingProgressBar = false;

    public TransitionView(Context context) {
        super(context);
        dotSize = getResources().getDimension(R.dimen.dots_progress_size);
    }

    public View getTargetView() {
        return targetView;
    }

    /**
     * Must be called once this view has layout params, that is after it is added to its parent.
     * A null target keeps the last size and draws nothing but the dots.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
        if (targetView != null) {
            // Layout params are null until the view is added to a parent, so calling this earlier
            // fails here.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = targetView.getWidth();
            params.height = targetView.getHeight();
            setLayoutParams(params);
        }
        // Redraws for a null target too, so the previous card copy is no longer drawn.
        invalidate();
    }

    public void setDotsColor(int color) {
        dotPaint.setColor(color);
    }

    public void showProgressBar() {
        isShowingProgressBar = true;
        invalidate();
    }

    public void hideProgressBar() {
        isShowingProgressBar = false;
        invalidate();
    }

    /**
     * The copy is drawn at the card's own size, without side padding.
     */
    public float getSnapshotViewPaddingSides() {
        return getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // View.draw leaves out the card's own alpha and transforms, so the copy shows while the
        // card itself is hidden.
        if (targetView != null) {
            targetView.draw(canvas);
        }
        if (isShowingProgressBar) {
            drawDots(canvas);
            // Asks for the next frame for as long as the dots show; hideProgressBar ends the loop.
            postInvalidateOnAnimation();
        }
    }

    /**
     * The dots sit in the centre, one dot size apart, and pulse one after the other.
     */
    private void drawDots(Canvas canvas) {
        long time = SystemClock.uptimeMillis();
        int baseAlpha = dotPaint.getAlpha();
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot lags by 900 / 3 = 300 ms, a third of a pulse. Phase runs from 0 to just
            // under 1, so dot 1 is at 0.33 when dot 0 is at 0.
            float phase = ((time + i * DOT_PULSE_DURATION / DOT_COUNT) % DOT_PULSE_DURATION) / (float) DOT_PULSE_DURATION;
            // Fades from full to 30% and back over one pulse.
            float brightness = 0.3f + 0.7f * Math.abs(1f - 2f * phase);
            // Scales the colour's own alpha, which is put back after the loop so the next frame
            // starts from it.
            dotPaint.setAlpha((int) (baseAlpha * brightness));
            // For three dots the offsets are -1, 0 and 1 times 2 * dotSize. With dotSize 10 in a
            // 300 wide view, the centres are at 130, 150 and 170.
            float x = getWidth() / 2f + (i - (DOT_COUNT - 1) / 2f) * dotSize * 2;
            canvas.drawCircle(x, getHeight() / 2f, dotSize / 2, dotPaint);
        }
        dotPaint.setAlpha(baseAlpha);
    }
}
