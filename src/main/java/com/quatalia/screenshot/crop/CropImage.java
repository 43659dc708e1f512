/*
 * An image editor in which CropView draws the bitmap unscaled at the view's origin, so touch
 * coordinates are pixel coordinates, and shades everything but mRect. Touches reshape or move
 * mRect in two steps: on DOWN, touch_start decides which edges follow the finger or whether the
 * whole rectangle moves, and each MOVE in touch_move applies that choice while keeping mRect
 * inside mBounds. On save, the activity rounds mRect and returns that part of the bitmap as a new
 * bitmap.
 */
package com.quatalia.screenshot.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.quatalia.screenshot.BaseImageEditActivity;
import com.quatalia.screenshot.R;

/**
 * Editor that crops the image to a rectangle which the user drags, or resizes by its edges and
 * corners.
 */
public class CropImage extends BaseImageEditActivity
{
	private CropView mView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base onCreate may already have finished the activity; in that case no view is built.
		if (isFinishing()) {
			return;
		}
		mView = new CropView(this, mBitmap);
		mContainer.addView(mView);
	}

	@Override
	protected int getActTitle()
	{
		return R.string.crop_title;
	}

	@Override
	protected int getHelpContent()
	{
		return R.string.crop_help;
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
		Rect r = new Rect();
		// round takes each edge to the nearest integer. max(1, ...) keeps createBitmap from
		// receiving a zero width or height, which it rejects; that happens when one edge was
		// dragged onto the opposite one.
		mView.mRect.round(r);
		resultOk(Bitmap.createBitmap(mBitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height())));
	}

	private static class CropView extends View
	{
		private static final float TOUCH_TOLERANCE = 24;
		private final Bitmap mBitmap;
		private final RectF mBounds;
		// Starts on the middle half of the image.
		private final RectF mRect;
		private final Paint mShade = new Paint();
		private final Paint mFrame = new Paint();
		/**
		 * The edge flags and mMove are chosen on DOWN and hold for the rest of the gesture; mX and
		 * mY hold the last finger position.
		 */
		private boolean mLeft, mTop, mRight, mBottom, mMove;
		private float mX, mY;

		CropView(Context c, Bitmap bitmap)
		{
			super(c);
			mBitmap = bitmap;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			mBounds = new RectF(0, 0, w, h);
			// Integer division: a 201 by 201 image starts at 50..150 on both axes.
			mRect = new RectF(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
			mShade.setColor(0x88000000);
			mFrame.setColor(Color.YELLOW);
			mFrame.setStyle(Paint.Style.STROKE);
			mFrame.setStrokeWidth(3);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawBitmap(mBitmap, 0, 0, null);
			// Shades everything outside the rectangle.
			canvas.save();
			canvas.clipRect(mRect, Region.Op.DIFFERENCE);
			canvas.drawRect(mBounds, mShade);
			canvas.restore();
			canvas.drawRect(mRect, mFrame);
		}

		private static boolean near(float a, float b)
		{
			return Math.abs(a - b) < TOUCH_TOLERANCE;
		}

		private void touch_start(float x, float y)
		{
			// Edges near the touch follow the finger; a touch inside away from them moves the
			// whole rectangle.
			boolean alongX = x > mRect.left - TOUCH_TOLERANCE && x < mRect.right + TOUCH_TOLERANCE;
			boolean alongY = y > mRect.top - TOUCH_TOLERANCE && y < mRect.bottom + TOUCH_TOLERANCE;
			mLeft = alongY && near(x, mRect.left);
			// The !mLeft test makes left win over right when both are within tolerance, which
			// happens on a rectangle under 48 px wide; top wins over bottom the same way.
			mRight = alongY && !mLeft && near(x, mRect.right);
			mTop = alongX && near(y, mRect.top);
			mBottom = alongX && !mTop && near(y, mRect.bottom);
			// mMove is also true when an edge was grabbed from inside, but touch_move checks the
			// edge flags first.
			mMove = mRect.contains(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y)
		{
			if (mLeft || mTop || mRight || mBottom)
			{
				if (mLeft) mRect.left = x;
				if (mRight) mRect.right = x;
				if (mTop) mRect.top = y;
				if (mBottom) mRect.bottom = y;
				// sort swaps edges that crossed, so dragging left past right keeps a valid
				// rectangle; intersect then trims it back to the image.
				mRect.sort();
				mRect.intersect(mBounds);
			}
			else if (mMove)
			{
				// The delta is per event and clamped so that left stays at least 0 and right at
				// most the width. Example: with mRect at 50..150 in a 200 wide image, a finger
				// step of 60 gives min(60, 50) = 50.
				float dx = Math.max(-mRect.left, Math.min(x - mX, mBounds.right - mRect.right));
				float dy = Math.max(-mRect.top, Math.min(y - mY, mBounds.bottom - mRect.bottom));
				mRect.offset(dx, dy);
			}
			// These are updated even after a clamped step, so after hitting a border the rectangle
			// follows a reverse move at once.
			mX = x;
			mY = y;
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
			}
			invalidate();
			return true;
		}
	}
}
