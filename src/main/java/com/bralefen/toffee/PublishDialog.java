/*
 * Shows a full-window dialog with two publishing choices. The album choice opens a preview page
 * through ToffeePreloadManager, and the video choice hands off to the listener set with
 * setPublishListener. Each choice logs an event carrying the from value and then dismisses the
 * dialog. Taps on the root view or the close image only dismiss. The panel animates every time the
 * dialog is shown.
 */
package com.bralefen.toffee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bralefen.base.WeakHandler;
import com.bralefen.effvideo.manager.ToffeePreloadManager;
import com.bralefen.localvideosdk.R;
import com.bralefen.statistics.EventAgentWrapper;

public class PublishDialog extends Dialog implements View.OnClickListener,WeakHandler.IHandler{
    private View closeImage;
	private ViewGroup bottomLayout ;
	/**
	 * Set only when the dialog is built with an Activity context; otherwise it stays null and is
	 * passed as null to the preview page and to the publish listener.
	 */
	private Activity activity;
    private WeakHandler handler = new WeakHandler(this);

	private Window window = null;
    private String from = "";
	private PublishOnClickListener publishListener = null;

	public interface PublishOnClickListener {
		void onPublish(Activity activity);
	}
	
	public void setPublishListener(PublishOnClickListener listener){
		publishListener = listener;
	}
	
	public PublishDialog(@NonNull Context context, String from) {
		super(context, R.style.PublishDialog);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initDialog();
        this.from = from;
	}

	public void initDialog() {
		setContentView(R.layout.dialog_publish);

		// The window is stretched to match its parent in both directions, so the root view
		// receives taps outside the panel and dismisses the dialog.
		window = getWindow();
		// 设置窗口大小
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		initClickListeners();
        bottomLayout = (ViewGroup)findViewById(R.id.main_float_bottom);
        setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void show() {
        super.show();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_up);
        // setAnimation attaches the animation so it starts when the panel is next drawn, which
        // makes it replay on each show.
        bottomLayout.setAnimation(animation);
    }

	private void initClickListeners() {
		findViewById(R.id.main_float_album).setOnClickListener(this);
		findViewById(R.id.main_float_shipin).setOnClickListener(this);
		findViewById(R.id.rel_root).setOnClickListener(this);
        closeImage = findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rel_root) {
			dismissIfShowing();
		} else if (v.getId() == R.id.main_float_album) {
            EventAgentWrapper.onEvent(getContext(), "moments_photo_click", "from", from);
			// 相册
			ToffeePreloadManager.jumpToPreviewPage(activity);
			dismissIfShowing();
		} else if (v.getId() == R.id.main_float_shipin) {
            EventAgentWrapper.onEvent(getContext(), "moments_video_click", "from", from);
			if (publishListener != null){
				publishListener.onPublish(activity);
			}
			dismissIfShowing();
		} else if (v.getId() == R.id.img_close) {
			dismissIfShowing();
		}
	}

    private void dismissIfShowing(){
        // Dismisses only while the dialog is showing and the owning activity is not finishing;
        // with no activity, only the showing check applies.
        if(isShowing() && (activity == null || !activity.isFinishing())){
            dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
	}
}
