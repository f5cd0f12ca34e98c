/*
 * String constants holding the app name, an image file name prefix and a save folder name.
 */
package com.fenvetia.android.shapecollage;

public interface PhotoGridInterface {
	public String APP_NAME = "InstaShape Collage";
	public String IMAGE_FILE_PREFIX = "velinstashapecol";
	public String IMAGE_SAVE_FOLDER_NAME = "/velinstashapecollage";
}
