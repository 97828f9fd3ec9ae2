package com.calnoria.services.model.image;

/**
 * One fixed size of a pre-sized image, read from JSON as {"width", "height", "url"}.
 */
public class PreSizedImage {
    private int width;
    private int height;
    private String url;

    public PreSizedImage() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
