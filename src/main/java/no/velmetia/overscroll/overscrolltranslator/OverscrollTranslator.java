/*
 * Applies a pull amount to a view during an overscroll at its top or bottom edge, and resets the
 * view on cancel.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public interface OverscrollTranslator {
    public void setDisabled(boolean disabled);
    public void cancel(float offsetAmount, ViewGroup parent);
    public void translatTop(float offsetAmount, ViewGroup parent);
    public void translatBottom(float offsetAmount, ViewGroup parent);
}
