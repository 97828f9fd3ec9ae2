/*
 * Contract for item data that carries an identifying hash and a replaceable dynamic state.
 */
package com.calnoria.core.issuegroup.viewholder;

import com.calnoria.core.issuegroup.viewholder.dynamics.DynamicState;

public interface DynamicViewHolderData<T, K extends DynamicViewHolder> {

	public String getHash();
	
	public void setDynamicState(DynamicState newState);

	public DynamicState<T, K> getDynamicState();

}
