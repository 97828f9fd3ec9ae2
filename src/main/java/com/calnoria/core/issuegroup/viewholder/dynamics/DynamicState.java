package com.calnoria.core.issuegroup.viewholder.dynamics;

import com.calnoria.core.issuegroup.viewholder.DynamicViewHolder;

/**
 * An interface to sets dynamic state for different UI Viewholder types.
 * </p>
 * A dynamic state will sets to the viewholder that it needs, and will subscribe to
 * different data values.
 * </p>
 * Methods occur in pairs:
 * {@link #apply(Object, DynamicViewHolder)}}
 * {@link #cancelDynamic(DynamicViewHolder)}
 * </p>
 * First a new dynamic is applied to the viewholder
 * If a new dynamic is applied to the viewholder,
 * Stop whatever relevant subscriptions are subscribed to by the old dynamic.
 * </p>
 * When {@link #cancelDynamic(DynamicViewHolder)} on the viewholder_dynamic,
 * Be aware that the viewholder may be the one that is subscribed to and not cleaned up properly,
 * clean up the subscriptions before it may be flagged to be updated.
 * </p>
 * Subscriptions should ideally be created in {@link #apply(Object, DynamicViewHolder)}
 * and cancelled in {@link #cancelDynamic(DynamicViewHolder)}
 * </p>
 * <pre>
 * - T - The type class used to update the dynamic, eg. an issue summary
 * - K - The type of viewholder, tpe is restricted to DynamicViewHolder -
 *          which controls states of a visual dynamic.
 * </pre>
 */
public interface DynamicState<T, K extends DynamicViewHolder> {

    /**
     * Apply the dynamic - T and K will vary, and may be any logic of single views, etc
     * The DynamicState should set up it's data relative to {@link #apply(Object, DynamicViewHolder)}
     * And should apply the state to the viewholder.
     * The dynamic viewholder controls dynamic dynamics, and all the viewholder should do is call these methods
     */
    void apply(T object, K k);

    /**
     * Set up anything the dynamic state needs to to understand it's setup isn't applied anymore.
     * Carefully read the usage of the type T - for any corresponding subscribers
     * Be aware that the viewholder may be the one that is subscribed to and not cleaned up properly,
     * clean up the subscriptions before it may be flagged to be updated.
     * You could get around this by assigning the viewholder to a local var if necesarry.
     * <b>IMPORTANT</b>
     * <pre>
     * Perform any clean up *Before* the new dynamic setup params below the cancel call.
     * </pre>
     *
     */
    void cancelDynamic(K dynamicViewHolder);

    /**
     * Cancels dynamic - with the intent of when new an view holder is set up - no change to the viewholder is needed.
     *
     */
    void cancelDynamic();

}
