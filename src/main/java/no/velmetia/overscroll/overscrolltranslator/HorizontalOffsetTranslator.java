/*
 * Shifts the view sideways by the full amount for both top and bottom pulls, and back to zero on
 * cancel; the direction comes only from the sign of the amount.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public class HorizontalOffsetTranslator implements OverscrollTranslator {
    private boolean isDisabled = false;

    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    @Override
    public void cancel(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationX(0);
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationX(offsetAmount);
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationX(offsetAmount);
        }
    }
}
