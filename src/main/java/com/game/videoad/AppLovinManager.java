/*
 * Adapts an AppLovin incentivized interstitial to AbstractVideoAd. onCreate initialises the SDK
 * and creates the interstitial. preload fetches an ad and reports success or failure, and
 * showVideoAd plays a ready ad and maps reward, playback and display events onto the base class
 * and _callBack. Both post their work to the UI thread through the base class's _activity, so
 * onCreate must run before either is called.
 */
package com.game.videoad;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class AppLovinManager extends AbstractVideoAd {

	/**
	 * The holder idiom builds the instance lazily on the first getInstance, with thread safety
	 * from JVM class initialisation.
	 */
	private static class AppLovinManagerHolder {
		public static final AppLovinManager INSTANCE = new AppLovinManager();
	}

	public static AppLovinManager getInstance() {
		return AppLovinManagerHolder.INSTANCE;
	}

	private AppLovinManager() {

	}

	/**
	 * Null until onCreate; isAdReady and preload check for this.
	 */
	private AppLovinIncentivizedInterstitial _myIncentInter;

	@Override
	public void onCreate(Activity activity, String appID, String secretKey, VideoAdCallback callback) {
		super.onCreate(activity, appID, secretKey, callback);

		AppLovinSdk.initializeSdk(activity);
		// Created with the base class's _activity rather than the parameter.
		_myIncentInter = AppLovinIncentivizedInterstitial.create(_activity);
	}

	@Override
	public boolean isAdReady() {
		// False before onCreate and whenever no ad is loaded.
		return _myIncentInter != null && _myIncentInter.isAdReadyToDisplay();
	}

	@Override
	public void showVideoAd() {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Readiness is checked on the UI thread at run time; if no ad is ready, nothing is
				// shown and no callback fires.
				if (AppLovinManager.this.isAdReady()) {
					System.out.println("is ready true");
					AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {

						@Override
						public void adDisplayed(AppLovinAd ad) {
							System.out.println("adDisplayed");
						}

						@Override
						public void adHidden(AppLovinAd ad) {
							// Forwarded whether or not a reward was granted.
							_callBack.adVideoHidden();
							System.out.println("adHidden");
						}

					};

					AppLovinAdVideoPlaybackListener adVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {

						@Override
						public void videoPlaybackBegan(AppLovinAd ad) {

						}

						@Override
						public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
							// Only fullyWatched is forwarded. percentViewed is dropped.
							_callBack.videoPlaybackEnded(fullyWatched);
						}

					};

					AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {

						@Override
						public void userDeclinedToViewAd(AppLovinAd ad) {
							System.err.println("user decline to view ad");
							// Declining is reported as a cancelled watch.
							AppLovinManager.this.watchCancelled();
						}

						@SuppressWarnings("rawtypes")
						@Override
						public void userOverQuota(AppLovinAd ad, Map response) {
							// Only logged; neither the base class nor _callBack is told, and the
							// same holds for a rejected reward.
							System.err.println("user over quota");
						}

						@SuppressWarnings("rawtypes")
						@Override
						public void userRewardRejected(AppLovinAd ad, Map response) {
							System.err.println("user rejected");
						}

						@SuppressWarnings("rawtypes")
						@Override
						public void userRewardVerified(AppLovinAd ad, Map response) {
							System.err.println("user reward verified");
							// watchComplete is reached only through this verified-reward path.
							AppLovinManager.this.watchComplete();
						}

						@Override
						public void validationRequestFailed(AppLovinAd ad, int errorcode) {
							// The error code only chooses the log message; every validation
							// failure ends in watchCancelled.
							if (errorcode == -500) {
								System.err.println("server time out");

							} else if (errorcode == -600) {
								System.err.println("user close video");
							} else {
								System.err.println("wait abit");
							}

							AppLovinManager.this.watchCancelled();
						}

					};

					_myIncentInter.show(_activity, adRewardListener, adVideoPlaybackListener, adDisplayListener);
				} else {
					System.out.println("is ready false");
				}
			}
		});
	}

	@Override
	public void preload() {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (_myIncentInter != null)
					_myIncentInter.preload(new AppLovinAdLoadListener() {

						@Override
						public void adReceived(AppLovinAd adInfo) {
							System.err.println("ad received");
							// Success goes through the base class, while failure goes straight to
							// _callBack with AppLovin's error code.
							adLoaded();
						}

						@Override
						public void failedToReceiveAd(int errorCode) {
							System.err.println("fail to receive ad errorcode = " + errorCode);
							_callBack.adLoadedFail(errorCode);
						}
					});
			}
		});
	}

}
