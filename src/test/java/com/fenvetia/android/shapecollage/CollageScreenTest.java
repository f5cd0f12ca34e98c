/*
 * Drives the collage screen under Robolectric, opened with the very intent that a grid thumbnail
 * tap starts, and checks its layout, photo picking and editing, touch gestures, colour dialog,
 * save, share and bitmap subsampling. Helpers build the inputs: image writes a bordered PNG, and
 * pick then edit chain the chooser result into the editor request and the editor's result back
 * into the screen. touch synthesizes multi-finger events, and drawn renders a view so that red and
 * green can classify its pixels. Native graphics mode makes drawing, compressing and decoding
 * produce real pixels for these checks.
 */
package com.fenvetia.android.shapecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.aviary.android.feather.FeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageScreenTest {

	/** Opens the collage screen as a tap on the grid screen's thumbnail does. */
	static CollageActivity open(int page, int position) {
		return Robolectric.buildActivity(CollageActivity.class, GridScreenTest.tapThumbnail(page, position)).setup().get();
	}

	/** A red image with a green border an eighth of its width. */
	static File image(int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		Canvas canvas = new Canvas(bitmap);
		// The clip keeps a width/8 margin on every side, top and bottom included, so a 100 x 200
		// image gets a 12-pixel green frame (100 / 8 = 12 by integer division) around a red
		// inside.
		canvas.clipRect(width / 8, width / 8, width - width / 8, height - width / 8);
		canvas.drawColor(Color.RED);
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Renders the view at its laid-out size into a fresh ARGB bitmap, which starts fully
	 * transparent, so pixels the view leaves undrawn read alpha 0.
	 */
	static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs whatever the click posted before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean red(int pixel) {
		// A channel must lead the other by more than 100, so blended pixels at a scaled edge count
		// as neither colour.
		return Color.red(pixel) > Color.green(pixel) + 100;
	}

	static boolean green(int pixel) {
		return Color.green(pixel) > Color.red(pixel) + 100;
	}

	static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, one per finger, with ids 0, 1 and so on in order; an odd trailing
		// value is dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// dispatchTouchEvent routes the event through the view's onTouchEvent, and so through its
		// scale detector, as a real touch would.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void opensTheChosenLayoutInASquareSizedFromTheScreenWidth() {
		CollageActivity activity = open(1, 2);
		// The square's side is the display width divided by 1.1 and truncated: a 320-pixel width
		// gives 290.
		int side = (int) (activity.getResources().getDisplayMetrics().widthPixels / 1.1);
		assertEquals(side, activity.csRectangleLay.getWidth());
		assertEquals(side, activity.csRectangleLay.getHeight());
		assertEquals(1, activity.csRectangleLay.getChildCount());
		// lf13: three rows of two cells.
		assertNotNull(activity.mLLayout6);
		assertNull(activity.mLLayout7);
		// Two cells across and three down in the square make each cell about side/2 wide by side/3
		// high, so it is wider than it is high.
		assertTrue(activity.mLLayout1.getWidth() > activity.mLLayout1.getHeight());
		assertNotNull(activity.findViewById(R.id.adview));
	}

	/** Taps the cell, picks the file and feeds the pick to the editor; returns the editor's request. */
	static ShadowActivity.IntentForResult pick(CollageActivity activity, View cell, int code, File picked) {
		ShadowActivity shadow = shadowOf(activity);
		cell.performClick();
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(code, chooser.requestCode);
		// The chooser wraps the real request, and its EXTRA_INTENT must ask GET_CONTENT for any
		// image type.
		Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// Delivers the file Uri as the picker's RESULT_OK answer to the chooser's own request
		// code.
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// This is null when the screen started no editor, as on unmounted storage.
		return shadow.getNextStartedActivityForResult();
	}

	/** Runs the editor on its request and hands its result back. */
	static void edit(CollageActivity activity, ShadowActivity.IntentForResult request) {
		// The editor request code is 100 for both the layout cell and the frame cell below, unlike
		// their pick codes.
		assertEquals(100, request.requestCode);
		assertEquals(FeatherActivity.class.getName(), request.intent.getComponent().getClassName());
		// Creating the editor activity runs its whole job in onCreate: it writes the picked image
		// to the request's output Uri and finishes with its result.
		ShadowActivity editor = shadowOf(Robolectric.buildActivity(FeatherActivity.class, request.intent).create().get());
		assertEquals(Activity.RESULT_OK, editor.getResultCode());
		shadowOf(activity).receiveResult(request.intent, editor.getResultCode(), editor.getResultIntent());
		// Idling lets the screen's posted work run before the caller inspects the cell.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedImageIsEditedIntoItsCellWhereItMovesAndZooms() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CollageActivity activity = open(0, 0);
		File picked = image(100, 200);
		edit(activity, pick(activity, activity.mLLayout2, 2, picked));
		View photo = activity.mLLayout2.getChildAt(0);
		assertTrue(photo instanceof PhotoSortrView);
		// The photo lands only in the tapped cell, and the first cell stays empty.
		assertEquals(0, activity.mLLayout1.getChildCount());
		int width = photo.getWidth(), height = photo.getHeight();
		Bitmap shown = drawn(photo);
		// PhotoSortrView scales the image by the larger of the two cell-to-image ratios and
		// centres it, so before any zoom the red inside covers the centre while the green frame
		// still reaches the corner.
		assertTrue(red(shown.getPixel(width / 2, height / 2)));
		assertTrue(green(shown.getPixel(1, 1)));

		// Two fingers spread to twice their span: the image doubles about the cell's centre.
		float x = width / 2f, y = height / 2f;
		touch(photo, MotionEvent.ACTION_DOWN, x - 100, y);
		// Or-ing in index 1 shifted by ACTION_POINTER_INDEX_SHIFT marks the second pointer as the
		// one going down, while the first stays at x - 100.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
		touch(photo, MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y);
		// PhotoSortrView multiplies its zoom by each scale factor the detector reports, and it
		// skips its one-finger pan here because two pointers are down.
		touch(photo, MotionEvent.ACTION_MOVE, x - 300, y, x + 300, y);
		// Lifting index 1 makes PhotoSortrView take its last position from index 0, the finger
		// that stays, so the following UP moves nothing.
		touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 300, y, x + 300, y);
		touch(photo, MotionEvent.ACTION_UP, x - 300, y);
		// Once zoomed, the green frame is pushed outside the cell and the corner shows red.
		assertTrue(red(drawn(photo).getPixel(1, 1)));

		// One finger drags the image a cell's width to the right, baring the cell's left edge.
		touch(photo, MotionEvent.ACTION_DOWN, 0, y);
		// DOWN at x 0 recorded fLastX as 0, so this MOVE adds width - 0 = width to the x offset
		// and the image shifts one full cell to the right.
		touch(photo, MotionEvent.ACTION_MOVE, width, y);
		touch(photo, MotionEvent.ACTION_UP, width, y);
		// Alpha 0 means nothing was drawn there: the image's left edge now lies right of x 1, and
		// the view has no background set.
		assertEquals(0, Color.alpha(drawn(photo).getPixel(1, (int) y)));

		// A frame cell takes its photo through the same editor.
		CollageActivity frames = open(3, 0);
		// The frame cell uses its own pick code, 12, yet reaches the same editor request.
		edit(frames, pick(frames, frames.mFLayout2, 12, picked));
		assertTrue(frames.mFLayout2.getChildAt(0) instanceof PhotoSortrView);
	}

	@Test
	public void unmountedStorageShowsTheDialogAndACancelledPickChangesNothing() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		CollageActivity activity = open(0, 0);
		// With storage unmounted, the chooser still starts for code 1, but its OK result starts no
		// editor and a dialog shows instead.
		assertNull(pick(activity, activity.mLLayout1, 1, image(8, 8)));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, activity.mLLayout1.getChildCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.mLLayout2.performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled pick returns null data, and the screen must start no editor and add no
		// photo.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(0, activity.mLLayout2.getChildCount());
	}

	@Test
	public void colourDialogOkPaintsTheSquareAndCancelLeavesIt() {
		CollageActivity activity = open(0, 0);
		activity.csColorBtn.performClick();
		// The negative button leaves the square with no background at all.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(activity.csRectangleLay.getBackground());
		activity.csColorBtn.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// Red is the colour the dialog applies when it is confirmed untouched.
		assertEquals(Color.RED, ((ColorDrawable) activity.csRectangleLay.getBackground()).getColor());
	}

	/** The saved file, checked to hold the square as a JPEG named by the time in the app's folder. */
	static File saved(CollageActivity activity) {
		File file = new File(activity.mCurrentPhotoPath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "velinstashapecollage"), file.getParentFile());
		assertTrue(file.getName(), file.getName().matches("velinstashapecol\\d{8}_\\d{6}\\.jpg"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the header is read, which gives the MIME type and
		// width without decoding pixels.
		BitmapFactory.decodeFile(file.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		// The JPEG is as wide as the square, so the square is captured at its on-screen size.
		assertEquals(activity.csRectangleLay.getWidth(), options.outWidth);
		return file;
	}

	@Test
	public void saveWritesTheSquareScansItAndItsAlertViewsIt() {
		CollageActivity activity = open(0, 0);
		activity.csSaveBtn.performClick();
		Uri file = Uri.fromFile(saved(activity));
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast asks the media scanner to index the saved file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
		assertEquals(file, broadcasts.get(broadcasts.size() - 1).getData());
		// The positive button of the alert that follows saving opens the file in a viewer.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file, view.getData());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void shareSavesTheSquareAndSendsIt() {
		CollageActivity activity = open(0, 0);
		activity.csShareBtn.performClick();
		// Sharing saves first, which saved checks, and then sends that same file.
		File file = saved(activity);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// image/jpg is the exact type string the screen sets on the send intent.
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void decodeSubsamplesByTheSmallerRatio() throws IOException {
		File file = image(400, 200);
		// Ratios 4 across and 2 down: subsampled by 2, it stays at least 100 x 100.
		Bitmap bitmap = CollageActivity.decodeSampledBitmapFromResource(null, file.getPath(), 100, 100);
		// Subsampling by 4, the larger ratio, would give 100 x 50, which is below the requested
		// height.
		assertEquals(200, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
	}
}
