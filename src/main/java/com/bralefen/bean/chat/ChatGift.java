/*
 * Models a gift chat message: parse fills it from the server's JSON, and writeToParcel with the
 * Parcel constructor carries it between components. copy writes the object into a fresh Parcel and
 * reads it back, so only the fields written there, superclass part included, come through.
 * parseListChatGift uses copy to turn one multi-receiver message into one message per receiver,
 * each with its own mReceiver. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, after the superclass part, because the stream carries no field names.
 */
package com.bralefen.bean.chat;

import com.bralefen.detail.gift.model.GiftEffectModel;
import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ChatGift extends BaseChatText implements IJoinQuit {
    /**
     * Values for fullScreenType; parse never sets it, so it stays FULL_SCREEN_ANIM unless other
     * code assigns it, and it is carried only through the Parcel.
     */
    public static final int FULL_SCREEN_ANIM = 0;
    public static final int FULL_SCREEN_REDPACKAGE = 1;
    public static final Parcelable.Creator<ChatGift> CREATOR = new Parcelable.Creator<ChatGift>() {
        @Override
        public ChatGift createFromParcel(Parcel source) {
            return new ChatGift(source);
        }

        @Override
        public ChatGift[] newArray(int size) {
            return new ChatGift[size];
        }
    };
    /**
     * Not final: isPublic_room_type compares against whatever this holds at call time.
     */
    public static String PUBLIC_ROOM = "public_room";
    public int fullScreenType = FULL_SCREEN_ANIM;
    public String fullScreenAnimUrl = null;
    public String title;
    public String scheme;
    /**
     * Filled from the message's "type" key; isPublic_room_type tests it.
     */
    public String public_room_type;
    public boolean is_guard;//是否是守护
    public boolean show_barrage;
    public int largev;
    public int barrage_level;
    public String creatime;
    /**
     * Replaced with a new non-null list by every parse, while a Parcel read gives null when null
     * was written.
     */
    public ArrayList<AuchorBean> receiver_ids;
    public List<ChatGift> quanmaiList;
    public AuchorBean mReceiver;
    /** The PK this gift was sent in, when it supports a PK player. */
    public LinkPkGetPkInfoBean mPkInfo;
    /**
     * Length of the receiver_ids JSON array, counting entries whose bean comes back null, e.g. 3
     * entries with one null bean give 3 here and a receiver_ids list of 2.
     */
    public int mReceiverSize = 0;
    public GiftBean mGiftBean;
    public long limit_amount = -1;
    public long receiverBalance;
    public long receiver_income_p;//主播本场直播获得的印票
    public long receiver_income_p_seven_days;//主播本周直播获得的印票
    public String receiverid;
    public String senderid;
    public long buff_total_endtime;
    //打包后添加的标记
    public boolean isFirstProomQuanmaiQiftMessage;
    //作用于ChatGift，如果为true则为收取全麦礼物d描述
    public boolean to_all;
    /**
     * Reads the superclass part first, then each field in the same order and type as
     * writeToParcel; booleans travel as one byte, non-zero meaning true. is_guard, quanmaiList and
     * mPkInfo are not in the stream, so they come back at their defaults.
     */
    protected ChatGift(Parcel in) {
        super(in);
        fullScreenType = in.readInt();
        fullScreenAnimUrl = in.readString();
        title = in.readString();
        scheme = in.readString();
        public_room_type = in.readString();
        mReceiverSize = in.readInt();
        creatime = in.readString();
        limit_amount = in.readLong();
        receiverBalance = in.readLong();
        receiver_income_p = in.readLong();
        receiver_income_p_seven_days = in.readLong();
        buff_total_endtime = in.readLong();
        mReceiver = in.readParcelable(AuchorBean.class.getClassLoader());
        receiver_ids = in.createTypedArrayList(AuchorBean.CREATOR);
        mGiftBean = in.readParcelable(GiftBean.class.getClassLoader());
        receiverid = in.readString();
        senderid = in.readString();
        isFirstProomQuanmaiQiftMessage = in.readByte() != 0;
        largev = in.readInt();
        show_barrage = in.readByte() != 0;
        to_all = in.readByte() != 0;
        barrage_level = in.readInt();
    }

    public ChatGift() {

    }

    /**
     * True only for an exact match with PUBLIC_ROOM; null and empty give false.
     */
    public static boolean isPublic_room_type(String type) {
        if (TextUtils.isEmpty(type) || !PUBLIC_ROOM.equals(type)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the object even when parse reports failure, so callers can get a partly filled
     * message.
     */
    public static ChatGift createChatGift(JSONObject msgObject) {
        ChatGift chatGift = new ChatGift();
        chatGift.parse(msgObject);
        return chatGift;
    }

    public long getIncome() {
        return receiver_income_p_seven_days;
    }

    @Override
    protected boolean parse(JSONObject msgObject) {
        try {
            title = msgObject.optString("title");
            scheme = msgObject.optString("scheme");
            creatime = msgObject.optString("creatime");
            show_barrage = msgObject.optBoolean("show_barrage");
            receiverBalance = msgObject.optLong("receiver_balance");
            receiver_income_p = msgObject.optLong("receiver_income_p");
            receiver_income_p_seven_days = msgObject.optLong("receiver_income_p_seven_days");
            limit_amount = msgObject.optLong("limit_amount", -1);
            largev = msgObject.optInt("largev",0);
            buff_total_endtime = msgObject.optLong("buff_total_endtime", 0);
            JSONObject jsonObject = msgObject.optJSONObject("sender");
            if (jsonObject != null) {
                mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
            }

            to_all = msgObject.optBoolean("to_all");
            is_guard = msgObject.optBoolean("is_guard");//是否是守护
            barrage_level = msgObject.optInt("barrage_level");

            JSONObject receiverJson = msgObject.optJSONObject("receiver");
            if (receiverJson != null) {
                mReceiver = ChatJsonUtils.parseAuchorBean(receiverJson);
            }
            // Replaced before the array is read, so a message without receiver_ids leaves an empty
            // list rather than the earlier contents.
            receiver_ids = new ArrayList<AuchorBean>();
            this.public_room_type = msgObject.optString("type");
            JSONArray jsonArray = msgObject.optJSONArray("receiver_ids");
            if (jsonArray != null) {
                mReceiverSize = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectRecevier = (JSONObject) jsonArray.get(i);
                    if (jsonObjectRecevier != null) {
                        AuchorBean auchorBean = ChatJsonUtils.parseAuchorBean(jsonObjectRecevier);
                        if (auchorBean != null) {
                            receiver_ids.add(auchorBean);
                        }
                    }
                }
            }
            JSONObject jsonObjectGift = msgObject.optJSONObject("giftinfo");
            if (jsonObjectGift != null) {
                mGiftBean = ChatJsonUtils.parseGiftBean(jsonObjectGift);
            }
            if (mAuthorBean != null && mReceiver != null && mGiftBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies by a Parcel round trip: writeParcelable records the runtime class, so a subclass
     * instance comes back as that subclass through its own CREATOR. The Parcel is recycled in
     * finally on every path.
     */
    public static ChatGift copy(ChatGift chatGift) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(chatGift, 0);
            parcel.setDataPosition(0);
            return (ChatGift) parcel.readParcelable(chatGift.getClass().getClassLoader());
        }finally {
            parcel.recycle();
        }
    }

    /**
     * Returns null for null input or null receiver_ids, and an empty list for an empty one. Each
     * receiver needs a non-null mGiftBean.relativeInfo and a non-null receiver entry, since both
     * are dereferenced.
     */
    public static ArrayList<ChatGift> parseListChatGift(ChatGift chatGift) {
        if (chatGift == null) {
            return null;
        }
        ArrayList<ChatGift> listChatgift = new ArrayList<>();
        if (chatGift.receiver_ids != null) {
            for (int i = 0; i < chatGift.receiver_ids.size(); i++) {
                ChatGift gift = copy(chatGift);
                gift.mReceiver = chatGift.receiver_ids.get(i);
                // Changes repeatId on the copy's gift info, folding in the receiver's uid so each
                // split message carries its own receiver in that key.
                GiftRelativeInfo info = gift.mGiftBean.relativeInfo;
                info.repeatId = info.repeatId + gift.mGiftBean.relativeInfo.repeatId + gift.mReceiver.uid;
                // Every copy, not only the first, gets the original's to_all value.
                gift.isFirstProomQuanmaiQiftMessage = chatGift.to_all;
                // The sender bean and receiver list are set to the original's references, so all
                // split messages share them.
                gift.mAuthorBean = chatGift.mAuthorBean;
                gift.receiver_ids = chatGift.receiver_ids;
                listChatgift.add(gift);
            }
        } else {
            return null;
        }
        return listChatgift;
    }

    /**
     * Returns null as soon as any link in mGiftBean.relativeInfo.property is missing.
     */
    public GiftEffectModel getBuffEffect() {
        if (mGiftBean == null || mGiftBean.relativeInfo == null || mGiftBean.relativeInfo.property == null) {
            return null;
        }
        return mGiftBean.relativeInfo.property.buff_effect;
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
     * Fixed values: a gift message reports no watcher count (0) and no fever (-1).
     */
    @Override
    public int getWatches() {
        return 0;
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
        super.writeToParcel(dest, flags);
        dest.writeInt(this.fullScreenType);
        dest.writeString(this.fullScreenAnimUrl);
        dest.writeString(this.title);
        dest.writeString(this.scheme);
        dest.writeString(this.public_room_type);
        dest.writeInt(this.mReceiverSize);
        dest.writeString(this.creatime);
        dest.writeLong(this.limit_amount);
        dest.writeLong(this.receiverBalance);
        dest.writeLong(this.receiver_income_p);
        dest.writeLong(this.receiver_income_p_seven_days);
        dest.writeLong(this.buff_total_endtime);
        dest.writeParcelable(this.mReceiver, flags);
        dest.writeTypedList(this.receiver_ids);
        dest.writeParcelable(this.mGiftBean, flags);
        dest.writeString(this.receiverid);
        dest.writeString(this.senderid);
        dest.writeByte(this.isFirstProomQuanmaiQiftMessage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.largev);
        dest.writeByte(this.show_barrage ? (byte) 1 : (byte) 0);
        dest.writeByte(to_all ? (byte) 1 : (byte) 0);
        dest.writeInt(this.barrage_level);
    }
}
