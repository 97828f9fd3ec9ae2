/*
 * Spins a drawable in the middle of the host ImageView while an image loads. startAnimation runs
 * an endless linear animator; its update listener stores the current angle and the centering
 * offsets, then invalidates only the drawable's area. The view's own onDraw calls onDraw here,
 * which translates and rotates the canvas before drawing. setImageView must be called before
 * startAnimation or stopAnimation, since both use imageView.
 */
package no.velmetia.rximageview.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Simple {@link LoadingIndicator} implementation. This implementation uses a drawable that will
 * be constantly rotated until hiding
 */
public class RotatingLoadingIndicator implements LoadingIndicator {
    private final Drawable rotateDrawable;
    /**
     * Going from 0 to -360 degrees turns the drawable counterclockwise, once every 1300 ms.
     */
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0.0F, -360.0F);

    private ImageView imageView;

    private float imageRotation = 0.0F;

    private int left;
    private int top;

    public RotatingLoadingIndicator(@NonNull Context context, int drawableSpinnerRes) {
        rotateDrawable = context.getResources().getDrawable(drawableSpinnerRes);
        rotateDrawable.setBounds(0, 0,
                rotateDrawable.getIntrinsicWidth(), rotateDrawable.getIntrinsicHeight());
    }

    @Override
    public void setImageView(@NonNull ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void startAnimation() {
        // The guard keeps a second start from resetting the angle mid-spin, and clearing old
        // listeners before adding one stops them piling up across restarts.
        if (!rotation.isRunning()) {
            rotation.setDuration(1300);
            rotation.setRepeatMode(ValueAnimator.RESTART);
            rotation.setRepeatCount(ValueAnimator.INFINITE);

            rotation.removeAllUpdateListeners();
            rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    imageRotation = (Float) animation.getAnimatedValue();
                    // The offsets center the drawable, for example a 200 px wide view and a 48 px
                    // drawable give left (200-48)/2 = 76.
                    left = (imageView.getWidth()-rotateDrawable.getIntrinsicWidth()) / 2;
                    top = (imageView.getHeight()-rotateDrawable.getIntrinsicHeight()) / 2;
                    imageView.invalidate(left, top,
                            left + rotateDrawable.getIntrinsicWidth(),
                            top + rotateDrawable.getIntrinsicHeight());
                }
            });
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        }
    }

    @Override
    public void stopAnimation() {
        // A full invalidate redraws the view so the last spinner frame goes away.
        rotation.cancel();
        imageView.invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Both offsets are 0 until the first update, so nothing is drawn before it; nothing is
        // drawn either when the drawable is at least as large as the view.
        if (top > 0 && left > 0) {
            canvas.translate(left, top);
            canvas.rotate(imageRotation,
                    rotateDrawable.getIntrinsicWidth() / 2,
                    rotateDrawable.getIntrinsicHeight() / 2);
            rotateDrawable.draw(canvas);
        }
    }
}
