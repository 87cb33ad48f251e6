/*
 * Both decoders read the image twice. The first pass reads only the bounds to get the width, and
 * the second decodes with the sample size that getSampleSize derives from that width.
 */
package com.galmera.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes images sampled down to about a target width, so large backgrounds are never loaded at
 * full size. Images narrower than the target are decoded as they are.
 */
public final class BitmapUtil {

	private BitmapUtil() {
	}

	public static Bitmap getCompressDrawableFromResource(Resources res, int resId, int targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass allocates no pixels and only fills in outWidth.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = getSampleSize(options.outWidth, targetWidth);
		// Must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap getCompressBitmapFromFile(String path, int targetWidth) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options.outWidth, targetWidth);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing file or one that is not an image ends here as an IOException, where the
		// resource version returns null.
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	private static int getSampleSize(int srcWidth, int targetWidth) {
		// Integer division: an image 1000 px wide against a target of 300 gives 3. A width at or
		// below the target gives 1.
		return srcWidth > targetWidth ? srcWidth / targetWidth : 1;
	}
}
