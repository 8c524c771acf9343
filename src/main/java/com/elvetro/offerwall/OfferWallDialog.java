/*
 * Builds an offer prompt in code inside an Android Dialog: a transparent root that fills the
 * window holds a centred panel with a game icon, a title, a description, reward text and two image
 * buttons. init must run before show or any setter, since it creates the dialog and every view.
 * show fills the views from AdData and displays the dialog. Once it appears, the show listener
 * measures the panel, stores its real scale in Screen, and resizes and positions every child
 * through LayoutUtil in a 400x262 design space. Download clicks go to the listener, and every
 * dismissal, including the Later button, reports through the dismiss listener.
 */
package com.elvetro.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.offerwall.R;
import com.elvetro.layout.LayoutUtil;
import com.elvetro.layout.Screen;
import com.elvetro.offerwall.util.BitmapUtil;
import com.elvetro.utils.net.ImageDownloadManager;

public class OfferWallDialog {

	// designed size of dialog
	private static final int DIALOG_DESIGN_WIDTH = 400;
	/**
	 * resizeAndLayout divides the measured panel by this size to get the dialog scale, and all
	 * child sizes and margins there are given in this space.
	 */
	private static final int DIALOG_DESIGN_HEIGHT = 262;

	// dialog part
	private ImageView _offerGameIcon;
	private ImageView _rewardIconImg;
	private ImageView _btnDownload;
	private ImageView _btnLater;
	private TextView _offerGameTitle;
	private TextView _descriptionText;
	private TextView _rewardStrText;
	private TextView _rewardNumText;

	// dialog view
	private RelativeLayout _dialogView;

	/**
	 * Set by init; every other method dereferences these fields, so they all assume init has
	 * already run.
	 */
	private Activity _activity;
	private Dialog _dialog;
	private RelativeLayout _rootView;

	/**
	 * May be null; both callbacks check for it.
	 */
	private OfferWallDialogListener _listener;

	public View getRootView() {
		return _rootView;
	}

	public void init(Activity activity) {
		_activity = activity;
		_dialog = new Dialog(_activity);

		// The root view is built first because initDialogView adds the panel to it.
		initRootView();
		initDialogView();

		// Android requires window features to be requested before content is added, so this must
		// stay ahead of addContentView.
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		_dialog.addContentView(_rootView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// The listener runs on every show, so layout is redone each time the dialog appears.
		_dialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				resizeAndLayout();
			}
		});

	}

	/**
	 * Example: a panel measured at 600x393 gives scale 1.5 on both axes; with scaleMin 1.5, the
	 * 72-pixel design icon becomes 108 pixels.
	 */
	private void resizeAndLayout() {
		// after show, we can get real size of dialog
		float dialogWidth = _dialogView.getWidth();
		float dialogHeight = _dialogView.getHeight();
		float scaleX = dialogWidth / DIALOG_DESIGN_WIDTH;
		float scaleY = dialogHeight / DIALOG_DESIGN_HEIGHT;

		// Stored before the size calls below, because LayoutUtil reads the dialog scales from
		// Screen.
		Screen.getInstance().setDialogRealScale(scaleX, scaleY);
		// set designed size
		LayoutUtil.setViewSize(_dialogView, DIALOG_DESIGN_WIDTH,
				DIALOG_DESIGN_HEIGHT);
		// setViewSize dropped the rule that centres the dialog view.
		((RelativeLayout.LayoutParams) _dialogView.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		LayoutUtil.setViewSize(_offerGameIcon, 72, 72);
		LayoutUtil.setViewSize(_rewardIconImg, 50, 50);
		LayoutUtil.setViewSize(_btnDownload, 180, 38);
		LayoutUtil.setViewSize(_btnLater, 112, 38);

		// set text size
		LayoutUtil.setTextSize(_offerGameTitle, 26);
		LayoutUtil.setTextSize(_descriptionText, 22);
		LayoutUtil.setTextSize(_rewardStrText, 22);
		LayoutUtil.setTextSize(_rewardNumText, 34);

		// set layout position
		LayoutUtil.setLeftTopMargin(_offerGameIcon, 40, 25);
		LayoutUtil.setLeftTopMargin(_rewardIconImg, 125, 130);
		LayoutUtil.setLeftTopMargin(_btnDownload, 40, 190);
		LayoutUtil.setLeftTopMargin(_btnLater, 250, 190);
		LayoutUtil.setLeftTopMargin(_rewardStrText, 40, 140);
		LayoutUtil.setLeftTopMargin(_offerGameTitle, 120, 45);
		LayoutUtil.setLeftTopMargin(_descriptionText, 40, 105);
		LayoutUtil.setLeftTopMargin(_rewardNumText, 180, 130);

	}

	/**
	 * The root fills the window so that CENTER_IN_PARENT centres the panel within the whole
	 * dialog.
	 */
	private void initRootView() {
		_rootView = new RelativeLayout(_activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_rootView.setLayoutParams(params);
	}

	private void initDialogView() {
		_dialogView = new RelativeLayout(_activity);
		// Sized with whatever dialog scales Screen holds now, so the panel has a real size for
		// onShow to measure.
		LayoutUtil.setViewSize(_dialogView, DIALOG_DESIGN_WIDTH,
				DIALOG_DESIGN_HEIGHT);
		_dialogView.setBackgroundResource(R.drawable.offerwall_bg);
		// The centring rule is added only after setViewSize, which would otherwise discard it.
		_rootView.addView(_dialogView);
		((RelativeLayout.LayoutParams) _dialogView.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


		_offerGameIcon = new ImageView(_activity);
		_dialogView.addView(_offerGameIcon);

		_offerGameIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		_rewardIconImg = new ImageView(_activity);
		_dialogView.addView(_rewardIconImg);

		_offerGameTitle = new TextView(_activity);
		_offerGameTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_dialogView.addView(_offerGameTitle);

		_descriptionText = new TextView(_activity);
		_descriptionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_dialogView.addView(_descriptionText);

		_rewardStrText = new TextView(_activity);
		_rewardStrText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// Only this label is fixed at creation; show fills the other texts.
		_rewardStrText.setText(R.string.reward_str);
		_dialogView.addView(_rewardStrText);

		_rewardNumText = new TextView(_activity);
		_rewardNumText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_dialogView.addView(_rewardNumText);

		_btnDownload = new ImageView(_activity);
		_dialogView.addView(_btnDownload);

		// A download click does not close the dialog.
		_btnDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_listener != null)
					_listener.onDownloadClicked();
			}
		});

		_btnLater = new ImageView(_activity);
		_dialogView.addView(_btnLater);
		_btnLater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss listener calls onCloseClicked.
				close();
			}
		});

	}

	/**
	 * Does nothing once dismissed, since dismissing a dismissed dialog does nothing.
	 */
	public void close() {
		// _dialog is null only before init.
		if (_dialog != null)
			_dialog.dismiss();
	}


	public void setDialogListerner(OfferWallDialogListener listener) {
		_listener = listener;
	}


	/**
	 * Returns without touching any view, showing anything or calling the listener if the activity
	 * is finishing.
	 */
	public void show(AdData offerwallAd, int rewardIconRes) {
		if (_activity.isFinishing()) {
			return;
		}

		// Uses the downloaded icon only when ImageDownloadManager reports it is available,
		// otherwise the bundled default.
		if (ImageDownloadManager.getInstance().checkDownloadImg(
				offerwallAd.getIcon())) {
			setIcon(offerwallAd.getIcon());
		} else {
			_offerGameIcon.setImageDrawable(_activity.getResources()
					.getDrawable(R.drawable.offerwall_gameicon_default));
		}

		_offerGameTitle.setText(offerwallAd.getGame());
		_descriptionText.setText(offerwallAd.getDescription());

		_rewardIconImg.setImageDrawable(_activity.getResources().getDrawable(
				rewardIconRes));
		// String.valueOf makes this plain text, whereas setText(int) would look up a string
		// resource.
		_rewardNumText.setText(String.valueOf(offerwallAd.getReward()));

		_dialog.show();

		// Set again on each show, replacing the earlier listener, so back presses, outside touches
		// and close() all call onCloseClicked.
		_dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (_listener != null)
					_listener.onCloseClicked();
			}
		});
	}

	/**
	 * set dialog background
	 * 
	 */
	public void setDialogBgRes(int dialogBgRes) {
		// Replaces the default offerwall_bg set in initDialogView.
		_dialogView.setBackgroundResource(dialogBgRes);
	}

	/**
	 * btnN is the normal image and btnP the pressed image, matching createButtonSelector's
	 * parameter order.
	 */
	public void setBtnDownloadRes(int btnN, int btnP) {
		_btnDownload.setImageDrawable(LayoutUtil.createButtonSelector(
				_activity, btnN, btnP));
	}

	public void setBtnLaterRes(int btnN, int btnP) {
		_btnLater.setImageDrawable(LayoutUtil.createButtonSelector(_activity,
				btnN, btnP));
	}

	/**
	 * Decodes the icon from the local path of the cached download.
	 */
	public void setIcon(String imgUrl) {
		String fullPath = ImageDownloadManager.getInstance().getImageFullPath(
				imgUrl);
		Bitmap gameIcon = BitmapUtil.getBitmapFromPath(fullPath);
		_offerGameIcon.setImageBitmap(gameIcon);
	}

	public void setTitleColor(int titleColor) {
		_offerGameTitle.setTextColor(titleColor);
	}

	public void setDescriptionColor(int textColor) {
		_descriptionText.setTextColor(textColor);
	}

	public void setRewardStrColor(int rewardStrColor) {
		_rewardStrText.setTextColor(rewardStrColor);
	}

	public void setRewardNumColor(int rewardNumColor) {
		_rewardNumText.setTextColor(rewardNumColor);
	}

}
