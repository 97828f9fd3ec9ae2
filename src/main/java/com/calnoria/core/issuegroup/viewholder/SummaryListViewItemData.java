/*
 * List item wrapper that pairs a summary with a hash built from its ids and with the dynamic state
 * currently set for it.
 */
package com.calnoria.core.issuegroup.viewholder;

import com.calnoria.core.issuegroup.viewholder.dynamics.DynamicState;
import com.calnoria.services.model.Summary;

public class SummaryListViewItemData implements DynamicViewHolderData {
	public Summary summary;
	private String hash;
	public DynamicState dynamicState;
	
	public SummaryListViewItemData(Summary summary) {
		this.summary = summary;
		hash = constructHash(summary);
	}
	
	public String getHash() {
		return hash;
	}
	
	public void setDynamicState(DynamicState dynamicState) {
		this.dynamicState = dynamicState;
	}
	public DynamicState getDynamicState() {
		return dynamicState;
	}
	
	/**
	 * For example, issue "a1" in publication "p2" gives "a1_p2".
	 */
	public static String constructHash(Summary summary) {
		return summary.getIssueId() + "_" + summary.getPublicationId();
	}


}
