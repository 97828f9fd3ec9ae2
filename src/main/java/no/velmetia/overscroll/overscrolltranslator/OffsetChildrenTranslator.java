/*
 * Moves the view by the full amount and moves each child back by a further eleventh of the amount,
 * counting from the first child for top pulls and from the last child for bottom pulls.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public class OffsetChildrenTranslator  implements OverscrollTranslator {
    private boolean isDisabled;

    @Override
    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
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
                parent.getChildAt(i).setTranslationY(-childOffset);
                // Example: an amount of 22 gives offsets 0, −2, −4 and so on.
                childOffset += (offsetAmount)/11;
            }
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationY(offsetAmount);

            float childOffset = 0;
            // The last child keeps the full shift and each earlier child lags one more eleventh.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                parent.getChildAt(i).setTranslationY(-childOffset);
                childOffset += (offsetAmount)/11;
            }
        }
    }
}
