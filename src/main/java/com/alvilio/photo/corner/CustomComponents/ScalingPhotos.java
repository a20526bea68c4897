/*
 * Decodes in two passes: the first reads only the bounds, and the second does the real decode with
 * the sample size Editor.calculateInSampleSize works out from those bounds.
 */
package com.alvilio.photo.corner.CustomComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilio.photo.corner.sticker.Editor;

public class ScalingPhotos {

	/**
	 * Decodes the drawable resId sampled down to about width x height.
	 */
	public static Bitmap readImage(Context context, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = Editor.calculateInSampleSize(options, width, height);
		// Must be reset, or the second decode would again return only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
}
