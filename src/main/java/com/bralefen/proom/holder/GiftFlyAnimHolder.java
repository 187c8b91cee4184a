package com.bralefen.proom.holder;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatPiaopingBean;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.utils.DisplayUtils;
import com.fentavex.piaoping.PiaopingAnimView;

/**
 * The floating banners (piaoping, chat types 268 and 270) that cross the top of the room; they
 * move up with the keyboard so they stay in sight.
 */
public class GiftFlyAnimHolder extends BaseViewHolder {
    public PiaopingAnimView piaopingView;

    @Override
    public void onCreate(int type) {
        piaopingView = new PiaopingAnimView(getContext());
        if (getView() instanceof ViewGroup) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.dpToPx(80f);
            ((ViewGroup) getView()).addView(piaopingView, params);
        }
    }

    public void showPiaoping(ChatPiaopingBean bean) {
        piaopingView.showPiaoping(bean);
    }

    /**
     * The gift's flight to its receiver is not drawn: no view for it is in this build.
     */
    public void onGift(ChatGift gift) {
    }

    public void onJoinQuit(ChatJoinQuit chat) {
    }

    public void onKeyboardChanged(boolean isOpen, int keyboardHeight) {
        piaopingView.animate().translationY(isOpen ? -keyboardHeight : 0).setInterpolator(new InterJ()).setDuration(300).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        piaopingView.clearPendingTasks();
    }
}
