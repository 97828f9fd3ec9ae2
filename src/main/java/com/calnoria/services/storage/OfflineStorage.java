/*
 * Keeps the issues marked for offline use in the SQLite table "issues" and mirrors them in an
 * in-memory cache, so getOfflineIssue, listOfflineIssues and isOfflineIssue never query the
 * database. Each write opens the database through OfflineDBHelper, changes the table and closes it
 * again. It then either reloads the whole cache from the table (add, status updates) or drops the
 * single entry (remove). Methods that take both locks take offlineIssueCache before dbHelper. The
 * database field is shared and only assigned inside synchronized (dbHelper). The constructor fills
 * the cache once.
 */
package com.calnoria.services.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnoria.services.model.offline.OfflineIssue;
import com.calnoria.services.storage.helpers.OfflineDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OfflineStorage {

	private final OfflineDBHelper dbHelper;
	/**
	 * Holds one entry per table row, keyed by the OfflineIssue unique key; every read goes through
	 * it.
	 */
	private final OfflineIssueCache offlineIssueCache = new OfflineIssueCache();

	/**
	 * Reassigned and closed again by each database operation rather than held open between calls.
	 */
	private SQLiteDatabase database;

	/**
	 * Columns read for each row; OfflineIssue builds itself from a cursor positioned on a row with
	 * these columns.
	 */
	private String[] allColumns = { "pubId", "issueId", "status", "numAutoRetry", "progress", "errorType",
			"errorMessage" };

	public OfflineStorage(final Context context) {
		dbHelper = new OfflineDBHelper(context);
		buildOfflineIssueCache();
	}

	/**
	 * Only pubId and issueId are inserted, so status, retry count, progress and error fields start
	 * as whatever the table gives them. The cache is then rebuilt from the table rather than
	 * patched, so the new entry carries the values the row actually holds.
	 */
	public void addOfflineIssue(final String pubId, final String issueId) {
		synchronized (offlineIssueCache) {
			synchronized (dbHelper) {
				database = dbHelper.getWritableDatabase();
				final ContentValues values = new ContentValues();
				values.put("pubId", pubId);
				values.put("issueId", issueId);
				database.insert("issues", null, values);
				database.close();
			}
			buildOfflineIssueCache();
		}
	}

	public OfflineIssue getOfflineIssue(final String pubId, final String issueId) {
		return offlineIssueCache.get(pubId, issueId);
	}

	public List<OfflineIssue> listOfflineIssues() {
		return offlineIssueCache.getAll();
	}

	/**
	 * Reads every row, builds an OfflineIssue per row and swaps the whole list into the cache in
	 * one update call. Readers therefore see either the old or the new full set. On an empty table
	 * the loop body never runs and the cache ends up empty.
	 */
	private void buildOfflineIssueCache() {
		synchronized (dbHelper) {
			database = dbHelper.getReadableDatabase();
			final Cursor cursor = database.query("issues", allColumns, null, null, null, null, null);
			cursor.moveToFirst();
			final List<OfflineIssue> offlineIssues = new ArrayList<OfflineIssue>();
			while (!cursor.isAfterLast()) {
				final OfflineIssue offlineIssue = new OfflineIssue(cursor);
				offlineIssues.add(offlineIssue);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
			offlineIssueCache.update(offlineIssues);
		}
	}

	/**
	 * Deletes the row and then drops only that one cache entry instead of rebuilding the cache.
	 */
	public void removeOfflineIssue(final String pubId, final String issueId) {
		synchronized (offlineIssueCache) {
			synchronized (dbHelper) {
				database = dbHelper.getWritableDatabase();
				database.delete("issues", "pubId = ? AND issueId = ?",
						new String[] { String.valueOf(pubId), String.valueOf(issueId) });
				database.close();
			}
			offlineIssueCache.remove(pubId, issueId);
		}
	}

	/**
	 * Stores retryCount as numAutoRetry, resets progress to 0 and clears the error fields.
	 */
	public void setStatusUpdating(final String pubId, final String issueId, final int retryCount) {
		updateStatus(pubId, issueId, OfflineIssue.Status.UPDATING, retryCount, 0f, OfflineIssue.ErrorType.NONE, "");
	}

	/**
	 * Passing -1 leaves numAutoRetry as it is, because updateStatus writes that column only for
	 * values of 0 or more.
	 */
	public void setStatusMovingToOffline(final String pubId, final String issueId) {
		updateStatus(pubId, issueId, OfflineIssue.Status.MOVING_TO_OFFLINE, -1, 0f, OfflineIssue.ErrorType.NONE, "");
	}

	public void setStatusMovingToTemp(final String pubId, final String issueId) {
		updateStatus(pubId, issueId, OfflineIssue.Status.MOVING_TO_TEMP, -1, 0f, OfflineIssue.ErrorType.NONE, "");
	}

	/**
	 * Completed and failed both reset numAutoRetry to 0 while keeping the given progress.
	 */
	public void setStatusCompleted(final String pubId, final String issueId, final float progress) {
		updateStatus(pubId, issueId, OfflineIssue.Status.COMPLETED, 0, progress, OfflineIssue.ErrorType.NONE, "");
	}

	public void setStatusFailed(final String pubId, final String issueId, final float progress,
			final OfflineIssue.ErrorType errorType, final String errorMessage) {
		// A null message is stored as an empty string.
		updateStatus(pubId, issueId, OfflineIssue.Status.FAILED, 0, progress, errorType, errorMessage == null ? "" : errorMessage);
	}

	/**
	 * Status and ErrorType are stored by ordinal, so reordering either enum's constants changes
	 * the meaning of rows already stored. An update for a pair with no row changes nothing. Either
	 * way the whole cache is rebuilt while dbHelper is still held.
	 */
	private void updateStatus(final String pubId, final String issueId, final OfflineIssue.Status status,
			final int retryCount, final float progress, final OfflineIssue.ErrorType errorType,
			final String errorMessage) {
		synchronized (dbHelper) {
			database = dbHelper.getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put("status", status.ordinal());
			// For example, the -1 passed by setStatusMovingToOffline skips this put and keeps the
			// stored count.
			if (retryCount >= 0)
				args.put("numAutoRetry", retryCount);
			args.put("progress", progress);
			args.put("errorType", errorType.ordinal());
			args.put("errorMessage", errorMessage);
			database.update("issues", args, "pubId = ? AND issueId = ?",
					new String[] { String.valueOf(pubId), String.valueOf(issueId) });
			database.close();
			buildOfflineIssueCache();
		}
	}

	/**
	 * Answers from the cache only, so it reflects the table as of the last rebuild or remove.
	 */
	public boolean isOfflineIssue(final String pubId, final String issueId) {
		final OfflineIssue offlineIssue = getOfflineIssue(pubId, issueId);
		return offlineIssue != null;
	}

	/**
	 * Map of OfflineIssue by unique key, guarded by the map's own lock; the outer class's lock on
	 * this object is separate.
	 */
	private class OfflineIssueCache {

		private final Map<String, OfflineIssue> cachedOfflineIssueMap = new TreeMap<String, OfflineIssue>();

		public void clear() {
			cachedOfflineIssueMap.clear();
		}

		public OfflineIssue get(final String pubId, final String issueId) {
			synchronized (cachedOfflineIssueMap) {
				// The key comes from OfflineIssue.createUniqueKey and must match getUniqueKey,
				// which update uses when filling the map.
				return cachedOfflineIssueMap.get(OfflineIssue.createUniqueKey(pubId, issueId));
			}
		}

		public List<OfflineIssue> getAll() {
			synchronized (cachedOfflineIssueMap) {
				// Returns a copy in TreeMap key order, so callers can iterate it without holding
				// the lock.
				return new ArrayList<OfflineIssue>(cachedOfflineIssueMap.values());
			}
		}

		public void update(final List<OfflineIssue> offlineIssues) {
			synchronized (cachedOfflineIssueMap) {
				cachedOfflineIssueMap.clear();
				for (final OfflineIssue offlineIssue : offlineIssues) {
					cachedOfflineIssueMap.put(offlineIssue.getUniqueKey(), offlineIssue);
				}
			}
		}

		public void remove(final String pubId, final String issueId) {
			synchronized (cachedOfflineIssueMap) {
				cachedOfflineIssueMap.remove(OfflineIssue.createUniqueKey(pubId, issueId));
			}
		}

		public boolean has(final String pubId, final String issueId) {
			synchronized (cachedOfflineIssueMap) {
				return cachedOfflineIssueMap.containsKey(OfflineIssue.createUniqueKey(pubId, issueId));
			}
		}
	}

	/**
	 * Empties the cache first and then deletes every row, holding only the dbHelper lock.
	 */
	public void clear() {
		synchronized (dbHelper) {
			offlineIssueCache.clear();
			database = dbHelper.getWritableDatabase();
			database.delete("issues", null, null);
			database.close();
		}
	}

}
