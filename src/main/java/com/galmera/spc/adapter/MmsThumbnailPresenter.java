package com.galmera.spc.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.mms.pdu.PduPart;
import com.galmera.mms.model.SlideModel;
import com.galmera.mms.model.SlideshowModel;
import com.galmera.spc.mms.ui.Presenter;
import com.galmera.spc.mms.ui.SlideViewInterface;

import java.util.Collections;

/**
 * Shows the thumbnail of a message: the picture, video or sound of its first slide that has one.
 * A message with text only makes no call on the view.
 */
public class MmsThumbnailPresenter extends Presenter
{
	public MmsThumbnailPresenter(Context context, SlideViewInterface view, SlideshowModel model)
	{
		super(context, view, model);
	}

	@Override
	public void present()
	{
		SlideViewInterface view = (SlideViewInterface)mView;
		for (int i = 0; i < mModel.size(); i++)
		{
			SlideModel slide = mModel.get(i);
			PduPart part = slide.getImage();
			if (part != null)
			{
				// null when the file is not a picture; the view then shows its placeholder
				view.setImage(part.generateLocation(), BitmapFactory.decodeFile(part.getDataUri().getPath()));
				return;
			}
			part = slide.getVideo();
			if (part != null)
			{
				view.setVideo(part.generateLocation(), part.getDataUri());
				return;
			}
			part = slide.getAudio();
			if (part != null)
			{
				view.setAudio(part.getDataUri(), part.generateLocation(), Collections.<String, Object>emptyMap());
				return;
			}
		}
	}
}
