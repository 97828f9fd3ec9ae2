/*
 * Static helpers that sum a view's padding or margins, adjust heights by padding, and read line
 * data from a TextBoxSpec; the beautifiers combine them to turn a cell width into text widths and
 * box heights. Height padding here is plain view padding, while TextView width padding uses
 * compound padding, which also counts drawable space.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BeautyHelp {
    public static int getHeightPaddingOfView(View v) {
        return v.getPaddingTop() + v.getPaddingBottom();
    }

    public static int getWidthPaddingOfView(ViewGroup v) {
        return v.getPaddingLeft() + v.getPaddingRight();
    }

    /**
     * Reads LinearLayout margins when the view's layout params are LinearLayout params; any other
     * params are cast to RelativeLayout params.
     */
    public static int getWidthMarginOfView(RelativeLayout v) {
        ViewGroup.LayoutParams vpLp = v.getLayoutParams();
        if (vpLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            return lp.leftMargin + lp.rightMargin;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    public static int getWidthMarginOfView(LinearLayout v) {
        ViewGroup.LayoutParams vpLp = v.getLayoutParams();
        if (vpLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            return lp.leftMargin + lp.rightMargin;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    /**
     * Same params test as the width-margin methods, but sums top and bottom margins.
     */
    public static int getHeightMarginOfView(ViewGroup view) {
        ViewGroup.LayoutParams vpLp = view.getLayoutParams();
        if (vpLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            return lp.topMargin + lp.bottomMargin;

        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        return lp.topMargin + lp.bottomMargin;

    }

    /**
     * Compound padding includes drawable space, so this can exceed the plain padding that
     * getHeightPaddingOfView reports vertically.
     */
    public static int getWidthPaddingOfView(TextView v) {
        return v.getCompoundPaddingLeft() + v.getCompoundPaddingRight();
    }

    /**
     * A TextView argument resolves to getHeightPaddingOfView(View), so plain padding is subtracted
     * here, not compound padding.
     */
    public static int getHeightWithPaddingSubtracted(int maxHeightOfTextView, TextView textView) {
        return maxHeightOfTextView - BeautyHelp.getHeightPaddingOfView(textView);
    }

    public static int getHeightWithPaddingAdded(int height, TextView tv) {
        return getHeightPaddingOfView(tv) + height;
    }

    public static float getTextSizeFromTextLayout(TextBoxSpec textLayout) {
        return textLayout.getTextSize();
    }

    /**
     * Counts lines from the top until the first line whose bottom passes heightLimit; with bottoms
     * {20, 40, 60} and limit 45 it returns 2, and a null spec gives 0.
     */
    public static int getMaxLinesForText(TextBoxSpec textCandiate, int heightLimit) {
        int count = 0;
        if (textCandiate == null) {
            return count;
        }
        int lines = textCandiate.getLineCount();
        for (int i = 0; i < lines; i++) {
            if (textCandiate.linebottoms[i] > heightLimit) break;
            count++;
        }
        return count;
    }

    /**
     * Integer division gives an average line height: height 90, 3 lines, maxLines 2 gives 30 * 2 =
     * 60, and min caps the result at the full height.
     */
    public static int calculateHeightLayoutWithLineCutoff(TextBoxSpec layout, int maxLines) {
        int maxHeight = layout.getHeight() / layout.getLineCount() * maxLines;
        return Math.min(layout.getHeight(), maxHeight);
    }
}
