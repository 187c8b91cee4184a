/*
 * Builds a full-width bottom popup of live-room controls and passes each item tap to a
 * LiveMoreClickListener. The listener does the actual work and pushes state back through setters
 * such as setFlashState, setMuteState and setUploadSpeedState. initViews wires the items once and
 * reads feature switches from PreferenceManager, and show recomputes the huajiaotai and divider
 * visibility before each display. A one-time red pack tip is posted through a WeakHandler when the
 * menu first shows, and it is removed after a delay or when the menu closes. For proom modes,
 * saveEnabledStates must run before setProomMode so that resetFromProomMode can restore each
 * item's enabled state from view tags.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.fansgroup.target.FansGroupOfTargetPresenterKt;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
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

public class LiveMoreMenu extends BaseSidebar implements View.OnClickListener, WeakHandler.IHandler {
    protected View hostBackpackView;
    protected View huajiaotaiView;
    protected View lotteryView;
    protected LiveMoreClickListener clickListener;
    private View muteView;
    private View flashView;
    private ImageView flashImageView;
    private ImageView muteImageView;
    private View clearView;
    private View swithView;
    private View soundEffectView;
    private View redPackView;
    private View areaControlView;
    private View commentSetView, commentView;
    private View parentView;
    /**
     * Created on the first showRedPackTip call and never set back to null, so the tip can appear
     * at most once per menu instance; dismissTip only hides it.
     */
    private PopupWindow tipPopup;
    /**
     * Delivers the delayed tip messages back to handleMessage through the IHandler interface this
     * class implements.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Preference flag read by the static hasNew. It reads true until setNoNew stores false, and
     * every menu instance sees the same value.
     */
    private static final String HAS_NEW_KEY = "live_more_has_new";
    public static final String LIVE_MORE_MIRROR_SWITCH = "live_more_mirror_switch";
	/**
	 * Reads true until the first show that finds red pack tips enabled. That show clears it, so
	 * the tip is scheduled at most once across all instances.
	 */
	private static final String RED_PACK_HAS_NEW_KEY = "live_world_red_pack_has_new";
    private View bottomLineView, uploadSpeedView, largeSubtitleView, mirrorView, starExchangeView;
    private TextView uploadSpeedTextView;
    private View wanView;
    private SimpleDraweeView wanImageView;
    private TextView wanTextView, mirrorTextView;
    private String anchorId;
    private View guessingCompetitionView;
    private View announcementView;
    /**
     * First bean from the last non-empty setH5PluginData call; resetFromProomMode redraws the wan
     * icon and name from it.
     */
    private WebAppWatchLiveItemBean wanBean = null;
    /**
     * -1 means no proom mode. setProomMode stores the mode and resetFromProomMode sets -1 again;
     * saveEnabledStates acts only at -1, and setH5PluginData only redraws at -1.
     */
    private int proomMode = -1;
    private static final int MSG_CLEAR_RED_PACK = 1001;
    private static final int MSG_HIDE_TIP = 1002;
    /**
     * Key for view tags that hold saved enabled states. Using a keyed tag leaves the plain tag
     * free, which wanView uses for its bean.
     */
    private static final int TAG_ENABLE_ID = R.id.tag_enable;

    /**
     * Set by setHuajiaotaiSuppressed and read on each show, so a change takes effect the next time
     * the menu opens.
     */
    private boolean mHuajiaoshiDisabled;
    private boolean mWanEntryEnabled;

    public void setHuajiaotaiSuppressed(boolean suppressed) {
        mHuajiaoshiDisabled = suppressed;
    }

    public static interface LiveMoreClickListener {
        void onLargeSubtitleClick();
        void onHuajiaotaiClick();
        void onUploadSpeedClick();
        void onSwitchClick();

        void onFlashClick();

        void onClearClick();

        void onMuteClick();

        void onSoundEffectClick();

        void onCommentSetClick();

        void onRedPackClick();

        void onAreaControlClick();

        void onCommentClick();

        void onMenuDismissed();

        void onAnnouncementClick();

        void onExtraAction();

        void onHostBackpackClick();

        void onLotteryClick();

        // Toggles mirroring; true when it is now on.
        boolean onMirrorToggle();
    }

    public LiveMoreMenu(Activity activity, LiveMoreClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
        // Runs on every dismissal, including the dismiss calls in onClick. For items that dismiss
        // first, the listener therefore gets onMenuDismissed before the item's callback, and a
        // showing tip closes with the menu.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (LiveMoreMenu.this.clickListener != null) {
                    LiveMoreMenu.this.clickListener.onMenuDismissed();
                }
                dismissTip();
            }
        });
    }

    @Override
    protected void initPopupWindow() {
        super.initPopupWindow();
        // Spans the screen width and wraps its height, so the sheet grows or shrinks with the
        // visible items.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_more_menu;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DataSheetAnimation;
    }

    @Override
    protected void initViews() {
        swithView = findViewById2(R.id.live_menu_switch);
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
        wanImageView = (SimpleDraweeView) findViewById2(R.id.live_menu_wan_image);
        wanTextView = (TextView) findViewById2(R.id.live_menu_wan_text);
        mirrorTextView = (TextView) findViewById2(R.id.live_menu_mirror_text);
        starExchangeView = findViewById2(R.id.star_exchange);
        if (wanImageView != null) {
            // Local icon shown until setH5PluginData loads a remote one.
            FrescoImageLoader.getInstance().loadResource(wanImageView, R.drawable.ggzb_wan);
        }
        uploadSpeedTextView = (TextView) findViewById2(R.id.text_uploadspeed);
        // uploadSpeedTextView is looked up just above, so the saved preference (false by default)
        // sets the label before the menu first shows.
        setUploadSpeedState(PreferenceManager.getBoolean(
                "live_show_upload_speed", false));
        flashImageView = (ImageView) findViewById2(R.id.live_menu_flash_image);
        muteImageView = (ImageView) findViewById2(R.id.live_menu_mute_image);

        // These listeners are set without null checks, so the layout must contain every one of
        // these ids.
        swithView.setOnClickListener(this);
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
        if(starExchangeView != null){
            starExchangeView.setOnClickListener(this);
        }
        // The wan entry starts hidden when H5 plugins are not allowed; setWanEntryEnabled can show
        // it only when they are.
        if (!PreferenceManager.canLoadH5Plugin()) {
            if (wanView != null) {
                wanView.setVisibility(View.GONE);
            }
        }
        // A subclass returning another layout skips this block and leaves bottomLineView,
        // huajiaotaiView and lotteryView null; updateHuajiaotaiVisibility applies the same check.
        if (getLayoutId() == R.layout.live_more_menu) {
            uploadSpeedView.setOnClickListener(this);
            bottomLineView = findViewById2(R.id.live_menu_bottom_line);
            bottomLineView.setVisibility(View.GONE);
            huajiaotaiView = findViewById2(R.id.live_menu_huajiaotai);
            huajiaotaiView.setOnClickListener(this);
            // Hidden here; updateHuajiaotaiVisibility decides its visibility on each show.
            huajiaotaiView.setVisibility(View.GONE);
            lotteryView = findViewById2(R.id.live_menu_lottery);
            // With the lottery switch off, the item is hidden and gets no click listener.
            if (PreferenceManager.isLiveChoujiang()) {
                lotteryView.setVisibility(View.VISIBLE);
                lotteryView.setOnClickListener(this);
            } else {
                lotteryView.setVisibility(View.GONE);
            }
        }
        // Outside the layout check, so any layout must contain the host backpack and guessing
        // competition items.
        hostBackpackView = findViewById2(R.id.live_menu_host_backpack);
        hostBackpackView.setOnClickListener(this);
        guessingCompetitionView = findViewById2(R.id.guessing_competition);
        guessingCompetitionView.setVisibility(PreferenceManager.isGuessingCompetitionEnabled() ? View.VISIBLE : View.GONE);
        guessingCompetitionView.setOnClickListener(this);
    }

    /**
     * Applies enabled states supplied by the caller. mirrorStr true shows the live_mirror_close
     * text and false shows the open text, the same mapping onClick uses after onMirrorToggle.
     */
    public void setMenuItemStates(boolean switchViewState, boolean flashViewState, boolean
            areaViewState, boolean soundEffectViewState, boolean mirrorViewState,
                                  boolean mirrorStr, boolean forbidShowComVisitor) {
        swithView.setEnabled(switchViewState);
        flashView.setEnabled(flashViewState);
        areaControlView.setEnabled(areaViewState);
        soundEffectView.setEnabled(soundEffectViewState);

        mirrorView.setEnabled(mirrorViewState);
        if (mirrorStr) {
            if (mirrorTextView != null)
                mirrorTextView.setText(StringUtils.getString(R.string.live_mirror_close));
        } else {
            if (mirrorTextView != null)
                mirrorTextView.setText(StringUtils.getString(R.string.live_mirror_open));
        }

        // In landscape the item is removed from layout with GONE; in portrait it is INVISIBLE,
        // which keeps its slot so the items beside it do not move.
        if (forbidShowComVisitor) {
            commentSetView.setVisibility(View.VISIBLE);
        } else {
            if (DisplayUtils.isLandscape()) {
                commentSetView.setVisibility(View.GONE);
            } else {
                commentSetView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Kept as the anchor for showRedPackTip; show passes the activity's decor view.
        this.parentView = parent;
        // When red pack tips are on and the flag still reads true, the flag is cleared at once and
        // the tip is posted 500 ms later. By then showRedPackTip can read redPackView's position
        // and size from the laid-out menu.
        if (PreferenceManager.isRedPackTipEnabled()) {
            if (hasRedPackNew()) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_CLEAR_RED_PACK, 500);
                }
                clearRedPackNew();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most items call dismiss before their callback. Switch, flash, mute, upload speed and
        // mirror leave the menu open, so the listener's calls to setFlashState, setMuteState or
        // setUploadSpeedState show on it.
        switch (v.getId()) {
            case R.id.live_menu_huajiaotai:
                dismiss();
                if (clickListener != null) {
                    clickListener.onHuajiaotaiClick();
                }
                break;
            case R.id.live_menu_lottery:
                dismiss();
                if (clickListener != null) {
                    clickListener.onLotteryClick();
                }
                break;
            case R.id.live_menu_switch:
                if (clickListener != null) {
                    clickListener.onSwitchClick();
                }
                break;
            case R.id.live_menu_flash:
                if (clickListener != null) {
                    clickListener.onFlashClick();
                }
                break;
            case R.id.live_menu_clear:
                dismiss();
                if (clickListener != null) {
                    clickListener.onClearClick();
                }
                break;
            case R.id.live_menu_mute:
                if (clickListener != null) {
                    clickListener.onMuteClick();
                }
                break;
            case R.id.live_menu_sound_effect:
                dismiss();
                if (clickListener != null) {
                    clickListener.onSoundEffectClick();
                }
                break;
            case R.id.live_menu_comment_set:
                dismiss();
                if (clickListener != null) {
                    clickListener.onCommentSetClick();
                }
                break;
            case R.id.live_menu_red_pack:
                dismiss();
                if (clickListener != null) {
                    clickListener.onRedPackClick();
                }
                break;
            case R.id.live_menu_area_control:
                dismiss();
                if (clickListener != null) {
                    clickListener.onAreaControlClick();
                }
                break;

            case R.id.live_menu_comment:
                dismiss();
                if (clickListener != null) {
                    clickListener.onCommentClick();
                }
                break;
            case R.id.live_menu_upload_speed:
                if (clickListener != null) {
                    clickListener.onUploadSpeedClick();
                }
                break;
            case R.id.live_menu_large_subtitle:
                dismiss();
                if (clickListener != null) {
                    clickListener.onLargeSubtitleClick();
                }
                break;
            case R.id.live_menu_mirror:
                // 左侧边栏不消失
                if (clickListener != null) {
                    // The listener toggles mirroring and reports the new state, which the label
                    // follows; the menu keeps no mirror state of its own.
                    boolean isOpen = clickListener.onMirrorToggle();
                    if (isOpen) {
                        if (mirrorTextView != null)
                            mirrorTextView.setText(StringUtils.getString(R.string.live_mirror_close));
                    } else {
                        if (mirrorTextView != null)
                            mirrorTextView.setText(StringUtils
                                    .getString(R.string.live_mirror_open));
                    }
                }
                break;
            case R.id.live_menu_announcement:
                dismiss();
                if (clickListener != null) {
                    clickListener.onAnnouncementClick();
                }
                break;
            case R.id.live_menu_host_backpack:
                dismiss();
                if (clickListener != null) {
                    clickListener.onHostBackpackClick();
                }
                break;
            case R.id.guessing_competition:
                int flag = getActivity().getWindow().getAttributes().flags;
                // FLAG_FULLSCREEN is 1024, so the masked value equals 1024 exactly when the
                // activity window is full screen, and setFullScreen passes that on to the page.
                boolean isFullScreen = (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 1024;
                // A height ratio of 0.6666667 gives the page two thirds of the screen height.
                // anchorId is whatever setAnchorId last stored and may be null. The page gets the
                // current user's id from the launch itself.
                JumpUtils.SubscriptH5Inner.openSubscript("https://h.live.example/static/guessing/anchor.html").setRatio(0.6666667f).setFullScreen(isFullScreen).setAuthorId(anchorId).setHideTopbar(true).setBgTransparent(true).setOutsideCancelable(true).launch();
                // Here and for star exchange the page is launched before the menu closes, the
                // reverse of the listener items.
                dismiss();
                break;
            case R.id.star_exchange:
                // anchorId is whatever setAnchorId last stored and can still be null.
                FansGroupOfTargetPresenterKt.openH5Page(anchorId, H5UrlConstants.STAR_EXCHANGE);
                dismiss();
                break;
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // MSG_CLEAR_RED_PACK, posted by showAtLocation, shows the tip. MSG_HIDE_TIP, posted by
        // showRedPackTip, hides it 3 s later. Other codes are ignored.
        switch (msg.what) {
            case MSG_CLEAR_RED_PACK:
                showRedPackTip();
                break;
            case MSG_HIDE_TIP:
                dismissTip();
                break;
            default:
                break;
        }
    }

    /**
     * Records the flag even when wanView is missing. The item shows only when enabled is true and
     * H5 plugins are allowed, so passing true does nothing while plugins are off.
     */
    public void setWanEntryEnabled(boolean enabled) {
        mWanEntryEnabled = enabled;

        if (wanView == null) {
            return;
        }
        if (enabled && PreferenceManager.canLoadH5Plugin()) {
            wanView.setVisibility(View.VISIBLE);
        } else {
            wanView.setVisibility(View.GONE);
        }
    }

    public void setH5PluginData(List<WebAppWatchLiveItemBean> list, View.OnClickListener
            onClickListener) {
        // A null list, an empty list or a null first element changes nothing and keeps the
        // previous bean and listener; otherwise only the first element is used.
        if (wanView != null && list != null && list.size() > 0 && list.get(0) != null) {
            WebAppWatchLiveItemBean bean = list.get(0);
            wanView.setTag(bean);
            // Replaces this menu as wanView's click handler, so wan taps go to the caller's
            // listener, which can read the bean from the plain tag.
            wanView.setOnClickListener(onClickListener);
            this.wanBean = bean;
            // In a proom mode the bean is stored but the icon and name are left alone, keeping the
            // disabled drawable until resetFromProomMode draws them. An empty name falls back to
            // live_play.
            if (proomMode == -1) {
                LivingLog.e(LiveProomUtils.TAG, String.format("setH5PluginData bean" +
                        ".icon:%s", bean.icon));
                if (wanImageView != null && wanTextView != null) {
                    FrescoImageLoader.getInstance().loadImage(wanImageView, bean.icon);
                    wanTextView.setText(TextUtils.isEmpty(bean.name) ?
                            StringUtils.getString(R.string.live_play) :
                            bean.name);
                }
            }
        }
    }

    public void setAnchorId(String id) {
        this.anchorId = id;
    }

    public void setFlashEnabled(boolean enabled) {
        if (flashView != null)
            flashView.setEnabled(enabled);
    }

    public void setFlashState(boolean on) {
        if (flashImageView != null) {
            if (on) {
                flashImageView.setBackgroundResource(R.drawable.live_flash_open);
            } else {
                flashImageView.setBackgroundResource(R.drawable.live_flash_off);
            }
        }
    }

    public void setLotteryEnabled(boolean enabled) {
        if (lotteryView != null)
            lotteryView.setEnabled(enabled);
    }

    public void setMuteState(boolean on) {
        String content = on ? StringUtils.getString(R.string.live_sound_opened) :
                StringUtils.getString(R.string.live_sound_closed);
        // Every call shows a toast with the new sound state as well as swapping the icon, so a
        // call made only to sync the icon also shows a toast.
        ToastUtils.showToast(getActivity(), content);
        if (muteImageView != null) {
            if (on) {
                muteImageView.setBackgroundResource(R.drawable.live_mute_open);
            } else {
                muteImageView.setBackgroundResource(R.drawable.live_mute_off);
            }
        }
    }

    private void showRedPackTip() {
        // Proceeds only once per instance, and only after showAtLocation has stored parentView.
        if (tipPopup == null && activity != null && redPackView != null && parentView != null
                ) {
            View tipView = activity.getLayoutInflater().inflate(R.layout
                    .popup_tips, null, false);
            TextView textView = (TextView) tipView.findViewById(R.id.textview);
            tipPopup = new PopupWindow(tipView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            // The background drawable is set together with setOutsideTouchable so that a touch
            // outside the tip dismisses it.
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
            tipPopup.setOutsideTouchable(true);
            tipPopup.update();
            textView.setText(StringUtils.getString(R.string.live_stream_watching_closed));
            textView.setBackgroundResource(R.drawable.remind1_bingbing);
            // measure(0, 0) passes UNSPECIFIED specs, so popHeight is the tip's natural height.
            tipView.measure(0, 0);
            int popHeight = tipView.getMeasuredHeight();
            int left = redPackView.getLeft();
            // Holds the item's height, not a coordinate; the y offset below is measured up from
            // the bottom of parentView.
            int bottom = redPackView.getHeight();
            LivingLog.e("dev-red", "bottom:" + bottom + ", popHeight:" + popHeight);
            // Example: left 200 px, width 100 px and 18 dp as 54 px give x = 200 + 50 - 54 = 196.
            // A height of 120 px and popHeight 60 px give y = 240 + 60 = 300 px above the bottom.
            tipPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, left +
                            redPackView.getWidth() / 2 - DisplayUtils.dpToPx(18.0f),
                    bottom * 2
                            + popHeight);

            // The tip hides itself 3000 ms after it appears, unless the menu closes first.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 3000);
            }
        }
    }

    private void dismissTip() {
        // Does nothing when no tip was created or it has already closed. tipPopup is kept, so a
        // later showRedPackTip still skips.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    public static boolean hasNew() {
        return PreferenceManager.getBoolean(HAS_NEW_KEY, true);
    }

    public static void setNoNew() {
        PreferenceManager.setBoolean(HAS_NEW_KEY, false);
    }
	
	private static boolean hasRedPackNew() {
        return PreferenceManager.getBoolean(RED_PACK_HAS_NEW_KEY, true);
    }

    private static void clearRedPackNew() {
        PreferenceManager.setBoolean(RED_PACK_HAS_NEW_KEY, false);
    }

    /**
     * Only changes the label text, and does nothing before initViews has found the view.
     */
    public void setUploadSpeedState(boolean on) {
        if (on) {
            if (uploadSpeedTextView != null) {
                uploadSpeedTextView.setText(StringUtils.getString(R.string.live_stream_watching_opened));
            }
        } else {
            if (uploadSpeedTextView != null) {
                uploadSpeedTextView
                        .setText(StringUtils.getString(R.string.live_stream_watching_closed));
            }
        }
    }

    private void updateHuajiaotaiVisibility() {
        if (getLayoutId() != R.layout.live_more_menu)
            return;
        // The item shows only when public_room_open_key is exactly "1" and
        // setHuajiaotaiSuppressed(true) is not in effect; any other value, including null, hides
        // it.
        boolean bralefenShow = false;
        if (!TextUtils.equals("1", PreferenceManager.getString("public_room_open_key")) ||
                mHuajiaoshiDisabled) {
            huajiaotaiView.setVisibility(View.GONE);
        } else {
            bralefenShow = true;
            huajiaotaiView.setVisibility(View.VISIBLE);
        }
        // && binds tighter than ||, so the line shows when wanView is visible or huajiaotai is
        // shown. For example, wan GONE with huajiaotai shown still gives VISIBLE.
        if (wanView != null && wanView.getVisibility() == View.VISIBLE || bralefenShow) {
            bottomLineView.setVisibility(View.VISIBLE);
        } else {
            bottomLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Visibility is recomputed on every show, so preference changes and suppression take
        // effect without rebuilding the menu.
        updateHuajiaotaiVisibility();
        showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only 0, 1 and 2 count; mode 3, which setProomMode also handles, returns false, as does -1.
     */
    public boolean isInProomMode() {
        switch (proomMode) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * 用来保存更多MENU各项Enable状态（即使为=false）
     */
    public void saveEnabledStates() {
        // Skipped once a mode is set, so a second call during a mode cannot overwrite the saved
        // states with disabled ones. Mute and the wan label are not saved, and resetFromProomMode
        // enables both regardless.
        if (proomMode == -1) {
            clearView.setTag(TAG_ENABLE_ID, clearView.isEnabled());
            redPackView.setTag(TAG_ENABLE_ID, redPackView.isEnabled());
            areaControlView.setTag(TAG_ENABLE_ID, areaControlView.isEnabled());

            if (wanImageView != null) {
                wanImageView.setTag(TAG_ENABLE_ID, wanImageView.isEnabled());
            }
            if(wanView != null){
                wanView.setTag(TAG_ENABLE_ID, wanView.isEnabled());
            }
            lotteryView.setTag(TAG_ENABLE_ID, lotteryView.isEnabled());

            swithView.setTag(TAG_ENABLE_ID, swithView.isEnabled());
            flashView.setTag(TAG_ENABLE_ID, flashView.isEnabled());
            mirrorView.setTag(TAG_ENABLE_ID, mirrorView.isEnabled());

            guessingCompetitionView.setTag(TAG_ENABLE_ID, guessingCompetitionView.isEnabled());
            announcementView.setTag(TAG_ENABLE_ID, announcementView.isEnabled());
            uploadSpeedView.setTag(TAG_ENABLE_ID, uploadSpeedView.isEnabled());
        }
    }

    /**
     * Modes 0–2 disable the content items. Modes 2 and 3 also disable mute. Mode 3 additionally
     * disables the camera controls (switch, flash, mirror). Other values only record the mode. The
     * wan icon is swapped for its disabled drawable, and resetFromProomMode redraws it from
     * wanBean, or puts the local icon back without one.
     */
    public void setProomMode(int mode) {
        LivingLog.e(LiveProomUtils.TAG, String.format("setProomMode mode:%d", mode));
        this.proomMode = mode;
        if (mode == 0
                || mode == 1
                || mode == 2) {

            clearView.setEnabled(false);
            redPackView.setEnabled(false);
            areaControlView.setEnabled(false);
            if (wanTextView != null) {
                wanTextView.setEnabled(false);
            }
            if (wanImageView != null) {
                wanImageView.setEnabled(false);
                FrescoImageLoader.getInstance().loadResource(wanImageView, R.drawable.ggzb_wan_disable);
            }
            if(wanView != null){
                wanView.setEnabled(false);
            }
            lotteryView.setEnabled(false);

            guessingCompetitionView.setEnabled(false);
            announcementView.setEnabled(false);
            uploadSpeedView.setEnabled(false);
        }

        // Mode 2 also passes the block above, so it ends with the content items and mute disabled
        // while switch, flash and mirror keep their state.
        if (mode == 2
                || mode == 3) {
            if (muteView != null) {
                muteView.setEnabled(false);
            }
        }

        if (mode == 3) {

            clearView.setEnabled(false);
            redPackView.setEnabled(false);
            areaControlView.setEnabled(false);
            if (wanTextView != null) {
                wanTextView.setEnabled(false);
            }
            if (wanImageView != null) {
                wanImageView.setEnabled(false);
                FrescoImageLoader.getInstance().loadResource(wanImageView, R.drawable.ggzb_wan_disable);
            }
            if(wanView != null){
                wanView.setEnabled(false);
            }
            lotteryView.setEnabled(false);

            swithView.setEnabled(false);
            flashView.setEnabled(false);
            mirrorView.setEnabled(false);

            guessingCompetitionView.setEnabled(false);
            announcementView.setEnabled(false);
            uploadSpeedView.setEnabled(false);
        }
    }

    /**
     * Restores only views that have a saved tag; a view never saved keeps its current state. Mute
     * and the wan label are always re-enabled. If any restore throws, the exception is logged and the remaining views
     * keep their proom-mode state.
     */
    public void resetFromProomMode() {
        LivingLog.e(LiveProomUtils.TAG, String.format("LiveMoreMenu resetFromProomMode"));
        // Cleared first, so setH5PluginData calls after this point draw the bean directly again.
        this.proomMode = -1;
        try {
            if (muteView != null) {
                muteView.setEnabled(true);
            }
            if (clearView != null && clearView.getTag(TAG_ENABLE_ID) != null) {
                clearView.setEnabled((boolean) clearView.getTag(TAG_ENABLE_ID));
            }

            if (redPackView != null && redPackView.getTag(TAG_ENABLE_ID) != null) {
                redPackView.setEnabled((boolean) redPackView.getTag(TAG_ENABLE_ID));
            }
            if (areaControlView != null && areaControlView.getTag(TAG_ENABLE_ID) != null) {
                areaControlView.setEnabled((boolean) areaControlView.getTag(TAG_ENABLE_ID));
            }

            if (wanView != null && wanView.getTag(TAG_ENABLE_ID) != null) {
                wanView.setEnabled((boolean) wanView.getTag(TAG_ENABLE_ID));
            }
            if (wanImageView != null && wanImageView.getTag(TAG_ENABLE_ID) != null) {
                wanImageView.setEnabled((boolean) wanImageView.getTag(TAG_ENABLE_ID));
            }
            if (wanTextView != null) {
                wanTextView.setEnabled(true);
            }
            // The wan icon and name come from the stored bean. Without a bean, the local icon is
            // put back.
            if (wanImageView != null && wanTextView != null && wanBean != null) {
                FrescoImageLoader.getInstance().loadImage(wanImageView, wanBean.icon);
                wanTextView.setText(TextUtils.isEmpty(wanBean.name) ?
                        StringUtils.getString(R.string.live_play) :
                        wanBean.name);
            } else if (wanImageView != null) {
                FrescoImageLoader.getInstance().loadResource(wanImageView, R.drawable.ggzb_wan);
            }

            if (lotteryView != null && lotteryView.getTag(TAG_ENABLE_ID) != null) {
                lotteryView.setEnabled((boolean) lotteryView.getTag(TAG_ENABLE_ID));
            }

            if (swithView != null && swithView.getTag(TAG_ENABLE_ID) != null) {
                swithView.setEnabled((boolean) swithView.getTag(TAG_ENABLE_ID));
            }
            if (flashView != null && flashView.getTag(TAG_ENABLE_ID) != null) {
                flashView.setEnabled((boolean) flashView.getTag(TAG_ENABLE_ID));
            }
            if (mirrorView != null && mirrorView.getTag(TAG_ENABLE_ID) != null) {
                mirrorView.setEnabled((boolean) mirrorView.getTag(TAG_ENABLE_ID));
            }

            if (guessingCompetitionView != null && guessingCompetitionView.getTag
                    (TAG_ENABLE_ID) != null) {
                guessingCompetitionView.setEnabled((boolean) guessingCompetitionView.getTag
                        (TAG_ENABLE_ID));
            }
            if (announcementView != null && announcementView.getTag(TAG_ENABLE_ID) != null) {
                announcementView.setEnabled((boolean) announcementView.getTag
                        (TAG_ENABLE_ID));
            }
            if (uploadSpeedView != null && uploadSpeedView.getTag(TAG_ENABLE_ID) != null) {
                uploadSpeedView.setEnabled((boolean) uploadSpeedView.getTag(TAG_ENABLE_ID));
            }
        } catch (Exception e) {
            LivingLog.log("LiveMoreMenu", e.getLocalizedMessage());
        }
    }

    /**
     * Enables the listed items directly and leaves saved tags, proomMode, mute and the wan label
     * as they are, so it does not stand in for resetFromProomMode.
     */
    public void enableAllItems() {
        clearView.setEnabled(true);
        redPackView.setEnabled(true);
        areaControlView.setEnabled(true);
        if (wanImageView != null) {
            wanImageView.setEnabled(true);
        }
        if(wanView != null){
            wanView.setEnabled(true);
        }
        lotteryView.setEnabled(true);

        swithView.setEnabled(true);
        flashView.setEnabled(true);
        mirrorView.setEnabled(true);

        guessingCompetitionView.setEnabled(true);
        announcementView.setEnabled(true);
        uploadSpeedView.setEnabled(true);
    }

}
