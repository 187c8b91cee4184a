/*
 * Holds a link-up push between a host and a guest, including optional PK settings from the extra
 * object. parse fills the fields from the push JSON after the base class has read its own. The
 * Parcel constructor rebuilds them in exactly the order writeToParcel writes them, so any new
 * field must be added at the same position in both.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

import org.json.JSONObject;

public final class PushLianmaiBean extends BasePushMessage {
    public String applyid;
    /**
     * author and guest are parsed from nested JSON and stay null when absent or unparseable.
     */
    public AuchorBean author;
    public AuchorBean guest;
    public String liveid;
    public String position;
    public String type;
    public String sn;
    public String inviteid;
    public String linkid;
    public long version;
    public String sync;
    public Relay relay;
    //获取PK信息
    public boolean pk;
    public boolean rand_pk;
    public String time_limit;//PK时长
    public String topic;//PK语
    public String punish;//惩罚
    public String award_percent;//奖励
    public int pk_type;

    public PushLianmaiBean() {
    }

    @Override
    public String toString() {
        // Lists only the identity and placement fields, not the PK settings or version.
        return "PushLianmaiBean{" +
                "applyid='" + applyid + '\'' +
                ", author='" + author + '\'' +
                ", guest='" + guest + '\'' +
                ", liveid='" + liveid + '\'' +
                ", position='" + position + '\'' +
                ", type='" + type + '\'' +
                ", sn='" + sn + '\'' +
                ", inviteid='" + inviteid + '\'' +
                ", linkid='" + linkid + '\'' +
                '}';
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Missing keys leave these fields as empty strings. sync and the PK fields instead keep
        // their previous value, null on a new instance, when their key or the extra object is
        // absent.
        applyid = json.optString("applyid", "");
        type = json.optString("type", "");
        if (json.has("guest")) {
            try {
                // optString turns a nested guest object into its JSON text for fromJson. If
                // conversion throws, the stack trace is printed and guest keeps its previous
                // value.
                guest = JSONUtils.fromJson(AuchorBean.class, json.optString("guest"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (json.has("author")) {
            try {
                author = JSONUtils.fromJson(AuchorBean.class, json.optString("author"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        liveid = json.optString("liveid", "");
        position = json.optString("position", "");
        sn = json.optString("sn", "");
        inviteid = json.optString("inviteid", "");
        linkid = json.optString("linkid", "");
        version = json.optLong("version", 0);
        if (json.has("sync")) {
            sync = json.optString("sync");
        }
        // extra must be a JSON object; any other value makes optJSONObject return null, and all PK
        // fields are skipped.
        if (json.has("extra")) {
            JSONObject pkJson = json.optJSONObject("extra");
            if (pkJson != null) {
                pk = pkJson.optBoolean("pk", false);
                // The flag is read from the key rank_pk.
                rand_pk = pkJson.optBoolean("rank_pk", false);
                time_limit = pkJson.optString("time_limit");
                topic = pkJson.optString("topic");
                punish = pkJson.optString("punish");
                award_percent = pkJson.optString("award_percent");
                // optInt gives 0 when pk_type is missing or not numeric.
                pk_type = pkJson.optInt("pk_type");
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.applyid);
        // guest is written before author, and the constructor reads them back in that order.
        dest.writeParcelable(this.guest, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.position);
        dest.writeString(this.type);
        dest.writeString(this.sn);
        dest.writeString(this.inviteid);
        dest.writeString(this.linkid);
        dest.writeLong(this.version);
        dest.writeString(this.sync);
        dest.writeParcelable(this.relay, flags);
        // Booleans travel as single bytes, 1 for true, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.pk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rand_pk ? (byte) 1 : (byte) 0);
        dest.writeString(this.time_limit);
        dest.writeString(this.topic);
        dest.writeString(this.punish);
        dest.writeString(this.award_percent);
        dest.writeInt(this.pk_type);
    }

    protected PushLianmaiBean(Parcel in) {
        super(in);
        this.applyid = in.readString();
        this.guest = in.readParcelable(AuchorBean.class.getClassLoader());
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.liveid = in.readString();
        this.position = in.readString();
        this.type = in.readString();
        this.sn = in.readString();
        this.inviteid = in.readString();
        this.linkid = in.readString();
        this.version = in.readLong();
        this.sync = in.readString();
        // Each parcelable field is read with its own class's loader so the concrete type can be
        // rebuilt.
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.pk = in.readByte() != 0;
        this.rand_pk = in.readByte() != 0;
        this.time_limit = in.readString();
        this.topic = in.readString();
        this.punish = in.readString();
        this.award_percent = in.readString();
        this.pk_type = in.readInt();
    }

    public static final Parcelable.Creator<PushLianmaiBean> CREATOR = new Parcelable.Creator<PushLianmaiBean>() {
        @Override
        public PushLianmaiBean createFromParcel(Parcel source) {
            return new PushLianmaiBean(source);
        }

        @Override
        public PushLianmaiBean[] newArray(int size) {
            return new PushLianmaiBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
