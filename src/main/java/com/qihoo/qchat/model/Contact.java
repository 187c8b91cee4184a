/*
 * Contact with id, nickname and avatar, which can be built from fields, JSON or a Parcel and
 * turned back into JSON. getHash caches an MD5 digest of the three fields, and setters clear it.
 * Subclasses write the protected fields directly, so their own setters handle the cache. The
 * nested Action enum parcels itself as its numeric code.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.utils.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人类
 */
public class Contact implements Parcelable {
    protected long id;
    protected String nickname;
    protected String avatar;

    private String mContactHash;

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Parcelled as its int code, and read back through setValue.
     */
    public enum Action implements Parcelable {

        ADD_FRIEND(301);//301:好友添加好友


        public static final Creator<Action> CREATOR = new Creator<Action>() {
            public Action createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            public Action[] newArray(int size) {
                return new Action[size];
            }
        };
        private int value = 0;

        private Action(int value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

            parcel.writeInt(this.value);
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear lookup by code, for example 301 gives ADD_FRIEND. Any unknown code returns null
         * instead of throwing.
         */
        public static Action setValue(int value) {
            Action[] actions = Action.values();
            for (Action action : actions) {
                if (value == action.getValue()) {
                    return action;
                }
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


    public Contact() {
    }

    public Contact(long id, String nickname, String avatar) {

        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public Contact(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // id and nickname are required, and a missing one throws and is swallowed. Fields
            // already set stay, so a JSON with only an id gives that id and a null nickname. A
            // missing avatar becomes an empty string.
            this.id = jsonObject.getLong("id");
            this.nickname = jsonObject.getString("nickname");
            this.avatar = jsonObject.optString("avatar");
        } catch (JSONException e) {
        }
    }

    protected Contact(Parcel in) {
        this.id = in.readLong();
        this.nickname = in.readString();
        this.avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    public void setNickname(String nickname){

        this.nickname = nickname;
        mContactHash = null;
    }

    public String getNickname(){

        return this.nickname;
    }


    public void setAvatar(String avatar) {

        this.avatar = avatar;
        mContactHash = null;
    }

    public String getAvatar(){
        return this.avatar;
    }


    @Override
    public String toString() {
        return "<contact uid:" + this.id + ", nickname:" + this.nickname + ", avatar:" + this.avatar + ">";
    }

    public String toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            // A null nickname or avatar is left out of the output, because JSONObject.put with a
            // null value removes the key.
            jsonObject.put("id", this.id);
            jsonObject.put("nickname", this.nickname);
            jsonObject.put("avatar", this.avatar);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        mContactHash = null;
    }

    public Contact copy(){

        // The copy starts with an empty hash cache and computes its own digest when first asked.
        return new Contact(this.id, this.nickname, this.avatar);
    }

    public String getHash(){
        if(TextUtils.isEmpty(mContactHash)){
            // The digest comes from plain string joining. For example, id 7, nickname "a" and a
            // null avatar give MD5 of "7anull".
            mContactHash = MD5Utils.getMD5(id + nickname + avatar);
        }
        return mContactHash;
    }


}
