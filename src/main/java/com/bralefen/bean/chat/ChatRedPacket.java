/*
 * Parses red-packet messages of types 87 to 91. It reads the creation time, the sender as author,
 * the red-packet details and optional share info, and sets the display text to the amount plus a
 * localised suffix. Acceptance needs both a sender and a red packet; every other type returns
 * false. writeToParcel appends three fields after the base class's fields, and the Parcel
 * constructor reads them back in that order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.R;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包
 */
public class ChatRedPacket extends BaseChatText {

    public String creatime;
    public RedPacketInfo mRedPacketBean;
    public RedBean mShareRedBean;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            // The five cases share one body; any other type skips parsing and returns false.
            switch (type){
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                    creatime = jsonObject.optString("creatime");
                    JSONObject sender = jsonObject.optJSONObject("sender");
                    if(sender != null){
                        // A missing sender object leaves mAuthorBean unchanged, which then fails
                        // the check below on a fresh object.
                        mAuthorBean = ChatJsonUtils.parseAuchorBean(sender);
                    }
                    JSONObject redbean = jsonObject.optJSONObject("redpacket");
                    if(redbean != null){
                        mRedPacketBean = ChatJsonUtils.parseRedPacket(redbean);
                        // The text is the amount followed by the string-resource suffix; for
                        // example, an amount of 100 becomes "100" followed by that suffix.
                        text = mRedPacketBean.amount + StringUtils.getFormattedString(R.string.red_packet_amount_suffix);
                    }
                    JSONObject shareObj = jsonObject.optJSONObject("iteminfo");
                    if(shareObj !=null) {
                        // Share info is optional and does not affect acceptance.
                        mShareRedBean = ChatJsonUtils.parseShareRedInfo(shareObj);
                    }
                    // Both the sender and the red packet are required; share info alone is not
                    // enough.
                    if(mAuthorBean != null && mRedPacketBean != null){
                        return true;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.creatime);
        dest.writeParcelable(this.mRedPacketBean, flags);
        dest.writeParcelable(this.mShareRedBean, flags);
    }

    public ChatRedPacket() {
    }

    protected ChatRedPacket(Parcel in) {
        // super(in) reads the base fields first, matching super.writeToParcel, before the three
        // fields here.
        super(in);
        this.creatime = in.readString();
        this.mRedPacketBean = in.readParcelable(RedPacketInfo.class.getClassLoader());
        this.mShareRedBean = in.readParcelable(RedBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatRedPacket> CREATOR = new Parcelable.Creator<ChatRedPacket>() {
        @Override
        public ChatRedPacket createFromParcel(Parcel source) {
            return new ChatRedPacket(source);
        }

        @Override
        public ChatRedPacket[] newArray(int size) {
            return new ChatRedPacket[size];
        }
    };
}
