package no.velmetia.rximageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.Executor;

import no.velmetia.rximageview.factories.ImageObservableFactory;
import no.velmetia.rximageview.loading.LoadingIndicator;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * An ImageView that takes an observable and will therewith load a image. This provides an easy way
 * to load images async.
 * When loading an image it is possible to use interface OnImageLoadingListener to be notified
 * and show a spinner/loading indicator. When the loading is finished OnImageLoadedListener can be
 * used to disable the spinner.
 *
 * A caching layer is easy to introduce since the observable is created outside of the view and the
 * ImageCache can easily be used.
 */
public class RxImageView extends ImageView {
    /**
     * Cross-fade duration in milliseconds.
     */
    private static final int FADE_TRANSITION_DURATION = 300;

    private ImageCache imageCache;
    private String imageIdentifier;
    private ImageObservableFactory imageObserverFactory;
    private Subscription imageSubscription;

    private LoadingIndicator loadingIndicator;
    private OnImageLoadingListener onImageLoadingListener;
    private OnImageLoadedListener onImageLoadedListener;

    private Drawable refreshDrawable;
    private boolean isLoading = false;
    private boolean isError;

    /**
     * Sets the indicator that is animated and drawn while an image is loading
     */
    public void setLoadingIndicator(@NonNull LoadingIndicator loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
        // The indicator needs the view so it can invalidate itself while animating.
        this.loadingIndicator.setImageView(this);
    }

    public RxImageView(Context context) {
        this(context, null);
    }

    public RxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Load a "refresh" drawable that will be shown when loading of a image fails.
     */
    public void setRefreshDrawable(int drawableRes) {
        this.refreshDrawable = getContext().getResources().getDrawable(drawableRes);
        // Bounds sit at the origin. Centring happens by translating the canvas in onDraw.
        this.refreshDrawable.setBounds(0, 0,
                refreshDrawable.getIntrinsicWidth(), refreshDrawable.getIntrinsicHeight());
    }

    /**
     * Removes current image and shows empty placeholder
     */
    public void loadNoImagePlaceholder() {
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
            imageSubscription = null;
        }
        setImageBitmap(null);
    }

    /**
     * Load an image View widget
     * @param imageIdentifier The identifier of the image to load
     * @param imageObserverFactory The factory creating the observable that emits the Bitmap
     * @param imageCache This makes it possible to create a caching layer
     */
    public void loadImage(String imageIdentifier, ImageObservableFactory imageObserverFactory, ImageCache imageCache) {
        this.imageObserverFactory = imageObserverFactory;
        this.imageCache = imageCache;

        boolean urlNotChanged = true;
        // equals is called on the argument, so a null identifier throws here. An empty one clears
        // the view further down.
        if (!imageIdentifier.equals(this.imageIdentifier)) {
            this.imageIdentifier = imageIdentifier;
            urlNotChanged = false;
        }

        loadImageIfNecessary(urlNotChanged);
    }

    /**
     * Load a new image if view has been measured, layout done, AND the url identifier has changed
     *
     * If the values are 0, it has not been measured or laid out yet and the actual size is not
     * known.
     */
    private void loadImageIfNecessary(boolean urlNotChanged) {
        int width = getWidth();
        int height = getHeight();

        // If width and height are 0, it can mean it is attached to window and is WRAP_CONTENT size
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        boolean isFullyWrapContent = wrapWidth && wrapHeight;

        // Unmeasured and not fully WRAP_CONTENT, so the target size is unknown. onLayout calls
        // again with true, and with no subscription yet the load still starts.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        if (TextUtils.isEmpty(imageIdentifier)) {
            if (imageSubscription != null) {
                imageSubscription.unsubscribe();
                imageSubscription = null;
            }
            setImageBitmap(null);
            return;
        }

        // Any existing subscription, finished or not, counts as loaded for an unchanged
        // identifier. Only a changed identifier cancels it and clears the view.
        if (imageSubscription != null) {
            if (urlNotChanged) {
                return;
            }
            imageSubscription.unsubscribe();
            setImageBitmap(null);
        }

        isError = false;

        // A WRAP_CONTENT side is passed as 0, which the factory treats as unconstrained.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        // The key includes the requested bounds, so one image is cached per size. For example,
        // width 200, wrapped height and identifier "photo" give "#W200#H0photo".
        final String cacheKey = createCacheKey(imageIdentifier, maxWidth, maxHeight);
        Bitmap cachedBitmap = null;
        if (imageCache != null) {
            cachedBitmap = imageCache.getBitmap(cacheKey);
        }

        if (cachedBitmap != null) {
            stopLoading();
            setImageBitmap(cachedBitmap);
            // An empty subscription marks a cache hit as loaded, so later layout passes return
            // early instead of reloading.
            imageSubscription = Subscriptions.empty();
        } else {
            startLoading();
            imageSubscription = imageObserverFactory.createImageObservable(imageIdentifier, maxWidth, maxHeight)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.from(new Executor() {
                        @Override public void execute(@NonNull Runnable command) {
                            new Handler(getContext().getMainLooper()).post(command);
                        }
                    }))
                    .subscribe(new Subscriber<Bitmap>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The hash code tells apart log lines from different views.
                            Log.e("RxImageView", RxImageView.this.hashCode() + " onError: " + e.getMessage());
                            // isError turns on drawing of the refresh drawable and tap-to-retry.
                            isError = true;
                            stopLoading();
                            setImageBitmap(null);
                            invalidate();
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            isError = false;
                            if (imageCache != null) {
                                imageCache.putBitmap(cacheKey, bitmap);
                            }
                            stopLoading();
                            setImageBitmapCrossFaded(bitmap);
                            invalidate();
                        }
                    });
        }
    }

    private String createCacheKey(final String imageIdentifier, final int maxWidth, final int maxHeight) {
        return String.format("#W%s#H%s%s", maxWidth, maxHeight, imageIdentifier);
    }

    private void stopLoading() {
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded();
        }
        if (loadingIndicator != null) {
            loadingIndicator.stopAnimation();
        }
        isLoading = false;
    }

    private void startLoading() {
        if (onImageLoadingListener != null) {
            onImageLoadingListener.onImageLoading();
        }
        if (loadingIndicator != null) {
            loadingIndicator.startAnimation();
        }
        isLoading = true;
    }

    /**
     * Updates and show the bitmap, with a cross faded transition
     */
    private void setImageBitmapCrossFaded(Bitmap bitmap) {
        // TransitionDrawable needs two layers. A transparent ColorDrawable stands in when nothing
        // is shown yet.
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                getDrawable() == null ? new ColorDrawable(0) : getDrawable(),
                new BitmapDrawable(getResources(), bitmap)});
        // Without cross-fade the old layer would stay fully visible under the incoming bitmap.
        td.setCrossFadeEnabled(true);
        setImageDrawable(td);
        td.startTransition(FADE_TRANSITION_DURATION);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (isError && refreshDrawable != null) {
            // Converts the touch point into the refresh drawable's own coordinates, using the same
            // centring offset as onDraw. For a view 200 wide and a drawable 48 wide the offset is
            // 76, so x 100 becomes 24.
            if (!refreshDrawable.getBounds().contains(
                    (int) event.getX() - (getWidth()-refreshDrawable.getIntrinsicWidth()) / 2,
                    (int) event.getY() - (getHeight()-refreshDrawable.getIntrinsicHeight()) / 2)) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    // isStateful is taken to mean a StateListDrawable. Index 0 is shown while
                    // pressed and 1 otherwise.
                    if (refreshDrawable.isStateful()) {
                        ((StateListDrawable) refreshDrawable).selectDrawable(1);
                    }
                    invalidate();
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (refreshDrawable.isStateful()) {
                        ((StateListDrawable) refreshDrawable).selectDrawable(0);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (refreshDrawable.isStateful()) {
                        ((StateListDrawable) refreshDrawable).selectDrawable(1);
                    }
                    // Passes false so the retry is not skipped: after an error the old
                    // subscription is still set, and passing true would return early at the
                    // subscription check.
                    loadImageIfNecessary(false);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (refreshDrawable.isStateful()) {
                        ((StateListDrawable) refreshDrawable).selectDrawable(1);
                    }
                }
                invalidate();
                // Consuming the touch keeps the rest of the gesture coming to this view while the
                // error state is shown.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Layout is the first point where the real size is known.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The loading indicator takes precedence over the refresh drawable. Either is drawn on top
        // of the image.
        if (isLoading && loadingIndicator != null) {
            loadingIndicator.onDraw(canvas);
        } else if (isError && refreshDrawable != null) {
            canvas.translate(
                    (getWidth()-refreshDrawable.getIntrinsicWidth()) / 2,
                    (getHeight()-refreshDrawable.getIntrinsicHeight()) / 2);
            refreshDrawable.getCurrent().draw(canvas);
        }
    }

    /**
     * Cancels any outgoing request since this ImageView is removed from the viewing hierarchy
     */
    @Override
    protected void onDetachedFromWindow() {
        // Nulled so that after reattaching, the next layout starts a fresh load.
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
            imageSubscription = null;
            setImageBitmap(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * This listener will be called when image is loading
     */
    public void setOnImageLoadingListener(OnImageLoadingListener onImageLoadingListener) {
        this.onImageLoadingListener = onImageLoadingListener;
    }

    public OnImageLoadingListener getOnImageLoadingListener() {
        return this.onImageLoadingListener;
    }

    /**
     * This listener will be called when image has been loaded
     */
    public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }

    public OnImageLoadedListener getOnImageLoadedListener() {
        return this.onImageLoadedListener;
    }

    public interface OnImageLoadedListener {
        void onImageLoaded();
    }

    public interface OnImageLoadingListener {
        void onImageLoading();
    }

    /**
     * The simplest caching layer
     */
    public interface ImageCache {
        Bitmap getBitmap(String key);
        void putBitmap(String key, Bitmap bitmap);
    }
}
