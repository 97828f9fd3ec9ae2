package no.velmetia.overscroll;

/**
 * On scroll listener for ScrollView
 */
public interface OnScrollListener {

    /**
     * Receives the new scroll position first, then the previous one.
     */
    void onScrollChanged(int newScrollX, int newScrollY, int oldScrollX, int oldScrollY);
}
