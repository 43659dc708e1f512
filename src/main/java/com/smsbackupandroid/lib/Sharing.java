package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Sharing {
	/**
	 * Offers the image file to the apps that can send it.
	 */
	public static void ShowShareDialog(Activity act, String path) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		act.startActivity(Intent.createChooser(send, act.getString(R.string.share)));
	}
}
