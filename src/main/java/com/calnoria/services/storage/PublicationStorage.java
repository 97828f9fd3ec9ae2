/*
 * Reads and writes a publication's JSON and its assets as files through FileHelper under the app's
 * files folder. It uses the offline/publications/<id> folder, the same root IssueStorage uses for
 * OFFLINE, so publication.json and assets sit beside the issues folder. IOExceptions from loads
 * and saves are rethrown as StorageException.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class PublicationStorage {

	private final Context context;

	public PublicationStorage(final Context context) {
		this.context = context;
	}

	/**
	 * Only the publication.json file is checked, not the folder or its assets.
	 */
	public boolean hasPublication(final String publicationId) {
		final String pathAndFilenameForPublication = createPathAndFilenameForPublication(publicationId);
		return new File(pathAndFilenameForPublication).exists();
	}

	public StorageObject loadPublication(final String publicationId) throws StorageException {
		try {
			return FileHelper.loadStorageObject(createPathAndFilenameForPublication(publicationId), false);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	public void savePublication(final String publicationId, final Map<String, String> meta, final byte[] json)
			throws StorageException {
		try {
			final String path = createPathAndFilenameForPublication(publicationId);
			FileHelper.saveStorageObject(path, json, meta);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	public StorageObject loadPublicationAsset(final String publicationId, final String hash) throws StorageException {
		try {
			return FileHelper.loadStorageObject(createPathAndFilenameForAsset(publicationId, hash), false);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	public void savePublicationAsset(final String publicationId, final String hash, final Map<String, String> meta,
			final byte[] data) throws StorageException {
		try {
			final String path = createPathAndFilenameForAsset(publicationId, hash);
			FileHelper.saveStorageObject(path, data, meta);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	private String createPathAndFilenameForPublication(final String publicationId) {
		// For publication "p1" this gives the files folder followed by
		// "/offline/publications/p1/publication.json".
		return context.getFilesDir() + "/offline/publications/" + publicationId + "/publication.json";
	}

	/**
	 * The hash itself is the file name inside the publication's assets folder.
	 */
	private String createPathAndFilenameForAsset(final String publicationId, final String hash) {
		return context.getFilesDir() + "/offline/publications/" + publicationId + "/assets/" + hash;
	}

}
