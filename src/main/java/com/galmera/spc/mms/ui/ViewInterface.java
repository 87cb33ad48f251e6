package com.galmera.spc.mms.ui;

/**
 * Approximate super interface of all other view interfaces.
 * 
 */
public interface ViewInterface {
    /**
     * Reset the view. Clear everything before loading the next slide.
     */
    void reset();

    /**
     * Set the view's visibility.
     * 
     * @param b
     *            The visibility of the view.
     */
    void setVisibility(boolean b);

    /**
     * Get the measured height of the view.
     * 
     * @return The measured height of the view.
     */
    int getHeight();

    /**
     * Get the measured width of the view.
     * 
     * @return The measured width of the view.
     */
    int getWidth();

}
