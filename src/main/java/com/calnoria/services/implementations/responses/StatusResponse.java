/*
 * Reports the result of a download step: success with a flag telling whether the data changed, or
 * failure with the error that caused it.
 */
package com.calnoria.services.implementations.responses;

/**
 * Data holder for the CalnoRia download operations
 */
public class StatusResponse {
    private boolean success;
    private boolean modified;
    private Throwable throwable;

    /**
     * Success result; throwable stays null.
     */
    public StatusResponse(boolean modified) {
        this.success = true;
        this.modified = modified;
    }

    /**
     * Failure result: modified is forced false, so a failed step never counts as a change.
     */
    public StatusResponse(Throwable throwable) {
        this.success = false;
        this.modified = false;
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isModified() {
        return modified;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
