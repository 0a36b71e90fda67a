/*
 * Builder gathers the title, the sub-title and two button texts with their listeners. The
 * constructor reads them once into dialog_custom_alert, so changing the Builder later does not
 * alter a dialog already built. Each button only calls its listener with the dialog and does not
 * dismiss it, so a listener must close the dialog itself.
 */
package com.lanrator.mswk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrator.mswk.R;

/**
 * A dialog with a title, a sub-title and a left and a right button, as its Builder sets them.
 */
public class CustomAlertDialog extends Dialog {

	public interface OnCustomClickListener {
		void onClick(DialogInterface dialog);
	}

	public CustomAlertDialog(Context context, Builder builder) {
		super(context, R.style.theme_dialog);
		setContentView(R.layout.dialog_custom_alert);
		((TextView) findViewById(R.id.title)).setText(builder.title);
		((TextView) findViewById(R.id.subTitle)).setText(builder.subTitle);
		bind((Button) findViewById(R.id.leftBtn), builder.leftText, builder.leftListener);
		bind((Button) findViewById(R.id.rightBtn), builder.rightText, builder.rightListener);
	}

	private void bind(Button button, String text, final OnCustomClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing the dialog lets the listener dismiss or cancel it.
				listener.onClick(CustomAlertDialog.this);
			}
		});
	}

	/**
	 * Each setter returns the Builder so calls can be chained; any text left unset stays null.
	 */
	public static class Builder {
		String title, subTitle, leftText, rightText;
		OnCustomClickListener leftListener, rightListener;

		public Builder(Context context) {
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setSubTitle(String subTitle) {
			this.subTitle = subTitle;
			return this;
		}

		public Builder setLeftButton(String text, OnCustomClickListener listener) {
			this.leftText = text;
			this.leftListener = listener;
			return this;
		}

		public Builder setRightButton(String text, OnCustomClickListener listener) {
			this.rightText = text;
			this.rightListener = listener;
			return this;
		}
	}
}
