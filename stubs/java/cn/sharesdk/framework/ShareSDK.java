// Stand-in for ShareSDK's entry point (not served by any registry): hands out the stand-in
// platform of that name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
