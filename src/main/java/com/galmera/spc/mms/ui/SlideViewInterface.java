package com.galmera.spc.mms.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * Presenter base view interface. No matter which is the presenter,
 * it should have a SlideView to display the slide. And this interface
 * asks the SlideView to implement these essential methods.
 * 
 */
public interface SlideViewInterface extends ViewInterface {
    /**
     * Image, text and video visibility are set separately, so a slide can show any mix of the
     * three.
     */
    void setImageVisibility(boolean visible);

    void setAudio(Uri audio, String name, Map<String, ?> extras);

    void setImage(String name, Bitmap bitmap);

    void setImageRegionFit(String fit);

    void setText(String name, String text);

    void setTextVisibility(boolean visible);

    void setVideo(String name, Uri video);

    void setVideoVisibility(boolean visible);

    /**
     * Audio and video each have their own start, stop, pause and seek calls. seekTo is passed
     * through as given.
     */
    void startAudio();

    void stopAudio();

    void pauseAudio();

    void seekAudio(int seekTo);

    void startVideo();

    void stopVideo();

    void pauseVideo();

    void seekVideo(int seekTo);
}
