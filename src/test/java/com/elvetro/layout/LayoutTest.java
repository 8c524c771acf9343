/*
 * Checks Screen and LayoutUtil under Robolectric with fixed screen qualifiers. The expected
 * numbers fit a design canvas of 800×480 in landscape and 480×800 in portrait. On a 1280×720
 * screen that gives factors of 1.6 across and 1.5 down; sizes and margins use the smaller, 1.5,
 * and a dialog scale replaces both.
 */
package com.elvetro.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	private static Activity initScreen() {
		// setup runs create, start and resume, so the activity carries the configured screen by
		// the time Screen.init reads it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screen.getInstance().init(activity);
		return activity;
	}

	/**
	 * mdpi makes one dp one pixel, so the screen is 1280×720 pixels.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void landscapeScalesTheCanvasAndSizesViews() {
		Activity activity = initScreen();
		Screen screen = Screen.getInstance();
		assertEquals(1.6f, screen.getScaleX(), 1e-5f);
		assertEquals(1.5f, screen.getScaleY(), 1e-5f);
		assertEquals(1.5f, screen.getScaleMin(), 1e-5f);
		// 72 × 1.5 = 108; with the X factor of 1.6 it would be 115.
		assertEquals(108, LayoutUtil.getWidth(72));

		View view = new View(activity);
		LayoutUtil.setViewSize(view, 100, 40);
		LayoutUtil.setLeftTopMargin(view, 10, 20);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(150, params.width);
		assertEquals(60, params.height);
		assertEquals(15, params.leftMargin);
		assertEquals(30, params.topMargin);

		View parent = new View(activity);
		LayoutUtil.setViewSize(parent, 400, 262);
		LayoutUtil.layoutParentCenter(view, parent);
		// The parent is 400×262 design units, so 600×393 pixels. Centring gives (600 − 150) / 2 =
		// 225 and (393 − 60) / 2 = 166, rounded down.
		assertEquals((600 - 150) / 2, params.leftMargin);
		assertEquals((393 - 60) / 2, params.topMargin);

		TextView text = new TextView(activity);
		LayoutUtil.setTextSize(text, 20);
		// getTextSize is in pixels, so 20 becomes 30.
		assertEquals(30f, text.getTextSize(), 1e-5f);

		// With a dialog scale of 1.0 by 0.5, widths use the first factor and heights the second,
		// in place of the screen's.
		screen.setDialogRealScale(1.0f, 0.5f);
		assertEquals(100, LayoutUtil.getWidth(100));
		assertEquals(50, LayoutUtil.getHeight(100));
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
	public void portraitSwapsTheCanvas() {
		initScreen();
		Screen screen = Screen.getInstance();
		assertEquals(480f, screen.getDesignedWidth(), 0f);
		assertEquals(800f, screen.getDesignedHeight(), 0f);
		// Portrait swaps the canvas: 720 / 480 = 1.5 across and 1280 / 800 = 1.6 down.
		assertEquals(1.5f, screen.getScaleX(), 1e-5f);
		assertEquals(1.6f, screen.getScaleY(), 1e-5f);
		assertEquals(1.5f, screen.getScaleMin(), 1e-5f);
	}

	@Test
	public void buttonSelectorShowsThePressedImageWhenPressed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StateListDrawable selector = LayoutUtil.createButtonSelector(activity,
				android.R.drawable.btn_star_big_off, android.R.drawable.btn_star_big_on);
		selector.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(selector.getCurrent()).getCreatedFromResId());
		selector.setState(new int[] { android.R.attr.state_enabled });
		assertEquals(android.R.drawable.btn_star_big_off, shadowOf(selector.getCurrent()).getCreatedFromResId());
	}
}
