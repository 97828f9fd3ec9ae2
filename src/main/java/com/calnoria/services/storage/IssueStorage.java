/*
 * Maps publication, issue, article and asset ids onto a directory tree and reads, writes, lists
 * and deletes the stored objects there through FileHelper. The tree sits under the app's files
 * folder for OFFLINE or its cache folder for TEMP. Paths are built by a chain of createPath
 * methods: root, then publication id, then "issues", then the issue id, with issue.json,
 * articles/<id>.json and assets/<hash> inside the issue folder. The issue folder's last-modified
 * time serves as its last-access stamp: loadIssue can set it, and the expiry methods compare it
 * with a date limit. IOExceptions from FileHelper loads and saves are rethrown as
 * StorageException.
 */
package com.calnoria.services.storage;

import android.content.Context;

import com.google.common.collect.Sets;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IssueStorage {

	/**
	 * Chooses the root folder of the whole tree; see createPathForPublications.
	 */
	public enum TYPE {
		OFFLINE, TEMP
	}

	/**
	 * Article ids are recovered by cutting this suffix off a file name, so "a1.json" gives "a1".
	 */
	private static final String JSON_SUFFIX = ".json";

	private final Context context;
	/**
	 * Fixed at construction, so one instance only ever addresses one of the two trees.
	 */
	private final TYPE type;

	public IssueStorage(final Context context, final TYPE type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Only issue.json is checked, so an issue folder that holds just articles or assets reports
	 * false.
	 */
	public boolean hasIssue(final String publicationId, final String issueId) {
		final String path = createPathAndFilenameForIssue(publicationId, issueId);
		return new File(path).exists();
	}

	public StorageObject loadIssue(final String publicationId, final String issueId) throws StorageException {
		return loadIssue(publicationId, issueId, true);
	}

	/**
	 * When updateLastModified is true, the issue folder is stamped with the current time before
	 * loading, which makes the issue count as recently accessed for isIssueLastAccessedBefore and
	 * deleteIssuesLastAccessedBefore. The stamp is set even if the load then fails, and the same
	 * flag is passed on to FileHelper.
	 */
	public StorageObject loadIssue(final String publicationId, final String issueId, final boolean updateLastModified)
			throws StorageException {
		if (updateLastModified) {
			touchIssueFolder(publicationId, issueId);
		}
		try {
			final String path = createPathAndFilenameForIssue(publicationId, issueId);
			return FileHelper.loadStorageObject(path, updateLastModified);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	/**
	 * The boolean result of setLastModified is ignored, so a missing folder silently gets no
	 * stamp.
	 */
	private void touchIssueFolder(final String publicationId, final String issueId) {
		final String path = createPathForIssue(publicationId, issueId);
		new File(path).setLastModified(new Date().getTime());
	}

	public void saveIssue(final String publicationId, final String issueId, final Map<String, String> meta,
			final byte[] json) throws StorageException {
		try {
			final String path = createPathAndFilenameForIssue(publicationId, issueId);
			FileHelper.saveStorageObject(path, json, meta);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	/**
	 * Removes the whole issue folder, taking issue.json, all articles and all assets with it.
	 */
	public void deleteIssue(final String publicationId, final String issueId) {
		final String pathForIssue = createPathForIssue(publicationId, issueId);
		final File issueFolder = new File(pathForIssue);
		FileHelper.deleteRecursive(issueFolder);
	}

	public boolean hasIssueAsset(final String publicationId, final String issueId, final String hash) {
		final String path = createPathAndFilenameForAsset(publicationId, issueId, hash);
		return new File(path).exists();
	}

	public StorageObject loadIssueAsset(final String publicationId, final String issueId, final String hash)
			throws StorageException {
		try {
			return FileHelper.loadStorageObject(createPathAndFilenameForAsset(publicationId, issueId, hash), false);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	public void saveIssueAsset(final String publicationId, final String issueId, final String hash,
			final Map<String, String> meta, final byte[] data) throws StorageException {
		try {
			final String path = createPathAndFilenameForAsset(publicationId, issueId, hash);
			FileHelper.saveStorageObject(path, data, meta);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	/**
	 * Each hash is deleted on its own; an empty set does nothing and a null set throws
	 * NullPointerException.
	 */
	public void deleteIssueAssets(final String publicationId, final String issueId, final Set<String> hashes) {
		for (final String hash : hashes) {
			deleteIssueAsset(publicationId, issueId, hash);
		}
	}

	public void deleteIssueAsset(final String publicationId, final String issueId, final String hash) {
		final String path = createPathAndFilenameForAsset(publicationId, issueId, hash);
		FileHelper.deleteStorageObject(path);
	}

	/**
	 * Each name in the assets folder that does not end in ".meta" is returned as an asset hash,
	 * the same string used as the file name by saveIssueAsset.
	 */
	public Set<String> listIssueAssets(final String publicationId, final String issueId) {
		final String pathForAssets = createPathForAssets(publicationId, issueId);
		final String[] hashesForAssets = getAllFileNamesExceptMetaFiles(pathForAssets);
		return Sets.newHashSet(hashesForAssets);
	}

	private String[] getAllFileNamesExceptMetaFiles(final String pathForAssets) {
		final File assetsFolderFile = new File(pathForAssets);
		String[] fileList = assetsFolderFile.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return !filename.endsWith(".meta");
			}
		});

		// File.list returns null when the folder is missing or unreadable; an empty array keeps
		// the result an empty set.
		if (fileList == null) {
			fileList = new String[0];
		}
		return fileList;
	}

	/**
	 * Unlike loadIssueAsset and the publication loads, this passes true to FileHelper, but it does
	 * not stamp the issue folder.
	 */
	public StorageObject loadArticle(final String publicationId, final String issueId, final String articleId)
			throws StorageException {
		try {
			return FileHelper.loadStorageObject(createPathAndFilenameForArticle(publicationId, issueId, articleId), true);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	public void saveArticle(final String publicationId, final String issueId, final String articleId,
			final Map<String, String> meta, final byte[] json) throws StorageException {
		try {
			final String path = createPathAndFilenameForArticle(publicationId, issueId, articleId);
			FileHelper.saveStorageObject(path, json, meta);
		} catch (final IOException e) {
			throw new StorageException(e);
		}
	}

	public void deleteArticle(final String publicationId, final String issueId, final String articleId) {
		final String pathAndFilenameForArticle = createPathAndFilenameForArticle(publicationId, issueId, articleId);
		FileHelper.deleteStorageObject(pathAndFilenameForArticle);
	}

	/**
	 * The File.list result is returned as is, so a missing folder gives null here rather than an
	 * empty set.
	 */
	public String[] listAllPublicationIds() {
		final String publicationsFolder = createPathForPublications();
		return new File(publicationsFolder).list();
	}

	/**
	 * Each entry in the issues folder is returned, and those entries are the issue folders named
	 * by issue id.
	 */
	public String[] listAllIssueIds(final String publicationId) {
		final String issuesFolder = createPathForIssues(publicationId);
		return new File(issuesFolder).list();
	}

	/**
	 * Only names ending in ".json" pass the filter, so the cut always removes exactly five
	 * characters and cannot go below index 0. A missing folder gives an empty set.
	 */
	public Set<String> listAllArticleIds(final String publicationId, final String issueId) {
		final String articlesFolder = createPathForArticles(publicationId, issueId);
		final File articlesFolderFile = new File(articlesFolder);
		final String[] fileNames = articlesFolderFile.list(getJsonFilter());
		final Set<String> articleIds = new HashSet<String>();
		if (fileNames != null) {
			for (final String fileName : fileNames) {
				articleIds.add(fileName.substring(0, fileName.length() - JSON_SUFFIX.length()));
			}
		}
		return articleIds;
	}

	/**
	 * Compares each article file's own last-modified time, not the issue folder's stamp, and keeps
	 * only files strictly older than the limit.
	 */
	public Set<String> listAllArticleIdsLastAccessedBefore(final String publicationId, final String issueId,
			final Date dateLimit) {
		final String articlesFolder = createPathForArticles(publicationId, issueId);
		final File articlesFolderFile = new File(articlesFolder);
		final File[] files = articlesFolderFile.listFiles(getLastModifiedAndJsonFilter(dateLimit));
		final Set<String> articleIds = new HashSet<String>();
		if (files != null) {
			for (final File file : files) {
				final String fileName = file.getName();
				articleIds.add(fileName.substring(0, fileName.length() - JSON_SUFFIX.length()));
			}
		}
		return articleIds;
	}

	/**
	 * File.lastModified returns 0 for a missing folder, so an issue that was never stored counts
	 * as accessed before any positive limit.
	 */
	public boolean isIssueLastAccessedBefore(final String publicationId, final String issueId, final Date dateLimit) {
		final String pathForIssue = createPathForIssue(publicationId, issueId);
		final File issueFolder = new File(pathForIssue);
		return issueFolder.lastModified() < dateLimit.getTime();
	}

	/**
	 * Each entry of the issues folder older than the limit is deleted recursively, contents
	 * included. A missing issues folder makes listFiles return null, and the method then returns
	 * without doing anything.
	 */
	public void deleteIssuesLastAccessedBefore(final String publicationId, final Date dateLimit) {
		final String pathForIssuesInPublication = createPathForIssues(publicationId);
		final File[] expiredFiles = new File(pathForIssuesInPublication).listFiles(getLastModifiedFilter(dateLimit));
		if (expiredFiles == null) {
			return;
		}
		for (final File expiredFile : expiredFiles) {
			FileHelper.deleteRecursive(expiredFile);
		}
	}

	/**
	 * Strictly less than: an entry stamped exactly at the limit is kept.
	 */
	private FileFilter getLastModifiedFilter(final Date dateLimit) {
		return new FileFilter() {

			@Override
			public boolean accept(final File pathname) {
				return pathname.lastModified() < dateLimit.getTime();
			}
		};
	}

	private FilenameFilter getJsonFilter() {
		return new FilenameFilter() {

			@Override
			public boolean accept(final File dir, final String filename) {
				return filename.endsWith(JSON_SUFFIX);
			}
		};
	}

	/**
	 * Both the suffix test and the strict age test must pass for a file to be listed.
	 */
	private FileFilter getLastModifiedAndJsonFilter(final Date dateLimit) {
		return new FileFilter() {

			@Override
			public boolean accept(final File pathname) {
				return pathname.getName().endsWith(JSON_SUFFIX) && pathname.lastModified() < dateLimit.getTime();
			}
		};
	}

	/**
	 * Concatenating a File with a string uses its path; the result ends with a slash so ids can be
	 * appended directly.
	 */
	public String createPathForPublications() {
		return type == TYPE.OFFLINE ? context.getFilesDir() + "/offline/publications/" : context.getCacheDir()
				+ "/temp/publications/";
	}

	/**
	 * For publication "p1" this gives the root followed by "p1/issues/".
	 */
	public String createPathForIssues(final String publicationId) {
		return createPathForPublications() + publicationId + "/issues/";
	}

	/**
	 * No trailing slash here; callers append "/issue.json", "/assets/" or "/articles/" themselves.
	 */
	public String createPathForIssue(final String publicationId, final String issueId) {
		return createPathForIssues(publicationId) + issueId;
	}

	/**
	 * For "p1" and "i1" this gives the root followed by "p1/issues/i1/issue.json".
	 */
	private String createPathAndFilenameForIssue(final String publicationId, final String issueId) {
		return createPathForIssue(publicationId, issueId) + "/" + "issue" + JSON_SUFFIX;
	}

	/**
	 * The hash itself is the file name, with no suffix added.
	 */
	private String createPathAndFilenameForAsset(final String publicationId, final String issueId, final String hash) {
		return createPathForAssets(publicationId, issueId) + hash;
	}

	private String createPathForAssets(final String publicationId, final String issueId) {
		return createPathForIssue(publicationId, issueId) + "/assets/";
	}

	private String createPathForArticles(final String publicationId, final String issueId) {
		return createPathForIssue(publicationId, issueId) + "/articles/";
	}

	private String createPathAndFilenameForArticle(final String publicationId, final String issueId,
			final String articleId) {
		// For article "a1" this gives ".../i1/articles/a1.json", the form listAllArticleIds cuts
		// back to "a1".
		return createPathForArticles(publicationId, issueId) + articleId + JSON_SUFFIX;
	}

}
