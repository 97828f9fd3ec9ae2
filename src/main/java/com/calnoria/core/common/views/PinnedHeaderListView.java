package com.calnoria.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import no.velmetia.overscroll.OverscrollListView;

/**
 * List for a SectionedBaseAdapter that draws the header of the section of its first visible row
 * pinned at the top. When the next section's header row comes up under it, the pinned header is
 * pushed up with it. The section and the push offset are reported to the listeners when they
 * change.
 */
public class PinnedHeaderListView extends OverscrollListView {

    public interface SectionHeaderChangedListener {
        void onSectionChanged(int selectedSection);
    }

    public interface HeaderOffsetChangedListener {
        /**
         * The offset is 0, or the negative distance the next section's header row has pushed the
         * pinned header up.
         */
        void onOffsetChanged(float offset);
    }

    private SectionHeaderChangedListener sectionHeaderChangedListener;
    private HeaderOffsetChangedListener headerOffsetChangedListener;
    private View headerView;
    private float headerOffset = 0;
    /**
     * Starts at -1 so that the first update always notifies the listener.
     */
    private int notifiedSection = -1;
    private boolean isHeaderHidden = false;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSectionHeaderChangedListener(SectionHeaderChangedListener sectionHeaderChangedListener) {
        this.sectionHeaderChangedListener = sectionHeaderChangedListener;
    }

    public void setHeaderOffsetChangedListener(HeaderOffsetChangedListener headerOffsetChangedListener) {
        this.headerOffsetChangedListener = headerOffsetChangedListener;
    }

    /**
     * The section of the first visible row; rows of header and footer views count as the first
     * and last section.
     */
    public int getCurrentSection() {
        SectionedBaseAdapter adapter = getSectionedAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }
        // List header views come before adapter position 0, so they are subtracted and the result
        // is clamped. With 2 header views and first visible 1, -1 is clamped to 0.
        int position = Math.max(0, Math.min(adapter.getCount() - 1, getFirstVisiblePosition() - getHeaderViewsCount()));
        return adapter.getSectionForPosition(position);
    }

    private SectionedBaseAdapter getSectionedAdapter() {
        // With any other adapter, or none, no header is pinned and the current section is 0.
        return getOriginalAdapter() instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) getOriginalAdapter() : null;
    }

    public void hideHeader() {
        isHeaderHidden = true;
        invalidate();
    }

    public void showHeader() {
        isHeaderHidden = false;
        invalidate();
    }

    /**
     * Smooth scrolling can stop short of the target when the rows on the way differ in height, so
     * the target is selected once more after the scroll has had its time.
     */
    public void scrollToPositionWithBugWorkAround(final int position, final int offset, int duration) {
        smoothScrollToPositionFromTop(position, offset, duration);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelectionFromTop(position, offset);
            }
        }, duration);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updatePinnedHeader();
    }

    private void updatePinnedHeader() {
        SectionedBaseAdapter adapter = getSectionedAdapter();
        // Without rows there is nothing to pin, and the header and offset keep their last values.
        if (adapter == null || adapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        int section = getCurrentSection();
        // The previous header view is passed back as convertView so the adapter can reuse it.
        headerView = adapter.getSectionHeaderView(section, headerView, this);
        // The header is measured on every update because a new section's header may differ in
        // height.
        measureHeader();

        float offset = 0;
        if (section + 1 < adapter.getSectionCount()) {
            // This is the child index of the next section's header row among the visible rows.
            // With that header at adapter position 10, 1 list header view and first visible 8, it
            // is child 3.
            int nextHeaderIndex = adapter.getPositionForSection(section + 1) + getHeaderViewsCount() - getFirstVisiblePosition();
            // When the next header is below the visible rows, the offset stays 0.
            if (nextHeaderIndex < getChildCount()) {
                int nextHeaderTop = getChildAt(nextHeaderIndex).getTop();
                if (nextHeaderTop < headerView.getMeasuredHeight()) {
                    // For a 60 px header with the next header's top at 40, the offset is -20.
                    offset = nextHeaderTop - headerView.getMeasuredHeight();
                }
            }
        }

        if (section != notifiedSection) {
            notifiedSection = section;
            if (sectionHeaderChangedListener != null) {
                sectionHeaderChangedListener.onSectionChanged(section);
            }
        }
        if (offset != headerOffset) {
            headerOffset = offset;
            if (headerOffsetChangedListener != null) {
                headerOffsetChangedListener.onOffsetChanged(offset);
            }
        }
    }

    private void measureHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // Only an explicit height, 0 or more, is measured exactly; MATCH_PARENT and WRAP_CONTENT
        // are negative and give an unspecified height.
        int heightSpec = params != null && params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows, so it covers the top of the list.
        super.dispatchDraw(canvas);
        if (headerView != null && !isHeaderHidden && getChildCount() != 0) {
            int saveCount = canvas.save();
            // Only the left padding is applied. The offset is 0 or negative, so the header slides
            // up out of view.
            canvas.translate(getPaddingLeft(), headerOffset);
            headerView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
