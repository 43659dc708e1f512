/*
 * Supplies SpotView with a uniform black overlay whose alpha follows mKoeff.
 */
package com.quatalia.screenshot.spotlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import com.quatalia.screenshot.spot.SpotView;

/**
 * Darkens everything outside the spot; the darkness follows the strength slider.
 */
public class OverlayedView extends SpotView
{
	public OverlayedView(Context c, Bitmap bitmap)
	{
		super(c, bitmap);
	}

	@Override
	protected Bitmap getOverlay(int w, int h)
	{
		Bitmap overlay = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		// The cast truncates: an mKoeff of 0.5 gives alpha 127. ARGB_8888 keeps that alpha.
		overlay.eraseColor(Color.argb((int) (mKoeff * 255), 0, 0, 0));
		return overlay;
	}
}
