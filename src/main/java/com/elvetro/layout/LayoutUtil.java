/*
 * Converts lengths from a fixed design coordinate space into pixels, using the scale factors held
 * by the Screen singleton, and applies them as RelativeLayout sizes, margins and text sizes.
 * Screen.init must run first, because until then every scale is 0 and every result is 0. The
 * margin and centring helpers cast the view's existing layout params, so the view must already
 * hold RelativeLayout.LayoutParams, for example from setViewSize.
 */
package com.elvetro.layout;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutUtil {

	/**
	 * Scales by the smaller of the screen's uniform scale and the dialog x scale, then truncates
	 * toward zero; with scaleMin 1.5 and dialog x 2.0, a length of 100 becomes 150.
	 */
	public static int getWidth(float designedLength) {
		return (int) (Math.min(Screen.getInstance().getScaleMin(),
				Screen.getInstance().getDialogScaleX())
				* designedLength);
	}

	public static int getHeight(float designedLength) {
		return (int) (Math.min(Screen.getInstance().getScaleMin(),
				Screen.getInstance().getDialogScaleY())
				* designedLength);
	}

	/**
	 * Replaces the view's layout params outright, so any rule or margin set earlier is lost and
	 * must be set again afterwards.
	 */
	public static void setViewSize(View view, int width, int height) {
		int sw = getWidth(width);
		int sh = getHeight(height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sw,
				sh);
		view.setLayoutParams(params);
	}

	public static void setTextSize(TextView textView, float fontSize) {
		// Takes the smaller of the two scaled values so the text fits both axes, already truncated
		// to whole pixels.
		float size = Math.min(getWidth(fontSize), getHeight(fontSize));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// This also replaces the layout params, so margins must be set after this call.
		textView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * StateListDrawable uses the first state set that matches, and the empty set matches every
	 * state, so it is added last or the pressed image would never show.
	 */
	public static StateListDrawable createButtonSelector(Context context,
			int resNormal, int resSelected) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },
				context.getResources().getDrawable(resSelected));

		states.addState(new int[] {}, context.getResources().getDrawable(
				resNormal));

		return states;
	}

	/**
	 * Right and bottom margins are forced to 0.
	 */
	public static void setLeftTopMargin(View view, int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		int sx = getWidth(x);
		int sy = getHeight(y);
		params.setMargins(sx, sy, 0, 0);
	}

	/**
	 * Expects explicit pixel sizes in both views' layout params, as setViewSize gives; e.g. parent
	 * 600 wide and view 400 wide give a left margin of 100.
	 */
	public static void layoutParentCenter(View view, View parentView) {
		int w = view.getLayoutParams().width;
		int h = view.getLayoutParams().height;
		int pw = parentView.getLayoutParams().width;
		int ph = parentView.getLayoutParams().height;
		int x = (int) ((pw - w) / 2.0);
		int y = (int) ((ph - h) / 2.0);
		// x and y are already pixels, so they are not scaled again.
		((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(x, y, 0, 0);
	}


	private LayoutUtil() {

	}
}
