/*
 * Groups a PDU body's parts into slides. createFromPduBody offers each part, in order, to the
 * current SlideModel and opens a new slide when add refuses, so the slides follow the part order.
 */
package com.galmera.mms.model;

import android.content.Context;

import com.google.android.mms.pdu.PduBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of a message. The parts are taken in order, and a part starts a new slide when its
 * place on the current one is already taken.
 */
public class SlideshowModel
{
	private final List<SlideModel> mSlides = new ArrayList<SlideModel>();

	/**
	 * A null body gives an empty slideshow.
	 */
	public static SlideshowModel createFromPduBody(Context context, PduBody body)
	{
		SlideshowModel slideshow = new SlideshowModel();
		SlideModel slide = null;
		for (int i = 0; body != null && i < body.getPartsNum(); i++)
		{
			// Example: parts text, image, text, audio give slide 1 with text and image, and slide
			// 2 with text and audio, since the second text is refused. The first part opens a
			// slide even when its type is unknown (e.g. SMIL), and later parts then fill that
			// slide.
			if (slide == null || !slide.add(body.getPart(i)))
			{
				slide = new SlideModel();
				slide.add(body.getPart(i));
				slideshow.mSlides.add(slide);
			}
		}
		return slideshow;
	}

	public int size()
	{
		return mSlides.size();
	}

	/**
	 * Null when there is no slide at that index.
	 */
	public SlideModel get(int location)
	{
		return location >= 0 && location < mSlides.size() ? mSlides.get(location) : null;
	}
}
