/*
 * Applies the pull to a WebView: below API 19 it only shifts the view by half the amount, while on
 * 19 and later it switches to a hardware layer, shifts by 85 percent and tilts around the X axis.
 * Cancel clears shift and tilt and sets the layer type back to none whenever it is anything else.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class WebViewFlipXTranslator implements OverscrollTranslator {

    private boolean isDisabled = false;
    @Override
    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    @Override
    public void cancel(float offsetAmount, ViewGroup view) {
        if (!isDisabled) {
            view.setTranslationY(0);
            view.setRotationX(0);
            // This also drops a layer type that was set before the pull began.
            if(view.getLayerType() != View.LAYER_TYPE_NONE) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    @Override
    public void translatTop(float offsetAmount, ViewGroup view) {
        if (!isDisabled) {

            if(Build.VERSION.SDK_INT < 19){
                //Just offset it
                view.setTranslationY(offsetAmount/2);
            }else{
                if(view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                // Example: an amount of 110 shifts the view 93.5 px and tilts it 1 degree about a
                // pivot at 90 percent of its height.
                view.setTranslationY(offsetAmount*0.85f);
                view.setRotationX(offsetAmount/110);
                view.setPivotX(view.getMeasuredWidth()/2);
                view.setPivotY(view.getHeight() * 0.9f);
            }
        }
    }

    @Override
    public void translatBottom(float offsetAmount, ViewGroup view) {
        if (!isDisabled) {

            if(Build.VERSION.SDK_INT < 19){
                //Just offset it
                view.setTranslationY(offsetAmount / 2);
            }else{
                if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                view.setTranslationY(offsetAmount * 0.85f);
                view.setRotationX(offsetAmount / 110);
                // The bottom pull pivots near the top edge, at 10 percent of the height.
                view.setPivotY(view.getHeight() * 0.1f);
                view.setPivotX(view.getMeasuredWidth()/2);
            }
        }
    }
}
