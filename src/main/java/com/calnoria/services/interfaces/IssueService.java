package com.calnoria.services.interfaces;

import com.calnoria.services.implementations.responses.IssueResponse;

import rx.Observable;

/**
 * Use this service to download and parse Issues.
 */
public interface IssueService {
	/**
	 * Get the Issue for the given configuration by its issueId.
	 *
	 * @param publicationId The publication identifier
	 * @param issueId The issue identifier for the issue
	 * @return The Issue
	 */
	Observable<IssueResponse> getIssueById(String publicationId, String issueId);

	/**
     * Get the Issue for the given configuration by its issueId.
     *
	 * @param publicationId The publication identifier
     * @param issueId The issue identifier for the issue
     * @return The Issue
     */
    Observable<IssueResponse> getIssueByIdNoInterval(String publicationId, String issueId);
}
