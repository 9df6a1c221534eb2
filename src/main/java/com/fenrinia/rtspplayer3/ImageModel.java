package com.fenrinia.rtspplayer3;

/**
 * One ad page: the drawable resource that AdImageAdapter shows.
 */
public class ImageModel {
    /**
     * Drawable resource id. It is 0 until setImage_drawable is called.
     */
    private int image_drawable;

    public int getImage_drawable() {
        return image_drawable;
    }

    public void setImage_drawable(int image_drawable) {
        this.image_drawable = image_drawable;
    }
}
