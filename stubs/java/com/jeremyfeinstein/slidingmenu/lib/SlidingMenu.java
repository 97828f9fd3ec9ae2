/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library), which
 * cannot be had: a small replacement with what the app and its layout use. It inflates the
 * viewBehind (menu) and viewAbove (content) layouts named by its attributes, the menu behind the
 * content. The menu is as wide as behindWidth, or as the view less behindOffset. Showing the menu
 * moves the content right by that width and makes the menu visible; hiding it puts the content
 * back and makes the menu GONE. While the menu shows, a tap on the content left in sight closes
 * it, unless sliding is disabled; there is no drag gesture. shadowDrawable/shadowWidth draw the
 * shadow at the content's left edge; the other attributes (mode, touch modes, fade, selector,
 * scroll scale) are read by nothing here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;

public class SlidingMenu extends ViewGroup {

    private final View viewBehind;
    private final View viewAbove;
    private int behindOffset;
    private int behindWidth;
    private final Drawable shadowDrawable;
    private final int shadowWidth;
    private boolean menuShowing;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
        behindOffset = ta.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
        behindWidth = ta.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, -1);
        shadowDrawable = ta.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
        shadowWidth = ta.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        viewBehind = inflater.inflate(ta.getResourceId(R.styleable.SlidingMenu_viewBehind, 0), this, false);
        viewAbove = inflater.inflate(ta.getResourceId(R.styleable.SlidingMenu_viewAbove, 0), this, false);
        ta.recycle();

        viewBehind.setVisibility(GONE);
        addView(viewBehind);
        addView(viewAbove);
    }

    /**
     * Shows or hides the menu at once, with no slide animation, unlike the library's toggle(),
     * which animates.
     */
    public void toggle() {
        setMenuShowing(!menuShowing);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        behindWidth = -1;
        requestLayout();
    }

    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        viewBehind.setVisibility(showing ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    private int getMenuWidth(int width) {
        return behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        viewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        viewBehind.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = getMenuWidth(width);
        viewBehind.layout(0, 0, menuWidth, height);
        int left = menuShowing ? menuWidth : 0;
        viewAbove.layout(left, 0, left + width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
            int left = viewAbove.getLeft();
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menuShowing && slidingEnabled && ev.getX() >= viewAbove.getLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuShowing || !slidingEnabled
                || (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < viewAbove.getLeft())) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            setMenuShowing(false);
        }
        return true;
    }
}
