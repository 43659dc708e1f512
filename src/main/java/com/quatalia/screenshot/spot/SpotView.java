/*
 * Draws a bitmap with a subclass-supplied overlay outside a circular spot that follows the finger.
 * Each draw paints the bitmap, then, in an offscreen layer, draws a black disc at the spot and the
 * overlay with SRC_OUT, which keeps the overlay only outside the disc. finish repeats this drawing
 * into the bitmap to make it permanent.
 */
package com.quatalia.screenshot.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public abstract class SpotView extends View
{
	private Bitmap mSrcB;
	private Bitmap mDstB;

	private static final float TOUCH_TOLERANCE = 4;
	private float mX, mY;
	private int mRad = 50;

	private Paint mBitmapPaint;
	protected Bitmap mBitmap;

	/**
	 * Coefficient passed to getOverlay, 0–1 from the slider. In BluredView, 0.5 on a 1000x800
	 * bitmap downscales to 250x200, giving 4x4 px blocks; above 0.95 the overlay is the unchanged
	 * bitmap.
	 */
	protected float mKoeff = 0.5f;

	public SpotView(Context c, Bitmap bitmap)
	{
		super(c);
		mX = 0;
		mY = 0;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mBitmap = bitmap;

		mX = mBitmap.getWidth() / 2;
		mY = mBitmap.getHeight() / 2;
	}

	private Bitmap getMask(int w, int h)
	{
		Bitmap bm = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		c.drawOval(new RectF(0, 0, w, h), p);
		return bm;
	}

	private void drawOnCanvas(Canvas canvas)
	{
		Paint p = new Paint();
		p.setFilterBitmap(false);

		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		// The separate layer makes SRC_OUT compose against the disc alone; drawn straight onto the
		// canvas, the opaque bitmap beneath would count as destination everywhere and the overlay
		// would vanish.
		int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		mDstB = getMask(mRad * 2, mRad * 2);
		mSrcB = getOverlay(w, h);

		canvas.drawBitmap(mDstB, mX - mRad, mY - mRad, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawBitmap(mSrcB, 0, 0, p);
		p.setXfermode(null);

		canvas.restoreToCount(sc);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawOnCanvas(canvas);
	}

	protected abstract Bitmap getOverlay(int w, int h);

	public void finish()
	{
		Canvas canvas = new Canvas(mBitmap);
		drawOnCanvas(canvas);
	}

	public void setRadius(int r)
	{
		mRad = r;
		invalidate();
	}

	public int getRadius()
	{
		return mRad;
	}

	/**
	 * Same signature as View.setAlpha, so it replaces it: the slider changes the coefficient, not
	 * the view's opacity.
	 */
	public void setAlpha(float k)
	{
		mKoeff = k;
		invalidate();
	}

	public float getAlpha()
	{
		return mKoeff;
	}

	private void touch_start(float x, float y)
	{
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y)
	{
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under 4 px on both axes are ignored: from (100,100), a move to (102,103) keeps the
		// spot, while (105,100) moves it.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
		{
			mX = x;
			mY = y;
		}
	}

	private void touch_up()
	{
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
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
		}
		// Returning true keeps MOVE and UP events coming after DOWN.
		return true;
	}
}
