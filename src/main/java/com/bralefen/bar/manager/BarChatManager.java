/*
 * Listens on the shared EventBus for bar-room events and passes each kind to one BarChatListener.
 * Chat and office-chat messages go to a BarChatGroup instead. It also keeps the current
 * LinkSyncMessage as local state: setInvitedId and setUserInfo create it on demand,
 * updateLinkMessage merges a few fields into it, and clearLinkMessage drops it. Events arrive only
 * between register and unregister; both guard on the current registration, so repeated calls do
 * nothing extra. Drink events are filtered against the invited id held in that stored link
 * message.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.bar.bean.InviteBean;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.message.BarChatMessage;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.bar.message.BarOfficeChat;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.bar.message.BarSecretSyncMessage;
import com.bralefen.bar.message.DrinkSyncMessage;
import com.bralefen.bar.message.DrunkValueSyncMessage;
import com.bralefen.bar.message.LinkSyncMessage;
import com.bralefen.bar.message.RelationSyncMessage;
import com.bralefen.bar.widget.BarChatGroup;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BarChatManager {
    private static final String TAG = "BarChatManager";
    /**
     * Set once in the constructor and may be null; every handler checks it before calling, so a
     * null listener just drops the events.
     */
    private BarChatListener listener;
    /**
     * Null until one of the setters runs or after clearLinkMessage; the getters then fall back to
     * "" or null instead of throwing.
     */
    private LinkSyncMessage linkMessage;
    /**
     * Chat events that arrive before setChatGroup, or while this is null, are dropped rather than
     * queued.
     */
    private BarChatGroup chatGroup;

    public BarChatManager(BarChatListener listener) {
        this.listener = listener;
    }

    public void register() {
        // EventBus throws if a subscriber is registered twice, so the isRegistered check lets
        // callers invoke register more than once.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    public void unregister() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    public void setChatGroup(BarChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

    /**
     * Creates the link message on demand so the invited id can be stored before any sync arrives;
     * bean itself must not be null.
     */
    public void setInvitedId(InviteBean bean) {
        if (linkMessage == null) {
            linkMessage = new LinkSyncMessage();
        }
        linkMessage.invitedid = bean.invitedid;
    }

    public void setLinkMessage(LinkSyncMessage linkMessage) {
        this.linkMessage = linkMessage;
    }

    public LinkSyncMessage getLinkMessage() {
        return linkMessage;
    }

    public String getInvitedId() {
        return linkMessage != null ? linkMessage.invitedid : "";
    }

    /**
     * Merges only selected fields into the stored message and never replaces it. virtual is copied
     * only when non-empty, and open_video is always copied, both only when user_info exists.
     * editting is copied whenever both messages exist, even without user_info. Example: stored
     * user_info null, incoming editting 1 gives isEditing() true while user_info stays null.
     */
    public void updateLinkMessage(LinkSyncMessage message) {
        if (linkMessage != null && linkMessage.user_info != null && message != null) {
            if (!TextUtils.isEmpty(message.virtual)) {
                linkMessage.user_info.virtual = message.virtual;
            }
            linkMessage.user_info.open_video = message.open_video;
        }
        if (linkMessage != null && message != null) {
            linkMessage.editting = message.editting;
        }
    }

    public boolean isEditing() {
        // Only the value 1 counts as editing; any other value, or no stored link message, yields
        // false.
        return linkMessage != null && linkMessage.editting == 1;
    }

    public Users.User getUserInfo() {
        return linkMessage != null ? linkMessage.user_info : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LinkSyncMessage linkSyncMessage) {
        LogManager.getInstance().log("barlive", "LinkSyncMessage = " + linkSyncMessage);
        if (listener != null) {
            listener.onLinkSync(linkSyncMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RelationSyncMessage relationSyncMessage) {
        if (listener != null) {
            listener.onRelationSync(relationSyncMessage);
        }
        LogManager.getInstance().log("barlive", "RelationSyncMessage = " + relationSyncMessage.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrinkSyncMessage drinkSyncMessage) {
        // Forwards only drinks whose invitedid equals the stored one, so drinks for another invite
        // are still logged but never reach the listener.
        if (listener != null && drinkSyncMessage != null && TextUtils.equals(drinkSyncMessage.invitedid, getInvitedId())) {
            listener.onDrinkSync(drinkSyncMessage);
        }
        LogManager.getInstance().log("barlive", "DrinkSyncMessage = " + drinkSyncMessage.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarSecretSyncMessage secretSyncMessage) {
        if (listener != null) {
            listener.onSecretSync(secretSyncMessage);
        }
        LogManager.getInstance().log("barlive", "BarSecretSyncMessage = " + secretSyncMessage.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrunkValueSyncMessage drunkValueSyncMessage) {
        if (listener != null) {
            listener.onDrunkValueSync(drunkValueSyncMessage);
        }
        LogManager.getInstance().log("barlive", "DrunkValueSyncMessage = " + drunkValueSyncMessage.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarChatMessage chatMessage) {
        if (chatGroup != null) {
            chatGroup.addChat(chatMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarOfficeChat officeChat) {
        if (chatGroup != null) {
            chatGroup.addChat(officeChat);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (listener != null) {
            listener.onUserUpdate(userBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarGameMessage gameMessage) {
        if (listener != null) {
            listener.onBarGameMessage(gameMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarResourceLock resourceLock) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameEvent gameEvent) {
        if (listener != null) {
            listener.onGameEvent(gameEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer seat) {
        if (listener != null && seat != null) {
            listener.onIntValue(seat);
        }
    }

    /**
     * BACKGROUND mode means onChatReceived runs off the main thread when the chat was posted from
     * the main thread, and on the posting thread otherwise. Only chats of type 1 trigger it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(BaseChat baseChat) {
        if (baseChat.type == 1) {
            if (listener != null) {
                listener.onChatReceived();
            }
        }
    }

    public void clearLinkMessage() {
        // After this, getInvitedId returns "" and getUserInfo returns null until one of the
        // setters runs again.
        linkMessage = null;
    }

    public void setUserInfo(Users.User user) {
        if (linkMessage == null) {
            linkMessage = new LinkSyncMessage();
        }
        linkMessage.user_info = user;
    }

    /**
     * Callbacks from the MAIN-mode handlers run on the main thread, while onChatReceived can run
     * on a background thread.
     */
    public interface BarChatListener {
        void onLinkSync(LinkSyncMessage linkSyncMessage);

        void onUserUpdate(UserBean userBean);

        void onChatReceived();

        void onRelationSync(RelationSyncMessage linkSyncMessage);

        void onDrinkSync(DrinkSyncMessage linkSyncMessage);

        void onSecretSync(BarSecretSyncMessage linkSyncMessage);

        void onDrunkValueSync(DrunkValueSyncMessage linkSyncMessage);

        void onBarGameMessage(BarGameMessage gameMessage);

        void onResourceLock(BarResourceLock resourceLock);

        void onGameEvent(GameEvent event);

        void onIntValue(int value);
    }
}
