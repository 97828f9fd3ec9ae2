package com.calnoria.core.toc.singleissue.grid.beautifiers;

import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.Map;

/**
 * Picks text sizes that fit a box, using layouts cached in a caller-owned map keyed by size and
 * width.
 */
public class BeautyFittingHelp {
    private static final float SPACING_ADD = 0;
    private static final float SPACING_MULT = 1F;

    /**
     * Get the best fitting text layout for a textview, so it fits the textbox. Starting at the
     * max textsize, the textsize is lowered in steps of 2 (never below the min textsize) until the
     * candidate scores above the given minimum.
     * <p/>
     * The score of a candidate measures how well its lines fill out the width of the text box.
     * Candidates at the min textsize or with a single line score 1, candidates that don't fit the
     * height of the box score 0.
     */
    public static TextBoxSpec getBestFittingTextLayout(Map<String, LayoutHolder> layouts, String text, TextView textView, float maxTextSize, float minTextSize, int widthOfTextView, int maxHeightOfTextView, float minScoringTextSize) {
        // Shorthand function, applies no limit on the number of lines
        return getBestFittingTextLayout(layouts, text, textView, maxTextSize, minTextSize, widthOfTextView, maxHeightOfTextView, minScoringTextSize, -1);
    }

    /**
     * maxLines above 0 rejects candidates with more lines; 0 or less imposes no line limit.
     */
    public static TextBoxSpec getBestFittingTextLayout(Map<String, LayoutHolder> layouts, String text, TextView textView, float maxTextSize, float minTextSize, int widthOfTextView, int maxHeightOfTextView, float minScoringTextSize, int maxLines) {
        TextPaint textViewPaint = textView.getPaint();

        float textSize = maxTextSize;

        // The box height is reduced by the compound top and bottom padding, so it is compared
        // against text height only.
        final int textBoxHeight = getHeightWithPaddingSubtracted(textView, maxHeightOfTextView);

        // Each candidate comes from the shared cache, so a later call with the same size and width
        // rewrites the text of this layout.
        Layout textCandidate = getLayout(layouts, text, textViewPaint, widthOfTextView, textSize);

        float beautyScore = evaluateTextCandidate(textCandidate, textBoxHeight, minTextSize, maxLines);
        // The loop always ends: once textSize reaches minTextSize the candidate scores 1, which
        // exceeds any minScoringTextSize below 1. A minimum of 1 or more would never be passed and
        // the loop would not end.
        while (beautyScore <= minScoringTextSize) {
            // Steps of 2 from the max, clamped so the last step lands exactly on minTextSize; e.g.
            // max 21, min 14 tries 21, 19, 17, 15, 14.
            textSize = Math.max(textSize - 2, minTextSize);

            textCandidate = getLayout(layouts, text, textViewPaint, widthOfTextView, textSize);
            beautyScore = evaluateTextCandidate(textCandidate, textBoxHeight, minTextSize, maxLines);
        }

        return createTextBoxSpec(textCandidate);
    }

    /**
     * Copies the values out of the layout because the cached layout is mutated when its holder is
     * reused for other text.
     */
    private static TextBoxSpec createTextBoxSpec(Layout textCandidate) {
        TextBoxSpec spec = new TextBoxSpec();

        spec.height = textCandidate.getHeight();
        spec.width = textCandidate.getWidth();
        spec.lineCount = textCandidate.getLineCount();
        spec.textPaint = textCandidate.getPaint();
        spec.linebottoms = createLinesBottomArray(textCandidate);

        return spec;
    }

    private static int getHeightWithPaddingSubtracted(TextView textView, int maxHeightOfTextView) {
        return maxHeightOfTextView - BeautyFittingHelp.getHeightPaddingOfView(textView);
    }

    private static int getHeightPaddingOfView(TextView v) {
        return v.getCompoundPaddingTop() + v.getCompoundPaddingBottom();
    }

    public static TextBoxSpec getTextLayout(Map<String, LayoutHolder> layouts, String text, TextPaint textPaint, int width, float fontSize) {
        // Copies the paint so the caller's paint keeps its own text size.
        TextPaint modTextPaint = new TextPaint(textPaint);
        modTextPaint.setTextSize(fontSize);

        return getTextLayout(layouts, text, modTextPaint, width);
    }

    public static TextBoxSpec getTextLayout(Map<String, LayoutHolder> layouts, String text, TextPaint textPaint, int width) {
        Layout textCandidate = getLayout(layouts, text, textPaint, width);
        return createTextBoxSpec(textCandidate);
    }

    private static Layout getLayout(Map<String, LayoutHolder> layouts, String text, TextPaint textPaint, int width, float fontSize) {
        // Copies the paint so the caller's TextView paint keeps its own text size.
        TextPaint modTextPaint = new TextPaint(textPaint);
        modTextPaint.setTextSize(fontSize);

        return getLayout(layouts, text, modTextPaint, width);
    }

    private static Layout getLayout(Map<String, LayoutHolder> layouts, String text, TextPaint textPaint, int width) {
        LayoutHolder holder;
        // Layouts are cached per text size and width; a cached layout gets its text replaced
        String cacheKey = textPaint.getTextSize() + "_" + width;

        if (layouts.containsKey(cacheKey)) {
            holder = layouts.get(cacheKey);
            // The DynamicLayout watches this Editable, so replacing its contents reflows the
            // cached layout in place for the new text.
            holder.edit.replace(0, holder.edit.length(), text, 0, text.length());
        } else {
            holder = new LayoutHolder();
            Editable.Factory factory = Editable.Factory.getInstance();
            holder.edit = factory.newEditable(text);
            // Line spacing multiplier 1 and extra 0 keep line heights as the font gives them; the
            // trailing true includes font padding.
            holder.layout = new DynamicLayout(holder.edit, textPaint, width, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, true);
            layouts.put(cacheKey, holder);
        }

        return holder.layout;
    }

    /**
     * Bottom y of each line, in layout order, used later to count how many lines fit a height.
     */
    private static int[] createLinesBottomArray(Layout textCandidate) {
        int[] linebottoms = new int[textCandidate.getLineCount()];
        for (int i = 0; i < linebottoms.length; i++) {
            linebottoms[i] = textCandidate.getLineBottom(i);
        }
        return linebottoms;
    }

    /**
     * Takes the text candidate as input, evaluates this to a scoring
     *
     * @param heightLimit the total heightlimit of the box, after padding of the textbox has been subtracted
     * @param maxLines    if > 0 then deny more than maxLines in this function
     */
    private static float evaluateTextCandidate(Layout testTextBoxSpec, int heightLimit, float minTextSize, int maxLines) {
        float beautyScore = 1;

        // Checked first so the minimum size is accepted even when it overflows the height or line
        // limit.
        if (hasSmallestFontSize(testTextBoxSpec, minTextSize)) {
            return beautyScore;
        } else if (doesTextNotFitWithinHeightLimit(testTextBoxSpec, heightLimit, maxLines)) {
            beautyScore = 0;
        } else if (testTextBoxSpec.getLineCount() == 1) {
            beautyScore = 1;
        } else {
            beautyScore = getTextWidthFilloutScoring(testTextBoxSpec);
        }

        return beautyScore;
    }

    /**
     * @param maxLines if -1, then ignore this parameter in the evaluation
     */
    private static boolean doesTextNotFitWithinHeightLimit(Layout testText, float heightOfTextBox, int maxLines) {
        int textHeight = testText.getHeight();
        // && binds tighter than ||, so the line limit applies only when maxLines is above 0.
        return textHeight > heightOfTextBox || maxLines > 0 && testText.getLineCount() > maxLines;
    }

    private static boolean hasSmallestFontSize(Layout textCandidate, float minTextSize) {
        // the smallest font is always accepted, even if it doesn't fit
        float testFontSize = textCandidate.getPaint().getTextSize();
        return testFontSize <= minTextSize;
    }

    /**
     * Average fill ratio of all lines; e.g. lines 300 and 150 wide in a 300 layout give (1 + 0.5)
     * / 2 = 0.75. Zero lines score 0.
     */
    private static float getTextWidthFilloutScoring(Layout layout) {
        if (layout.getLineCount() == 0) {
            return 0;
        }

        float beautyScore = 0;
        float invLineCount = 1F / layout.getLineCount();
        for (int i = 0; i < layout.getLineCount(); i++) {
            float lineScore = layout.getLineWidth(i) / layout.getWidth();
            beautyScore += lineScore * invLineCount;
        }
        return beautyScore;
    }
}
