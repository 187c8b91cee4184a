/*
 * Holds a mic-link message. parse reads the room and link ids, the sequence number, the master and
 * slave link lists, guest, author, relay, connectid and the PK flags from the JSON. The Parcelable
 * methods carry a subset of those fields across a Parcel. writeToParcel and the Parcel constructor
 * must list their fields in the same order and with the same types, because the Parcel is read
 * back by position. parse returns false only when an exception is thrown while reading.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;

import java.util.List;

import org.json.JSONObject;

/**
 * 连麦
 */
public class ChatLink extends BaseChatText {

    public String liveid;//房间id
    public String sn;//该条数据的序列号
    public String position;//主播 麦位 在该连麦房间的位置,空表示没有
    public List<MasterLink> masterList;//主播板的连麦信息列表
    public List<SlaveLink> slaveList;//观众板的连麦信息列表
    public String linkid;//连麦房间id,空串表示不处于连麦状态
    public AuchorBean guest;
    public String is_link_sn;
    public AuchorBean author;//连麦主播
    public Relay relay;
    public String connectid;
    public boolean pk;
    public boolean rand_pk;//随机对手

    public ChatLink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is five strings, author, relay, connectid, then the two flags as bytes;
        // the Parcel constructor reads exactly this sequence.
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        dest.writeString(this.position);
        dest.writeString(this.linkid);
        dest.writeString(this.is_link_sn);
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.connectid);
        // Booleans are stored as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        dest.writeByte(this.pk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rand_pk ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds the object by reading values in the order writeToParcel wrote them; adding or
     * reordering a field on one side only shifts every later read.
     */
    protected ChatLink(Parcel in) {
        this.liveid = in.readString();
        this.sn = in.readString();
        this.position = in.readString();
        this.linkid = in.readString();
        this.is_link_sn = in.readString();
        // The class loaders of the concrete types are passed so that the nested Parcelable objects
        // can be created during unmarshalling.
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.connectid = in.readString();
        this.pk = in.readByte() != 0;
        this.rand_pk = in.readByte() != 0;
    }

    public static final Creator<ChatLink> CREATOR = new Creator<ChatLink>() {
        @Override
        public ChatLink createFromParcel(Parcel source) {
            return new ChatLink(source);
        }

        @Override
        public ChatLink[] newArray(int size) {
            return new ChatLink[size];
        }
    };

    @Override
    protected boolean parse(JSONObject jsonObject) {
        boolean ret = true;
        try {
            // Unlike the other string fields, liveid uses optString without an explicit fallback,
            // which with org.json gives an empty string when the key is absent.
            liveid = jsonObject.optString("liveid");
            sn = jsonObject.optString("sn", "");
            position = jsonObject.optString("position", "");
            linkid = jsonObject.optString("linkid", "");
            is_link_sn = jsonObject.optString("is_link_sn", "");
            // The master and slave lists are nested under "link". When that key is missing or not
            // an object, both lists keep their previous value, which is null on a fresh object.
            JSONObject linkObj = jsonObject.optJSONObject("link");
            if (null != linkObj) {
                //master 解析
                if (linkObj.has("master")) {
                    // getString returns the array's JSON text, which JSONUtils maps onto
                    // MasterLink[] and turns into a list.
                    masterList = JSONUtils.fromJsonList(MasterLink[].class, linkObj.getString("master"));
                }
                //slave 解析
                if (linkObj.has("slave")) {
                    slaveList = JSONUtils.fromJsonList(SlaveLink[].class, linkObj.getString("slave"));
                }
            }
            if (jsonObject.has("guest")) {
                guest = JSONUtils.fromJson(AuchorBean.class, jsonObject.getString("guest"));
            }
            if (jsonObject.has("author")) {
                author = JSONUtils.fromJson(AuchorBean.class, jsonObject.getString("author"));
            }
            if (jsonObject.has("relay")) {
                relay = JSONUtils.fromJson(Relay.class, jsonObject.getString("relay"));
            }
            // connectid is overwritten only when the key exists, so a message without it keeps any
            // earlier value.
            if (jsonObject.has("connectid")) {
                connectid = jsonObject.optString("connectid");
            }
            // The PK flags come from the nested "extra" object and default to false when a key is
            // missing.
            if (jsonObject.has("extra")) {
                JSONObject extra = jsonObject.optJSONObject("extra");
                if (null != extra) {
                    pk = extra.optBoolean("pk", false);
                    rand_pk = extra.optBoolean("rank_pk", false);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the JSONUtils conversions, rejects the whole
            // message, but fields set before the failure stay assigned.
            return false;
        }
        return ret;
    }

}
