/*
 * Builds a bottom popup menu with only camera switch, flash and mirror controls for video calls,
 * and forwards each tap to its own LiveMoreClickListener. initViews finds the three items and
 * registers the menu as their click handler, and show places the menu at the bottom of the
 * activity's decor view. The mirror label always names the action a tap will take: after a tap it
 * comes from the listener's return value, and otherwise from applyMenuState, applyMirrorState or
 * setMirrorOn. Flash and mirror can be turned on and off through the setters, and the flash icon
 * shows the current flash state.
 */
package com.bralefen.live;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.live.landsidebar.BaseSidebar;
import com.bralefen.utils.StringUtils;

public class P2PVideoLiveMoreMenu extends BaseSidebar implements View.OnClickListener {
	protected LiveMoreClickListener listener;
	private ImageView flashImage;
	private View switchView, flashView, mirrorView;
	private TextView mirrorText;
	private View anchorView;
	public P2PVideoLiveMoreMenu(Activity activity, LiveMoreClickListener l) {
		super(activity);
		listener = l;
		// The dismiss listener only tells the listener the menu closed; it has no tip to clean up.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null)
					listener.onMenuDismiss();
			}
		});
	}

	@Override
	protected void initPopupWindow() {
		super.initPopupWindow();
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initViews() {
		switchView = findViewById2(R.id.live_menu_switch);
		flashView = findViewById2(R.id.live_menu_flash);
		mirrorView = findViewById2(R.id.live_menu_mirror);
		mirrorText = (TextView) findViewById2(R.id.live_menu_mirror_text);
		flashImage = (ImageView) findViewById2(R.id.live_menu_flash_image);

		switchView.setOnClickListener(this);
		flashView.setOnClickListener(this);
		mirrorView.setOnClickListener(this);

	}

	/**
	 * Keeps the same signature as the fuller menu, but only switch, flash and mirror exist here,
	 * so showAreaControl, showSoundEffectView and showCommentSetting are ignored.
	 */
	public void applyMenuState(boolean showSwitch,
							   boolean showFlash,
							   boolean showAreaControl,
							   boolean showSoundEffectView,
							   boolean showMirror,
							   boolean mirrorOn,
							   boolean showCommentSetting) {
		switchView.setEnabled(showSwitch);
		flashView.setEnabled(showFlash);
		mirrorView.setEnabled(showMirror);
		if(mirrorOn) {
			if(mirrorText != null) {
				mirrorText.setText(StringUtils.getString(R.string.live_mirror_close, new Object[0]));
			}
		} else {
			if(mirrorText != null) {
				mirrorText.setText(StringUtils.getString(R.string.live_mirror_open, new Object[0]));
			}
		}
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		anchorView = parent;
	}

	public interface LiveMoreClickListener {
		public void onSwitchCamera();
		public void onFlashToggle();
		public void onMenuDismiss();
		//点击镜像时，返回true:打开，false:关闭
		public boolean onMirrorToggle();
	}

	@Override
	public void onClick(View v) {
		// None of the items dismisses the menu, so the user can toggle them repeatedly.
		switch (v.getId()) {
			case R.id.live_menu_switch:
				if (listener != null)
					listener.onSwitchCamera();
				break;
			case R.id.live_menu_flash:
				if (listener != null)
					listener.onFlashToggle();
				break;
			case R.id.live_menu_mirror:
				if (listener != null) {
					// The listener returns the new mirror state; true shows the "close" label as
					// the next action.
					if(listener.onMirrorToggle()) {
						if(mirrorText != null) {
							mirrorText.setText(StringUtils.getString(R.string.live_mirror_close, new Object[0]));
						}
					} else {
						if(mirrorText != null) {
							mirrorText.setText(StringUtils.getString(R.string.live_mirror_open, new Object[0]));
						}
					}
				}
				break;
			default:
				break;
		}
	}

	public void setFlashEnabled(boolean enabled) {
		if (flashView != null) {
			flashView.setEnabled(enabled);
		}
	}

	public void setMirrorEnabled(boolean enabled) {
		if (mirrorView != null) {
			mirrorView.setEnabled(enabled);
		}
	}

	public void setFlashOn(boolean on) {
		if (flashImage != null) {
			if (on) {
				flashImage.setBackgroundResource(R.drawable.live_flash_open);
			} else {
				flashImage.setBackgroundResource(R.drawable.live_flash_off);
			}
		}
	}

	@Override
	public void show() {
		showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.DataSheetAnimation;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.p2p_video_live_more_menu;
	}
	public static final String MIRROR_SWITCH_KEY = "live_more_mirror_switch";
	/**
	 * Like applyMenuState but without the flash: showFlash is accepted and ignored, so the flash
	 * item keeps its current enabled state.
	 */
	public void applyMirrorState(boolean showSwitch, boolean showFlash, boolean showMirror, boolean mirrorOn) {
		switchView.setEnabled(showSwitch);
		mirrorView.setEnabled(showMirror);
		if(mirrorOn) {
			if(mirrorText != null) {
				mirrorText.setText(StringUtils.getString(R.string.live_mirror_close, new Object[0]));
			}
		} else {
			if(mirrorText != null) {
				mirrorText.setText(StringUtils.getString(R.string.live_mirror_open, new Object[0]));
			}
		}
	}
	/**
	 * Changes only the label, with the same mapping as a tap: on shows the "close" text.
	 */
	public void setMirrorOn(boolean on) {
		if (on) {
			if(mirrorText != null) {
				mirrorText.setText(StringUtils.getString(R.string.live_mirror_close, new Object[0]));
			}
		} else {
			if(mirrorText != null) {
				mirrorText.setText(StringUtils.getString(R.string.live_mirror_open, new Object[0]));
			}
		}
	}
}
