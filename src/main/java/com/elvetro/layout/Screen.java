/*
 * Keeps one process-wide record of the display size and of scale factors from an 800x480 design
 * canvas to real pixels. init reads the activity's display metrics, swaps the design dimensions to
 * suit the orientation, and derives the per-axis and minimum scales. setDialogRealScale later
 * overrides the dialog scales that LayoutUtil combines with the minimum scale. Every value is 0
 * until init runs.
 */
package com.elvetro.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class Screen {
	/**
	 * Design canvas in landscape terms; init swaps the two values for portrait.
	 */
	public static final int DESIGNED_WIDTH = 800;
	public static final int DESIGNED_HEIGHT = 480;

	private static final Screen INSTANCE = new Screen();

	private float _height;
	private float _width;
	private float _scaleX, _scaleY, _scaleMin;

	private float _designedWidth;
	private float _designedHeight;

	private float _dialogScaleX;
	private float _dialogScaleY;

	private Screen() {

	}

	public static Screen getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		_width = dm.widthPixels;
		_height = dm.heightPixels;

		// Any orientation other than portrait, including undefined, uses the landscape design
		// size.
		boolean isLandscape = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;

		if (isLandscape) {
			_designedWidth = Screen.DESIGNED_WIDTH;
			_designedHeight = Screen.DESIGNED_HEIGHT;
		} else {
			_designedWidth = Screen.DESIGNED_HEIGHT;
			_designedHeight = Screen.DESIGNED_WIDTH;
		}

		// Example: a 1280x720 landscape display gives scaleX 1.6 and scaleY 1.5, so scaleMin is
		// 1.5.
		_scaleX = _width / _designedWidth;
		_scaleY = _height / _designedHeight;

		_scaleMin = Math.min(_scaleX, _scaleY);
		// Each init resets the dialog scales to scaleMin, discarding any values from
		// setDialogRealScale.
		_dialogScaleX = _dialogScaleY = _scaleMin;
	}

	/**
	 * Stored as given; LayoutUtil still caps each one at scaleMin when it uses them.
	 */
	public void setDialogRealScale(float dialogScaleX, float dialogScaleY) {
		_dialogScaleX = dialogScaleX;
		_dialogScaleY = dialogScaleY;
	}

	public int getWidth() {
		return (int) _width;
	}

	public int getHeight() {
		return (int) _height;
	}

	public float getDesignedWidth() {
		return _designedWidth;
	}

	public float getDesignedHeight() {
		return _designedHeight;
	}

	public float getScaleMin() {
		return _scaleMin;
	}

	public float getScaleX() {
		return _scaleX;
	}

	public float getScaleY() {
		return _scaleY;
	}

	public float getDialogScaleX() {
		return _dialogScaleX;
	}

	public float getDialogScaleY() {
		return _dialogScaleY;
	}

}
