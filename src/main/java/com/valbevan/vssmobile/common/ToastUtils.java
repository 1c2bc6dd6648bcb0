package com.valbevan.vssmobile.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages and the wait dialog the screens show while a request runs.
 */
public class ToastUtils {

	/** A spinning wait dialog with the given message, not cancelled by a touch outside it. */
	public static Dialog createProgressDialog(Context context, int messageId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(messageId));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context, int messageId) {
		return createProgressDialog(context, messageId);
	}

	public static void show(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int messageId) {
		show(context, messageId);
	}
}
