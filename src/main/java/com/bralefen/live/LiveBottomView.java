/*
 * Inflates the bottom toolbar of the live screen and exposes its buttons, indicators and allowed
 * flags to the owning screen. A single click listener set through setItemClickListener serves
 * every button, so the caller tells clicks apart by view. As a ScreenSwitchHelper listener, it
 * stores the screen mode and the switch-enabled flag from the lock and animation callbacks.
 * onScreenSwitched then resizes the buttons to a seventh of the shorter screen side and applies
 * the landscape or portrait arrangement. Indicators hide with INVISIBLE to keep their space, while
 * most buttons hide with GONE.
 */
package com.bralefen.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class LiveBottomView extends RelativeLayout implements ScreenSwitchHelper.ScreenSwitchChange {
    public ImageView shareButton;
    public View musicButton;
    public ImageView recordButton;
    public ImageView pkButton;
    public ImageView faceuButton;
    public View msgButton;

    private ImageView shotButton;

    private View msgIndicator;
    private View musicIndicator;
    private View moreIndicator;
    private ImageView closeButton;
    public View moreButton;

    // 二组按钮
    public ImageView secondGroupButton;

    /**
     * Shared listener; setButtonWidth attaches it again whenever buttons are resized.
     */
    private OnClickListener itemClickListener;

    /**
     * These three flags are only stored here and returned by their getters.
     */
    private boolean recordAllowed = true;
    private boolean shotAllowed = true;
    private boolean moreAllowed = true;
    /**
     * When false, setPkVisible always hides the PK button with GONE, and portrait mode does not
     * show it.
     */
    private boolean supportLink = true;

    /**
     * Last mode stored by the lock or animation callbacks; null until one of them runs.
     */
    private ScreenSwitchHelper.ScreenMode screenMode = null;
    /**
     * Gate for onScreenModeChanged: while false, mode changes leave the layout untouched.
     */
    private boolean screenSwitchEnabled = false;

    public LiveBottomView(Context context) {
        this(context, null);
    }

    public LiveBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and caches the children. An id that is not found leaves
     * its field null, which most setters check for.
     */
    private void initViews(Context context) {
        View view = inflate(context, R.layout.live_bottom_view, this);
        shareButton = (ImageView) view.findViewById(R.id.live_bottom_share);
        musicButton = view.findViewById(R.id.live_bottom_music);
        recordButton = (ImageView) view.findViewById(R.id.live_bottom_record);
        pkButton = (ImageView) view.findViewById(R.id.live_bottom_pk);
        faceuButton = (ImageView) view.findViewById(R.id.live_bottom_faceu);
        msgButton = view.findViewById(R.id.live_bottom_msg);
        shotButton = (ImageView) view.findViewById(R.id.live_bottom_shot);
        moreButton = view.findViewById(R.id.live_bottom_more);
        closeButton = (ImageView) view.findViewById(R.id.btn_close_top);
        secondGroupButton = (ImageView) view.findViewById(R.id.btn_second_group);

        moreIndicator = view.findViewById(R.id.more_indicator);
        msgIndicator = view.findViewById(R.id.msg_indicator);
        musicIndicator = view.findViewById(R.id.music_indicator);
    }

    /**
     * 根据平均宽度，调整View的实际大小
     */
    private void setButtonWidth(View view, int width) {
        // Also attaches the shared click listener when one is set. The width is only changed when
        // the view already has layout params, which must be RelativeLayout.LayoutParams for the
        // cast.
        if (this.itemClickListener != null) {
            view.setOnClickListener(this.itemClickListener);
        }
        RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (recordParams != null) {
            recordParams.width = width;
            view.setLayoutParams(recordParams);
        }
    }

    /**
     * Attaches the listener to the nine buttons found here; the second-group button is not
     * included.
     */
    public void setItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        if (closeButton != null) {
            closeButton.setOnClickListener(this.itemClickListener);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(this.itemClickListener);
        }
        if (musicButton != null) {
            musicButton.setOnClickListener(this.itemClickListener);
        }
        if (recordButton != null) {
            recordButton.setOnClickListener(this.itemClickListener);
        }
        if (shotButton != null) {
            shotButton.setOnClickListener(this.itemClickListener);
        }
        if (pkButton != null) {
            pkButton.setOnClickListener(this.itemClickListener);
        }
        if (faceuButton != null) {
            faceuButton.setOnClickListener(this.itemClickListener);
        }
        if (msgButton != null) {
            msgButton.setOnClickListener(this.itemClickListener);
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(this.itemClickListener);
        }

    }

    public void setRecordButtonVisible(boolean visible) {
        if (visible) {
            if (recordButton != null) {
                recordButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (recordButton != null) {
                recordButton.setVisibility(View.GONE);
            }
        }
    }

    public void setMsgIndicatorVisible(boolean visible) {
        if (msgIndicator != null) {
            if (visible) {
                msgIndicator.setVisibility(View.VISIBLE);
            } else {
                msgIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setMusicButtonVisible(boolean visible) {
        if (musicButton != null) {
            if (visible) {
                musicButton.setVisibility(View.VISIBLE);
            } else {
                musicButton.setVisibility(View.GONE);
            }
        }
    }

    public void setMusicIndicatorVisible(boolean visible) {
        if (musicIndicator != null) {
            if (visible) {
                musicIndicator.setVisibility(View.VISIBLE);
            } else {
                musicIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setMoreIndicatorVisible(boolean visible) {
        if (moreIndicator != null) {
            if (visible) {
                moreIndicator.setVisibility(View.VISIBLE);
            } else {
                moreIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setFaceuVisible(boolean visible) {
        if (faceuButton != null) {
            if (visible) {
                faceuButton.setVisibility(View.VISIBLE);
            } else {
                faceuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the close button with INVISIBLE, so it keeps its slot in the row.
     */
    public void setCloseButtonVisible(boolean visible) {
        if (closeButton != null) {
            if (visible) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With link support, visible shows the button; otherwise hide chooses GONE over INVISIBLE.
     * Without link support the button is always GONE, whatever the arguments.
     */
    public void setPkVisible(boolean visible, boolean hide) {
        if (pkButton != null) {
            if (supportLink) {
                if (visible) {
                    pkButton.setVisibility(View.VISIBLE);
                } else {
                    if (hide) {
                        pkButton.setVisibility(View.GONE);
                    } else {
                        pkButton.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                pkButton.setVisibility(View.GONE);
            }
        }
    }

    public void setShotVisible(boolean visible) {
        if (shotButton != null) {
            if (visible) {
                shotButton.setVisibility(View.VISIBLE);
            } else {
                shotButton.setVisibility(View.GONE);
            }
        }
    }

    public void setRecordAllowed(boolean allowed) {
        this.recordAllowed = allowed;
    }

    public void setShotAllowed(boolean allowed) {
        this.shotAllowed = allowed;
    }

    public void setMoreAllowed(boolean allowed) {
        this.moreAllowed = allowed;
    }

    public boolean getRecordAllowed() {
        return recordAllowed;
    }

    public boolean getShotAllowed() {
        return shotAllowed;
    }

    public boolean getMoreAllowed() {
        return moreAllowed;
    }

    /**
     * Called by onScreenSwitched with the stored mode. Landscape places the more button left of
     * the message button, shows the shot button, clears the more indicator and hides PK with GONE.
     */
    @Override
    public void onScreenModeChanged(ScreenSwitchHelper.ScreenMode mode) {
        if (!screenSwitchEnabled) {
            return;
        }
        if (mode == ScreenSwitchHelper.ScreenMode.Landscape) {
            RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
            moreParams.addRule(RelativeLayout.LEFT_OF, msgButton.getId());
            moreButton.setLayoutParams(moreParams);
            shotButton.setVisibility(View.VISIBLE);
            setMoreIndicatorVisible(false);
            setExtraButtonsVisible(false);
            setPkVisible(false, true);
        } else {
            // Portrait overwrites the LEFT_OF value that landscape set to the message button's id
            // and hides the shot button. It shows the more indicator only when
            // LiveMoreMenu.hasNew() returns true. A null mode also takes this branch.
            RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
            moreParams.addRule(RelativeLayout.LEFT_OF);
            moreButton.setLayoutParams(moreParams);
            shotButton.setVisibility(View.GONE);
            setExtraButtonsVisible(true);
            //设置更多按钮
            if (LiveMoreMenu.hasNew()){
                setMoreIndicatorVisible(true);
            }
            if (supportLink) {
                setPkVisible(true, true);
            }
        }
    }

    public void setSupportLink(boolean b) {
        supportLink = b;
    }

    public void setExtraButtonsVisible(boolean visible) {
    }

    @Override
    public void onScreenSwitched() {
        // Example: a 1080 x 1920 screen has a shorter side of 1080, so each button becomes
        // (int)(1080 / 7f) = 154 px wide, in either orientation.
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        int screenMinExtend = screenWidth > screenHeight ? screenHeight : screenWidth;
        int buttonSize = (int) (screenMinExtend / 7f);
        int width = buttonSize;
        // 根据平均宽度，调整View的实际大小
        setButtonWidth(shareButton, width);
        setButtonWidth(shotButton, width);
        setButtonWidth(closeButton, width);
        setButtonWidth(musicButton, width);
        setButtonWidth(recordButton, width);
        setButtonWidth(pkButton, width);
        setButtonWidth(faceuButton, width);
        setButtonWidth(msgButton, width);
        setButtonWidth(moreButton, width);

        // The layout rules are applied after the resize, and only change the layout while
        // switching is enabled.
        onScreenModeChanged(screenMode);
    }

    /**
     * Locked maps to Landscape and unlocked to Portrait. Nothing is laid out again until the next
     * onScreenSwitched.
     */
    @Override
    public void onOrientationLockChanged(boolean locked, boolean enabled) {
        screenSwitchEnabled = enabled;
        screenMode = locked ? ScreenSwitchHelper.ScreenMode.Landscape : ScreenSwitchHelper.ScreenMode.Portrait;
    }

    /**
     * Only stores the mode; the arrangement is applied on the next onScreenSwitched.
     */
    @Override
    public void onScreenModeChangedAnimated(ScreenSwitchHelper.ScreenMode mode, boolean enabled) {
        screenSwitchEnabled = enabled;
        screenMode = mode;
    }

}
