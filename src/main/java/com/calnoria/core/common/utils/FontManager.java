/*
 * Loads a typeface from the app's assets the first time a font index is asked for, and returns
 * that same cached instance on every later request.
 */
package com.calnoria.core.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.calnoria.core.R;

import java.util.HashMap;
import java.util.Map;

public abstract class FontManager {

	private static final Map<Integer, Typeface> loadedTypefaces = new HashMap<Integer, Typeface>();

	public static Typeface getTypeFace(Context context, int fontId) {
		if (!FontManager.loadedTypefaces.containsKey(fontId)) {
			// fontId indexes this array of asset paths, so an index past its end throws before
			// anything is cached.
			String[] fonts = context.getResources().getStringArray(
					R.array.IvyTextViewFonts);
			Typeface typeFace = Typeface.createFromAsset(context
					.getApplicationContext().getAssets(), fonts[fontId]);
			FontManager.loadedTypefaces.put(fontId, typeFace);
		}
		return loadedTypefaces.get(fontId);
	}

}
