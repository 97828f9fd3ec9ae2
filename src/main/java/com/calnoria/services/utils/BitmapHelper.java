package com.calnoria.services.utils;

import android.graphics.Bitmap;

/**
 * Decodes downloaded image bytes, scaled down to about the size they are shown at. The decoding
 * itself is shared with the image view library.
 */
public class BitmapHelper {

	public static Bitmap decodeImage(byte[] data, int maxWidth, int maxHeight) {
		return no.velmetia.rximageview.helpers.BitmapHelper.decodeImage(data, maxWidth, maxHeight);
	}
}
