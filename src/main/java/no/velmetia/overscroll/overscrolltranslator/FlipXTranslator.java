/*
 * Tilts and shifts the whole view around the X axis while it is pulled past an edge, switching it
 * to a hardware layer for the effect. hasSwitchedToHardwareLayer records whether this class
 * changed the layer, so cancel only restores the default layer when it did.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

public class FlipXTranslator implements OverscrollTranslator {

    private boolean isDisabled = false;
    boolean hasSwitchedToHardwareLayer = false;
    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    @Override
    public void cancel(float offsetAmount, ViewGroup parent) {
        if(!isDisabled){
            parent.setTranslationY(0);
            parent.setRotationX(0);

            // A layer that was already hardware before the pull is left in place.
            if(hasSwitchedToHardwareLayer) {
                //Back to default
                parent.setLayerType(View.LAYER_TYPE_NONE,null);
                hasSwitchedToHardwareLayer = false;
            }
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            if(parent.getLayerType() != View.LAYER_TYPE_HARDWARE){
                parent.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                hasSwitchedToHardwareLayer = true;
            }

            // Example: an amount of 100 shifts the view 50 px and tilts it 0.5 degrees around a
            // pivot at 90 percent of its height.
            parent.setTranslationY(offsetAmount/2);
            parent.setPivotX(parent.getWidth() / 2);
            parent.setPivotY(parent.getHeight() * 0.90f);
            parent.setRotationX(offsetAmount / 200);
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup parent) {
        if (!isDisabled) {
            if(parent.getLayerType() != View.LAYER_TYPE_HARDWARE){
                parent.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                hasSwitchedToHardwareLayer = true;
            }
            // The bottom pull moves a third of the amount and pivots near the top edge, at 10
            // percent of the height.
            parent.setTranslationY(offsetAmount/3);
            parent.setPivotX(parent.getWidth() / 2);
            parent.setPivotY(parent.getHeight() * 0.1f);
            parent.setRotationX(offsetAmount / 200);
        }
    }
}
