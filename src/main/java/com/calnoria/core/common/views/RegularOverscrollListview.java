/*
 * An overscroll list view that sets bounce and pull limits converted from dp to pixels and
 * installs a translator that moves the top or bottom view group by the overscroll offset.
 */
package com.calnoria.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import no.velmetia.overscroll.OverscrollListView;
import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

public class RegularOverscrollListview extends OverscrollListView
{
    /**
     * Limits in dp; initList multiplies them by the display density, so at density 2 a fling may
     * bounce up to 500 px and a pull may overscroll up to 80 px.
     */
    public static final int MAX_OVERSCROLL_ON_FLING = 250;
    public static final int MAX_OVERSCROLL_ON_PULL = 40;


    public RegularOverscrollListview(Context context)
    {
        super(context);
        initList();
    }

    public RegularOverscrollListview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initList();
    }

    public RegularOverscrollListview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initList();
    }

    private void initList()
    {
        setMaxBounceBounds((MAX_OVERSCROLL_ON_FLING * getResources().getDisplayMetrics().density));
        setMaxOverscrollBounds((MAX_OVERSCROLL_ON_PULL * getResources().getDisplayMetrics().density));
        setOverscrollTranslator(new OverscrollTranslator()
        {
            // While true, every translator call below returns without moving anything.
            private boolean isDisabled = false;

            @Override
            public void setDisabled(boolean isDisabled)
            {
                this.isDisabled = isDisabled;
            }

            // Cancelling only resets the bottom group's translation to 0; the top group stays
            // where translatTop last put it.
            @Override
            public void cancel(float offsetAmount, ViewGroup bottom)
            {
                if (!isDisabled)
                {
                    bottom.setTranslationY(0);
                }
            }

            // Moves the top group by the offset exactly as given, with no clamping in this method.
            @Override
            public void translatTop(float offsetAmount, ViewGroup top)
            {
                if (!isDisabled)
                {
                    top.setTranslationY(offsetAmount);
                }
            }

            @Override
            public void translatBottom(float offsetAmount, ViewGroup bottom)
            {
                if (!isDisabled)
                {
                    bottom.setTranslationY(offsetAmount);
                }
            }
        });
    }
}
