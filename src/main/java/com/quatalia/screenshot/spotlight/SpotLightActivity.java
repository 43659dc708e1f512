/*
 * Configures the shared spot editor for the light-spot effect: title and help strings, no help
 * images, a coefficient slider labeled darkness_settings_title, and an OverlayedView drawn over
 * mBitmap.
 */
package com.quatalia.screenshot.spotlight;

import com.quatalia.screenshot.R;
import com.quatalia.screenshot.spot.SpotActivity;
import com.quatalia.screenshot.spot.SpotView;

public class SpotLightActivity extends SpotActivity
{
	private OverlayedView mView;

	@Override
	protected int getActTitle()
	{
		return R.string.light_spot_title;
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
		return R.string.light_spot_help;
	}

	@Override
	protected SpotView getSpotView()
	{
		return new OverlayedView(this, mBitmap);
	}

	@Override
	protected int getKoeffSettingsTitle()
	{
		return R.string.darkness_settings_title;
	}
}
