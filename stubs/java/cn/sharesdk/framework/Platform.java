// Stand-in for a ShareSDK platform. No WeChat client can be had on this machine, so share()
// answers onError, as the real SDK does when WeChat is not installed.
package cn.sharesdk.framework;

public class Platform {
	private final String name;
	private PlatformActionListener listener;

	public static class ShareParams {
		public String title;
		public String text;
		public String imageUrl;
		public String imagePath;
		public String url;
		public int shareType;
	}

	public Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			// 9: the share action
			listener.onError(this, 9, new IllegalStateException(name + " client is not installed"));
		}
	}
}
