package com.calnoria.core.common.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies a typeface to views built outside IvyTextView; the typefaces come from FontManager.
 */
public class FontHelper {

    /**
     * Sets the typeface on every TextView inside the group, at any depth.
     */
    public static void setFontOnViewGroup(Typeface typeface, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Subclasses such as Button and EditText match too. A TextView is not a ViewGroup, so
            // the two branches never both apply.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFontOnViewGroup(typeface, (ViewGroup) child);
            }
        }
    }
}
