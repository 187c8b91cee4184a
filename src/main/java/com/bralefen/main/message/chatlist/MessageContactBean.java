/*
 * One entry of a message list. It holds an int type code, up to four nullable payloads (contact,
 * push message, conversation and author group), a time and an unread count. It crosses a Parcel
 * with all seven fields in a fixed order. equals and hashCode look only at the type, time, unread
 * count, contact and push message.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.push.bean.BasePushMessage;
import com.qihoo.qchat.model.Conversation;

public class MessageContactBean implements Parcelable {
	public static final String SERVICE_UID = "26398756";
	/**
	 * Codes stored in type. TYPE_CONTACT is -1 and the others cover 1 to 9 with no repeats, so
	 * each constant is distinct.
	 */
	public static final int TYPE_SECRETARY = 2;
	public static final int TYPE_OFFICE = 3;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_SERVICE = 4;
    public static final int TYPE_SECRET = 6;
    public static final int TYPE_CONTACT = -1;
	public static final int TYPE_UNFOCUS_MSG = 5;
	public static final int TYPE_GROUP_NOTICE = 7;
	public static final int TYPE_GROUP_INFO = 8;
    public static final int TYPE_AUTHOR_GROUP = 9;

	public int type;
    public ContactBean contactBean;
    public BasePushMessage pushBean;
	public Conversation conversationBean;
	public AuthorGroupBean authorGroupBean;
	public long time;
	public int unReadNum;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MessageContactBean bean = (MessageContactBean) o;

		// conversationBean and authorGroupBean are not compared, so two beans that differ only in
		// those fields are equal.
		if (type != bean.type) return false;
		if (time != bean.time) return false;
		if (unReadNum != bean.unReadNum) return false;
        if (contactBean != null ? !contactBean.equals(bean.contactBean) : bean.contactBean != null) return false;
        // Null-safe check: two null pushBeans match, while a null and a non-null pushBean never
        // do.
        return !(pushBean != null ? !pushBean.equals(bean.pushBean) : bean.pushBean != null);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (contactBean != null ? contactBean.hashCode() : 0);
        result = 31 * result + (pushBean != null ? pushBean.hashCode() : 0);
		// Folds the 64-bit time into an int by XOR of its high and low halves, as Long.hashCode
		// does. The hash uses the same five fields as equals, so equal beans always get equal
		// hashes.
		result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + unReadNum;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the conversation and author group payloads.
        return "MessageContactBean{" +
                "type=" + type +
                ", contactBean=" + contactBean +
                ", pushBean=" + pushBean +
                ", time=" + time +
                ", unReadNum=" + unReadNum +
                '}';
    }

    public MessageContactBean() {	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: an int, four parcelables, a
        // long, then an int. Changing the order on one side only shifts every later read.
        dest.writeInt(this.type);
        dest.writeParcelable(this.contactBean, flags);
        dest.writeParcelable(this.pushBean, flags);
		dest.writeParcelable(this.conversationBean, flags);
		dest.writeParcelable(this.authorGroupBean, flags);
		dest.writeLong(this.time);
		dest.writeInt(this.unReadNum);
	}

	protected MessageContactBean(Parcel in) {
	    this.type = in.readInt();
        // Each nullable payload is read with its own class's loader, which Parcel needs to rebuild
        // that type.
        this.contactBean = in.readParcelable(ContactBean.class.getClassLoader());
        this.pushBean = in.readParcelable(BasePushMessage.class.getClassLoader());
		this.conversationBean = in.readParcelable(Conversation.class.getClassLoader());
		this.authorGroupBean = in.readParcelable(AuthorGroupBean.class.getClassLoader());
		this.time = in.readLong();
		this.unReadNum = in.readInt();
	}

	public static final Parcelable.Creator<MessageContactBean> CREATOR = new Parcelable.Creator<MessageContactBean>() {
		public MessageContactBean createFromParcel(Parcel source) {
			return new MessageContactBean(source);
		}

		public MessageContactBean[] newArray(int size) {
			return new MessageContactBean[size];
		}
	};
}
