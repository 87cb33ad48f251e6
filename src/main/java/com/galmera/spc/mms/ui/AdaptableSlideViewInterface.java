package com.galmera.spc.mms.ui;

/**
 * Extra methods needed for views which prefer to get a specific size of
 * content.
 * 
 */
public interface AdaptableSlideViewInterface extends SlideViewInterface {

    /**
     * Callback for views that want to know their new size, for example to lay out image, text and
     * video regions. It is registered with setOnSizeChangedListener.
     */
    public interface OnSizeChangedListener {
        /**
         * w and h are the new width and height the view reports.
         */
        void onSizeChanged(int w, int h);
    }

    /**
     * Set the callback that fires when our size has changed.
     * 
     * @param l
     *            The object to call back when the size has changed.
     */
    void setOnSizeChangedListener(OnSizeChangedListener l);

    /**
     * Set the region where the image will be drawn.
     */
    void setImageRegion(int top, int left, int width, int height);

    /**
     * Set the region where the slide text will be drawn.
     */
    void setTextRegion(int top, int left, int width, int height);

    /**
     * Set the region where the video will be drawn.
     */
    void setVideoRegion(int top, int left, int width, int height);

}
