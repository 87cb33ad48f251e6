/*
 * Two MMS attachment helpers built on the slideshow model. One classifies a slideshow by what its
 * single slide holds. The other loads a stored message through SpcPduPersister, rebuilds its
 * slideshow and starts a viewer on the first media part it finds.
 */
package com.galmera.spc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.galmera.logger.LoggerFactory;
import com.galmera.mms.model.SlideModel;
import com.galmera.mms.model.SlideshowModel;
import com.galmera.spc.mms.pdu.GenericPdu;
import com.galmera.spc.mms.pdu.MultimediaMessagePdu;
import com.galmera.spc.mms.pdu.SpcPduPersister;

public class MessageUtils {

	/**
	 * 0 text or nothing, 1 image, 2 video, 3 audio, 4 slideshow (more than one slide).
	 */
	public static int getAttachmentType(SlideshowModel slideshow) {
		if (slideshow == null || slideshow.size() == 0) {
			return 0;
		}
		if (slideshow.size() > 1) {
			return 4;
		}
		SlideModel slide = slideshow.get(0);
		// The checks run in this order, so a slide that holds both a picture and a sound counts as
		// 1.
		if (slide.getImage() != null) {
			return 1;
		}
		if (slide.getVideo() != null) {
			return 2;
		}
		if (slide.getAudio() != null) {
			return 3;
		}
		return 0;
	}

	/**
	 * Opens the first picture, video or sound of the stored message in a viewer app. A message
	 * that is missing, not downloaded or has no media opens nothing.
	 */
	public static void viewMmsMessageAttachment(Context ctx, long pduId) {
		try {
			GenericPdu pdu = SpcPduPersister.getSpcPduPersister(ctx).load(pduId);
			// Any other pdu kind, or a null result, ends here without opening a viewer.
			if (!(pdu instanceof MultimediaMessagePdu)) {
				return;
			}
			SlideshowModel slideshow = SlideshowModel.createFromPduBody(ctx,
					((MultimediaMessagePdu) pdu).getBody());
			for (int i = 0; i < slideshow.size(); i++) {
				SlideModel slide = slideshow.get(i);
				// Within a slide the picture wins over the video, and the video over the sound.
				// The first slide that holds any of them is the one opened.
				PduPart media = slide.getImage() != null ? slide.getImage()
						: slide.getVideo() != null ? slide.getVideo() : slide.getAudio();
				if (media != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The stored content type is bytes, so it is turned into a string for the
					// intent.
					intent.setDataAndType(media.getDataUri(),
							PduPersister.toIsoString(media.getContentType()));
					// Starting an activity from a context that is not an Activity needs a new
					// task.
					if (!(ctx instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					ctx.startActivity(intent);
					return;
				}
			}
		} catch (MmsException e) {
			// A load failure and a missing viewer app are both only logged, and the caller sees no
			// error.
			LoggerFactory.logger.error(MessageUtils.class, e);
		} catch (ActivityNotFoundException e) {
			LoggerFactory.logger.error(MessageUtils.class, e);
		}
	}
}
