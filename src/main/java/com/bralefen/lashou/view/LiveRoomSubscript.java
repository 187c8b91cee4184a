/*
 * Wraps an ActivitySubscriptView and forwards room config, icons, chats and subscripts to it. Its
 * own visibility depends on both the requested state and whether the wrapped view has icons. After
 * each update, isShown decides whether the wrapped view is shown.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.List;

public class LiveRoomSubscript extends RelativeLayout implements ActivitySubscript {

    public ActivitySubscriptView subscriptView;
    /**
     * Starts true and is set by show; passed to subscriptView after each update.
     */
    private boolean isShown = true;
    public static final int MSG_AUTO_SCROLL = 17;
    public static final int MSG_UPDATE = 18;

    public LiveRoomSubscript(Context context) {
        this(context, null);
    }

    public LiveRoomSubscript(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // subscriptView is looked up among the children already inflated from XML, before
        // live_huodong_view is inflated into this layout, and it starts hidden.
        subscriptView = (ActivitySubscriptView) findViewById(R.id.activity_subscript_view);
        ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.live_huodong_view, this, true);
        subscriptView.setVisibility(false);
    }

    @Override
    public void applyRoomConfig(LiveRoomConfigBean data) {
        // Null config is ignored; server time is set before the icons are shown.
        if (data == null) {
            return;
        }
        LashouSubscriptManager.getInstance().setServerTime(data.time);
        showIcons(data.icon_list);
    }

    @Override
    public void showIcons(List<? extends Icon_list> iconList) {
        // A null or empty list leaves everything unchanged.
        if (iconList != null && iconList.size() > 0) {
            setVisibility(VISIBLE);
            subscriptView.showIcons(iconList);
            subscriptView.setVisibility(isShown);
        }
    }

    public void setWorldRedPacketText(String text) {
        subscriptView.setRoomId(text);
    }

    public void setWorldRedPacketTime(String timeText) {
        subscriptView.setSourceId(timeText);
    }

    @Override
    public void showChat(BaseChat chat) {
        subscriptView.showChat(chat);
        subscriptView.setVisibility(isShown);
    }

    @Override
    public void showSubscripts(List<? extends LashouSubscriptDefaultBean> subscripts, ActivityIconBean activityIconBean) {
        subscriptView.showSubscripts(subscripts, activityIconBean);
        subscriptView.setVisibility(isShown);
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // Shown only when asked and the wrapped view has icons: true with no icons still gives
        // GONE.
        int visibility = isVisible && isShowing() ? VISIBLE : GONE;
        this.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public boolean isShowing() {
        return subscriptView.isShowing();
    }

    /**
     * Shows the wrapped view without checking whether it has icons.
     */
    public void show() {
        isShown = true;
        subscriptView.setVisibility(true);
    }

    @Override
    public void showLabel(String shareText, boolean isHost, boolean isStart) {

    }

    @Override
    public void hide() {

    }

    public interface OnHideListener {
        void onHide();

        void onShow();
    }

    public void setOnHideListener(OnHideListener listener) {
        if (listener == null) return;
    }

}
