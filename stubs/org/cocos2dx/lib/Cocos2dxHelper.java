/*
 * Stand-in for the cocos2d-x engine's helper: only the running app's package name.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	private static String sPackageName;

	public static void init(Activity activity) {
		// cocos2d-x's init also sets up assets, paths and audio; here only the package name.
		sPackageName = activity.getApplicationInfo().packageName;
	}

	public static String getCocos2dxPackageName() {
		return sPackageName;
	}
}
