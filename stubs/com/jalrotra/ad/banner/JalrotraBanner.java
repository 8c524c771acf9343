/*
 * Stand-in for the Jalrotra ad SDK's banner: no ad is drawn; the layout of the banner that shows
 * is kept in shown, null while hidden.
 */
package com.jalrotra.ad.banner;

public class JalrotraBanner {
	public enum BannerLayout {
		BOTTOM
	}

	public static BannerLayout shown;

	public static void showAd(BannerLayout layout) {
		shown = layout;
	}

	public static void hideAd() {
		shown = null;
	}
}
