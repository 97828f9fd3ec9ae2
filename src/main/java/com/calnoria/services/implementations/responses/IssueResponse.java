/*
 * Carries a loaded Issue together with its hash and a flag telling whether it came from local
 * storage rather than a fresh fetch.
 */
package com.calnoria.services.implementations.responses;

import com.calnoria.services.model.issue.Issue;

/**
 * Data holder for the CalnoRia IssueService
 */
public class IssueResponse {
    private final Issue issue;
    private final String hash;
    private final boolean fromLocal;

    /**
     * No validation happens here; a null issue or hash is stored as given.
     */
    public IssueResponse(Issue issue, String hash, boolean fromLocal) {
        this.issue = issue;
        this.hash = hash;
        this.fromLocal = fromLocal;
    }

    public Issue getIssue() {
        return issue;
    }

    public boolean isFromLocal() {
        return fromLocal;
    }

    public String getHash() {
        return hash;
    }
}
