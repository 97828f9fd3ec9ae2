package no.velmetia.rximageview.loading;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.widget.ImageView;

/**
 * Interface used to implement a custom loading indicator such as a spinner or similar.
 */
public interface LoadingIndicator {

    /**
     * Set the {@link ImageView} so that the loading indicator can invalidate itself.
     */
    void setImageView(@NonNull ImageView imageView);

    /**
     * Start the loading indicator animation
     */
    void startAnimation();

    /**
     * Stop the loading indicator animation
     */
    void stopAnimation();

    /**
     * Draw the loading indicator
     */
    void onDraw(@NonNull Canvas canvas);
}
