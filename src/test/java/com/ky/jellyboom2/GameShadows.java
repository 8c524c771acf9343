/*
 * Shadows for AdsHelper and AppActivity replace their native statics with Java that appends
 * "thread: call" to one shared list. takeCalls queues a marker on the activity's GL thread and
 * waits for it. Because that thread runs tasks one at a time in order, every call queued before
 * the marker has been recorded by then. The list is then copied and cleared under its own lock.
 */
package com.ky.jellyboom2;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's native methods, which have no library here, recorded with the thread they ran on.
 * Use with @Config(instrumentedPackages = "com.ky.jellyboom2", shadows = {Ads, App}).
 */
public class GameShadows {
	private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	private static void record(String call) {
		calls.add(Thread.currentThread().getName() + ": " + call);
	}

	/** The game's calls so far, once the GL thread has run what it was given; then forgets them. */
	public static List<String> takeCalls(Cocos2dxActivity activity) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(done::countDown);
		// Fails the test if the GL thread does not reach the marker within five seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		synchronized (calls) {
			List<String> taken = new ArrayList<>(calls);
			calls.clear();
			return taken;
		}
	}

	@Implements(AdsHelper.class)
	public static class Ads {
		@Implementation
		protected static void nativeGetAppLovinVideoReward() {
			record("reward");
		}

		@Implementation
		protected static void nativeNeedShowAdVideo(boolean hasVideo) {
			record("video ready " + hasVideo);
		}
	}

	@Implements(AppActivity.class)
	public static class App extends ShadowActivity {
		@Implementation
		protected static void nativeBuyItemFinished(String sku, String orderId, String developerPayload) {
			record("bought " + sku + " " + orderId + " " + developerPayload);
		}

		@Implementation
		protected static void nativeDealPurchase(String originalJson, String signature) {
			record("deal " + originalJson + " " + signature);
		}
	}
}
