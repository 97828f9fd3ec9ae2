package com.calnoria.services.model.image;

/**
 * Width and height of an image in pixels, as read from JSON ("width", "height") or built for a
 * requested size.
 */
public class ImageDimensions {
    private Integer width;
    private Integer height;

    public ImageDimensions() {
    }

    public ImageDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // For example "640x360".
        return width + "x" + height;
    }
}
