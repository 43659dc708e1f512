/*
 * Static helpers that decode and encode bitmap files, ask the media scanner to index a file, and
 * log an analytics event with a single value.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class Utils {
	/**
	 * @throws IOException when the file can't be read or decoded
	 */
	public static Bitmap loadBitmap(File file, boolean mutable) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inMutable gives a mutable bitmap, which a Canvas needs in order to draw into it.
		options.inMutable = mutable;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// decodeFile returns null instead of throwing when a file can't be read or decoded; here
		// that becomes an IOException.
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}

	/**
	 * Writes PNG for a .png name, JPEG otherwise.
	 */
	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		if (bitmap == null) {
			throw new IOException("No image to write to " + file);
		}
		boolean png = file.getName().toLowerCase().endsWith(".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless and ignores the quality of 100; JPEG still loses some detail even at
			// 100. The stream is closed in finally even when compress fails.
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			out.close();
		}
	}

	public static void addPhotoToGallery(Context ctx, String path) {
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public static void reportFlurryEvent(String event, String value) {
		// The value is stored under the key value.
		FlurryAgent.logEvent(event, Collections.singletonMap("value", value));
	}
}
