/*
 * Immutable snapshot of one offline download row, read column by column from a Cursor in the
 * constructor. Status and error type are stored as enum ordinals, and pubId plus issueId form the
 * row's key.
 */
package com.calnoria.services.model.offline;

import android.database.Cursor;

public class OfflineIssue {

    /**
     * Stored by ordinal, so reordering or inserting constants changes how existing rows decode;
     * new values belong at the end.
     */
    public enum Status {
        NOT_SET,
        MOVING_TO_OFFLINE,
        UPDATING,
        MOVING_TO_TEMP,
        COMPLETED,
        FAILED,
    }

    public enum ErrorType {
        NONE,
        NETWORK,
        TIMEOUT,
        SERVER,
        OTHER
    }

    private final String pubId;
    private final String issueId;
    private final Status status;
    private final int numAutoRetry;
    private final float progress;
    private final ErrorType errorType;
    private final String errorMessage;

    public OfflineIssue(Cursor cursor) {
        this.pubId = getStringByColumnName(cursor, "pubId");
        this.issueId = getStringByColumnName(cursor, "issueId");
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
        this.status = Status.values()[getIntByColumnName(cursor, "status")];
        this.numAutoRetry = getIntByColumnName(cursor, "numAutoRetry");
        this.progress = getFloatByColumnName(cursor, "progress");
        this.errorType = ErrorType.values()[getIntByColumnName(cursor, "errorType")];
        this.errorMessage = getStringByColumnName(cursor, "errorMessage");
    }

    public String getUniqueKey() {
        return createUniqueKey(pubId, issueId);
    }

    /**
     * Joins the ids with an underscore: pubId "p1" and issueId "42" give "p1_42".
     */
    public static String createUniqueKey(String pubId, String issueId) {
        return pubId + "_" + issueId;
    }

    public String getPubId() {
        return pubId;
    }

    public String getIssueId() {
        return issueId;
    }

    public Status getStatus() {
        return status;
    }

    public int getNumAutoRetry() {
        return numAutoRetry;
    }

    public float getProgress() {
        return progress;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private String getStringByColumnName(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for a missing column name, so the names must match the table's
        // columns.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private int getIntByColumnName(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private float getFloatByColumnName(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndex(columnName));
    }

}
