/*
 * Wraps a themed dialog showing the dialog_wifi layout. The dialog is created on the first show
 * and reused after that, and touches outside it do not close it.
 */
package com.lanrator.mswk.view;

import android.app.Dialog;
import android.content.Context;

import com.lanrator.mswk.R;

public class DialogWifi {
	Context context;
	Dialog dialog;

	public DialogWifi(Context context) {
		this.context = context;
	}

	public void dialogShow() {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.theme_dialog);
			dialog.setContentView(R.layout.dialog_wifi);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

	/**
	 * Returns null until dialogShow has run once.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
