/*
 * Extends the gift message with world-broadcast data: parse runs the gift parse, then reads the
 * feed ids and the world_message text and duration, and stores the whole message JSON in mExtends.
 * parseListChatGiftWorld splits a public-room message into one copy per receiver with copyWorld, a
 * Parcel round trip. Its Parcel layout is the ChatGift layout followed by its own fields, in the
 * same order on write and read.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.comment.GiftRelativeInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGiftWorld extends ChatGift {

    public String worldMessage;
    public float worldDuration;
    public String feedid;
    public String ts_id;

    /**
     * These hide ChatGift's fields of the same name; super.parse fills only the parent's ones, and
     * code holding a ChatGift reference sees the parent's values.
     */
    public String title;
    public String scheme;
    public String creatime;

    public String mExtends;

    @Override
    protected boolean parse(JSONObject msgObject) {
        // The superclass result is ignored; the same sender, receiver and gift check is repeated
        // below.
        super.parse(msgObject);
        try {
            feedid = msgObject.optString("feedid");
            ts_id = msgObject.optString("ts_id");
            JSONObject jsonObject = msgObject.optJSONObject("world_message");
            if (jsonObject != null) {
                worldMessage = jsonObject.optString("text");
                // The integer duration is stored as a float.
                worldDuration = jsonObject.optInt("duration");
            }
            // Puts roomId under liveid into the caller's JSON object itself before it is
            // serialised, so mExtends holds the message plus that key.
            msgObject.put("liveid", roomId);
            mExtends = msgObject.toString();
            if (mAuthorBean != null && mReceiver != null && mGiftBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for null input or a non-public room type, and an empty list when receiver_ids
     * is null. Each copy has its single receiver, the uid folded into repeatId, the first-message
     * flag cleared and receiver_ids set to null.
     */
    public static ArrayList<ChatGiftWorld> parseListChatGiftWorld(ChatGiftWorld msgObject) {
        if (msgObject == null) {
            return null;
        }
        //公共房间类型时，按接收人拆分成多条消息
        if (isPublic_room_type(msgObject.public_room_type)) {
            ArrayList<ChatGiftWorld> listmsgObjects = new ArrayList<>();
            if (msgObject.receiver_ids != null) {

                for (int i = 0; i < msgObject.receiver_ids.size(); i++) {
                    ChatGiftWorld chatGiftWorld = copyWorld(msgObject);
                    chatGiftWorld.mReceiver = msgObject.receiver_ids.get(i);
                    GiftRelativeInfo info = chatGiftWorld.mGiftBean.relativeInfo;
                    info.repeatId = info.repeatId + chatGiftWorld.mReceiver.uid;
                    chatGiftWorld.isFirstProomQuanmaiQiftMessage = false;
                    chatGiftWorld.receiver_ids = null;
                    listmsgObjects.add(chatGiftWorld);
                }
            }
            return listmsgObjects;
        }
        return null;
    }

    public static ChatGiftWorld copyWorld(ChatGiftWorld msgObject) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(msgObject, 0);
            parcel.setDataPosition(0);
            return (ChatGiftWorld) parcel.readParcelable(msgObject.getClass().getClassLoader());
        }finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ChatGiftWorld() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.scheme);
        dest.writeString(this.creatime);
        dest.writeString(this.worldMessage);
        dest.writeFloat(this.worldDuration);
        dest.writeString(this.ts_id);
        dest.writeString(this.feedid);
        dest.writeString(this.mExtends);
    }

    protected ChatGiftWorld(Parcel in) {
        super(in);
        this.title = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readString();
        this.worldMessage = in.readString();
        this.worldDuration = in.readFloat();
        this.ts_id = in.readString();
        this.feedid = in.readString();
        this.mExtends = in.readString();
    }

    public static final Parcelable.Creator<ChatGiftWorld> CREATOR = new Parcelable.Creator<ChatGiftWorld>() {
        @Override
        public ChatGiftWorld createFromParcel(Parcel source) {
            return new ChatGiftWorld(source);
        }

        @Override
        public ChatGiftWorld[] newArray(int size) {
            return new ChatGiftWorld[size];
        }
    };
}
