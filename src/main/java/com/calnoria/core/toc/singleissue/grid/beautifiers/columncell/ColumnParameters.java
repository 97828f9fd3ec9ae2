/*
 * Holds one column's measurement result, from first to second pass. It carries the fitted headline
 * and ingress layouts, the layout type, the carried minimum text height, the total padded height
 * and the image. It also holds the creator that later turns it into a rendering strategy. Several
 * fields are package-visible, so creators read hasImage and strategyCreator directly.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.columncell;

import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.services.model.image.Image;

public class ColumnParameters {
    public ColumnParameters(TextBoxSpec headlineSpec, TextBoxSpec ingressSpec, String layoutType, int atLeastThisHigh, int heightWithPadding, boolean hasImage, RenderingStrategyCreator strategyCreator, Image image) {
        this.headLayout = headlineSpec;
        this.ingressLayout = ingressSpec;
        this.layoutType = layoutType;
        this.atLeastThisHigh = atLeastThisHigh;
        this.strategyCreator = strategyCreator;
        this.heightWithPadding = heightWithPadding;
        this.hasImage = hasImage;
        this.image = image;
    }

    public TextBoxSpec getHeadLayout() {
        return headLayout;
    }

    public TextBoxSpec getIngressLayout() {
        return ingressLayout;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public int getHeightWithPadding() {
        return heightWithPadding;
    }

    public int getAtLeastThisHigh() {
        return atLeastThisHigh;
    }

    public Image getImage() {
        return image;
    }

    TextBoxSpec headLayout;
    /**
     * Null when the preamble is empty, and always null for quote columns.
     */
    TextBoxSpec ingressLayout;
    /**
     * Total column height including paddings and image; ColumnBeautifier takes the maximum over
     * all columns as the common height.
     */
    int heightWithPadding;
    boolean hasImage;
    String layoutType;
    /**
     * Text height handed to the next article's measurer as its minimum.
     */
    int atLeastThisHigh;
    RenderingStrategyCreator strategyCreator;
    private Image image;
}
