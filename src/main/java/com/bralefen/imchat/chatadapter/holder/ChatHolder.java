/*
 * Shared base for chat-row holders. The constructor stores the context and display mode, clamps
 * the chat type and derives maxWidth from the screen size. itemView, avatarView and the time
 * fields stay null until a subclass constructor assigns them. Avatar clicks are routed to the
 * adapter's listener. loadAvatar draws the avatar from the cached anchor, or fetches it once by
 * the message's other uid and caches it. bindData, setAvatarInfo and the lifecycle hooks are empty
 * here so subclasses can override them.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.views.GoldBorderRoundedView;

public abstract class ChatHolder implements ChatBaseHolder {

    protected TextView timeView;
    protected LinearLayout timeLayout;
    public int timeViewId;
    public int timeLayoutId;
    public View itemView;
    protected AuchorBean anchor;
    protected GoldBorderRoundedView avatarView;

    protected LaShouBorderMedalAuchorBeanHelper medalHelper = LaShouBorderMedalAuchorBeanHelper.getInstance();
    public int chatType = 0;
    public int maxWidth = 0;
    public int mode;
    /**
     * Computed once at class load: 6 dp converted to pixels using the application context.
     */
    protected static final int ROUND_RADIUS = ImChatUitl.dip2px(AppEnvLite.getContext(), 6f);
    public Context context;

    public ChatHolder(Context context, int mode, int chatType) {
        this.mode = mode;
        this.context = context;
        this.chatType = chatType;
        // Screen metrics come from the application context, not from the context passed in.
        DisplayMetrics dm = AppEnvLite.getContext().getResources().getDisplayMetrics();

        // maxWidth is 63% of the shorter screen side, so it does not depend on orientation. For
        // example, 1080 by 1920 gives (int)(1080 * 0.63) = 680.
        if (dm.widthPixels > dm.heightPixels) {
            maxWidth = (int) (dm.heightPixels * 0.63);
        } else {
            maxWidth = (int) (dm.widthPixels * 0.63);
        }
        // only chat types 0 and 1 are supported, anything else falls back to 0
        if (this.chatType != 0 && this.chatType != 1) {
            this.chatType = 0;
        }
    }


    public boolean isLandscape() {

        if (context != null) {
            // Any orientation other than portrait, including undefined, counts as landscape. A
            // null context returns false.
            return (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);
        } else {
            return false;
        }
    }


    @Override
    public View getView(int type) {
        return itemView;
    }

    @Override
    public int getDisplayMode() {
        return mode;
    }

    @Override
    public int getChatType() {
        return chatType;
    }


    @Override
    public int getHolderId() {
        // The holder id is the resource id of the time text view.
        return this.timeViewId;
    }

    @Override
    public int getTimeLayoutId() {
        return this.timeLayoutId;
    }

    @Override
    public void setListeners(final ChatAdapter.ChatAdapterOnclickListener l, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        // avatarView must already be assigned by the subclass, because it is dereferenced whenever
        // l is non-null.
        if (l != null) {
            if (mode == 1 && mode == 4) {
                avatarView.setOnClickListener(null);
            } else {
                avatarView.setOnClickListener(l);
            }

        }
    }

    @Override
    public void setAuthor(AuchorBean author) {
        this.anchor = author;
    }

    @Override
    public void bindData(MessageChatEntry bean, int pos) {

    }

    @Override
    public void setAvatarInfo(AuchorBean bean) {

    }

    protected void onViewCreated(View view) {

    }

    protected void onGroupCreated(ViewGroup view) {

    }


    protected void onRelease() {

    }

    protected void loadAvatar(final MessageChatEntry message) {
        if (anchor != null) {
            avatarView.loadData(anchor, null, 0, 0);
        } else {
            // No cached anchor, so the author is fetched by the other user's uid. Storing the
            // result in anchor makes later binds of this holder take the immediate branch above.
            medalHelper.loadAuchorBean(message.otherUid, true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
                @Override
                public void onAuchorBeanLoaded(AuchorBean userNow) {
                    // The result may arrive after the avatar view is gone or the activity is
                    // finishing. In either case it is dropped without being cached.
                    if (avatarView == null) {
                        return;
                    }
                    if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }

                    anchor = userNow;
                    avatarView.loadData(anchor, null, 0, 0);
                }
            });
        }
    }

    public void bindEntry(MessageChatEntry entry) {

    }

}
