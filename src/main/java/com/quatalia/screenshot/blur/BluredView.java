package com.quatalia.screenshot.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.quatalia.screenshot.spot.SpotView;

public class BluredView extends SpotView
{
	public BluredView(Context c, Bitmap bitmap)
	{
		super(c, bitmap);
	}

	@Override
	protected Bitmap getOverlay(int w, int h)
	{
		// At strength 0.95 or above the overlay is the unchanged bitmap, so no pixelation shows.
		if(1.0f - mKoeff < 0.05) return mBitmap;

		// pixelate by scaling down and back up without filtering; keep at least 1px
		Bitmap downscaled = Bitmap.createScaledBitmap(mBitmap, Math.max(1, (int) (mBitmap.getWidth() * mKoeff / 2)), Math.max(1, (int) (mBitmap.getHeight() * mKoeff / 2)), false);
		// Example: 400px wide at strength 0.5 shrinks to 100px and grows back to 400px, giving 4x4
		// blocks.
		return Bitmap.createScaledBitmap(downscaled, mBitmap.getWidth(), mBitmap.getHeight(), false);
	}
}
