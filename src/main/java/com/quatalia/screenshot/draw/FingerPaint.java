/*
 * An editor whose PaintView shows the bitmap plus the stroke in progress. Each finished stroke is
 * painted into the bitmap itself through mCanvas, so the bitmap that save returns already holds
 * every stroke. A touch is DOWN to start a path, MOVEs to extend it, and UP to commit and clear
 * it.
 */
package com.quatalia.screenshot.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.quatalia.screenshot.BaseImageEditActivity;
import com.quatalia.screenshot.R;

/**
 * Editor on which a finger draws red strokes over the image.
 */
public class FingerPaint extends BaseImageEditActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		mContainer.addView(new PaintView(this, mBitmap));
	}

	@Override
	protected int getActTitle()
	{
		return R.string.draw_title;
	}

	@Override
	protected int getHelpContent()
	{
		return R.string.draw_help;
	}

	@Override
	protected int[] getHelpImages()
	{
		return new int[]{
		};
	}

	@Override
	protected void onSaveClicked()
	{
		// Finished strokes are already drawn into mBitmap.
		resultOk(mBitmap);
	}

	private static class PaintView extends View
	{
		private static final float TOUCH_TOLERANCE = 4;
		private final Bitmap mBitmap;
		private final Canvas mCanvas;
		private final Path mPath = new Path();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mX, mY;

		PaintView(Context c, Bitmap bitmap)
		{
			super(c);
			mBitmap = bitmap;
			// A Canvas on a bitmap requires that bitmap to be mutable.
			mCanvas = new Canvas(bitmap);
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(8);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawBitmap(mBitmap, 0, 0, null);
			canvas.drawPath(mPath, mPaint);
		}

		private void touch_start(float x, float y)
		{
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y)
		{
			// Moves under 4 px on both axes are skipped and keep the old anchor.
			if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE)
			{
				// The curve uses the previous point as control and ends at the midpoint: from an
				// anchor at x 110, a move to 150 curves to 130, which smooths the polyline.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up()
		{
			// The path ends at the last accepted point, not at the UP position.
			mPath.lineTo(mX, mY);
			// The finished stroke goes into the bitmap that Save returns.
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					touch_start(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					break;
			}
			invalidate();
			return true;
		}
	}
}
