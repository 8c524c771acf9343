/* Stand-in for the Jalrotra ad SDK's connect listener. */
package com.jalrotra;

public interface JalrotraConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
