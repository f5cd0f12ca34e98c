/*
 * Stand-in for the Aviary editor library's image loader, which no public registry serves: only the
 * ImageSizes type that DecodeUtils.decode takes.
 */
package com.aviary.android.feather.library.utils;

public final class ImageLoader {

	/** The sizes of a decoded image; this replacement records none. */
	public static class ImageSizes {
	}
}
