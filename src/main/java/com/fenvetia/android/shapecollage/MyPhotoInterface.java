/*
 * Constants for the grid picker: a log tag, the page count and each page's image count.
 */
package com.fenvetia.android.shapecollage;

public interface MyPhotoInterface 
{
	public String strTag = "InstaShape Collage";
	public int iNumberOfPages  = 4;
	public int iFirstPageLength  = 9;
	public int iSecondPageLength  = 8;
	public int iThirdPageLength = 9;
    public int iFourthPageLength  = 9;
}
