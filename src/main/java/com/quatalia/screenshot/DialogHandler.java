/*
 * Builds the dialog that tells the user root access is needed, logging an analytics event when it
 * is built and another when Yes is pressed. Strings come from the stored ctx, while the dialog
 * itself is built on the given Activity.
 */
package com.quatalia.screenshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.flurry.android.FlurryAgent;

public class DialogHandler {
	/**
	 * Контекст
	 */
	private Context ctx;

	DialogHandler(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Создает диалог о необходимости root-привилегий
	 */
	public Dialog createRootRequiredDialog(Activity act) {
		FlurryAgent.onEvent("RootDialog");
		// The builder takes the Activity passed in, not the stored ctx.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(ctx.getString(R.string.rootDialogTitle));
		// Versions after GINGERBREAD (API 10 and later) get a different message text.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			builder.setMessage(R.string.rootDialogMsgNewSDK);
		} else {
			builder.setMessage(R.string.rootDialogMsg);
		}
		builder.setPositiveButton(R.string.rootDialogYes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FlurryAgent.onEvent("RootDialogYes");
						// Yes only logs and dismisses; the dialog sets no other result.
						dialog.dismiss();
					}
				});
		return builder.create();
	}

}
