/*
 * Carries a relation value sync push between an inviter and an invited user. parse reads the
 * invite id, the relation value and two optional user objects. The Parcel form writes them in that
 * order after the base fields.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.Users;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class RelationSyncMessage extends BasePushMessage {

    public String invitedid;
    public int relation_value;
    public Users.User invite_user_info;
    public Users.User invited_user_info;

    public RelationSyncMessage() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        invitedid = json.optString("invitedid");
        // A missing relation_value reads as 0.
        relation_value = json.optInt("relation_value");
        // Both users are copied by hand from the same six keys. Unlike in LinkSyncMessage,
        // open_video is not read here.
        JSONObject invite_user_infoJson = json.optJSONObject("invite_user_info");
        // Without the key the field stays null, and the Parcel round trip keeps it null.
        if (invite_user_infoJson != null) {
            invite_user_info = new Users.User();
            invite_user_info.avatar = invite_user_infoJson.optString("avatar");
            invite_user_info.suid = invite_user_infoJson.optString("suid");
            invite_user_info.virtual = invite_user_infoJson.optString("virtual");
            invite_user_info.wine_rate = invite_user_infoJson.optInt("wine_rate");
            invite_user_info.gender = invite_user_infoJson.optString("gender");
            invite_user_info.topic = invite_user_infoJson.optString("topic");
        }
        // Same copy as above for the invited side; keep the two blocks in step if keys are added.
        JSONObject invited_user_infoJson = json.optJSONObject("invited_user_info");
        if (invited_user_infoJson != null) {
            invited_user_info = new Users.User();
            invited_user_info.avatar = invited_user_infoJson.optString("avatar");
            invited_user_info.suid = invited_user_infoJson.optString("suid");
            invited_user_info.virtual = invited_user_infoJson.optString("virtual");
            invited_user_info.wine_rate = invited_user_infoJson.optInt("wine_rate");
            invited_user_info.gender = invited_user_infoJson.optString("gender");
            invited_user_info.topic = invited_user_infoJson.optString("topic");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
        dest.writeInt(this.relation_value);
        // Both users have the same type, so swapping these two writes, or the two reads in the
        // constructor, would not fail but would silently exchange inviter and invited.
        dest.writeParcelable(this.invite_user_info, flags);
        dest.writeParcelable(this.invited_user_info, flags);
    }

    protected RelationSyncMessage(Parcel in) {
        super(in);
        this.invitedid = in.readString();
        this.relation_value = in.readInt();
        // Each user is restored with the Users.User class loader and may be null.
        this.invite_user_info = in.readParcelable(Users.User.class.getClassLoader());
        this.invited_user_info = in.readParcelable(Users.User.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "RelationSyncMessage{" +
                "invitedid='" + invitedid + '\'' +
                ", relation_value=" + relation_value +
                ", invite_user_info=" + invite_user_info +
                ", invited_user_info=" + invited_user_info +
                '}';
    }

    public static final Parcelable.Creator<RelationSyncMessage> CREATOR = new Parcelable.Creator<RelationSyncMessage>() {
        @Override
        public RelationSyncMessage createFromParcel(Parcel source) {
            return new RelationSyncMessage(source);
        }

        @Override
        public RelationSyncMessage[] newArray(int size) {
            return new RelationSyncMessage[size];
        }
    };
}
