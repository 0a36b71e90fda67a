/*
 * Inflates dialog_progress_custom in the theme_dialog style, shows the message and ignores taps
 * outside; setCancelable is left as it was, so the back key still cancels the dialog.
 */
package com.lanrator.mswk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanrator.mswk.R;

/**
 * A progress dialog with a message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String msg) {
		super(context, R.style.theme_dialog);
		setContentView(R.layout.dialog_progress_custom);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tvMsg)).setText(msg);
	}
}
