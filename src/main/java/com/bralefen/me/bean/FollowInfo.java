/*
 * Models one page of followed accounts, built either from a JSON object through fromJSON or from a
 * Parcel. FollowInfoParser exposes fromJSON through the IParser interface. storeData attaches a
 * ServerData object that neither path fills and that the parcel never carries.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class FollowInfo extends BaseBean implements IStoreData {

    public List<AuchorBean> users;      // 已关注用户信息list
    public String notice_num;           // 我的关注开播数
    public int offset;                  // 分页偏移量
    public boolean more;                // 是否还有数据
    public boolean is_remind_forbidden; //用户关注列表是否禁止开播提醒

    protected FollowInfo(Parcel in) {
        super(in);
        users = in.createTypedArrayList(AuchorBean.CREATOR);
        notice_num = in.readString();
        offset = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        more = in.readByte() != 0;
        is_remind_forbidden = in.readByte() != 0;
    }

    public FollowInfo() {}

    public static FollowInfo fromJSON(JSONObject json) {
        // A null object gives a null result, not an empty FollowInfo.
        if(json==null)
            return null;
        FollowInfo my_follow = new FollowInfo();
        // Missing keys fall back to the opt defaults: an empty string for notice_num, 0 for offset
        // and false for both flags.
        my_follow.notice_num = json.optString("notice_num");
        my_follow.offset = json.optInt("offset");
        my_follow.more = json.optBoolean("more");
        my_follow.is_remind_forbidden = json.optBoolean("is_remind_forbidden");

        JSONArray all = json.optJSONArray("users");
        // With no users array, or an empty one, users stays null rather than an empty list, so
        // code that reads it needs a null check.
        if (all == null || all.length() <= 0)
            return my_follow;

        List<AuchorBean> list = new ArrayList<AuchorBean>();
        int len = all.length();
        for (int i = 0; i < len; i++) {
            // Each element is passed to JSONUtils.fromJson as a string. Results that come back null are
            // dropped, so users can be shorter than the array.
            AuchorBean follow_feed = JSONUtils.fromJson(AuchorBean.class, all.optString(i));
            if (follow_feed != null)
                list.add(follow_feed);
        }
        my_follow.users = list;
        return my_follow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here must match the Parcel constructor: base data, users, notice_num, offset,
        // more, then is_remind_forbidden.
        dest.writeTypedList(this.users);
        dest.writeString(this.notice_num);
        dest.writeInt(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_remind_forbidden ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<FollowInfo> CREATOR = new Parcelable.Creator<FollowInfo>() {

        @Override
        public FollowInfo createFromParcel(Parcel in) {
            return new FollowInfo(in);
        }

        @Override
        public FollowInfo[] newArray(int size) {
            return new FollowInfo[size];
        }
    };


    /**
     * This is set only by storeData. It is neither read from JSON nor written to the parcel, so it
     * is null after either construction path.
     */
    public ServerData mServerData;

    @Override
    public void storeData(ServerData data) {
        this.mServerData = data;
    }

    public static class FollowInfoParser implements IParser {

        @Override
        public Object parse(JSONObject json) {
            return convertFromJson(json);
        }

        public FollowInfo convertFromJson(JSONObject json) {
            return FollowInfo.fromJSON(json);
        }

    }
}
