/*
 * Shows a link-request dialog with the anchor's avatar, two staggered pulse animations and a
 * 12-second countdown, and reports the outcome through DismissListener. onShow restarts the
 * animations and the countdown; WeakHandler delivers MSG_COUNTDOWN to handleMessage once a second
 * until time runs out, when onCancel fires and the dialog closes. The confirmed flag records that
 * a result was already reported by a click or by the timeout. dismiss() then sends onCancel itself
 * only when neither happened and time remained.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;

public class GuestLinkDialog extends Dialog 
implements DialogInterface.OnShowListener,View.OnClickListener,WeakHandler.IHandler{
	
	private static final int MSG_COUNTDOWN = 111;
	private static final int COUNTDOWN_MS = 1000; 
	
	public TextView sureButton;
	public TextView cancelButton;
	private RoundedImageView avatarView;
	private Animation scaleAnim;
	private Animation scaleAnim2;
	private View avatarScaleView;
	private View avatarScaleView2;
	private TextView countdownText;
	private DismissListener dismissListener = null;
	private Context context;
	/**
	 * Carries both the delayed second animation and the countdown messages. dismiss and onShow
	 * remove pending MSG_COUNTDOWN from it.
	 */
	private WeakHandler handler = new WeakHandler(this);
	/**
	 * Starting count in seconds, reset to 12 on every show.
	 */
	private int countdown = 12;
	private boolean confirmed = false;
	
	
	public GuestLinkDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		setContentView(R.layout.dialog_guest_link);
		initViews();
		scaleAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.link_circle_anim);
		scaleAnim2 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.link_circle_anim);
		setOnShowListener(this);
	}
	
	public void initViews(){
		avatarView = (RoundedImageView) findViewById(R.id.link_avatar);
		avatarScaleView = findViewById(R.id.link_avatar_scale_view);
		avatarScaleView2 = findViewById(R.id.link_avatar_scale_view2);
		countdownText = (TextView)findViewById(R.id.link_countdown);
		sureButton = (TextView) findViewById(R.id.tv_sure);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setTextColor(context.getResources().getColor(R.color.text_pink_bingbing));
		sureButton.setTextColor(context.getResources().getColor(R.color.text_pink_bingbing));
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	/**
	 * anchor must be non-null; its avatar and verification badges are drawn into avatarView.
	 */
	public void setAnchor(AuchorBean anchor) {
		FrescoImageLoader.getInstance().displayImage(avatarView, anchor.avatar);
		avatarView.setVerified(anchor.getVerifiedType(), anchor.getTuHaoMedal(), false);
	}

	public void setCancelText(String text){
		cancelButton.setText(text);
	}

	public void setSureText(String text){
		sureButton.setText(text);
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	@Override
	public void onShow(DialogInterface dialog) {
		confirmed = false;
		avatarScaleView.clearAnimation();
		avatarScaleView.startAnimation(scaleAnim);
		avatarScaleView2.clearAnimation();
		// Starts the second ring 500 ms after the first so that the two pulses are offset.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				avatarScaleView2.startAnimation(scaleAnim2);
			}
		}, 500);
		countdown = 12;
		countdownText.setText(""+countdown);
		// Pending ticks are removed before a new one is sent, so showing again does not run two
		// countdown chains at double speed.
		handler.removeMessages(MSG_COUNTDOWN);
		handler.sendEmptyMessageDelayed(MSG_COUNTDOWN,COUNTDOWN_MS);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_COUNTDOWN:
			countdown--;
			// From 12 the text shows 11 through 0 over 12 seconds. The next tick makes countdown
			// -1 and takes the timeout branch, about 13 s after show.
			if(countdown>-1){
				countdownText.setText(""+countdown);
				handler.sendEmptyMessageDelayed(MSG_COUNTDOWN,COUNTDOWN_MS);
			}else{
				// Set before closing so that dismiss() does not send a second onCancel.
				confirmed = true;
				handler.removeMessages(MSG_COUNTDOWN);
				if(dismissListener != null){
					dismissListener.onCancel();
				}
				Utils.closeDialog(this);
			}
			break;
		}
	}
	
	@Override
	public void dismiss() {
		if(dismissListener != null){
			// onDismiss fires on every dismissal, including those that follow onSure or onCancel
			// from a click.
			dismissListener.onDismiss(null);
		}
		handler.removeMessages(MSG_COUNTDOWN);
		avatarScaleView.clearAnimation();
		avatarScaleView2.clearAnimation();
		super.dismiss();
		// For example, the back key before the timeout leaves confirmed false and countdown at 0
		// or more, so onCancel is reported here.
		if(!confirmed){
			if(countdown>-1){
				if(dismissListener != null){
					dismissListener.onCancel();
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.tv_cancel:
        	// Set before dismiss() so the listener gets exactly one onCancel for this click.
        	confirmed = true;
            if(dismissListener != null){
                dismissListener.onCancel();
            }
            dismiss();
            break;
        case R.id.tv_sure:		
        	confirmed = true;
            if(dismissListener != null){
                dismissListener.onSure();
            }
            dismiss();
            break;
		}
	}
	
	public interface DismissListener{
		public void onDismiss(Object tag);
		public void onCancel();
		public void onSure();
	}
}
