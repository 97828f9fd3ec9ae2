package com.calnoria.sdk.security.model;

/**
 * Interface used for callbacks when handling information about legal notes.
 */
public interface LegalNotesResponse {

	/**
	 * Invoked when legal notes has been received.
	 * 
	 * @param title - title of legal notes.
	 * @param content - the text/html content.
	 */
	void onLegalNotesSuccess(String title, String content);

	/**
	 * Invoked when legal notes has failed for some reason.
	 * 
	 * @param errortType - type of error
	 * @param message - error message.
	 */
	void onLegalNotesFailed(ErrorType errortType, String message);
}
