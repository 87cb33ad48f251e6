/*
 * Fills one slide from consecutive message parts. SlideshowModel offers each part to add, which
 * sorts it by content type and either claims the matching empty place or refuses. A refusal tells
 * the caller to start a new slide. Image and video share one place, so a slide holds one of them
 * but not both.
 */
package com.galmera.mms.model;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

/**
 * One slide: at most one text, one picture or video, and one sound. The media are the message's
 * own parts; each gives its name (generateLocation), its data Uri and its content type.
 */
public class SlideModel
{
	private TextModel mText;
	private PduPart mImage;
	private PduPart mVideo;
	private PduPart mAudio;

	/**
	 * Puts the part in its place on this slide. Returns false when that place is taken, so the
	 * part starts the next slide. Parts of other types (SMIL, vCard, ...) are passed over.
	 */
	boolean add(PduPart part)
	{
		// PduPersister.toIsoString turns the part's byte[] content type into the String the
		// ContentType checks expect.
		String type = PduPersister.toIsoString(part.getContentType());
		if (ContentType.isTextType(type))
		{
			if (mText != null)
				return false;
			mText = new TextModel(part);
		}
		else if (ContentType.isImageType(type) || ContentType.isVideoType(type))
		{
			// A video after an image, or an image after a video, is refused here because the two
			// share one place.
			if (mImage != null || mVideo != null)
				return false;
			if (ContentType.isImageType(type))
				mImage = part;
			else
				mVideo = part;
		}
		else if (ContentType.isAudioType(type))
		{
			if (mAudio != null)
				return false;
			mAudio = part;
		}
		return true;
	}

	public boolean hasText()
	{
		return mText != null;
	}

	public TextModel getText()
	{
		return mText;
	}

	/**
	 * Null when the slide has no picture.
	 */
	public PduPart getImage()
	{
		return mImage;
	}

	public PduPart getVideo()
	{
		return mVideo;
	}

	public PduPart getAudio()
	{
		return mAudio;
	}
}
