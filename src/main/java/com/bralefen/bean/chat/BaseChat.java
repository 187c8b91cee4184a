/*
 * Base for chat messages received in a live room. It holds the common fields (action, type, room,
 * error, text, timestamps) and marshals them through an Android Parcel. Each subclass reads its
 * own extra payload in parseExtends and appends its own fields after these in the Parcel.
 * Subclasses must call this class's Parcel constructor and writeToParcel first, so the shared
 * fields sit at the head of the stream.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public abstract class BaseChat implements Parcelable, Comparable<BaseChat> {
	//actions
	public int action;
	
	//type values	
	public int type;
	public long time;
	public String roomId;
	public int errno;
	public String errmsg;
	public int memberCount;
	public String text;
	
	public String sync;
	
	public long version;
	
	public long server_sent_time;
	
	public long server_expire_offset;
	
	public long _id;
	
	public long prasetime;
	
	public long eventtime;

	
	public BaseChat() {
		
	}

	/**
	 * Writes the shared fields in a fixed order that the Parcel constructor reads back one for
	 * one. server_sent_time and server_expire_offset are not in this stream, so they read back as
	 * 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(action);
		dest.writeInt(type);
		dest.writeLong(time);
		dest.writeString(roomId);
		dest.writeInt(errno);
		dest.writeString(errmsg);
		dest.writeInt(memberCount);
		dest.writeString(text);
		dest.writeString(sync);
		dest.writeLong(version);
		dest.writeLong(_id);
		dest.writeLong(prasetime);
		dest.writeLong(eventtime);
	}
	
	protected BaseChat(Parcel in) {
        this.action = in.readInt();
        this.type = in.readInt();
        this.time = in.readLong();
        this.roomId = in.readString();
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.memberCount = in.readInt();
        this.text = in.readString();
        this.sync = in.readString();
        this.version = in.readLong();
        this._id = in.readLong();
        this.prasetime = in.readLong();
        this.eventtime = in.readLong();
    }




	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public int compareTo(@NonNull BaseChat another) {
		
		return 0;
	}

	/**
	 * Subclasses read their own keys from root here and return whether parsing succeeded.
	 */
	public abstract boolean parseExtends(int nType, JSONObject root);

}
