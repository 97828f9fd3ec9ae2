/*
 * Turns a pull into a sideways shift of the view plus a rotation around the Y axis of each child
 * of its first child. Top and bottom pulls are handled alike, so the direction comes only from the
 * sign of the amount.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public class HorizontalFlipXTranslator implements OverscrollTranslator {
    private boolean isDisabled = false;
    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }


    @Override
    public void cancel(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationX(0);
            // Children are reset only when the first child is a ViewGroup; the view's own shift is
            // reset in every enabled case.
            if(parent.getChildCount() != 0 && parent.getChildAt(0) instanceof ViewGroup){
                ViewGroup tmp = (ViewGroup) parent.getChildAt(0);
                for (int i = 0; i < tmp.getChildCount(); i++) {
                    tmp.getChildAt(i).setRotationY(0);
                }
            }
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            parent.setTranslationX(offsetAmount);
            if(parent.getChildCount() != 0){
                // Clipping is turned off on the view and its first child so rotated children can
                // draw outside their bounds.
                parent.setClipChildren(false);
                ViewGroup tmp = (ViewGroup) parent.getChildAt(0);
                tmp.setClipChildren(false);
                // A far camera distance, scaled by density, keeps the perspective of the Y
                // rotation mild.
                float distance =1400 * tmp.getResources().getDisplayMetrics().density;
                for (int i = 0; i < tmp.getChildCount(); i++) {
                    tmp.getChildAt(i).setCameraDistance(distance);
                    tmp.getChildAt(i).setPivotX(tmp.getChildAt(i).getWidth()/2);
                    tmp.getChildAt(i).setPivotY(tmp.getChildAt(i).getHeight()*0.95f);
                    // Each child turns about its horizontal centre near its bottom edge; an amount
                    // of 50 turns it −10 degrees.
                    tmp.getChildAt(i).setRotationY(-offsetAmount/5);
                }
            }
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled){
            parent.setTranslationX(offsetAmount);
            if(parent.getChildCount() != 0){
                parent.setClipChildren(false);
                ViewGroup tmp = (ViewGroup) parent.getChildAt(0);
                tmp.setClipChildren(false);
                float distance =1400 * tmp.getResources().getDisplayMetrics().density;
                for (int i = 0; i < tmp.getChildCount(); i++) {
                    tmp.getChildAt(i).setCameraDistance(distance);
                    tmp.getChildAt(i).setPivotX(tmp.getChildAt(i).getWidth()/2);
                    tmp.getChildAt(i).setPivotY(tmp.getChildAt(i).getHeight()*0.95f);
                    tmp.getChildAt(i).setRotationY(-offsetAmount/5);
                }
            }
        }
    }
}
