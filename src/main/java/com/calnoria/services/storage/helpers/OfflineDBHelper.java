package com.calnoria.services.storage.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the offline database. Table issues holds one row per issue kept for offline reading; a new
 * row gets only pubId and issueId, and status and errorType hold ordinals of OfflineIssue.Status
 * and OfflineIssue.ErrorType, so the default 0 is NOT_SET and NONE.
 */
public class OfflineDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "offline.db";
	private static final int DATABASE_VERSION = 1;

	public OfflineDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE issues (pubId TEXT, issueId TEXT, status INTEGER DEFAULT 0, "
				+ "numAutoRetry INTEGER DEFAULT 0, progress REAL DEFAULT 0, errorType INTEGER DEFAULT 0, "
				+ "errorMessage TEXT DEFAULT '')");
	}

	/**
	 * There is only one version so far.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
