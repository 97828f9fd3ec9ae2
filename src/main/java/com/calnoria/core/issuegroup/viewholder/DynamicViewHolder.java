/*
 * Base for view holders that run a replaceable dynamic state, such as download visuals, against
 * the item they are bound to. Bound item data carries a hash identifying the item plus its current
 * state. Rebinding to a different hash cancels the old state before switching. The state is
 * applied on each bind and again when the root view attaches, and it is cancelled on detach
 * through a listener that is swapped on every bind.
 */
package com.calnoria.core.issuegroup.viewholder;

import android.view.View;

import com.calnoria.core.issuegroup.viewholder.dynamics.DynamicState;

public abstract class DynamicViewHolder <T> {

	/**
	 * Data of the currently bound item; its state is the one applied to this holder.
	 */
	protected DynamicViewHolderData<T, DynamicViewHolder> dynamicViewHolderData;
	/**
	 * Hash from the last bind, compared to tell a rebind to a different item from a refresh of the
	 * same one.
	 */
	protected String hash;
	private View.OnAttachStateChangeListener attachStateChangeListener;
	
	/**
	 * Cancel the old dynamic state and apply a new one
	 */
	public void setNewDynamicState(T issueSummary, DynamicState newDynamicState) {
		// The old state is cancelled first so it stops driving this holder's views.
		if (currentDynamic() != null) {
			currentDynamic().cancelDynamic(this);
		}
		// Without bound data the new state is not stored or applied, though the old one was
		// already cancelled.
		if (dynamicViewHolderData != null) {
			dynamicViewHolderData.setDynamicState(newDynamicState);
			currentDynamic().apply(issueSummary, this);
		}
	}
	
	/**
	 * Updates dynamic states and ensures that other forms of dynamics than the 
	 * current will not be applied to the root view.
	 */
	protected void updateDynamics(View root, DynamicViewHolderData<T, DynamicViewHolder> dynamicData, T issueSummary) {
		// dynamicData and its hash must be non-null. For the same hash the existing data object is
		// kept, so the state set on it stays in force.
		if (!dynamicData.getHash().equals(hash)) {
			if (dynamicViewHolderData != null && dynamicViewHolderData.getDynamicState() != null) {
				dynamicViewHolderData.getDynamicState().cancelDynamic(this);
			} 
	
			dynamicViewHolderData = dynamicData;
		}
		
		hash = dynamicData.getHash();
	
		if (dynamicViewHolderData != null && dynamicViewHolderData.getDynamicState() != null){
			dynamicViewHolderData.getDynamicState().apply(issueSummary, this);
		}
		
		// The previous bind's listener is removed first, leaving one listener on the root.
		root.removeOnAttachStateChangeListener(attachStateChangeListener);
	
		// The listener captures this bind's summary for re-applying on attach.
		attachStateChangeListener = createAttachStateChangeListener(issueSummary);
		root.addOnAttachStateChangeListener(attachStateChangeListener);
	}
	
	private View.OnAttachStateChangeListener createAttachStateChangeListener(final T issue) {
		return new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (currentDynamic() != null){
					currentDynamic().apply(issue, DynamicViewHolder.this);
				}
			}
		
			@Override
			public void onViewDetachedFromWindow(View v) {
				if (currentDynamic() != null){
					currentDynamic().cancelDynamic(DynamicViewHolder.this);
				}
			}
		};
	}

	private DynamicState<T, DynamicViewHolder> currentDynamic() {
		return dynamicViewHolderData != null ? dynamicViewHolderData.getDynamicState() : null;
	}

	protected DynamicState<T, ? extends DynamicViewHolder> getCurrentDynamic() {
		return currentDynamic();
	}
}
