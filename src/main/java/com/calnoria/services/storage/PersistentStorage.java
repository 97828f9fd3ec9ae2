/*
 * Stores Jackson JSON trees by string id in a Volley DiskBasedCache kept under the app's files
 * folder. Trees are serialized to bytes on write and parsed back on read. Serialization and parse
 * errors are printed and not passed on.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.calnoria.services.utils.JsonHelper;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;

public class PersistentStorage {

	private static final String DEFAULT_CACHE_DIR = "ivy";
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; DiskBasedCache evicts entries to keep its total under
	 * this.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

	private final DiskBasedCache diskCache;

	public PersistentStorage(final Context context) {
		File cacheDir = new File(context.getFilesDir(), DEFAULT_CACHE_DIR);
		this.diskCache = new DiskBasedCache(cacheDir, MAX_DISK_CACHE_SIZE);
		// initialize scans the cache folder for existing entries and must run before get or put.
		diskCache.initialize();
	}

	public void createOrUpdate(final String id, final JsonNode rootNode) {
		try {
			final byte[] jsonBytes = JsonHelper.getObjectMapper().writeValueAsBytes(rootNode);
			// Only data is filled in; headers and expiry fields keep their defaults.
			final Cache.Entry entry = new Cache.Entry();
			entry.data = jsonBytes;
			diskCache.put(id, entry);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both for an unknown key and for stored bytes that fail to parse.
	 */
	public JsonNode get(final String key) {
		final Cache.Entry entry = diskCache.get(key);
		if (entry != null) {
			try {
				return JsonHelper.getObjectMapper().readTree(entry.data);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void remove(final String id) {
		diskCache.remove(id);
	}

}
