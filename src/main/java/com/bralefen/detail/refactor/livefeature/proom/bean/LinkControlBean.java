package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.bralefen.user.UserUtils;

/**
 * What a party room seat's control acts on: the link on the seat, its user, and the seat's audio
 * and video flags (8 video permitted, 4 video open, 2 audio permitted, 1 audio open).
 */
public class LinkControlBean {

    private static final int AUDIO_OPEN = 1;

    private int avFlags;
    private String linkId;
    private String uid;
    private String inviteId;
    private String liveId;
    private boolean speakable = true;
    private boolean linkEnabled;
    private boolean locked;
    private boolean seatControl;

    public void setAvFlags(int avFlags) {
        this.avFlags = avFlags;
    }

    public void setFlags(int flags) {
        setAvFlags(flags);
    }

    public int getAvFlags() {
        return avFlags;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String uid) {
        setUid(uid);
    }

    public String getUid() {
        return uid;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }

    /** Whether the seat may speak. */
    public void setSpeakable(boolean speakable) {
        this.speakable = speakable;
    }

    public void setEnabled(boolean enabled) {
        setSpeakable(enabled);
    }

    public boolean isSpeakable() {
        return speakable;
    }

    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    public boolean isLinkEnabled() {
        return linkEnabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSeatControl(boolean seatControl) {
        this.seatControl = seatControl;
    }

    public boolean isSeatControl() {
        return seatControl;
    }

    public boolean isLinked() {
        return !TextUtils.isEmpty(linkId);
    }

    public boolean isAudioOn() {
        return (avFlags & AUDIO_OPEN) == AUDIO_OPEN;
    }

    /** The seat's user is the viewer, who controls their own seat. */
    public boolean isControlEnabled() {
        return !TextUtils.isEmpty(uid) && TextUtils.equals(uid, UserUtils.getUserId());
    }
}
