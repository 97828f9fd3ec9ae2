package com.calnoria.core.common.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws with a given Typeface, such as one loaded by FontManager from the app's
 * assets, instead of a font family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family only goes to the super constructor; drawing and measuring both use the given
        // typeface.
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // Measuring with the same typeface keeps the measured text width equal to the drawn width.
        textPaint.setTypeface(typeface);
    }
}
