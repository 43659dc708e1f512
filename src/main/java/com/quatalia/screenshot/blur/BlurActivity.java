/*
 * Configures the shared spot editor for pixelation: title and help strings, no help images, a
 * coefficient slider labeled pixelization_koeff, and a BluredView that pixelates the bitmap
 * outside the spot.
 */
package com.quatalia.screenshot.blur;

import com.quatalia.screenshot.R;
import com.quatalia.screenshot.spot.SpotActivity;
import com.quatalia.screenshot.spot.SpotView;

public class BlurActivity extends SpotActivity
{
	@Override
	protected int getActTitle()
	{
		return R.string.blur_area_title;
	}

	@Override
	protected int[] getHelpImages()
	{
		return new int[]{
		};
	}

	@Override
	protected int getHelpContent()
	{
		return R.string.blur_area_help;
	}

	@Override
	protected SpotView getSpotView()
	{
		return new BluredView(this, mBitmap);
	}

	@Override
	protected int getKoeffSettingsTitle()
	{
		return R.string.pixelization_koeff;
	}
}
