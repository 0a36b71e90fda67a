/*
 * Stand-in for the ShareSDK social-share kit, which cannot be had here: the hook that adjusts a
 * share for one platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, ShareParams paramsToShare);
}
