/*
 * Pairs a cached layout with the Editable it renders.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers;

import android.text.Editable;
import android.text.Layout;

public class LayoutHolder {
    Layout layout;
    Editable edit;
}
