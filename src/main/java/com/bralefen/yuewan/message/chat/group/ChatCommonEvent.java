/*
 * Carries one change to a chat list as a Parcelable: a batch of messages, a message to refresh or
 * delete, an id to remove, and a headline id. writeToParcel writes the fields in a fixed order,
 * and both the Parcel constructor and readFromParcel read them back in that same order, so a new
 * field must go at the same position in all three. ChatGroupDeleteDialog posts one on the event
 * bus with only deleteEvent set.
 */
package com.bralefen.yuewan.message.chat.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.yuewan.message.chat.message.CommonMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天事件
 * 1 刷新
 * 2 删除一条
 * 3 移除某些
 *
 **/

public class ChatCommonEvent implements Parcelable {

    /**
     * After unparceling this is always a fresh ArrayList, never null. On an instance built with
     * the no-argument constructor it stays null until assigned.
     */
    public List<CommonMessage> contents;
    public CommonMessage refreshEvent;
    public CommonMessage deleteEvent;
    public String removeId;
    public String headline_id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: list, refresh message, delete message, removeId,
        // headline_id.
        dest.writeList(contents);
        dest.writeSerializable(refreshEvent);
        dest.writeSerializable(deleteEvent);
        dest.writeString(removeId);
        dest.writeString(headline_id);
    }

    public void readFromParcel(Parcel source) {
        // The list is replaced rather than appended to, so reading into a reused event drops its
        // old contents.
        contents=new ArrayList<CommonMessage>();
        source.readList(contents, CommonMessage.class.getClassLoader());
        // writeSerializable above takes these messages, so CommonMessage is Serializable and the
        // cast back is required.
        this.refreshEvent = (CommonMessage) source.readSerializable();
        this.deleteEvent = (CommonMessage) source.readSerializable();
        this.removeId = source.readString();
        this.headline_id = source.readString();
    }

    public ChatCommonEvent() {
    }

    protected ChatCommonEvent(Parcel in) {
        this.contents = new ArrayList<CommonMessage>();
        in.readList(this.contents, CommonMessage.class.getClassLoader());
        this.refreshEvent = (CommonMessage) in.readSerializable();
        this.deleteEvent = (CommonMessage) in.readSerializable();
        this.removeId = in.readString();
        this.headline_id = in.readString();
    }

    public static final Parcelable.Creator<ChatCommonEvent> CREATOR = new Parcelable.Creator<ChatCommonEvent>() {
        @Override
        public ChatCommonEvent createFromParcel(Parcel source) {
            return new ChatCommonEvent(source);
        }

        @Override
        public ChatCommonEvent[] newArray(int size) {
            return new ChatCommonEvent[size];
        }
    };
}
