/*
 * Installs tap-state touch listeners on views. The default factory yields tilt behaviour, and a
 * recursive walk over a view tree gives each clickable view its own listener from a factory.
 * applyTapStateToView marks each view with a tag, so repeated walks over the same tree install a
 * listener only once per view.
 */
package com.calnoria.core.common.utils.tapstate;

import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.tapstate.impl.TiltTapState;
import com.calnoria.core.workarounds.WorkArounds;

public abstract class TapStateUtil {

    public static TapStateFactory getDefaultTapStateFactory() {
        return new TapStateFactory() {
            @Override
            public TapState create() {
                return new TiltTapState();
            }
        };
    }

    /**
     * ViewGroup children are reached only through the recursive call, which checks their own click
     * listeners at its top before descending further.
     */
    public static void applyTapstateToClickables(ViewGroup layout, TapStateFactory tapStateFactory)
    {
        if (layout.hasOnClickListeners())
        {
            applyTapStateToView(layout, tapStateFactory.create());
        }
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View currentView = layout.getChildAt(i);
            if (currentView instanceof ViewGroup)
            {
                applyTapstateToClickables((ViewGroup) currentView, tapStateFactory);
            }
            else if (currentView.hasOnClickListeners())
            {
                applyTapStateToView(currentView, tapStateFactory.create());
            }
        }
    }

    public static void applyTapStateToView(View view, TapState tapState) {
        // The tag acts as an installed flag, so a view that already has one keeps its first
        // listener and the new TapState is dropped.
        if (view.getTag(R.string.tag_tapstate) == null)
        {
            view.setOnTouchListener(tapState);
            view.setTag(R.string.tag_tapstate, true);
            WorkArounds.kitKatRotationGlitch(view);
        }
    }
}
