/*
 * Moves the view by the full amount and moves its children back by a further quarter of the amount
 * per child, so children further along the walk lag more.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public class OffsetChildrenAlotTranslator implements OverscrollTranslator {
    private boolean isDisabled;

    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    @Override
    public void cancel(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationY(0);
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setTranslationY(0);
            }
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationY(offsetAmount);
            float childOffset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                // Example: an amount of 40 gives the children offsets 0, −10, −20 and so on from
                // the first child.
                parent.getChildAt(i).setTranslationY(-childOffset);
                childOffset += (offsetAmount)/4;
            }
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationY(offsetAmount);

            float childOffset = 0;
            // The bottom walk starts at index 4 or the last child, whichever is lower, so at most
            // the first five children move; with no children the start is −1 and nothing runs.
            for (int i = Math.min(4,parent.getChildCount() - 1); i >= 0; i--) {
                parent.getChildAt(i).setTranslationY(-childOffset);
                childOffset += (offsetAmount)/4;
            }
        }
    }
}
