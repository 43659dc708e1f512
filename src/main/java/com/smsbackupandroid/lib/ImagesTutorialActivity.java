/*
 * getIntent packs the image resource ids as an extra. onCreate reads them back and shows them in a
 * full-screen ImageView scaled to fit, with mCurrent as the index into the array.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the images one at a time; a tap goes to the next, and after the last the tutorial closes.
 */
public class ImagesTutorialActivity extends Activity {
	private static final String EXTRA_IMAGES = "images";
	private int[] mImages;
	private int mCurrent = 0;
	private ImageView mImageView;

	public static Intent getIntent(Context ctx, int[] images) {
		Intent intent = new Intent(ctx, ImagesTutorialActivity.class);
		intent.putExtra(EXTRA_IMAGES, images);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImages = getIntent().getIntArrayExtra(EXTRA_IMAGES);
		mImageView = new ImageView(this);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The first image is shown at once, so the array needs at least one id for index 0.
		mImageView.setImageResource(mImages[mCurrent]);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-increment: with three images, the third tap makes mCurrent 3 and finishes
				// the activity.
				if (++mCurrent < mImages.length) {
					mImageView.setImageResource(mImages[mCurrent]);
				} else {
					finish();
				}
			}
		});
		setContentView(mImageView);
	}
}
