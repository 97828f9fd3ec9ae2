/*
 * Keeps JSON trees on disk under string keys, using a Volley DiskBasedCache in an "ivy" folder of
 * the app cache directory, capped at 50 MB. createOrUpdate turns a JsonNode into bytes with the
 * shared object mapper and stores them as an entry's data; get reads those bytes back into a tree;
 * remove drops the key.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.calnoria.services.utils.JsonHelper;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;

public class CacheStorage {
    // 50 MB cache
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "ivy";
    private final DiskBasedCache diskCache;

    public CacheStorage(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        diskCache = new DiskBasedCache(cacheDir, MAX_DISK_CACHE_SIZE);
        // initialize loads what earlier runs wrote, so get can find it; the disk work runs on the
        // calling thread.
        diskCache.initialize();
    }

    public void createOrUpdate(String id, JsonNode rootNode) {
        try {
            byte[] jsonBytes = JsonHelper.getObjectMapper().writeValueAsBytes(rootNode);

            // Only data is set; every other entry field keeps its default.
            Cache.Entry entry = new Cache.Entry();
            entry.data = jsonBytes;

            diskCache.put(id, entry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JsonNode get(String key) {
        Cache.Entry entry = diskCache.get(key);
        if (entry != null) {
            try {
                return JsonHelper.getObjectMapper().readTree(entry.data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null means either no entry for the key or bytes that failed to parse.
        return null;
    }

    public void remove(String id) {
        diskCache.remove(id);
    }
}
