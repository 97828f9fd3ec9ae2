/*
 * A snapshot of a measured layout, copied from a layout that the cache may later refill, so the
 * numbers and line bottoms stay fixed.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers;

import android.text.TextPaint;

public class TextBoxSpec {
    public int lineCount;
    public TextPaint textPaint;
    public int[] linebottoms;
    public int height;
    public int width;

    public int getLineCount() {
        return lineCount;
    }

    public int getHeight() {
        return height;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public int getWidth() {
        return width;
    }
}
