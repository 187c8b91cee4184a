/*
 * Describes who occupies a mic seat: the guest user, a serial string, a count, the link id, relay
 * and fps data, and a flag to hide the count. Relay-derived getters fall back to an empty string
 * when no relay is set, and hasLinkUser treats a seat as linked only when both a link id and a
 * user are present. The Parcel write and the protected constructor must keep the same field order.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

public class ContentBean implements Parcelable {
	private AuchorBean guest_user;
	private String guest_sn;
	private long count;
	private String link_id;
	private Relay relay;
	private FpsInfo fps_info;
	private boolean is_hidden_count;
	public String getUsign(){
		// Gives an empty string, not null, when relay is absent; getChannel below does the same.
		return relay!=null?relay.getUsign():"";
	}
	public String getChannel(){
		return relay!=null?relay.channel:"";
	}

	public void setRelay(Relay relay) {
		this.relay = relay;
	}

	public Relay getRelay() {
		return relay;
	}

	public AuchorBean getAuthor() {
		return guest_user;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public void setAuthor(AuchorBean user) {
		this.guest_user = user;
	}

	public String getSn() {
		return guest_sn;
	}

	public void setSn(String sn) {
		this.guest_sn = sn;
	}

	public String getLinkId() {
		return link_id;
	}

	public void setLinkId(String link_id) {
		this.link_id = link_id;
	}

	public boolean isIs_hidden_count() {
		return is_hidden_count;
	}

	public void setIs_hidden_count(boolean is_hidden_count) {
		this.is_hidden_count = is_hidden_count;
	}

	public ContentBean() {

	}

	public boolean hasLinkUser() {
		// Both conditions are required: a link id with no user, or a user with an empty or null
		// link id, counts as unlinked.
		return !TextUtils.isEmpty(link_id) && null != guest_user;
	}

	public String getUserId() {
		if (null != guest_user) {
			return guest_user.getUid();
		}
		return null;
	}
	public FpsInfo getFps_info() {
		return fps_info;
	}



	@Override
	public String toString() {
		return "ContentBean{" +
				"guest_user=" + guest_user +
				", guest_sn='" + guest_sn + '\'' +
				", link_id='" + link_id + '\'' +
				", relay=" + relay +
				", fps_info=" + fps_info +
				"}";
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order count, hidden flag, user, sn, link id, relay, fps; the constructor
		// reads them back in exactly this order, so adding a field means changing both places.
		dest.writeLong(this.count);
		dest.writeByte(this.is_hidden_count ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.guest_user, flags);
		dest.writeString(this.guest_sn);
		dest.writeString(this.link_id);
		dest.writeParcelable(this.relay, flags);
		dest.writeParcelable(this.fps_info, flags);
	}

	protected ContentBean(Parcel in) {
		this.count = in.readLong();
		this.is_hidden_count = in.readByte() != 0;
		this.guest_user = in.readParcelable(AuchorBean.class.getClassLoader());
		this.guest_sn = in.readString();
		this.link_id = in.readString();
		this.relay = in.readParcelable(Relay.class.getClassLoader());
		this.fps_info = in.readParcelable(FpsInfo.class.getClassLoader());
	}

	public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
		@Override
		public ContentBean createFromParcel(Parcel source) {
			return new ContentBean(source);
		}

		@Override
		public ContentBean[] newArray(int size) {
			return new ContentBean[size];
		}
	};
}
