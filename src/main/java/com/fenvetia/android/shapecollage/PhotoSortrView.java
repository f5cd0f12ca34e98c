package com.fenvetia.android.shapecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The photo of one collage cell. It draws its image filling the cell, centred; one finger moves the
 * image and two fingers zoom it.
 */
public class PhotoSortrView extends View
{
	Bitmap	mBitmap		= null;
	float	fZoom		= 1,
			fOffsetX	= 0,
			fOffsetY	= 0,
			fLastX		= 0,
			fLastY		= 0;
	final Matrix				csMatrix	= new Matrix();
	final ScaleGestureDetector	csScaleDetector;

	public PhotoSortrView(Context context, Uri uri)
	{
		super(context);
		csScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				fZoom *= detector.getScaleFactor();
				invalidate();
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	/**
	 * Shows the set image as it first fills the cell, neither moved nor zoomed.
	 */
	public void loadImages(Context context)
	{
		fZoom		= 1;
		fOffsetX	= 0;
		fOffsetY	= 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap == null)
			return;
		float fScale = Math.max((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight()) * fZoom;
		csMatrix.setScale(fScale, fScale);
		csMatrix.postTranslate((getWidth() - mBitmap.getWidth() * fScale) / 2 + fOffsetX,
				(getHeight() - mBitmap.getHeight() * fScale) / 2 + fOffsetY);
		canvas.drawBitmap(mBitmap, csMatrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		csScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1)
			{
				fOffsetX += event.getX() - fLastX;
				fOffsetY += event.getY() - fLastY;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on moving the image from where it is.
			int iStays = event.getActionIndex() == 0 ? 1 : 0;
			fLastX = event.getX(iStays);
			fLastY = event.getY(iStays);
			return true;
		}
		fLastX = event.getX();
		fLastY = event.getY();
		return true;
	}
}
