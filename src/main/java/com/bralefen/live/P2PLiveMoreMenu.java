/*
 * Builds and drives a bottom popup menu of live-stream controls such as camera switch, flash,
 * mute, mirror, red pack, lottery, guessing and an H5 plugin entry, and forwards each tap to a
 * LiveMoreClickListener. initViews wires the views and reads feature switches from
 * PreferenceManager, applyMenuState and the setters change enabled state and labels, and show
 * refreshes the bottom line before showing the menu at the bottom of the window. A WeakHandler
 * schedules a one-time red pack tip popup after the menu opens and hides it later. setProomMode
 * disables groups of items, saveEnabledStates must run before it to record each item's enabled
 * state in a view tag, and restoreEnabledStates reads those tags back and returns to normal mode.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.bean.WebAppLiveItemBean;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.live.landsidebar.BaseSidebar;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.List;

public class P2PLiveMoreMenu extends BaseSidebar implements View.OnClickListener, WeakHandler.IHandler {
	protected View publicRoomView;//公共房间入口
	protected View hostBackpackView;//小助手背包
	protected View lotteryView;//抽奖
	/**
	 * Gets every tap that is not handled locally; each call site checks it for null, so a null
	 * listener only makes the items do nothing.
	 */
	protected LiveMoreClickListener listener;
	private SimpleDraweeView wanImage;
	private TextView wanText;
	private ImageView flashImage,muteImage;

	private View bottomLine;
	private View switchView, flashView, clearView, muteView, soundEffectView, redPackView, areaControlView,
			commentView, commentSetView, uploadSpeedView, largeSubtitleView, mirrorView, announcementView;
	private View wanView; // H5插件入口
	private View guessingCompetitionView; //竞猜
	/**
	 * Created at most once per menu instance, because it is assigned only in showRedPackTip and
	 * never reset to null; the guard there then stops any second tip.
	 */
	private PopupWindow tipPopup;
	/**
	 * The parent passed to the last showAtLocation call; the red pack tip is positioned against
	 * it.
	 */
	private View anchorView;
	private WeakHandler handler = new WeakHandler(this);

	/**
	 * MSG_SHOW_RED_PACK_TIP is posted from showAtLocation, and handleMessage handles both
	 * messages.
	 */
	private static final int MSG_SHOW_RED_PACK_TIP = 1001;
	private static final int MSG_HIDE_RED_PACK_TIP = 1002;
	/**
	 * View tag key under which saveEnabledStates stores each item's Boolean enabled state and
	 * restoreEnabledStates reads it back.
	 */
	private static final int TAG_ENABLE_ID = R.id.tag_enable;//记录控件 enable 状态的key

	/**
	 * When true, refreshBottomLine keeps the public room entry hidden even if the preference turns
	 * it on.
	 */
	private boolean publicRoomDisabled;

	public P2PLiveMoreMenu(Activity activity, LiveMoreClickListener l) {
		super(activity);
		listener = l;
		// Hiding the tip here keeps it from staying on screen after the menu closes while its 3000
		// ms hide message is still pending.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) listener.onMenuDismiss();
				hideRedPackTip();
			}
		});
	}

	public void setPublicRoomDisabled(boolean isDisabled) {
		publicRoomDisabled = isDisabled;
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
		clearView = findViewById2(R.id.live_menu_clear);
		muteView = findViewById2(R.id.live_menu_mute);
		soundEffectView = findViewById2(R.id.live_menu_sound_effect);
		redPackView = findViewById2(R.id.live_menu_red_pack);
		areaControlView = findViewById2(R.id.live_menu_area_control);
		commentView = findViewById2(R.id.live_menu_comment);
		commentSetView = findViewById2(R.id.live_menu_comment_set);
		uploadSpeedView = findViewById2(R.id.live_menu_upload_speed);
		largeSubtitleView = findViewById2(R.id.live_menu_large_subtitle);
		mirrorView = findViewById2(R.id.live_menu_mirror);
		announcementView = findViewById2(R.id.live_menu_announcement);
		wanView = findViewById2(R.id.live_menu_wan);
		wanImage = (SimpleDraweeView) findViewById2(R.id.live_menu_wan_image);
		wanText = (TextView) findViewById2(R.id.live_menu_wan_text);
		mirrorText = (TextView) findViewById2(R.id.live_menu_mirror_text);
		// Starts with the local icon; setH5PluginData later replaces it with the plugin's own
		// icon.
		if (wanImage != null) {
			FrescoImageLoader.getInstance().loadResource(wanImage, R.drawable.ggzb_wan);
		}
		uploadSpeedText = (TextView)findViewById2(R.id.text_uploadspeed);
		// The label starts from the saved "live_show_upload_speed" preference, which defaults to
		// off.
		setUploadSpeedOn(PreferenceManager.getBoolean("live_show_upload_speed", false));

		flashImage = (ImageView) findViewById2(R.id.live_menu_flash_image);
		muteImage = (ImageView) findViewById2(R.id.live_menu_mute_image);

		switchView.setOnClickListener(this);
		flashView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		muteView.setOnClickListener(this);
		soundEffectView.setOnClickListener(this);
		redPackView.setOnClickListener(this);
		areaControlView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		commentSetView.setOnClickListener(this);
		largeSubtitleView.setOnClickListener(this);
		mirrorView.setOnClickListener(this);
		announcementView.setOnClickListener(this);
		// The plugin entry starts hidden when plugins cannot load; setH5PluginVisible can show it
		// again only when both conditions allow.
		if (!PreferenceManager.canLoadH5Plugin() && wanView != null) {
			wanView.setVisibility(View.GONE);
		}

		// getLayoutId here always returns this layout, so this branch runs unless a subclass
		// returns another layout; in that case the upload speed item gets no click listener and
		// publicRoomView, lotteryView and bottomLine stay null.
		if (getLayoutId() == R.layout.live_more_menu) {
			uploadSpeedView.setOnClickListener(this);
			bottomLine = findViewById2(R.id.live_menu_bottom_line);
			bottomLine.setVisibility(View.GONE);
			publicRoomView = findViewById2(R.id.live_menu_huajiaotai);
			publicRoomView.setOnClickListener(this);
			// Starts hidden; refreshBottomLine decides on each show whether the public room entry
			// appears.
			publicRoomView.setVisibility(View.GONE);
			lotteryView = findViewById2(R.id.live_menu_lottery);
			if (PreferenceManager.isLiveChoujiang()) {
				lotteryView.setVisibility(View.VISIBLE);
				lotteryView.setOnClickListener(this);
			}else{
				lotteryView.setVisibility(View.GONE);
			}
		}
		hostBackpackView = findViewById2(R.id.live_menu_host_backpack);
		hostBackpackView.setOnClickListener(this);

		guessingCompetitionView = findViewById2(R.id.guessing_competition);
		guessingCompetitionView.setVisibility(PreferenceManager.isGuessingCompetitionEnabled() ? View.VISIBLE : View.GONE);
		guessingCompetitionView.setOnClickListener(this);
	}

	/**
	 * Only the enabled state of the first five items is set here, and the mirror label names the
	 * action a tap will take, so mirrorOn true shows the "close" text.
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
		areaControlView.setEnabled(showAreaControl);
		soundEffectView.setEnabled(showSoundEffectView);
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
		if(showCommentSetting) {
			commentSetView.setVisibility(View.VISIBLE);
		} else {
			// In landscape the comment setting item is removed from the layout, while in portrait
			// INVISIBLE keeps its space so the items around it do not shift.
			if(DisplayUtils.isLandscape()) {
				commentSetView.setVisibility(View.GONE);
			} else {
				commentSetView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		anchorView = parent;
		// Both the switch and the "new" flag must hold; the flag defaults to true, so the tip is
		// scheduled at the first opening only.
		if (PreferenceManager.isRedPackTipEnabled() && hasNewRedPackItem()) {
			if (handler != null)
				handler.sendEmptyMessageDelayed(MSG_SHOW_RED_PACK_TIP, 500);
			// Marked seen right away, so later openings do not schedule the tip even if it never
			// appeared.
			markRedPackItemSeen();
		}
	}

	public interface LiveMoreClickListener {
		public void onSwitchCamera();

		public void onFlashToggle();

		public void onClearScreen();

		public void onMuteToggle();

		public void onSoundEffect();

		public void onRedPack();

		public void onAreaControl();

		public void onComment();

		public void onCommentSetting();

		public void onMenuDismiss();

		public void onUploadSpeed();

		public void onAudienceMode();

		public void onLargeSubtitle();

		//点击镜像时，返回true:打开，false:关闭
		public boolean onMirrorToggle();

		public void onAnnouncement();

		public void onPublicRoom();

		public void onHostBackpack();

		public void onLottery();
	}

	@Override
	public void onClick(View v) {
		// Items that open another screen or action dismiss the menu first; switch, flash, mute,
		// upload speed and mirror keep it open so the user can toggle them again.
		switch (v.getId()) {
			case R.id.live_menu_switch:
				if (listener != null)
					listener.onSwitchCamera();
				break;
			case R.id.live_menu_flash:
				if (listener != null)
					listener.onFlashToggle();
				break;
			case R.id.live_menu_mute:
				if (listener != null)
					listener.onMuteToggle();
				break;
			case R.id.live_menu_comment:
				dismiss();
				if (listener != null)
					listener.onComment();
				break;
			case R.id.live_menu_comment_set:
				dismiss();
				if (listener != null)
					listener.onCommentSetting();
				break;
			case R.id.live_menu_area_control:
				dismiss();
				if (listener != null)
					listener.onAreaControl();
				break;
			case R.id.live_menu_sound_effect:
				dismiss();
				if (listener != null)
					listener.onSoundEffect();
				break;
			case R.id.live_menu_clear:
				dismiss();
				if (listener != null)
					listener.onClearScreen();
				break;
			case R.id.live_menu_upload_speed:
				if (listener != null) {
					listener.onUploadSpeed();
				}
				break;
			case R.id.live_menu_large_subtitle:
				dismiss();
				if (listener != null) {
					listener.onLargeSubtitle();
				}
				break;
			case R.id.live_menu_mirror:
				if (listener != null) {
					// The listener returns the new mirror state, and the label is set to the
					// opposite action, as in applyMenuState.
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
			case R.id.live_menu_red_pack:
				dismiss();
				if (listener != null) {
					listener.onRedPack();
				}
				break;
			case R.id.live_menu_announcement:
				dismiss();
				if (listener != null) {
					listener.onAnnouncement();
				}
				break;
			case R.id.live_menu_huajiaotai:
				dismiss();
				if (listener != null) {
					listener.onPublicRoom();
				}
				break;
			case R.id.live_menu_host_backpack:
				dismiss();
				if (listener != null) {
					listener.onHostBackpack();
				}
				break;
			case R.id.live_menu_lottery:
				dismiss();
				if (listener != null) {
					listener.onLottery();
				}
				break;
			case R.id.guessing_competition:
				// Full screen follows the activity window's FLAG_FULLSCREEN. 0.6666667f makes the
				// half-screen page two thirds of the height. roomId is null if setRoomId was never
				// called. The launch adds the current user's id.
				JumpUtils.SubscriptH5Inner.openSubscript("https://h.live.example/static/guessing/anchor.html")
						.setHalfScreen(true)
						.setRatio(0.6666667f)
						.setFullScreen((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
						.setRoomId(roomId)
						.setHideTopbar(true)
						.setBgTransparent(true)
						.setOutsideCancelable(true)
						.launch();
				// Dismissed after launching, unlike the other items, which dismiss before calling
				// the listener.
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages come from the WeakHandler: the show message is sent from showAtLocation and the
		// hide message from showRedPackTip.
		switch (msg.what) {
			case MSG_SHOW_RED_PACK_TIP:
				showRedPackTip();
				break;
			case MSG_HIDE_RED_PACK_TIP:
				hideRedPackTip();
				break;
			default:
				break;
		}
	}

	@Override
	public void show() {
		// Called before showing so the public room entry and the bottom line follow the current
		// preference each time the menu opens.
		refreshBottomLine();
		showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.DataSheetAnimation;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_more_menu;
	}

	/**
	 * The entry becomes visible only when the caller asks for it and plugins can load; any other
	 * combination hides it.
	 */
	public void setH5PluginVisible(boolean visible) {
		h5PluginVisible = visible;
		if (wanView == null)
			return;
		if (visible && PreferenceManager.canLoadH5Plugin()) {
			wanView.setVisibility(View.VISIBLE);
		} else {
			wanView.setVisibility(View.GONE);
		}
	}

	public void setH5PluginData(List<WebAppLiveItemBean> list, View.OnClickListener listener) {
		// Only the first item of the list is used; a null or empty list, or a null first item,
		// leaves the entry as it was.
		if (wanView != null && list != null && list.size() > 0 && list.get(0) != null) {
			WebAppLiveItemBean bean = list.get(0);
			wanView.setTag(bean);
			wanView.setOnClickListener(listener);
			// Kept so restoreEnabledStates can reload this icon and name after a proom mode has
			// swapped in the disabled icon.
			h5PluginBean = bean;
			// The icon and name are applied only in normal mode, so the disabled icon set by
			// setProomMode is not overwritten; the bean is still stored for the later restore.
			if (proomMode == -1) {
				LivingLog.e(LiveProomUtils.TAG,
						String.format("setH5PluginData bean.icon:%s", bean.icon));
				if (wanImage != null && wanText != null) {
					FrescoImageLoader.getInstance().loadImage(wanImage, bean.icon);
					// An empty or null name falls back to the generic play label.
					wanText.setText(TextUtils.isEmpty(bean.name) ? StringUtils.getString(R.string.live_play, new Object[0]) : bean.name);
				}
			}
		}
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	private boolean h5PluginVisible;
	private WebAppLiveItemBean h5PluginBean = null;
	private String roomId;

	public void setFlashEnabled(boolean enabled) {
		if (flashView != null) {
			flashView.setEnabled(enabled);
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

	public void setLotteryEnabled(boolean enabled) {
		if (lotteryView != null) {
			lotteryView.setEnabled(enabled);
		}
	}

	/**
	 * Shows a toast on every call, even when the state has not changed.
	 */
	public void setMuteOn(boolean on) {
		String tip = StringUtils.getString(on ? R.string.live_sound_opened : R.string.live_sound_closed, new Object[0]);
		ToastUtils.showToast(getActivity(), tip);
		if (muteImage != null) {
			if (on) {
				muteImage.setBackgroundResource(R.drawable.live_mute_open);
			} else {
				muteImage.setBackgroundResource(R.drawable.live_mute_off);
			}
		}
	}

	private void showRedPackTip() {
		// Does nothing if a tip was already created or any view needed for the position is
		// missing, for example when no showAtLocation happened before the message arrived.
		if (tipPopup != null || activity == null || redPackView == null || anchorView == null)
			return;
		// 自定义加载的布局
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_tips, null, false);
		TextView textView = (TextView) layout.findViewById(R.id.textview);
		// 创建PopupWindow实例
		tipPopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platform versions.
		tipPopup.setBackgroundDrawable(new BitmapDrawable());
		tipPopup.setOutsideTouchable(true);
		tipPopup.update();
		textView.setText(StringUtils.getString(R.string.live_stream_watching_closed, new Object[0]));
		textView.setBackgroundResource(R.drawable.remind1_bingbing);
		// The layout is measured by hand because the popup is not shown yet, and its height is
		// needed for the offset.
		layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int popHeight = layout.getMeasuredHeight();
		// 计算弹出位置
		int redPackLeft = redPackView.getLeft();
		int bottom = redPackView.getHeight();
		LivingLog.e("wzt-red", "bottom:" + bottom + ", popHeight:" + popHeight);
		// With BOTTOM | LEFT, x is measured from the left and y up from the bottom. Example: left
		// 200, width 100 and 18dp at density 3 (54 px) give x = 200 + 50 - 54 = 196; popHeight 60
		// and red pack height 120 give y = 60 + 240 = 300.
		tipPopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT,
				redPackLeft + redPackView.getWidth() / 2 - DisplayUtils.dip2px(18.0F), popHeight + bottom * 2);
		if (handler != null)
			handler.sendEmptyMessageDelayed(MSG_HIDE_RED_PACK_TIP, 3000);
	}

	private void hideRedPackTip() {
		// Safe to call when no tip was ever created or it is already hidden.
		if (tipPopup != null && tipPopup.isShowing())
			tipPopup.dismiss();
	}

	private static final String MORE_HAS_NEW_KEY = "live_more_has_new";
	private static final String RED_PACK_HAS_NEW_KEY = "live_world_red_pack_has_new";

	public static boolean hasNewMoreItems() {
		// Defaults to true, so the more menu counts as having new items until markMoreItemsSeen is
		// called.
		return PreferenceManager.getBoolean(MORE_HAS_NEW_KEY, true);
	}

	public static void markMoreItemsSeen() {
		PreferenceManager.setBoolean(MORE_HAS_NEW_KEY, false);
	}

	private static boolean hasNewRedPackItem() {
		return PreferenceManager.getBoolean(RED_PACK_HAS_NEW_KEY, true);
	}

	private static void markRedPackItemSeen() {
		PreferenceManager.setBoolean(RED_PACK_HAS_NEW_KEY, false);
	}


	private TextView uploadSpeedText;
	public void setUploadSpeedOn(boolean isOn) {
		if (isOn) {
			if (uploadSpeedText != null) {
				uploadSpeedText.setText(StringUtils.getString(R.string.live_stream_watching_opened, new Object[0]));
			}
		} else {
			if (uploadSpeedText != null) {
				uploadSpeedText.setText(StringUtils.getString(R.string.live_stream_watching_closed, new Object[0]));
			}
		}
	}

	public static final String MIRROR_SWITCH_KEY = "live_more_mirror_switch";
	private TextView mirrorText;

	private void refreshBottomLine() {
		if (getLayoutId() == R.layout.live_more_menu) {
			boolean show = false;
			String msg = PreferenceManager.getString("public_room_open_key");
			// TextUtils.equals also returns false for a missing (null) preference, so only the
			// exact value "1" shows the entry.
			if (TextUtils.equals("1", msg) && !publicRoomDisabled) {
				publicRoomView.setVisibility(View.VISIBLE);
				show = true;
			} else {
				publicRoomView.setVisibility(View.GONE);
			}

			// The bottom line appears if either the public room entry or the plugin entry is
			// visible; it reads wanView's visibility as set by setH5PluginVisible.
			if (wanView != null && wanView.getVisibility() == View.VISIBLE) {
				show = true;
			}

			if (show) {
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * -1 is normal mode; setProomMode stores any other value it is given.
	 */
	private static final int TAG_MODE_NORMAL = -1;//正常模式
	private int proomMode = TAG_MODE_NORMAL;//当前proom模式

	public boolean isInProomMode() {
		// Only modes 0, 1 and 2 count; mode 3 also disables items in setProomMode but returns
		// false here.
		switch (proomMode) {
			case 0:
			case 1:
			case 2:
				return true;

			default:
				return false;
		}
	}

	public void saveEnabledStates() {
		// Records only in normal mode, so calling it again while a proom mode is active does not
		// overwrite the saved states with the disabled ones.
		if (proomMode == TAG_MODE_NORMAL) {
			clearView.setTag(TAG_ENABLE_ID, clearView.isEnabled());
			redPackView.setTag(TAG_ENABLE_ID, redPackView.isEnabled());
			areaControlView.setTag(TAG_ENABLE_ID, areaControlView.isEnabled());
			if (wanImage != null) {
				wanImage.setTag(TAG_ENABLE_ID, wanImage.isEnabled());
			}
			if (wanView != null) {
				wanView.setTag(TAG_ENABLE_ID, wanView.isEnabled());
			}
			lotteryView.setTag(TAG_ENABLE_ID, lotteryView.isEnabled());
			switchView.setTag(TAG_ENABLE_ID, switchView.isEnabled());
			flashView.setTag(TAG_ENABLE_ID, flashView.isEnabled());
			mirrorView.setTag(TAG_ENABLE_ID, mirrorView.isEnabled());
			guessingCompetitionView.setTag(TAG_ENABLE_ID, guessingCompetitionView.isEnabled());
			announcementView.setTag(TAG_ENABLE_ID, announcementView.isEnabled());
			uploadSpeedView.setTag(TAG_ENABLE_ID, uploadSpeedView.isEnabled());
		}
	}

	public void setProomMode(int mode) {
		LivingLog.e(LiveProomUtils.TAG,
				String.format("setProomMode mode:%d", mode));
		// The mode is stored before the switch, so a value other than 0 to 3 leaves every view as
		// it is but still makes setH5PluginData skip the icon update.
		proomMode = mode;
		switch (mode) {
			// Modes 0 to 2 disable the content items but leave camera switch, flash and mirror as
			// they are; mute, sound effect, comment, comment setting, large subtitle, public room
			// and host backpack are not touched in any mode.
			case 0:
			case 1:
			case 2:
				clearView.setEnabled(false);
				redPackView.setEnabled(false);
				areaControlView.setEnabled(false);
				if (wanText != null) {
					wanText.setEnabled(false);
				}
				if (wanImage != null) {
					wanImage.setEnabled(false);
					// Replaces the plugin icon. restoreEnabledStates brings back the plugin icon,
					// or the local icon when h5PluginBean is not set.
					FrescoImageLoader.getInstance().loadResource(wanImage, R.drawable.ggzb_wan_disable);
				}
				if (wanView != null) {
					wanView.setEnabled(false);
				}
				lotteryView.setEnabled(false);
				guessingCompetitionView.setEnabled(false);
				announcementView.setEnabled(false);
				uploadSpeedView.setEnabled(false);
				break;
			// Mode 3 disables the same items and also the camera switch, flash and mirror.
			case 3:
				clearView.setEnabled(false);
				redPackView.setEnabled(false);
				areaControlView.setEnabled(false);
				if (wanText != null) {
					wanText.setEnabled(false);
				}
				if (wanImage != null) {
					wanImage.setEnabled(false);
					FrescoImageLoader.getInstance().loadResource(wanImage, R.drawable.ggzb_wan_disable);
				}
				if (wanView != null) {
					wanView.setEnabled(false);
				}
				lotteryView.setEnabled(false);
				switchView.setEnabled(false);
				flashView.setEnabled(false);
				mirrorView.setEnabled(false);
				guessingCompetitionView.setEnabled(false);
				announcementView.setEnabled(false);
				uploadSpeedView.setEnabled(false);
				break;
		default:
			break;
		}
	}

	public void restoreEnabledStates() {
		LivingLog.e(LiveProomUtils.TAG,
				String.format("LiveMoreMenu resetFromProomMode"));
		// Normal mode is set first, so setH5PluginData applies plugin icons again even if a
		// restore step below throws.
		proomMode = TAG_MODE_NORMAL;
		try {

			// A view with no saved tag keeps its current state; that happens when
			// saveEnabledStates never ran in normal mode.
			if (clearView != null && clearView.getTag(TAG_ENABLE_ID) != null) {
				clearView.setEnabled((boolean) clearView.getTag(TAG_ENABLE_ID));
			}
			if (redPackView != null && redPackView.getTag(TAG_ENABLE_ID) != null) {
				redPackView.setEnabled((boolean) redPackView.getTag(TAG_ENABLE_ID));
			}
			if (areaControlView != null && areaControlView.getTag(TAG_ENABLE_ID) != null) {
				areaControlView.setEnabled((boolean) areaControlView.getTag(TAG_ENABLE_ID));
			}
			//检查是否需要恢复玩看图标
			if (wanView != null && wanView.getTag(TAG_ENABLE_ID) != null) {
				wanView.setEnabled((boolean) wanView.getTag(TAG_ENABLE_ID));
			}
			if (wanImage != null && wanImage.getTag(TAG_ENABLE_ID) != null) {
				wanImage.setEnabled((boolean) wanImage.getTag(TAG_ENABLE_ID));
			}
			if (wanText != null) {
				// Re-enabled without a saved state, because saveEnabledStates does not record
				// wanText.
				wanText.setEnabled(true);
			}
			// Brings back the plugin's icon if setH5PluginData stored one, otherwise the local
			// icon, replacing the disabled icon from setProomMode.
			if (wanImage != null && wanText != null && h5PluginBean != null) {
				FrescoImageLoader.getInstance().loadImage(wanImage, h5PluginBean.icon);
				wanText.setText(TextUtils.isEmpty(h5PluginBean.name) ? StringUtils.getString(R.string.live_play, new Object[0]) : h5PluginBean.name);
			} else if (wanImage != null) {
				FrescoImageLoader.getInstance().loadResource(wanImage, R.drawable.ggzb_wan);
			}
			if (lotteryView != null && lotteryView.getTag(TAG_ENABLE_ID) != null) {
				lotteryView.setEnabled((boolean) lotteryView.getTag(TAG_ENABLE_ID));
			}

			if (switchView != null && switchView.getTag(TAG_ENABLE_ID) != null) {
				switchView.setEnabled((boolean) switchView.getTag(TAG_ENABLE_ID));
			}
			if (flashView != null && flashView.getTag(TAG_ENABLE_ID) != null) {
				flashView.setEnabled((boolean) flashView.getTag(TAG_ENABLE_ID));
			}
			if (mirrorView != null && mirrorView.getTag(TAG_ENABLE_ID) != null) {
				mirrorView.setEnabled((boolean) mirrorView.getTag(TAG_ENABLE_ID));
			}
			if (guessingCompetitionView != null && guessingCompetitionView.getTag(TAG_ENABLE_ID) != null) {
				guessingCompetitionView.setEnabled((boolean) guessingCompetitionView.getTag(TAG_ENABLE_ID));
			}
			if (announcementView != null && announcementView.getTag(TAG_ENABLE_ID) != null) {
				announcementView.setEnabled((boolean) announcementView.getTag(TAG_ENABLE_ID));
			}
			if (uploadSpeedView != null && uploadSpeedView.getTag(TAG_ENABLE_ID) != null) {
				uploadSpeedView.setEnabled((boolean) uploadSpeedView.getTag(TAG_ENABLE_ID));
			}
		} catch (Exception e) {
			LivingLog.log("LiveMoreMenu",e.getLocalizedMessage());
		}
	}

	/**
	 * Enables the listed items regardless of any saved state; it leaves proomMode, wanText and the
	 * plugin icon unchanged.
	 */
	public void enableAllItems() {
		clearView.setEnabled(true);
		redPackView.setEnabled(true);
		areaControlView.setEnabled(true);
		if (wanImage != null) {
			wanImage.setEnabled(true);
		}
		if (wanView != null) {
			wanView.setEnabled(true);
		}

		lotteryView.setEnabled(true);
		switchView.setEnabled(true);
		flashView.setEnabled(true);
		mirrorView.setEnabled(true);
		guessingCompetitionView.setEnabled(true);
		announcementView.setEnabled(true);
		uploadSpeedView.setEnabled(true);
	}
}
