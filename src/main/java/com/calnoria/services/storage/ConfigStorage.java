/*
 * Manages files under the app's offline/config folder: a config JSON with metadata, named zip
 * bundles unpacked into folders of the same name, fonts read from the "fonts" bundle, and a
 * per-bundle mapping from URL prefixes to local files. A bundle is saved as name.zip next to its
 * folder, then unpacked into a "_new" staging folder that replaces the live folder, and the zip is
 * deleted. verifyAndUnpackZipResource repeats the unpack when a zip is still present, so a bundle
 * saved but not unpacked is finished later. Only the two zip entry points are synchronized on the
 * instance.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;
import com.calnoria.services.utils.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigStorage {
    private final static String CONFIG_KEY = "config";
    private final Context context;

    public ConfigStorage(Context context) {
        this.context = context;
    }

    /*
     * config
     */

    public StorageObject loadConfig() throws StorageException {
        try {
            return FileHelper.loadStorageObject(createPathAndFilenameForConfiguration(), false);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public void saveConfig(Map<String, String> meta, byte[] json) throws StorageException {
        try {
            String path = createPathAndFilenameForConfiguration();

            FileHelper.saveStorageObject(path, json, meta);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public void purgeConfig() {
        // Every bundle folder and zip sits inside this folder, so purging removes them along with
        // config.json.
        String path = createForPathConfiguration();
        FileHelper.deleteRecursive(new File(path));
    }

    /*
     * zip
     */

    public synchronized void saveZipResource(String name, Map<String, String> meta, byte[] data) throws StorageException {
        try {
            // For name "fonts" the folder is .../offline/config/fonts and the zip
            // .../offline/config/fonts.zip.
            String extractPath = createPathAndFilenameForZipResource(name);
            saveAndUnpackZipResource(meta, data, extractPath);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public synchronized Map<String, String> verifyAndUnpackZipResource(String name) throws StorageException {
        String extractPath = createPathAndFilenameForZipResource(name);
        return verifyAndUnpackZipResourceIfNeeded(extractPath);
    }

    public InputStream loadFont(String filename) throws StorageException {
        String path = createPathAndFilenameForZipResource("fonts");
        try {
            // The file is looked up directly inside the unpacked fonts folder, so it exists only
            // after that bundle was unpacked.
            return new FileInputStream(new File(path + "/" + filename));
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        }
    }

    public InputStream loadUnzippedResource(String fileNameAndPath) throws StorageException {
        try {
            // Takes a full path, such as a value from getZipResourceMapping.
            return new FileInputStream(new File(fileNameAndPath));
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        }
    }

    private void saveAndUnpackZipResource(Map<String, String> meta, byte[] data, String extractPath) throws IOException {
        String zipPath = extractPath + ".zip";
        FileHelper.saveStorageObject(zipPath, data, meta);

        unpackZipResource(extractPath, zipPath);
    }

    public Map<String, String> verifyAndUnpackZipResourceIfNeeded(String extractPath) throws StorageException {
        try {
            String zipPath = extractPath + ".zip";
            if (new File(zipPath).exists()) {
                unpackZipResource(extractPath, zipPath);
            }

            // Metadata is looked up by the zip path whether or not the zip was just unpacked and
            // deleted.
            return FileHelper.loadStorageObjectMeta(zipPath);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public void unpackZipResource(String extractPath, String zipPath) throws IOException {
        String extractPathNew = extractPath + "_new";

        // Clears a staging folder left from an earlier run before unpacking into it.
        FileHelper.deleteRecursive(new File(extractPathNew));
        // If unpacking throws, the live folder is still untouched and the zip is kept, so a later
        // call can retry.
        FileHelper.unpack(zipPath, extractPathNew);
        FileHelper.deleteRecursive(new File(extractPath));
        FileHelper.move(extractPathNew, extractPath);

        // The zip is removed only after the move; the result of delete is not checked.
        new File(zipPath).delete();
    }

    public Map<String, String> getZipResourceMapping(String name) {
        String pathAndFilename = createPathAndFilenameForZipResourceMapping(name);
        try {
            byte[] fileContent = FileHelper.readBinaryFile(new File(pathAndFilename));
            Map<String, List<String>> mapping = JsonHelper.parseToStringListMap(fileContent);

            if (mapping != null) {
                return expandZipResourceMapping(name, mapping);
            }
        } catch (IOException e) {
            // ignore
        }

        // A missing or unreadable mapping.json, or a null parse, gives an empty map.
        return new HashMap<String, String>();
    }

    /**
     * Each mapping key names a folder inside the bundle, and its list holds URL prefixes; every
     * file in that folder is mapped under every prefix. Example: {"img": ["p1", "p2"]} with
     * img/x.png gives keys "p1/x.png" and "p2/x.png", both pointing at .../name/img/x.png.
     */
    private Map<String, String> expandZipResourceMapping(String name, Map<String, List<String>> mapping) {
        Map<String, String> expandedUrlMapping = new HashMap<String, String>();

        for (Map.Entry<String, List<String>> mappingFolderEntry : mapping.entrySet()) {
            String folder = mappingFolderEntry.getKey();
            String zipResourceBaseFolderPath = createPathAndFilenameForZipResource(name) + "/" + folder;
            File zipResourceBaseFolder = new File(zipResourceBaseFolderPath);
            String[] fileList = zipResourceBaseFolder.list();
            List<String> urlPrefixes = mappingFolderEntry.getValue();
            // list returns null when the folder does not exist or is not a directory, so such
            // entries add nothing.
            if (fileList == null) {
                continue;
            }

            for (String fileName : fileList) {
                for (String urlPrefix : urlPrefixes) {
                    // If two folders yield the same key, the one processed later overwrites the
                    // earlier.
                    expandedUrlMapping.put(urlPrefix + "/" + fileName, zipResourceBaseFolderPath + "/" + fileName);
                }
            }
        }

        return expandedUrlMapping;
    }

    /*
     * paths
     */

    public String createForPathConfiguration() {
        return context.getFilesDir() + "/offline/config";
    }

    public String createPathAndFilenameForConfiguration() {
        return createForPathConfiguration() + "/config.json";
    }

    private String createPathAndFilenameForZipResource(String name) {
        return createForPathConfiguration() + "/" + name;
    }

    private String createPathAndFilenameForZipResourceMapping(String name) {
        return createPathAndFilenameForZipResource(name) + "/mapping.json";
    }
}
