/*
 * An EditText whose typeface comes from FontManager by font number: the XML font attribute (0 when
 * absent), number 0 for the one-argument constructor, or the ordinal of a Font value passed to
 * setFont.
 */
package com.calnoria.core.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.FontManager;

public class IvyEditText extends EditText
{
    /**
     * The order of these constants matters, because setFont passes the ordinal to FontManager;
     * reordering or inserting a value changes the number every later constant sends.
     */
    public enum Font {
        primary_thin,
        primary_normal,
        primary_medium,
        primary_bold,
        secondary_thin,
        secondary_normal,
        secondary_medium,
        secondary_bold
    }

    public IvyEditText(Context context)
    {
        super(context);
        if (!isInEditMode()) {
            Typeface typeface = FontManager.getTypeFace(context, 0);
            setTypeface(typeface);
        }
    }

    public IvyEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (!isInEditMode())
        {
            initFont(context, attrs);
        }
    }

    /**
     * Reads the font attribute from the IvyTextView styleable, falling back to 0 when it is
     * absent, and recycles the TypedArray in finally even if the typeface lookup throws.
     */
    private void initFont(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IvyTextView,
                                                                 0,
                                                                 0);

        try {
            int fontnumber = a.getInt(R.styleable.IvyTextView_font, 0);
            Typeface typeface = FontManager.getTypeFace(context, fontnumber);

            setTypeface(typeface);
        } finally {
            a.recycle();
        }
    }

    public IvyEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initFont(context, attrs);
    }

    public void setFont(Font font)
    {
        Typeface typeface = FontManager.getTypeFace(getContext(), font.ordinal());
        setTypeface(typeface);
    }
}
