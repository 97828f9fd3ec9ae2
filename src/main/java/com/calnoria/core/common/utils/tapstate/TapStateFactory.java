/*
 * Creates TapState instances; callers ask for one per view so that listener state is never shared
 * between views.
 */
package com.calnoria.core.common.utils.tapstate;

public interface TapStateFactory {
    public TapState create();
}
