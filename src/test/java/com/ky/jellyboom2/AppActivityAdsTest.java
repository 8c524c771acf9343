/*
 * Builds AppActivity with the ad SDK stub and checks what reaches the SDK and, through
 * GameShadows, the game. setup runs create, start and resume, so the SDK sees onStart then
 * onResume and the game is told once that a video is ready. Rewards and the restart notice reach
 * the game on the next resume, once each.
 */
package com.ky.jellyboom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrotra.Jalrotra;
import com.jalrotra.ad.banner.JalrotraBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ky.jellyboom2", shadows = { GameShadows.Ads.class, GameShadows.App.class })
public class AppActivityAdsTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void start() {
		// The SDK stub keeps its connection and calls in static fields, so they are cleared before
		// each new activity.
		Jalrotra.reset();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	private List<String> gameCalls() throws InterruptedException {
		return GameShadows.takeCalls(activity);
	}

	@Test
	public void startConnectsTheAdsAndTellsTheGameAVideoIsReady() throws InterruptedException {
		assertEquals("YOUR_JALROTRA_APP_ID", Jalrotra.appId);
		assertEquals(List.of("onStart", "onResume"), Jalrotra.calls);
		assertEquals(List.of("GLThread: video ready true"), gameCalls());
	}

	@Test
	public void bannerShowsAtTheBottomAndHides() {
		AdsHelper.showAd();
		assertEquals(JalrotraBanner.BannerLayout.BOTTOM, JalrotraBanner.shown);
		AdsHelper.hideAd();
		assertNull(JalrotraBanner.shown);
	}

	@Test
	public void interstitialShows() {
		AdsHelper.showFullScreenAd();
		assertTrue(Jalrotra.calls.contains("showAd"));
	}

	@Test
	public void watchedVideoRewardsTheGameOnceWhenItComesBack() throws InterruptedException {
		// Drains the startup video-ready call so the check sees only what the video causes.
		gameCalls();
		assertTrue(AdsHelper.isVideoAdReady());
		AdsHelper.showVideo();
		// The stub completes the video at once, yet the reward reaches the game only on the
		// following resume, and a second resume adds nothing.
		controller.pause().resume();
		assertEquals(List.of("GLThread: reward"), gameCalls());
		controller.pause().resume();
		assertEquals(List.of(), gameCalls());
	}

	@Test
	public void watchedLimitedVideoRewardsTheGame() throws InterruptedException {
		gameCalls();
		assertTrue(AdsHelper.isLimitedVideoAdReady());
		AdsHelper.showLimitedVideo();
		controller.pause().resume();
		assertEquals(List.of("GLThread: reward"), gameCalls());
	}

	@Test
	public void restartTellsTheGameAgainOnTheNextResumeOnly() throws InterruptedException {
		gameCalls();
		// setRestart makes only the next resume repeat the video-ready notice.
		AdsHelper.setRestart();
		controller.pause().resume();
		assertEquals(List.of("GLThread: video ready true"), gameCalls());
		controller.pause().resume();
		assertEquals(List.of(), gameCalls());
	}

	@Test
	public void pauseStopAndDestroyReachTheAds() {
		// Drops the startup calls so only the shutdown ones remain, in lifecycle order.
		Jalrotra.calls.clear();
		controller.pause().stop().destroy();
		assertEquals(List.of("onPause", "onStop", "onDestroy"), Jalrotra.calls);
	}
}
