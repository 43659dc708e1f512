/*
 * Hosts a subclass-supplied SpotView over the edited image and adds two sliders that drive it, one
 * for its coefficient and one for the spot radius. The view must exist before buildSettings, which
 * reads its current values; saving bakes the view's rendering into mBitmap and returns that
 * bitmap.
 */
package com.quatalia.screenshot.spot;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatalia.screenshot.BaseImageEditActivity;
import com.quatalia.screenshot.R;

public abstract class SpotActivity extends BaseImageEditActivity
{
	private SpotView mView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base setup may already have finished the activity; in that case no view or sliders
		// are built.
		if (isFinishing()) {
			return;
		}
		mView = getSpotView();
		mContainer.addView(mView);
		buildSettings();
	}

	private void buildSettings()
	{
		// An empty listener still makes the panel clickable, so taps on it stop there instead of
		// reaching the view behind.
		mSettingsPanel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		// alpha
		TextView title1 = new TextView(this);
		mSettingsPanel.addView(title1);

		title1.setText(getKoeffSettingsTitle());

		SeekBar sb = new SeekBar(this);
        sb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mSettingsPanel.addView(sb);

		// Set before the listener is attached, so no callback fires; the default coefficient 0.5
		// shows as 50 on the default 0–100 range.
		sb.setProgress((int) (mView.getAlpha() * 100));

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				float alpha = (float) progress / 100;
				mView.setAlpha(alpha);
			}
		});

		// radius
		TextView title2 = new TextView(this);
		mSettingsPanel.addView(title2);

		title2.setText(R.string.spot_radius_settings_title);

		SeekBar sb2 = new SeekBar(this);
        sb2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mSettingsPanel.addView(sb2);

		// Radius is twice the progress: the default 50 px shows as 25, and progress 100 gives 200
		// px.
		sb2.setProgress(mView.getRadius() / 2);

		sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				mView.setRadius(progress * 2);
			}
		});

	}

	@Override
	protected void onSaveClicked()
	{
		// Must run before resultOk, as it draws the spot effect into mBitmap itself.
		mView.finish();

		resultOk(mBitmap);
	}

	@Override
	protected boolean hasSettings()
	{
		return true;
	}

	protected abstract int getKoeffSettingsTitle();

	protected abstract SpotView getSpotView();
}
