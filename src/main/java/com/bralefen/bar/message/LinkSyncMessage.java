/*
 * Carries a link sync push between an inviter and an invited user. parse copies fourteen top-level
 * values, builds user_info by hand from seven keys, and hands end_info to EndInfo.parseJSON; both
 * nested objects stay null when they are absent. isShowCamera and getVirtualId prefer the values
 * inside user_info over the top-level ones. In the Parcel, the base fields come first, then the
 * fourteen plain values, then user_info and end_info.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.EndInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class LinkSyncMessage extends BasePushMessage {

    public String invitedid;
    public int status;
    public String reason;
    public String invited_sn;
    public String invite_sn;
    public String invited_uid;
    public String invite_uid;
    public int open_video;
    /**
     * 虚拟Id
     */
    public String virtual;
    public int editting; // 是否编辑中
    public int is_reset_topic; // 是否重置话题
    public String suid;
    public String topic;

    public String toast;
    public EndInfo end_info;
    public Users.User user_info;

    public LinkSyncMessage() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        invitedid = json.optString("invitedid");
        // A missing int such as status becomes 0, and a missing string becomes empty rather than
        // null.
        status = json.optInt("status");
        reason = json.optString("reason");
        invited_sn = json.optString("invited_sn");
        invite_sn = json.optString("invite_sn");
        invited_uid = json.optString("invited_uid");
        invite_uid = json.optString("invite_uid");
        open_video = json.optInt("open_video");
        virtual = json.optString("virtual");
        editting = json.optInt("editting");
        is_reset_topic = json.optInt("is_reset_topic");
        suid = json.optString("suid");
        topic = json.optString("topic");
        toast = json.optString("toast");
        // Only avatar, suid, virtual, wine_rate, topic, open_video and gender are copied; any
        // other User field is not set here.
        JSONObject userInfoJson = json.optJSONObject("user_info");
        if (userInfoJson!= null) {
            user_info = new Users.User();
            user_info.avatar = userInfoJson.optString("avatar");
            user_info.suid = userInfoJson.optString("suid");
            user_info.virtual = userInfoJson.optString("virtual");
            user_info.wine_rate = userInfoJson.optInt("wine_rate");
            user_info.topic = userInfoJson.optString("topic");
            user_info.open_video = userInfoJson.optInt("open_video");
            user_info.gender = userInfoJson.optString("gender");
        }
        {
            // 连麦结束信息
            JSONObject endInfoJson = json.optJSONObject("end_info");
            // end_info is only built when the key holds an object; the surrounding block just
            // limits the scope of endInfoJson.
            if (endInfoJson != null) {
                end_info = new EndInfo();
                end_info.parseJSON(endInfoJson);
            }
        }
    }

    /**
     * 是否开启视频
     */
    public boolean isShowCamera() {
        // user_info decides whenever it exists, even if it lacked open_video. Example: top-level
        // open_video 1 with user_info.open_video 0 gives false, and with no user_info the
        // top-level 1 gives true.
        if (user_info != null) {
            return user_info.open_video == 1;
        }
        return open_video == 1;
    }

    /**
     * 是否正在编辑
     */
    public boolean isEditing() {
        // Only the value 1 counts; 0, 2 or a missing key give false.
        return editting == 1;
    }

    /**
     * 重置话题
     */
    public boolean isResetTopic() {
        return is_reset_topic == 1;
    }

    public String getVirtualId() {
        // A present user_info wins even when its virtual is an empty string, so in that case there
        // is no fallback to the top-level virtual.
        if (user_info != null) {
            return user_info.virtual;
        }
        return virtual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below must read exactly these fields in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
        dest.writeInt(this.status);
        dest.writeString(this.reason);
        dest.writeString(this.invited_sn);
        dest.writeString(this.invite_sn);
        dest.writeString(this.invited_uid);
        dest.writeString(this.invite_uid);
        dest.writeInt(this.open_video);
        dest.writeString(this.virtual);
        dest.writeInt(this.editting);
        dest.writeInt(this.is_reset_topic);
        dest.writeString(this.suid);
        dest.writeString(this.topic);
        dest.writeString(this.toast);
        // Nested objects come last and go through writeParcelable, which accepts null, so an
        // absent user_info or end_info comes back as null.
        dest.writeParcelable(this.user_info, flags);
        dest.writeParcelable(this.end_info, flags);
    }

    protected LinkSyncMessage(Parcel in) {
        super(in);
        this.invitedid = in.readString();
        this.status = in.readInt();
        this.reason = in.readString();
        this.invited_sn = in.readString();
        this.invite_sn = in.readString();
        this.invited_uid = in.readString();
        this.invite_uid = in.readString();
        this.open_video = in.readInt();
        this.virtual = in.readString();
        this.editting = in.readInt();
        this.is_reset_topic = in.readInt();
        this.suid = in.readString();
        this.topic = in.readString();
        this.toast = in.readString();
        // Each nested object is restored with its own class loader, and user_info has to be read
        // before end_info.
        this.user_info = in.readParcelable(Users.User.class.getClassLoader());
        this.end_info = in.readParcelable(EndInfo.class.getClassLoader());
    }

    /**
     * Prints end_info before user_info, which differs from the Parcel order; only the Parcel order
     * matters to the constructor.
     */
    @Override
    public String toString() {
        return "LinkSyncMessage{" +
                "invitedid='" + invitedid + '\'' +
                ", status=" + status +
                ", reason='" + reason + '\'' +
                ", invited_sn='" + invited_sn + '\'' +
                ", invite_sn='" + invite_sn + '\'' +
                ", invited_uid='" + invited_uid + '\'' +
                ", invite_uid='" + invite_uid + '\'' +
                ", open_video=" + open_video +
                ", virtual='" + virtual + '\'' +
                ", editting=" + editting +
                ", is_reset_topic=" + is_reset_topic +
                ", suid='" + suid + '\'' +
                ", topic='" + topic + '\'' +
                ", toast='" + toast + '\'' +
                ", end_info=" + end_info +
                ", user_info=" + user_info +
                '}';
    }

    public static final Parcelable.Creator<LinkSyncMessage> CREATOR = new Parcelable.Creator<LinkSyncMessage>() {
        @Override
        public LinkSyncMessage createFromParcel(Parcel source) {
            return new LinkSyncMessage(source);
        }

        @Override
        public LinkSyncMessage[] newArray(int size) {
            return new LinkSyncMessage[size];
        }
    };
}
