/*
 * Stand-in for the ShareSDK social-share kit, which cannot be had here: a share target by name,
 * with the parameters a share customizer sets for it.
 */
package cn.sharesdk.framework;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		/**
		 * The setters keep nothing here, unlike ShareSDK, whose ShareParams stores each value.
		 */
		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}
	}
}
