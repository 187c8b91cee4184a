/*
 * Shows a LiveMusicEffectView in a bottom-anchored dialog that spans the screen width and closes
 * on an outside touch or when the panel's finish button calls onClose.
 */
package com.bralefen.music.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bralefen.R;

public class MusicLiveEffectMenu extends AlertDialog implements LiveMusicEffectView.CloseListener {

	private LiveMusicEffectView effectView;
	
	public MusicLiveEffectMenu(Context context) {
		super(context, R.style.UserMiniDialog);
		createEffectView(context);
	}
	
	public void configureWindow() {
		getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(effectView);
        setCanceledOnTouchOutside(true);
	}
	
	private void createEffectView(Context context) {
		effectView = new LiveMusicEffectView(context);
		// Registering the dialog as the listener is what lets the panel's finish button dismiss
		// it.
		effectView.setCloseListener(this);
	}
	
	/**
	 * Panel visibility is set first, which also lets the view fetch its player. The window's
	 * gravity, width and content are applied after show() on each showing.
	 */
	public void showWithVisibility(boolean compMenuVisible, boolean effectMenuVisible) {
		effectView.setPanelVisibility(compMenuVisible, effectMenuVisible);
		this.show();
		this.configureWindow();
	}
	
	private int getScreenWidth() {
        return this.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return this.getContext().getResources().getDisplayMetrics().heightPixels;
    }
    

	@Override
	public void onClose() {
		this.dismiss();
	}

}
