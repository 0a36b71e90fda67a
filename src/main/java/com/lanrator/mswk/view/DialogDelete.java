/*
 * Wraps a themed dialog showing the delete_item layout. The dialog is built on the first show and
 * reused after that, and tapping outside it closes it.
 */
package com.lanrator.mswk.view;

import android.app.Dialog;
import android.content.Context;

import com.lanrator.mswk.R;

public class DialogDelete {
	Context context;
	Dialog dialog;

	public DialogDelete(Context context) {
		this.context = context;
	}

	public void dialogShow() {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.theme_dialog);
			dialog.setContentView(R.layout.delete_item);
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.show();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void dismiss() {
		// Does nothing if the dialog was never shown or is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
