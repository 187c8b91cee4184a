/*
 * A confirmation dialog pinned to the bottom of the screen with confirm and cancel buttons.
 * Construction inflates the layout and fills the title, a free-count or default content line and
 * both labels. show() registers it on the event bus and dismiss() unregisters it and notifies the
 * CustomBottomDialog.DismissListener. Confirm checks the free count, then the wallet balance, and
 * either confirms and closes or raises a recharge prompt that leads to PaymentActivity. A
 * ChargeResult arriving while the dialog is visible triggers a wallet cache refresh.
 */
package com.bralefen.music.chooseasong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseSongDialog extends Dialog implements View.OnClickListener{

	public static abstract class DismissListener {
		public abstract void onConfirm();
		public abstract void onConfirmWithData(Object data);

		public abstract void onCancel();
		public void onBack() {
		}
	}

	/**
	 * Optional; every call on it is null-checked. It hears about cancel, confirm, back and
	 * dismiss.
	 */
	private CustomBottomDialog.DismissListener dismissListener = null;
	private View rootView;
	public TextView sureView, cancelView, titleView, contentView;
	private String sureText, cancelText, contentText, titleText;

	private Context context;

	/**
	 * Field initializers run before the constructor body, so this text is ready when initView
	 * calls showFreeCountText.
	 */
	private String originText = StringUtils.getAppString(R.string.music_choose_song_origin_text);

	/**
	 * initView runs here, so the free-count text reflects UserUtils.getFlyCommentCount() at construction and is
	 * not recomputed on show().
	 */
	public ChooseSongDialog(Context context) {
		super(context, R.style.UserMiniDialog);
		this.context = context;
		initView();
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(DisplayUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Inflates the shared bottom-dialog layout, wires both buttons to onClick and fills in the
	 * default texts. Tapping outside does not close the dialog.
	 */
	public void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom, null);
		setContentView(rootView);

		sureView = (TextView) rootView.findViewById(R.id.tv_sure);
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		contentView = (TextView) rootView.findViewById(R.id.tv_content);
		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		setTitleText(StringUtils.getAppString(R.string.music_tips));
		showFreeCountText();
		setCancelText(StringUtils.getAppString(R.string.music_common_speech));
		setSureText(StringUtils.getAppString(R.string.music_use_barrage));
		setCanceledOnTouchOutside(false);
		int bottomSurePink = context.getResources().getColor(R.color.text_pink_bingbing);
		sureView.setTextColor(bottomSurePink);
		cancelView.setTextColor(bottomSurePink);
	}

	public void setTitleText(String text) {
		titleText = text;
		if (titleView != null)
			titleView.setText(text);
		// Empty or null text hides the title row.
		if (TextUtils.isEmpty(text))
			titleView.setVisibility(View.GONE);
		else
			titleView.setVisibility(View.VISIBLE);
	}

	public void setContentText(String text) {
		contentText = text;
		if (contentView != null)
			contentView.setText(text);
		if (TextUtils.isEmpty(text))
			contentView.setVisibility(View.GONE);
		else
			contentView.setVisibility(View.VISIBLE);
	}

	public void setContentTextSize(float textSize) {
		if (contentView != null) {
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}

	public void setCancelText(String text) {
		// Empty text is ignored, keeping the current label.
		if (!TextUtils.isEmpty(text)) {
			cancelText = text;
			cancelView.setText(cancelText);
		}
	}

	public void setSureText(String text) {
		if (!TextUtils.isEmpty(text)) {
			sureText = text;
			sureView.setText(sureText);
		}
	}

	public void setDismissListener(CustomBottomDialog.DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void show() {
		// Registering before showing lets ChargeResult events posted while the dialog is visible
		// reach onEventMainThread.
		EventBusManager.getInstance().register(this);
		super.show();
	}

	@Override
	public void dismiss() {
		try {
			// Unregisters, notifies the listener with null, then closes. An exception from any
			// step is printed, and the steps after it are skipped.
			EventBusManager.getInstance().unregister(this);
			if (dismissListener != null) {
				dismissListener.onDismissed(null);
			}
			super.dismiss();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				if (dismissListener != null) {
					dismissListener.onCancel();
				}
				// Closing through dismiss means the listener also gets onDismissed after onCancel.
				dismiss();
				break;
			case R.id.tv_sure:
					// Confirms when free uses remain or WalletManager.getBalance(...) returns at least 1.
					// Otherwise the dialog stays open and a recharge prompt is shown.
					int priceBean = UserUtils.getFlyCommentCount();
					UserUtils.getFlyCommentCount();
					// Example: a free count of 0 with a balance of 2 confirms, and 0 with 0 opens
					// the recharge prompt. A free count of 3 confirms without the balance being
					// read, since the || stops early.
					if (priceBean > 0 || 1 <= com.bralefen.wallet.WalletManager.getBalance(UserUtils.getUserId())) {

						if (dismissListener != null) {
							dismissListener.onConfirm();
						}
						// The listener gets onConfirm first and then onDismissed from dismiss.
						dismiss();
					}else {
						//余额不足
						EventAgentWrapper.onEvent(context, "redpacket_send_for_group_no_enough");
						LogManager.getInstance().e("gift send diange result balance = " + com.bralefen.wallet.WalletManager.getBalance(UserUtils.getUserId())+" - price="+UserUtils.getFlyCommentCount());
						showInsufficientBalanceDialog();
					}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// When the dialog is cancelable, super cancels it, which dismisses it, so onDismissed
		// reaches the listener before onBackPressed2.
		super.onBackPressed();
		if (dismissListener != null) {
			dismissListener.onBackPressed2();
		}
	}

	/**
	 * Delivered on the main thread; a completed charge only matters while the dialog is on screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChargeResult result) {
		refreshWalletIfShowing();
	}

	private void refreshWalletIfShowing() {
		if (!isShowing()) {
			return;
		}
		refreshWallet();
	}

	private void refreshWallet() {
		com.bralefen.wallet.MyWalletCache.getInstance().fetchWallet();
	}

	/****** 余额不足提示 ******/
	private void showInsufficientBalanceDialog() {
		CustomDialogNew dialog = new CustomDialogNew(context);
		dialog.setTitleText(StringUtils.getAppString(R.string.insufficient_money));
		dialog.setMessageText(StringUtils.getAppString(R.string.send_gift_insufficient_money_tip));
		dialog.setOkText(StringUtils.getAppString(R.string.recharge));
		// Only the OK button acts, by opening the payment screen; cancel and Trigger do nothing.
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				openPayment();
			}

			@Override
			public void Trigger(Object data) {

			}

			@Override
			public void onClickCancel() {

			}

		});
		dialog.show();
	}

	private void openPayment() {
		EventAgentWrapper.onEvent(context, "payment_btn_click");
		// The tap is logged first, then PaymentActivity is started from this dialog's context.
		Intent intent = new Intent(context, PaymentActivity.class);
		context.startActivity(intent);
	}

	private void showFreeCountText(){
		// Example: with a count of 3 the content shows the free-count string formatted with 3, and
		// with 0 or less it shows originText. The count is read once for the check and again for
		// the text.
		if(UserUtils.getFlyCommentCount() > 0){
			{
				String freeCountText = StringUtils.getAppString(R.string.music_fly_free_last_count, UserUtils.getFlyCommentCount());
				setContentText(freeCountText);
			}
		}else{
			setContentText(originText);
		}

	}

}
