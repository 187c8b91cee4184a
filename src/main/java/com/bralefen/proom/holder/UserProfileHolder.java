/*
 * Connects room screen events to a WatchProfileGroup that shows user profile cards. onCreate
 * builds the group, routes its chat, kick-check and link callbacks to IUserProfileListener and
 * answers tag queries from room data. The show methods copy sourceId, isAnchor and isLinked into
 * the group before each display, so those public fields must be set first. Room events 2 and 42
 * refresh the open card with a fresh tag, and event 22 pauses it.
 */
package com.bralefen.proom.holder;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.profile.ProfileListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.dialog.user.userprofile.UserProfileStateFactory;
import com.bralefen.proom.event.EventData;

public class UserProfileHolder extends BaseViewHolder {

    public String sourceId;
    public boolean isAnchor;
    public boolean isLinked;

    private IUserProfileListener listener;
    private WatchProfileGroup profileGroup;

    public UserProfileHolder(IUserProfileListener l) {
        listener = l;
    }

    @Override
    public void onEvent(int event, EventData data) {
        if (event == 22) {
            dismissProfile();
        } else if (event == 2) {
            refreshProfile();
        } else if (event == 42) {
            refreshProfile();
        }
    }

    @Override
    public void onCreate(int type) {
        profileGroup = new WatchProfileGroup(new ProfileListener() {
            @Override
            public void onClickToSay(String uid, String nickname) {
                if (listener != null) {
                    listener.onProfileAction(uid, nickname);
                }
            }

            @Override
            public void onKickUser(String liveId) {

            }

            @Override
            public boolean checkKick(String uid, String nickname) {
                // Answers false when no listener is set.
                if (listener != null) {
                    return listener.onProfileCheck(uid, nickname);
                }
                return false;
            }
        });
        profileGroup.setLinkListener(new UserProfileStateFactory.IUserProfileState.ILinkListener() {
            @Override
            public void onLinkUser(String uid) {
                if (listener != null) {
                    listener.onLinkClick(uid);
                }
            }

            @Override
            public void onLinkAnchor(AuchorBean bean) {
                if (listener != null) {
                    listener.onAnchorClick(bean);
                }
            }

            @Override
            public String queryUserTag(String uid) {
                // Returns null while room data is absent.
                if (getRoomData() != null) {
                    return getRoomData().getUserTag(uid);
                }
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (profileGroup != null) {
            profileGroup.release();
        }
    }

    /**
     * Requires onCreate to have run and room data to be present; isAnchor becomes allowChat and
     * isLinked becomes allowReport on every call.
     */
    public void showProfile(String uid) {
        profileGroup.source = sourceId;
        profileGroup.allowChat = isAnchor;
        profileGroup.allowReport = isLinked;
        profileGroup.setLiveFeed(getRoomData().liveFeed);
        profileGroup.setActivity((Activity) getContext());
        String tag = getRoomData().getUserTag(uid);
        profileGroup.showProfile(uid, tag, getRoomData().permission);
    }

    /**
     * Same as showProfile, but passes x through to showProfileAt.
     */
    public void showProfileAt(String uid, int x) {
        profileGroup.source = sourceId;
        profileGroup.allowChat = isAnchor;
        profileGroup.allowReport = isLinked;
        profileGroup.setLiveFeed(getRoomData().liveFeed);
        profileGroup.setActivity((Activity) getContext());
        String tag = getRoomData().getUserTag(uid);
        profileGroup.showProfileAt(uid, tag, getRoomData().permission, x);
    }

    /**
     * Unlike the other show methods, this one leaves allowChat at whatever the previous call set.
     */
    public void showProfileOf(AuchorBean bean) {
        profileGroup.source = sourceId;
        profileGroup.allowReport = isLinked;
        profileGroup.setLiveFeed(getRoomData().liveFeed);
        profileGroup.setActivity((Activity) getContext());
        String tag = getRoomData().getUserTag(bean.uid);
        profileGroup.showAnchorProfile(bean, tag, getRoomData().permission);
    }

    /**
     * Does nothing before onCreate, when there is no current uid or when room data is absent.
     */
    public void refreshProfile() {
        if (profileGroup != null) {
            String uid = profileGroup.currentUid();
            if (!TextUtils.isEmpty(uid) && getRoomData() != null) {
                profileGroup.refreshProfile(getRoomData().getUserTag(uid));
            }
        }
    }

    public void dismissProfile() {
        if (profileGroup != null) {
            profileGroup.pauseProfile();
        }
    }

    public interface IUserProfileListener {

        void onAnchorClick(AuchorBean bean);

        void onLinkClick(String uid);

        void onProfileAction(String uid, String tag);

        boolean onProfileCheck(String uid, String tag);
    }
}
