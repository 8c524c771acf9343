/*
 * Stand-in for the Jalrotra ad SDK, with just what AdsHelper calls. No ad network is reached:
 * connecting succeeds and a video is then ready; showing a video completes and dismisses it.
 * Interstitials and lifecycle calls are kept in calls, where a test can read them.
 */
package com.jalrotra;

import android.app.Activity;

import com.jalrotra.ad.video.VideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class Jalrotra {
	public static final List<String> calls = new ArrayList<>();
	public static String appId;
	private static VideoAdListener sVideoListener;

	public static void connect(Activity activity, String appId,
			JalrotraConnectListener connectListener, VideoAdListener videoListener) {
		Jalrotra.appId = appId;
		sVideoListener = videoListener;
		connectListener.onConnectSuccess();
		videoListener.onVideoReady();
	}

	public static boolean isConnected() {
		return sVideoListener != null;
	}

	public static boolean isVideoAdReady() {
		return isConnected();
	}

	public static boolean isLimitedVideoAdReady() {
		return isConnected();
	}

	public static void showVideoAd() {
		if (!isVideoAdReady()) return;
		sVideoListener.onVideoComplete();
		sVideoListener.onVideoDismiss();
	}

	public static void showLimitedVideoAd() {
		showVideoAd();
	}

	public static void showAd() {
		calls.add("showAd");
	}

	public static void onStart() {
		calls.add("onStart");
	}

	public static void onResume() {
		calls.add("onResume");
	}

	public static void onPause() {
		calls.add("onPause");
	}

	public static void onStop() {
		calls.add("onStop");
	}

	public static void onDestroy() {
		calls.add("onDestroy");
	}

	/** Forgets the connection and the calls, as a new process would. */
	public static void reset() {
		calls.clear();
		appId = null;
		sVideoListener = null;
	}
}
