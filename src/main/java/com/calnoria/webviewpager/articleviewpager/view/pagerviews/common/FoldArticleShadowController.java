/*
 * Adds two shadow images to a parent view and makes them follow two rotating views, darkening with
 * rotation. addShadows must run before the other methods, since they all use the shadows it
 * creates, which start hidden. bindShadows copies each view's X position, Y rotation, pivots and
 * the given camera distance onto its shadow and then sets alpha from the rotation; showShadows and
 * hideShadows toggle both together.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.R;

public class FoldArticleShadowController {

    /**
     * Alpha reached at 90 degrees of rotation.
     */
    private static final float ALPHA_PERCENT = 0.6f;
    private ImageView leftShadow;
    private ImageView rightShadow;

    public void addShadows(ViewGroup parent, float widthOfFourth) {
        leftShadow = createShadow(parent, R.drawable.flip_half_left_shadow, widthOfFourth);
        rightShadow = createShadow(parent, R.drawable.flip_half_right_shadow, widthOfFourth);
        hideShadows();
    }

    private ImageView createShadow(ViewGroup parent, int drawbable, float widthOfFourth) {
        ImageView imageView = new ImageView(parent.getContext());
        // Width is truncated to whole pixels, e.g. 270.7 gives 270; height matches the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) widthOfFourth, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setImageResource(drawbable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each shadow renders through a hardware layer while it rotates and fades.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        parent.addView(imageView, layoutParams);
        return imageView;
    }

    /**
     * Position and rotation are copied before alpha is set, per shadow, from the matching view.
     */
    public void bindShadows(View leftView, View rightView, float cameraDistance) {
        bindShadowToView(leftShadow, leftView, cameraDistance);
        bindShadowToView(rightShadow, rightView, cameraDistance);
        setAlphaFromRotation(rightShadow, rightView);
        setAlphaFromRotation(leftShadow, leftView);
    }


    /**
     * bringToFront puts both shadows above every sibling, the right shadow topmost.
     */
    public void showShadows() {
        leftShadow.setVisibility(View.VISIBLE);
        rightShadow.setVisibility(View.VISIBLE);
        leftShadow.bringToFront();
        rightShadow.bringToFront();
    }

    public void hideShadows() {
        leftShadow.setVisibility(View.GONE);
        rightShadow.setVisibility(View.GONE);
    }

    /**
     * Only X is copied, not Y, so the shadows keep their own vertical position.
     */
    private void bindShadowToView(View shadow, View viewToBind, float camerDistance) {
        // bind shadow to view
        shadow.setX(viewToBind.getX());
        shadow.setRotationY(viewToBind.getRotationY());
        shadow.setPivotX(viewToBind.getPivotX());
        shadow.setPivotY(viewToBind.getPivotY());
        shadow.setCameraDistance(camerDistance);
    }

    private void setAlphaFromRotation(View shadow, View viewToBind) {
        // Scales linearly with the absolute rotation: -45 degrees gives 0.3, 0 gives 0, and 150
        // gives 1.0.
        float rotationPercentOfMax = (Math.abs(viewToBind.getRotationY()) / 90f) * ALPHA_PERCENT;
        shadow.setAlpha(rotationPercentOfMax);
    }
}
