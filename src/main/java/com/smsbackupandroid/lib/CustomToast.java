/*
 * Builds a long toast whose view is a horizontal row on the given background: the icon, then the
 * text in white. The overload that takes a resource id resolves the string and delegates.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast that shows an icon and its text on a background drawable.
 */
public class CustomToast {
	public static Toast buildToast(Context ctx, int textRes, int iconRes, int backgroundRes) {
		return buildToast(ctx, ctx.getString(textRes), iconRes, backgroundRes);
	}

	public static Toast buildToast(Context ctx, String text, int iconRes, int backgroundRes) {
		// setView below replaces the default view from makeText, so the text is set again on its
		// own TextView.
		Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundResource(backgroundRes);
		layout.setPadding(12, 12, 12, 12);
		ImageView icon = new ImageView(ctx);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView textView = new TextView(ctx);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		// Left padding only, to keep the text apart from the icon.
		textView.setPadding(12, 0, 0, 0);
		layout.addView(textView);
		toast.setView(layout);
		return toast;
	}
}
