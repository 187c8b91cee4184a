/*
 * Represents a room join or quit chat message whose content depends on type: 193 gives an empty
 * author bean plus a TouristUserLabel, while 16 and 10 read the join source, watcher count,
 * streamer styling, entry label and welcome text. parse reports success whenever an author bean is
 * present afterwards. Only joinFrom, NewJoinFrom and watches are written to a Parcel beyond the
 * base fields, so the styling, labels and uid list come back unset after a Parcel round trip.
 * TouristUserLabel and UserEntryLabel are nested Parcelable holders for the label data.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.i.IJoinQuit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatJoinQuit extends BaseChatText implements IJoinQuit {
    private static final String TAG = "ChatJoinQuit";

    public int pos = -1;
    public boolean isAuthorLinking;
    public String joinFrom;
    public String NewJoinFrom;
    public int watches;
    public String mView_url;
    public int mView_url_x;
    public int mView_url_y;
    public String mStreamerStyle;
    public String mStreamerContent;
    public String mStreamerLvColor;//主播等级颜色
    public String mStreamerContentColor;
    public int no_reg_user;
    public boolean isTouched;
    /**
     * Set only for types 16 and 10 when the key is present.
     */
    public UserEntryLabel userEntryLabel;
    /**
     * Set only for type 193.
     */
    public TouristUserLabel mTouristUserLabel;
    /**
     * Null until a type 16 or 10 message is parsed.
     */
    public List<String> mShowJoinMsgUid;

    /**
     * Reads the base part, then the three own fields in writeToParcel's order; an exception while
     * reading is logged and leaves the remaining fields at their defaults.
     */
    protected ChatJoinQuit(Parcel in) {
        super(in);
        try {
            this.joinFrom = in.readString();
            this.NewJoinFrom = in.readString();
            this.watches = in.readInt();
        } catch (Exception e) {
            Log.e(TAG, "writeToParcel", e);
        }
    }

    public ChatJoinQuit() {

    }

    @Override
    protected boolean parse(JSONObject msgObject) {
        try {
            this.no_reg_user = msgObject.optInt("no_reg_user");
            switch (type) {
                case 193:
                    joinFrom = msgObject.optString("join_from");
                    NewJoinFrom = msgObject.optString("new_join_from");
                    watches = msgObject.optInt("watches");
                    // No user fields are parsed into this bean; the user data for this type goes
                    // into mTouristUserLabel.
                    mAuthorBean = new AuchorBean();
                    mTouristUserLabel = TouristUserLabel.parse(msgObject);
                    break;
                case 16:
                case 10:
                    joinFrom = msgObject.optString("join_from");
                    NewJoinFrom = msgObject.optString("new_join_from");
                    watches = msgObject.optInt("watches");
                    // show_join_msg_uid may be absent for types 16 and 10. Without it, jsonArray
                    // is null and mShowJoinMsgUid stays empty.
                    JSONArray jsonArray = msgObject.optJSONArray("show_join_msg_uid");
                    mShowJoinMsgUid = new ArrayList<String>();
                    for (int i=0;jsonArray != null && i<jsonArray.length();++i) {
                        String uid = jsonArray.optString(i);
                        mShowJoinMsgUid.add(uid);
                    }
                    mStreamerStyle = msgObject.optString("streamer_style");
                    mStreamerContent = msgObject.optString("streamer_content");
                    mStreamerLvColor = msgObject.optString("streamer_lvl_colour");
                    mStreamerContentColor = msgObject.optString("streamer_cnt_colour");
                    mView_url = msgObject.optString("view_url");
                    mView_url_x = msgObject.optInt("view_url_x");
                    mView_url_y = msgObject.optInt("view_url_y");
                    mAuthorBean = ChatJsonUtils.parseAuchorBean(msgObject);
                    // The message's watches replaces the bean's only when positive, e.g. 0 or a
                    // missing key keeps whatever parseAuchorBean set.
                    if (mAuthorBean != null && watches > 0) {
                        mAuthorBean.watches = watches;
                    }
                    JSONObject jsonObject = msgObject.optJSONObject("userEntryLabel");
                    if (jsonObject != null) {
                        // Built by JSONUtils.fromJson from the nested object's text; a missing
                        // userEntryLabel leaves the earlier value.
                        userEntryLabel = JSONUtils.fromJson(UserEntryLabel.class, jsonObject.toString());
                    }
                    // welcome_msg and welcome_btn are inherited fields filled only for types 16
                    // and 10.
                    welcome_msg = msgObject.optString("welcome_msg");
                    welcome_btn = msgObject.optInt("welcome_btn");
                    break;
            }
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public AuchorBean getAuchorBean() {
        return mAuthorBean;
    }

    @Override
    public String getRelateid() {
        return mRelateId;
    }

    /**
     * Takes the larger of the message count and memberCount, e.g. watches 5 and memberCount 12
     * give 12.
     */
    @Override
    public int getWatches() {
        return Math.max(watches, memberCount);
    }

    @Override
    public long getFever() {
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try{
            super.writeToParcel(dest, flags);
            dest.writeString(this.joinFrom);
            dest.writeString(this.NewJoinFrom);
            dest.writeInt(this.watches);
        }catch (Exception e) {
            Log.e(TAG, "writeToParcel", e);
        }
    }

    @Override
    public String toString() {
        return "ChatJoinQuit{" +
                "mChatText=" + mChatText +
                ", action=" + action +
                ", mRelateId='" + mRelateId + '\'' +
                ", type=" + type +
                ", time=" + time +
                ", mAuthorBean=" + mAuthorBean +
                ", roomId='" + roomId + '\'' +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", memberCount=" + memberCount +
                ", text='" + text + '\'' +
                ", sync='" + sync + '\'' +
                ", version=" + version +
                ", _id=" + _id +
                ", prasetime=" + prasetime +
                ", eventtime=" + eventtime +
                ", joinFrom='" + joinFrom + '\'' +
                ", new_join_from='" + NewJoinFrom + '\'' +
                ", watches=" + watches +
                '}';
    }

    public static final Parcelable.Creator<ChatJoinQuit> CREATOR = new Parcelable.Creator<ChatJoinQuit>() {
        @Override
        public ChatJoinQuit createFromParcel(Parcel source) {
            return new ChatJoinQuit(source);
        }

        @Override
        public ChatJoinQuit[] newArray(int size) {
            return new ChatJoinQuit[size];
        }
    };


    /**
     * Holds the user data of a type 193 message, taken from the top level of that message's JSON.
     */
    public static class TouristUserLabel implements Parcelable {
        public String liveid;
        public String userid;
        public String nickname;
        /**
         * Kept as a string here, unlike ChatJoinQuit.watches.
         */
        public String watches;
        public int level;
        public String join_from;
        public String new_join_from;
        public String userLabel;
        public String authorLabel;
        //新版座驾
        public NewNobleBean new_noble;
        /**
         * Returns null only for null input; otherwise the return in finally hands back the label
         * even when parsing fails part way, with the fields set so far.
         */
        public static TouristUserLabel parse(JSONObject object) {
            if(object == null) {
                return null;
            }
            TouristUserLabel touristUserLabel = new TouristUserLabel();
            try {
                touristUserLabel.liveid = object.optString("liveid");
                touristUserLabel.userid = object.optString("userid");
                touristUserLabel.nickname = object.optString("nickname");
                touristUserLabel.watches = object.optString("watches");
                touristUserLabel.level = object.optInt("level");
                touristUserLabel.join_from = object.optString("join_from");
                touristUserLabel.new_join_from = object.optString("new_join_from");
                touristUserLabel.userLabel = object.optString("userLabel");
                touristUserLabel.authorLabel = object.optString("authorLabel");

                // optString yields the value's JSON text, which Gson then maps to NewNobleBean; an
                // empty result skips Gson and leaves new_noble null.
                String new_noble = object.optString("new_noble");
                if(!TextUtils.isEmpty(new_noble)) {
                    touristUserLabel.new_noble = new Gson().fromJson(new_noble,
                            new TypeToken<NewNobleBean>() {}.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                return touristUserLabel;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.liveid);
            dest.writeString(this.userid);
            dest.writeString(this.nickname);
            dest.writeString(this.watches);
            dest.writeInt(this.level);
            dest.writeString(this.join_from);
            dest.writeString(this.new_join_from);
            dest.writeString(this.userLabel);
            dest.writeString(this.authorLabel);
        }

        public TouristUserLabel() {
        }

        protected TouristUserLabel(Parcel in) {
            this.liveid = in.readString();
            this.userid = in.readString();
            this.nickname = in.readString();
            this.watches = in.readString();
            this.level = in.readInt();
            this.join_from = in.readString();
            this.new_join_from = in.readString();
            this.userLabel = in.readString();
            this.authorLabel = in.readString();
        }

        public static final Parcelable.Creator<TouristUserLabel> CREATOR = new Parcelable.Creator<TouristUserLabel>() {
            @Override
            public TouristUserLabel createFromParcel(Parcel source) {
                return new TouristUserLabel(source);
            }

            @Override
            public TouristUserLabel[] newArray(int size) {
                return new TouristUserLabel[size];
            }
        };
    }
    /**
     * Entry label holder filled from the userEntryLabel object; it travels as label then type,
     * though ChatJoinQuit does not parcel it.
     */
    public static class UserEntryLabel implements Parcelable {
        public String label;
        public int type;

        public UserEntryLabel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.label);
            dest.writeInt(this.type);
        }

        protected UserEntryLabel(Parcel in) {
            this.label = in.readString();
            this.type = in.readInt();
        }

        public static final Parcelable.Creator<UserEntryLabel> CREATOR = new Parcelable.Creator<UserEntryLabel>() {
            @Override
            public UserEntryLabel createFromParcel(Parcel source) {
                return new UserEntryLabel(source);
            }

            @Override
            public UserEntryLabel[] newArray(int size) {
                return new UserEntryLabel[size];
            }
        };
    }
}
