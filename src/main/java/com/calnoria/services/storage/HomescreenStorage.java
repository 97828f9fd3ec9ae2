/*
 * Reads and writes a single homescreens JSON object with its metadata through FileHelper at
 * offline/homescreens/homescreens.json in the app files directory, turning each IOException into a
 * StorageException.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;

import java.io.IOException;
import java.util.Map;

public class HomescreenStorage {
    private final Context context;

    public HomescreenStorage(Context context) {
        this.context = context;
    }

    /*
     * homescreens
     */

    public StorageObject loadHomescreens() throws StorageException {
        try {
            return FileHelper.loadStorageObject(createPathAndFilenameForHomescreens(), false);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public void saveHomescreens(Map<String, String> meta, byte[] json) throws StorageException {
        try {
            String path = createPathAndFilenameForHomescreens();

            FileHelper.saveStorageObject(path, json, meta);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    /*
     * paths
     */

    private String createPathAndFilenameForHomescreens() {
        // This path lies outside offline/config, so ConfigStorage.purgeConfig leaves it in place.
        return context.getFilesDir() + "/offline/homescreens/homescreens.json";
    }
}
