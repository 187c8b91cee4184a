/*
 * Opens profile cards and the audience list for a live room being watched. One
 * DialogUserProfileManager is built lazily from the activity and live feed on the first show.
 * After that it is reconfigured with mode, room id and refresh flag on every show. Its
 * click-to-say and kick events go out through the ProfileListener, and its report event opens a
 * report dialog here. setActivity and setLiveFeed must come before any show: the show methods
 * return early without a feed, and no manager can be built without an activity. release drops the
 * manager, the audience list, the activity and the listener.
 */
package com.bralefen.detail.refactor.livefeature.profile;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.ReportUserminiCardDialog;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.dialog.user.userprofile.UserProfileStateFactory;
import com.bralefen.live.audience.LiveAudienceManager;
import com.bralefen.live.audience.adapter.LiveAudienceAdapter;
import com.bralefen.proom.page.ProomData;
import com.bralefen.utils.LivingLog;

public class WatchProfileGroup {
    private ProfileListener listener;

    private Activity activity;
    private LiveFeed liveFeed;
    private AuchorBean anchor;
    private String tag;
    private DialogUserProfileManager profileManager;
    /**
     * Handed to the manager's setForceRefresh on every obtain; nothing in this class sets it, so
     * it stays false.
     */
    private boolean anonymous = false;
    /**
     * source, allowChat and allowReport are copied onto the manager at each show, so changes apply
     * from the next show on.
     */
    public String source;
    public boolean allowChat;
    public boolean allowReport;
    private PRoomPermission roomPermission;
    private ProomData proomData;
    private ReportUserminiCardDialog reportDialog;
    private LiveStateBean liveState;
    private LiveAudienceManager audienceManager;
    /**
     * Last orientation passed to setLandscape, kept only to detect a change.
     */
    private boolean landscape;

    /**
     * Given to the manager only when it is built, so setting it after the first show does not
     * reach an existing manager until dismissProfile discards it.
     */
    private UserProfileStateFactory.IUserProfileState.ILinkListener linkListener;

    public WatchProfileGroup(ProfileListener listener) {
        this.listener = listener;
    }

    public void setLinkListener(UserProfileStateFactory.IUserProfileState.ILinkListener linkListener) {
        this.linkListener = linkListener;
    }

    @Nullable
    private DialogUserProfileManager defaultProfileManager() {
        return obtainProfileManager(0);
    }

    @Nullable
    private DialogUserProfileManager obtainProfileManager(int mode) {
        if (profileManager == null) {
            if (activity == null)
                return null;
            profileManager = new DialogUserProfileManager(activity);
            profileManager.setLinkListener(linkListener);
            profileManager.setMode(mode);
            profileManager.setSourceInfo((liveFeed).relateid, liveFeed.publicroom);
            profileManager.setClickToSayListener(clickToSayListener);
            profileManager.setReportListener(reportListener);
            profileManager.setLiveFeed(liveFeed);
            // A confirmed kick runs kickUser and then notifies the listener. shouldBlock defers to
            // listener.checkKick, and with no listener nothing is blocked.
            profileManager.setKickListener(new DialogUserProfileManager.KickUserListener() {
                @Override
                public void onKicked(String uid) {
                    kickUser(uid);
                    if (listener != null) {
                        listener.onKickUser(uid);
                    }
                }

                @Override
                public void onKickCancelled(String uid) {
                }

                @Override
                public boolean shouldBlock(String uid, String targetUid) {
                    if (listener != null)
                        return listener.checkKick(uid, targetUid);
                    else
                        return false;
                }
            });
        }

        // Runs on every call, not only on creation, so the shared manager follows the latest show:
        // showProfileAt(..., 2) followed by showProfile leaves mode 0.
        profileManager.setMode(mode);
        profileManager.setForceRefresh(anonymous);
        // The pending room is cleared and the room id reset to the current feed's relateid, so a
        // card opened after a feed change targets the new room.
        profileManager.setPendingRoomId(null);
        profileManager.setRoomId((liveFeed).relateid);
        return profileManager;
    }

    /**
     * Forwards a card's tap-to-address to the listener; dropped once release has cleared the
     * listener.
     */
    private DialogUserProfileManager.OnClickToSayListener clickToSayListener = new DialogUserProfileManager.OnClickToSayListener() {
        @Override
        public void onClickToSay2(String nickName, String uid) {
            LivingLog.e("watch_profile", "nickName = " + nickName);
            if (listener != null) {
                listener.onClickToSay(nickName, uid);
            }
        }
    };
    /**
     * Wired into the manager so a report from a card ends in reportAnchor.
     */
    private DialogUserProfileManager.ReportAuchorListener reportListener = new DialogUserProfileManager.ReportAuchorListener() {
        @Override
        public void onReport(String uid) {
            reportAnchor(uid);
        }
    };

    public void kickUser(String uid) {
    }

    public WatchProfileGroup setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Reads liveFeed.author right away, so a null feed throws here. The cached author decides the
     * report source id in reportAnchor.
     */
    public WatchProfileGroup setLiveFeed(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
        anchor = liveFeed.author;
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void showProfile(String uid, String sourceFrom, PRoomPermission proomPermission) {
        if (liveFeed == null) {
            return;
        }

        // The call both creates and returns the manager, so the field used below is the one it
        // just set.
        if (defaultProfileManager() != null) {
            profileManager.fromSource = source;
            // The noble-card flag is driven by allowReport.
            profileManager.showNobleCard = allowReport;
            profileManager.showProfile(uid, sourceFrom, proomPermission, allowChat);
        }
    }

    /**
     * Same as showProfile, but the manager is reconfigured with the given mode instead of 0.
     */
    public void showProfileAt(String uid, String sourceFrom, PRoomPermission proomPermission, int mode) {
        if (liveFeed == null) {
            return;
        }

        if (obtainProfileManager(mode) != null) {
            profileManager.fromSource = source;
            profileManager.showNobleCard = allowReport;
            profileManager.showProfile(uid, sourceFrom, proomPermission, allowChat);
        }
    }

    public void showAnchorProfile(AuchorBean bean, String sourceFrom, PRoomPermission proomPermission) {
        if (liveFeed == null || bean == null) {
            return;
        }
        if (defaultProfileManager() != null) {
            // Falls back to an empty owner uid when the feed carries none.
            String owneruid = "";

            if (liveFeed.owner_uid != null) {
                owneruid = liveFeed.owner_uid;
            }
            profileManager.fromSource = source;
            profileManager.showNobleCard = allowReport;
            profileManager.showAnchorProfile(bean, sourceFrom, owneruid, proomPermission);
        }
    }

    /**
     * The room's audience: a sidebar when watched in landscape, else a dialog. Tapping someone
     * shows their profile.
     */
    public void showAudienceList(boolean watchLand, LiveFeed feed, boolean proom) {
        if (activity == null || feed == null || feed.author == null) {
            return;
        }
        // Built once. Its click handler opens a profile with an empty source and no room
        // permission, ignoring null entries.
        if (audienceManager == null) {
            audienceManager = new LiveAudienceManager(new LiveAudienceAdapter.OnAudienceClickListener() {
                @Override
                public void onAudienceClick(AuchorBean audience) {
                    if (audience != null) {
                        showProfile(audience.uid, "", null);
                    }
                }
            });
        }
        // The activity's current configuration orientation is passed along with the watch mode.
        audienceManager.show(activity, watchLand, feed.relateid, feed.author.uid, feed.image,
                activity.getResources().getConfiguration().orientation, proom, false);
    }

    /** A linked guest tapped in the link views: their profile card. */
    public void showLinkUser(String name, String relateId, String imageUrl, AuchorBean bean, String orientation) {
        // Only the bean's uid is used; with a null bean nothing opens.
        if (bean != null) {
            showProfile(bean.uid, "link", null);
        }
    }

    /** A change of orientation closes the open cards, which are laid out for the old one. */
    public void setLandscape(boolean landscape) {
        // Acts only on an actual change, so repeated calls with the same value leave open cards
        // alone.
        if (this.landscape != landscape) {
            this.landscape = landscape;
            pauseProfile();
        }
    }

    /** Hidden with the room's views: the open cards close. */
    public void setVisible(boolean visible) {
        if (!visible) {
            pauseProfile();
        }
    }

    /** Brings the shown card up to date. */
    public void refresh() {
        // currentUid is null when no manager exists, and then nothing is refreshed.
        String uid = currentUid();
        if (uid != null) {
            refreshProfile(uid);
        }
    }

    /**
     * Does nothing before the first show or after dismissProfile.
     */
    public void refreshProfile(String uid) {
        if (profileManager != null) {
            profileManager.fromSource = source;
            profileManager.updateRoomName(uid);
        }
    }

    public void reportAnchor(String uid) {
        if (activity == null || liveFeed == null) {
            return;
        }

        // A new dialog is made on each call; the field holds only the latest one.
        reportDialog = new ReportUserminiCardDialog(activity, uid);

        // The room's relateid goes as source only when the reported uid is this room's anchor. An
        // empty uid, a missing anchor or any other user gets an empty source id.
        if (TextUtils.isEmpty(uid) || anchor == null || !uid.equals(anchor.getUid())) {
            reportDialog.setSourceId("");
        } else {
            reportDialog.setSourceId((liveFeed).relateid);
        }
        reportDialog.show();
    }

    /**
     * Destroys and forgets the manager, so the next show builds a fresh one from the current
     * activity, feed and linkListener.
     */
    public void dismissProfile() {
        if (profileManager != null) {
            profileManager.destroy();
            profileManager = null;
        }
    }

    /**
     * Unlike dismissProfile, the manager instance is kept for later shows.
     */
    public void hideProfile() {
        if (profileManager != null) {
            profileManager.release();
        }
    }

    /**
     * Closes open cards but keeps the manager for reuse.
     */
    public void pauseProfile() {
        if (profileManager != null) {
            profileManager.dismissAll();
        }
    }

    public String currentUid() {
        if (profileManager != null) {
            return profileManager.getShownUid();
        }
        return null;
    }

    /**
     * After this the show methods find no activity and open nothing, and kick and say events reach
     * no listener.
     */
    public void release() {
        dismissProfile();
        if (audienceManager != null) {
            audienceManager.dismissAll();
        }
        activity = null;
        listener = null;
    }
}
