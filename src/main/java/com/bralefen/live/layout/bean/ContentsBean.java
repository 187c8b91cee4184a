/*
 * Models one seat in the mic layout: its type code, index in the layout, role, seat and side
 * strings, avatar styling and the ContentBean of whoever occupies it. Lookups such as getLinkId,
 * getUserId and hasSameUser delegate to the held ContentBean and return null or false when there
 * is none. wrapUserData pushes this seat's frame resources onto the occupant's AuchorBean, and the
 * Parcel methods move all sixteen serialized fields in one fixed order.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

public class ContentsBean implements Parcelable {
	public static final int TYPE_IDLE = 0;// 空开位
	public static final int TYPE_NORMAL = 1;// 真人未连麦
	public static final int TYPE_LIVE = 2;// 真人 音视频通话
	public static final int TYPE_VIDEO = 3;// 虚拟视频 连麦
	public static final int TYPE_AUDIO = 4;// 虚拟音频 连麦
	public static final int TYPE_MUTE = 5;// 禁麦
	public static final int TYPE_IMAGE = 6;
	public static final int TYPE_TEXT = 7;

	public static final String HOST_ROLE = "host";
	public static final String GUEST_ROLE = "guest";

	private int type;
	private int layout_index;
	private String role;
	private String seat;
	private String position;
	private String avatar_circlr_color;
	/**
	 * Starts as an empty frame so getAvatarFrame returns an object until a setter or a parcel
	 * replaces it; a parcel that held null sets it to null.
	 */
	private AvatarFrame avatar_frame = new AvatarFrame();


	private int flags;
	private ContentBean content;

	public ContentsBean() {
	}
	/**
	 *新主播是否在线 1是，0否.
	 */
	public int is_online = -1;

	/**
	 * Returns -1 until a value is set, which lies outside the documented 1 and 0.
	 */
	public int getIs_online() {
		return is_online;
	}

	public void setIs_online(int is_online) {
		this.is_online = is_online;
	}

	public AvatarFrame getAvatarFrame() {
		return avatar_frame;
	}

	public void setAvatarFrame(AvatarFrame avatar_frame) {
		this.avatar_frame = avatar_frame;
	}

	public boolean isIs_boss_pos() {
		return is_boss_pos;
	}

	public void setIs_boss_pos(boolean is_boss_pos) {
		this.is_boss_pos = is_boss_pos;
	}

	private boolean is_boss_pos;

	public int getType() {
		return type;
	}

	public boolean isAudioOn() {
		// Every type other than TYPE_MUTE counts as audio on, including TYPE_IDLE.
		return type != TYPE_MUTE;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getLayout_index() {
		return layout_index;
	}

	public void setLayout_index(int layout_index) {
		this.layout_index = layout_index;
	}

	public ContentBean getContent() {
		return content;
	}

	public void setContent(ContentBean content) {
		this.content = content;
	}

	/**
	 * 后台会传 1,2,3,4,5
	 * @return 1,2,3,4,5
	 */
	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public boolean isHostRole() {
		// Compares with the exact string "host"; a null or differently cased role is not host.
		return TextUtils.equals(role, HOST_ROLE);
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	/**
	 * 后台会传 left/right,
	 */
	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAvatar_circlr_color() {
		return avatar_circlr_color;
	}

	public void setAvatar_circlr_color(String avatar_circlr_color) {
		this.avatar_circlr_color = avatar_circlr_color;
	}

	public void wrapUserData(){
		if(hasLinkUser()){
			// Copies the seat-level static and dynamic frame resources onto the occupant so code
			// reading the author sees them; skipped when hasLinkUser is false, which also guards
			// the getAuthor dereference.
			content.getAuthor().seat_box=seat_box;
			content.getAuthor().dynamic_seat_box=dynamic_seat_box;
		}
	}

	public boolean hasLinkUser() {
		return null != content && content.hasLinkUser();
	}

	public String getLinkId() {
		if (null != content) {
			return content.getLinkId();
		}
		return null;
	}

	public String getUserId() {
		if (null != content) {
			return content.getUserId();
		}
		return null;
	}

	public boolean hasSameUser(String uid) {
		if (null != content) {
			// A null uid matches an author whose uid is also null, since TextUtils.equals treats
			// two nulls as equal.
			if (null != content.getAuthor() && TextUtils.equals(content.getAuthor().getUid(), uid)) {
				return true;
			}
		}
		return false;
	}

	public boolean isShowVideo() {
		// Logs the index and type on each call before deciding; video is shown only for TYPE_LIVE
		// and TYPE_VIDEO.
		LivingLog.e("PROOM5",String.format("ContentsBean index : %d,type : %d",this.getLayout_index(),this.getType()));
		return this.getType() == TYPE_LIVE || this.getType() == TYPE_VIDEO;
	}

	@Override
	public String toString() {
		return "ContentsBean{" +
				"type=" + type +
				", layout_index=" + layout_index +
				", flags=" + flags +
				", content=" + content +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constructor below reads these sixteen values in this same sequence; any new field
		// must be added at the same point in both.
		dest.writeInt(this.type);
		dest.writeInt(this.layout_index);
		dest.writeString(this.role);
		dest.writeString(this.seat);
		dest.writeString(this.position);
		dest.writeString(this.avatar_circlr_color);
		dest.writeParcelable(this.avatar_frame, flags);
		dest.writeInt(this.flags);
		dest.writeParcelable(this.content, flags);
		dest.writeString(this.seat_box);
		dest.writeString(this.dynamic_seat_box);
		dest.writeByte(this.is_boss_pos ? (byte) 1 : (byte) 0);
		dest.writeInt(this.is_online);
		dest.writeInt(this.bean_colour);
		dest.writeInt(this.pk_seat_box);
		dest.writeString(this.mic_ripple_uk);
	}

	protected ContentsBean(Parcel in) {
		this.type = in.readInt();
		this.layout_index = in.readInt();
		this.role = in.readString();
		this.seat = in.readString();
		this.position = in.readString();
		this.avatar_circlr_color = in.readString();
		this.avatar_frame = in.readParcelable(AvatarFrame.class.getClassLoader());
		this.flags = in.readInt();
		// Content is read with ContentBean's class loader so the nested parcelable can be rebuilt.
		this.content = in.readParcelable(ContentBean.class.getClassLoader());
		this.seat_box = in.readString();
		this.dynamic_seat_box = in.readString();
		this.is_boss_pos = in.readByte() != 0;
		this.is_online = in.readInt();
		this.bean_colour = in.readInt();
		this.pk_seat_box = in.readInt();
		this.mic_ripple_uk = in.readString();
	}

	public static final Creator<ContentsBean> CREATOR = new Creator<ContentsBean>() {
		@Override
		public ContentsBean createFromParcel(Parcel source) {
			return new ContentsBean(source);
		}

		@Override
		public ContentsBean[] newArray(int size) {
			return new ContentsBean[size];
		}
	};

	public int pk_seat_box;
	public String mic_ripple_uk;
	/**
	 * 静态连麦框资源
	 */
	public String seat_box;
	/**
	 * 动态连麦框资源
	 */
	public String dynamic_seat_box;
	/**
	 * 头像连麦颜色
	 */
	public int bean_colour;
}
