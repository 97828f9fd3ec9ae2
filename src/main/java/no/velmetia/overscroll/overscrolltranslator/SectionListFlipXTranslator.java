/*
 * Tilts the view around the X axis and shifts it by a third of the pull amount; a top pull also
 * moves the first child right by the full view width, and cancel puts it back at x 0.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public class SectionListFlipXTranslator implements OverscrollTranslator {

    private boolean isDisabled = false;
    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }
    @Override
    public void cancel(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationY(0);
            parent.setRotationX(0);
            if(parent.getChildCount() != 0){
                parent.getChildAt(0).setX(0);
            }
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            if(parent.getChildCount() != 0){
                parent.getChildAt(0).setX(parent.getWidth());
            }
            // Example: an amount of 110 shifts the view about 37 px and tilts it 1 degree about a
            // pivot at 90 percent of the measured height.
            parent.setPivotY(parent.getMeasuredHeight()*0.9f);
            parent.setPivotX(parent.getMeasuredWidth()/2);
            parent.setTranslationY(offsetAmount/3);
            parent.setRotationX(offsetAmount/110);
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled){
            // A bottom pull pivots at 10 percent of the height and leaves the first child where it
            // is.
            parent.setPivotY(parent.getMeasuredHeight()*0.1f);
            parent.setPivotX(parent.getMeasuredWidth()/2);
            parent.setTranslationY(offsetAmount/3);
            parent.setRotationX(offsetAmount/110);
        }
    }
}
