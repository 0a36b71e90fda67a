/*
 * Shows the about text. The back button finishes the screen, and a GET to Base/getAbout with no
 * properties fills txt_about from the content field of the answer's data. A failed request shows
 * the net_null toast, and an answer that is not a success leaves the text as the layout set it.
 */
package com.lanrator.mswk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.ToastMsg;

/**
 * The about page, with the text from Base/getAbout.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.btn_about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Declared final so the anonymous handler can set the text once the answer arrives.
		final TextView txt_about = (TextView) findViewById(R.id.txt_about);
		APIHttpClient.getInstance(this).get("Base/getAbout", new RequestParamter(),
				new APIJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(APIResult apiResult) {
						if (apiResult.isSuccess()) {
							txt_about.setText(apiResult.getData().getAsJsonObject().get("content").getAsString());
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						ToastMsg.show(AboutActivity.this, getString(R.string.net_null));
					}
				});
	}
}
