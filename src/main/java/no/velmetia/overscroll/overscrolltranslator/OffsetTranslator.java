/*
 * Moves the whole view vertically by the given amount for both top and bottom pulls and back to
 * zero on cancel; nothing changes while disabled.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public class OffsetTranslator implements OverscrollTranslator {

    private boolean isDisabled = false;

    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    @Override
    public void cancel(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationY(0);
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationY(offsetAmount);
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationY(offsetAmount);
        }
    }
}
