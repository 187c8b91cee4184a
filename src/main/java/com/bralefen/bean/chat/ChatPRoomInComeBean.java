/*
 * Carries mic-link income updates. parseExtends turns the "contents" array into IncomeItem entries
 * and appends them to mIncomeList. Both the bean and its items can travel through a Parcel: the
 * base class writes and reads its own fields first, then liveid and the typed list follow in the
 * same order on both sides.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连麦收入变更
 */

public class ChatPRoomInComeBean extends BaseChat {
    public String liveid;
    /**
     * Created at construction so parsing can append at once; entries from one parse are added to
     * any already present.
     */
    public List<IncomeItem> mIncomeList = new ArrayList<>();

    /**
     * One income entry, parcelled as uid, count, type and a one-byte flag; the read constructor
     * must follow the same order.
     */
    public static class IncomeItem implements Parcelable{
        public String uid;
        public long count;
        public String type;
        public boolean is_hidden_count;

        public IncomeItem(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeLong(this.count);
            dest.writeString(this.type);
            // Stored as byte 1 or 0; any nonzero byte reads back as true.
            dest.writeByte(this.is_hidden_count ? (byte) 1 : (byte) 0);
        }

        protected IncomeItem(Parcel in) {
            this.uid = in.readString();
            this.count = in.readLong();
            this.type = in.readString();
            this.is_hidden_count = in.readByte() != 0;
        }

        public static final Creator<IncomeItem> CREATOR = new Creator<IncomeItem>() {
            @Override
            public IncomeItem createFromParcel(Parcel source) {
                return new IncomeItem(source);
            }

            @Override
            public IncomeItem[] newArray(int size) {
                return new IncomeItem[size];
            }
        };
    }

    public ChatPRoomInComeBean() {
        super();
    }

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        // contents 为各用户的收入条目：uid、type、count、is_hidden_count
        try {
            this.liveid = jsonObject.optString("liveid");
            JSONArray incomObjArray = jsonObject.optJSONArray("contents");
            // A missing or non-array "contents" leaves the list unchanged.
            if (null != incomObjArray) {
                for (int index = 0; index < incomObjArray.length(); index++) {
                    IncomeItem item = new IncomeItem();
                    // getJSONObject throws if an element is not an object. The empty catch below
                    // then ends the loop, keeps the items already added, and the method still
                    // returns true.
                    JSONObject incomObj = incomObjArray.getJSONObject(index);
                    if (null != incomObj) {
                        item.uid = incomObj.optString("uid", "");
                        item.count = incomObj.optLong("count", 0);
                        item.type = incomObj.optString("type", "");
                        // When keys are absent the defaults are an empty uid and type, count 0 and
                        // not hidden. For example, {"uid":"7","count":30} gives uid "7", count 30,
                        // type "" and is_hidden_count false.
                        item.is_hidden_count = incomObj.optBoolean("is_hidden_count", false);
                        mIncomeList.add(item);
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        // writeTypedList records the size and each item's fields, which createTypedArrayList reads
        // back through IncomeItem.CREATOR.
        dest.writeTypedList(this.mIncomeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ChatPRoomInComeBean(Parcel in) {
        // super(in) must run first, because the base class wrote its fields before liveid.
        super(in);
        this.liveid = in.readString();
        this.mIncomeList = in.createTypedArrayList(IncomeItem.CREATOR);
    }

    public static final Creator<ChatPRoomInComeBean> CREATOR = new Creator<ChatPRoomInComeBean>() {
        @Override
        public ChatPRoomInComeBean createFromParcel(Parcel source) {
            return new ChatPRoomInComeBean(source);
        }

        @Override
        public ChatPRoomInComeBean[] newArray(int size) {
            return new ChatPRoomInComeBean[size];
        }
    };
}
