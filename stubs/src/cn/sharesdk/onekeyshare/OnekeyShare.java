/*
 * Stand-in for the ShareSDK social-share kit, which cannot be had here: show(Context) hands the
 * share text to Android's own share sheet; the other settings are taken and not used.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String text;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Ignored here, whereas in ShareSDK a set platform shares straight to it without the platform
	 * grid.
	 */
	public void setPlatform(String platform) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, null));
	}
}
