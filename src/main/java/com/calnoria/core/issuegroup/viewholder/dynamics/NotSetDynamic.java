package com.calnoria.core.issuegroup.viewholder.dynamics;

/**
 * @exclude
 *          A NotSet Dynamic is a dynamic that has no concrete state attached.
 *          It currently sets the view to the NotFavoriteDynamic.
 **/
public class NotSetDynamic extends NotFavouriteDynamicState{
}
