/*
 * Static bridge between the game's native code and the Jalrotra ad SDK, holding the activity
 * passed to init. checkJalrotraConnect, called from onResume, connects with listeners whose
 * callbacks only set flags or report readiness. videlComplete later turns any set flags into
 * native calls on the GL thread and then clears them. init must run before any method that uses
 * _activity.
 */
package com.ky.jellyboom2;

import com.jalrotra.Jalrotra;
import com.jalrotra.JalrotraConnectListener;
import com.jalrotra.ad.banner.JalrotraBanner;
import com.jalrotra.ad.video.VideoAdListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsHelper {
	static Cocos2dxActivity _activity;
	static String appid = "YOUR_JALROTRA_APP_ID";


	public static void init(Cocos2dxActivity activity) {
		_activity = activity;
	}

	public static void showAd() {
		JalrotraBanner.showAd(JalrotraBanner.BannerLayout.BOTTOM);
	}
	
	public static void hideAd() {
		JalrotraBanner.hideAd();
	}
	
	public static void showFullScreenAd() {
		Jalrotra.showAd();
	}
	
	public static void showVideo() {
		Jalrotra.showVideoAd();		
	}

	public static void showLimitedVideo() {
		Jalrotra.showLimitedVideoAd();		
	}
	
	public static boolean isVideoAdReady() {
		return Jalrotra.isVideoAdReady();
	}

	public static boolean isLimitedVideoAdReady() {
		System.out.println("isLimitedVideoAdReady");
		return Jalrotra.isLimitedVideoAdReady();
	}	
	/**
	 * Set by setRestart and by the video-complete callback; read and reset by videlComplete.
	 */
	static boolean _isRestart = false;
	static boolean _isVideoComplete = false;
	private static native void nativeGetAppLovinVideoReward();
	public static void VideoWatchComplete() {
		_activity.runOnGLThread(new Runnable() {
			public void run() {
				nativeGetAppLovinVideoReward();
			}
		});		
	}

	private static native void nativeNeedShowAdVideo(final boolean hasVideo);

	public static void VideoReady() {
		_activity.runOnGLThread(new Runnable() {
			public void run() {
				// Readiness is read when the runnable runs on the GL thread, not when it was
				// posted.
				nativeNeedShowAdVideo(Jalrotra.isVideoAdReady());
			}
		});		
	}
	
	public static void  setRestart() {
		_isRestart = true;	
	}
	
	static void checkJalrotraConnect() {
		// Skips connecting when already connected, so repeated onResume calls do not reconnect.
		if (Jalrotra.isConnected()) return;
		Jalrotra.connect(_activity, appid,
				new JalrotraConnectListener() {
					@Override
					public void onConnectSuccess() {
					}

					@Override
					public void onConnectFailure() {
					}
				}, new VideoAdListener() {
					@Override
					public void onVideoReady() {
						VideoReady();
					}

					@Override
					public void onVideoError() {
						// 视频错误
					}

					// The reward is not granted here; it waits for the next videlComplete call.
					@Override
					public void onVideoComplete() {
						// 视频播放完成
						_isVideoComplete = true;
					}

					@Override
					public void onVideoDismiss() {
						// 视频消失
					}
				});	   	
	    
	}
	static void onResume() {		    
		checkJalrotraConnect();
		Jalrotra.onResume();
	}
	static void videlComplete () {
		if (_isRestart)  {			
			VideoReady();
			_isRestart = false;
		}
		if (_isVideoComplete) {			
			VideoWatchComplete();				
			_isVideoComplete = false;
		}		
	}

	static void onPause() {
		Jalrotra.onPause();
	}

	static void onStart() {
		Jalrotra.onStart();		
	}

	static void onDestroy() {
		Jalrotra.onDestroy();
	}

	static void onStop() {
		Jalrotra.onStop();
	}	

}
