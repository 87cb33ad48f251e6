package com.galmera.spc.mms.ui;

import android.content.Context;

import com.galmera.mms.model.SlideshowModel;

/**
 * Shows a slideshow model on a view.
 */
public abstract class Presenter {
    protected final Context mContext;
    protected final ViewInterface mView;
    protected final SlideshowModel mModel;

    public Presenter(Context context, ViewInterface view, SlideshowModel model) {
        mContext = context;
        mView = view;
        mModel = model;
    }

    public abstract void present();
}
