/* Stand-in for the Jalrotra ad SDK's video listener. */
package com.jalrotra.ad.video;

public interface VideoAdListener {
	void onVideoReady();

	void onVideoError();

	void onVideoComplete();

	void onVideoDismiss();
}
