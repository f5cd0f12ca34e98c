/*
 * Small working replacement for the Aviary photo editor, which no public registry serves; it has no
 * editing tools. It decodes the image in the intent's data within "max-image-size", writes it to
 * the file Uri in MediaStore.EXTRA_OUTPUT in "output-format" and "output-quality", and finishes
 * with RESULT_OK and that Uri, or with RESULT_CANCELED when it can't.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageLoader;

import java.io.FileOutputStream;
import java.io.IOException;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		int maxSize = intent.getIntExtra("max-image-size", Integer.MAX_VALUE);
		Bitmap bitmap = DecodeUtils.decode(this, intent.getData(), maxSize, maxSize, new ImageLoader.ImageSizes());
		setResult(RESULT_CANCELED);
		if (bitmap != null && output != null) {
			try (FileOutputStream out = new FileOutputStream(output.getPath())) {
				Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(intent.getStringExtra("output-format"));
				if (bitmap.compress(format, intent.getIntExtra("output-quality", 90), out)) {
					setResult(RESULT_OK, new Intent().setData(output));
				}
			} catch (IOException | RuntimeException e) {
				Log.w("FeatherActivity", "Can't write " + output, e);
			}
		}
		finish();
	}
}
