/*
 * Small working replacement for the Aviary editor library's decoder, which no public registry
 * serves: it reads an image through the content resolver and scales it down to fit.
 */
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class DecodeUtils {

	private DecodeUtils() {
	}

	/**
	 * Returns the image at uri scaled down, keeping its shape, to fit maxWidth x maxHeight, or null
	 * when it can't be read.
	 */
	public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, ImageLoader.ImageSizes sizes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		read(context, uri, options);
		int width = options.outWidth, height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		float fit = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		// Subsample by powers of two while the result still covers the fitted size.
		options.inSampleSize = 1;
		while (options.inSampleSize * 2 <= 1 / fit) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = read(context, uri, options);
		if (bitmap == null || fit == 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * fit)), Math.max(1, Math.round(height * fit)), true);
	}

	private static Bitmap read(Context context, Uri uri, BitmapFactory.Options options) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
