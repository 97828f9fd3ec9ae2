/*
 * Stores image variants for a publication issue, grouped by image hash, each variant a file named
 * width_height in .../publications/{pub}/issues/{issue}/images/{hash}/. TYPE picks the root:
 * OFFLINE under the files directory, TEMP under the cache directory. hasImage, saveImage and
 * loadImage address one variant; loadImagesForIdentifier lists the sizes stored for a hash sorted
 * by width; getImageIdentifiers lists the hash folders of an issue; deleting a hash removes its
 * whole folder with every size.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.google.common.collect.Sets;
import com.calnoria.services.model.image.ImageDimensions;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageStorage {
    public enum TYPE {
        OFFLINE,
        TEMP
    }

    private final Context context;
    private final TYPE type;

    public ImageStorage(Context context, TYPE type) {
        this.context = context;
        this.type = type;
    }

    public boolean hasImage(String publicationId, String issueId, ImageDimensions imageDimensions, String hash) {
        String filename = createFilenameForImage(imageDimensions);
        String path = createPathForImage(publicationId, issueId, hash);

        // The folder path ends in "/", so the filename is appended directly, e.g.
        // .../images/abc/800_600.
        return new File(path + filename).exists();
    }

    public void saveImage(String publicationId, String issueId, ImageDimensions imageDimensions, String hash, Map<String, String> meta, byte[] data) throws StorageException {
        try {
            String filename = createFilenameForImage(imageDimensions);
            String path = createPathForImage(publicationId, issueId, hash);

            FileHelper.saveStorageObject(path + filename, data, meta);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public StorageObject loadImage(String publicationId, String issueId, ImageDimensions imageDimensions, String hash) throws StorageException {
        try {
            String filename = createFilenameForImage(imageDimensions);
            String path = createPathForImage(publicationId, issueId, hash);

            return FileHelper.loadStorageObject(path + filename, false);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public List<ImageDimensions> loadImagesForIdentifier(String publicationId, String issueId, String hash) throws StorageException {
        String[] fileNames = FileHelper.getFileListForPath(createPathForImage(publicationId, issueId, hash), ".meta");
        List<ImageDimensions> imageDimensions = new ArrayList<ImageDimensions>();
        if (fileNames != null) {
            for (String s : fileNames) {
                // Each listed name must be width_height; one that does not split into exactly two
                // parts, such as "800", is skipped.
                String[] widthAndHeight = s.split("_");
                if (widthAndHeight.length == 2) {
                    // A non-numeric part, as in "a_b", throws NumberFormatException, which is
                    // unchecked and leaves this method.
                    int width = Integer.parseInt(widthAndHeight[0]);
                    int height = Integer.parseInt(widthAndHeight[1]);

                    imageDimensions.add(new ImageDimensions(width, height));
                }
            }
        }

        Collections.sort(imageDimensions, new Comparator<ImageDimensions>() {
            @Override
            public int compare(ImageDimensions lhs, ImageDimensions rhs) {
                // Sorts ascending by width only; Collections.sort is stable, so equal widths keep
                // their listing order.
                return lhs.getWidth().intValue() > rhs.getWidth().intValue() ? 1 : lhs.getWidth().intValue() < rhs.getWidth().intValue() ? -1 : 0;
            }
        });

        return imageDimensions;
    }

    public Set<String> getImageIdentifiers(String publicationId, String issueId) {
        String[] fileNames = FileHelper.getFileListForPath(createPathForImages(publicationId, issueId), null);
        // A missing images folder gives null, which becomes an empty set.
        return fileNames != null ? Sets.newHashSet(fileNames) : new HashSet<String>();
    }

    public void deleteImages(String publicationId, String issueId, Set<String> hashes) {
        for (String hash : hashes) {
            deleteImage(publicationId, issueId, hash);
        }
    }

    public void deleteImage(String publicationId, String issueId, String hash) {
        String pathForImage = createPathForImage(publicationId, issueId, hash);
        // Removes the hash folder and every size stored in it.
        FileHelper.deleteRecursive(new File(pathForImage));
    }

    /*
     * paths
     */

    private String createPathForImage(String publicationId, String issueId, String hash) {
        // Example: publication "p", issue "i", hash "abc" under OFFLINE gives
        // {filesDir}/offline/publications/p/issues/i/images/abc/.
        return createPathForImages(publicationId, issueId) + hash + "/";
    }

    private String createPathForImages(String publicationId, String issueId) {
        return createPathForIssue(publicationId, issueId) + "/images/";
    }

    private String createFilenameForImage(ImageDimensions imageDimensions) {
        return imageDimensions.getWidth() + "_" + imageDimensions.getHeight();
    }

    private String createPathForIssue(String publicationId, String issueId) {
        return type == TYPE.OFFLINE ?
                context.getFilesDir() + "/offline/publications/" + publicationId + "/issues/" + issueId :
                context.getCacheDir() + "/temp/publications/" + publicationId + "/issues/" + issueId;
    }
}
