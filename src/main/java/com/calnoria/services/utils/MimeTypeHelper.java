package com.calnoria.services.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks a MIME type from the extension of a URL's path, for resources handed to a WebView.
 */
public class MimeTypeHelper {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("js", "application/javascript");
		MIME_TYPES.put("json", "application/json");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("svg", "image/svg+xml");
		MIME_TYPES.put("webp", "image/webp");
		MIME_TYPES.put("otf", "font/opentype");
		MIME_TYPES.put("ttf", "font/ttf");
		MIME_TYPES.put("woff", "font/woff");
		MIME_TYPES.put("woff2", "font/woff2");
	}

	/**
	 * Query and fragment are ignored, e.g. "http://h/a/style.css?v=2" gives "text/css". Unknown
	 * extensions give "application/octet-stream".
	 */
	public static String getMimeTypeForUrl(String url) {
		String path = url.split("[?#]")[0];
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mimeType = MIME_TYPES.get(extension);
		return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
	}
}
