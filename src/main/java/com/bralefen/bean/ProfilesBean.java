/*
 * Holds a user's profile settings as raw server strings, mapped from JSON keys through Gson's
 * @SerializedName, and converts each into a boolean or an int through a getter. The getters do not
 * share one default: dnd, follow, reply, official, sixin, switch notice, student and pengpeng
 * follow treat null as on, the other boolean getters treat null as off, and getOptionNotice is
 * true for any non-null value except "N". The class parcels all twenty string fields after
 * BaseBean's own state.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

/**
 * 用户的资料设置
 */
public class ProfilesBean extends BaseBean {
	
	public ProfilesBean(){}
	
	@SerializedName("option_pengpeng_follow")
	public String optionPengpengFollow;
	
	@SerializedName("option_dnd")
	public String optionDnd; //勿扰模式
	
	@SerializedName("option_follow")
	public String optionFollow; //接收推送提醒你关注的人
	
	@SerializedName("option_notice")
	public String optionNotice;  //接收推送及时了解你感兴趣的好友动态

	public String timezone; //时区
	/**
	 * 拒绝pk  邀请
	 */
	@SerializedName("reject_linkpk")
	public String rejectLinkpk;
	
	@SerializedName("option_reply")
	public String optionReply;  //接收推送提醒你的消息
	
	/**
	 * The Java name differs from the JSON key: Gson fills optionOfficial from "option_message",
	 * and getOptionOfficial reads it.
	 */
	@SerializedName("option_message")
	public String optionOfficial;  //接收推送消息
	
	@SerializedName("option_sixin")
	public String optionSiXin;  //陌生人私信
	
	@SerializedName("switch_notice")
	public String switchNotice;
	@SerializedName("option_check_device")
	public String checkDevice;
	@SerializedName("option_student")
	public String optionStudent;
	
	@SerializedName("option_followed_sixin")
	public String optionFollowedSiXin;
	
	@SerializedName("option_hidden_nearby")
	public String optionHiddenNearby; //隐藏附近的直播页面直播显示
	
	/**
	 * Read as a three-way value by getOptionHiddenGuardRank, not as a boolean.
	 */
	@SerializedName("option_hidden_guard_rank")
	public String optionHiddenguardrank;//隐藏我的守护排行
	
	@SerializedName("option_hidden_live")
	public String optionHiddenNearbyLive; //隐藏我的直播
	
	@SerializedName("option_hidden_feed")
	public String optionHiddenNearbyFeed; //隐藏我的动态
	
	@SerializedName("option_hidden_user")
	public String optionHiddenNearbyUser; //隐藏健在线
	
	/**
	 * getOptionHiddenEquipment treats null, like any non-Y value, as not hidden.
	 */
	@SerializedName("equipment_hidden")
	public String equipmentHidden; //隐藏装备
	@SerializedName("option_mystery_man")
	public String optionMysteryMan; //神秘人
	/**
	 * 守护排行隐藏设置
	 * 0：未设置，
	 * 1：值为 Y，
	 * 2：其它值
	 */
	public int getOptionHiddenGuardRank(){
		// TextUtils.isEmpty covers both null and "", so an empty string also gives 0; the
		// comparison is case-insensitive, so "y" gives 1, and for example "N" gives 2.
		if(TextUtils.isEmpty(optionHiddenguardrank)){
			return 0;
		}
		if(optionHiddenguardrank.equalsIgnoreCase("Y")){
			return 1;
		}
		return 2;
	}
	
	
	public boolean getOptionHiddenEquipment(){
		if("Y".equalsIgnoreCase(equipmentHidden)){
			return true;
		}
		return false;
	}
	/**
	 * 是否拒绝pk
	 */
	public boolean getRejectLinkPk(){
		return "Y".equalsIgnoreCase(rejectLinkpk);
	}
	
	/**
	 * 是否开启勿扰模式
	 */
	public boolean getOptionDnd(){
		// A null field counts as enabled, so do-not-disturb reports on until the field is set;
		// only a non-null value other than "Y" or "y" turns it off.
		return optionDnd == null || optionDnd.equalsIgnoreCase("Y");
	}
	
	/**
	 * 你关注的人直播间开播通知
	 */
	public boolean getOptionFollow(){
		return optionFollow == null || optionFollow.equalsIgnoreCase("Y");
	}
	
	public boolean getOptionNotice(){
		// Opposite default and test from its neighbours: null gives false, and any non-null value
		// except "N" or "n" gives true, so both "" and "Y" enable it.
		return optionNotice != null && !optionNotice.equalsIgnoreCase("N");
	}
	
	public boolean getOptionReply(){
		return optionReply == null || optionReply.equalsIgnoreCase("Y");
	}
	
	public boolean getOptionOfficial(){
		return optionOfficial == null || optionOfficial.equalsIgnoreCase("Y");
	}
	
	public boolean getOptionSiXin(){
		return optionSiXin == null || optionSiXin.equalsIgnoreCase("Y");
	}
	public boolean getSwitchNotice(){
		return switchNotice == null || switchNotice.equalsIgnoreCase("Y");
	}
	public boolean getCheckDevice(){
		// Defaults to off: only "Y" or "y" gives true; null, "" and any other value give false.
		return checkDevice != null && checkDevice.equalsIgnoreCase("Y");
	}
	
	public boolean getOptionStudent() {
		return optionStudent == null || optionStudent.equalsIgnoreCase("Y");
	}
	
	public boolean getOptionFollowedSiXin() {
		// Null means off here, unlike getOptionSiXin, which treats a null field as on.
		return optionFollowedSiXin != null && optionFollowedSiXin.equalsIgnoreCase("Y");
	}

	/**
	 * 隐藏附近的直播消息
     */
	public boolean getOptionHiddenNearby(){
		// This and the three hidden-nearby getters below share one rule: true only for "Y" or "y",
		// so a null field leaves the item visible.
		return optionHiddenNearby !=null && optionHiddenNearby.equalsIgnoreCase("Y");
	}
	
	/**
	 * 隐藏附近的直播消息
     */
	public boolean getOptionHiddenNearbyLive(){
		return optionHiddenNearbyLive !=null && optionHiddenNearbyLive.equalsIgnoreCase("Y");
	}
	
	/**
	 * 隐藏附近的动态消息
	 */
	public boolean getOptionHiddenNearbyFeed(){
		return optionHiddenNearbyFeed !=null && optionHiddenNearbyFeed.equalsIgnoreCase("Y");
	}
	
	/**
	 * 隐藏附近的健在线消息
	 */
	public boolean getOptionHiddenNearbyUser(){
		return optionHiddenNearbyUser !=null && optionHiddenNearbyUser.equalsIgnoreCase("Y");
	}

	public boolean getOptionPengpengFollow() {
		// Returns the same result as the other null-means-on getters; because the literal is the
		// receiver, the trailing null check changes nothing and its order does not matter.
		return "Y".equalsIgnoreCase(optionPengpengFollow) || optionPengpengFollow == null;
	}

	public boolean getOptionMysteryMan(){
		return optionMysteryMan != null && optionMysteryMan.equalsIgnoreCase("Y");
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent state comes first, and ProfilesBean(Parcel) must read these strings in exactly
		// this order, with timezone, rejectLinkpk and optionPengpengFollow last. Append any new
		// field to both methods together.
		super.writeToParcel(dest, flags);
		dest.writeString(this.optionDnd);
		dest.writeString(this.optionFollow);
		dest.writeString(this.optionNotice);
		dest.writeString(this.optionReply);
		dest.writeString(this.optionOfficial);
		dest.writeString(this.optionSiXin);
		dest.writeString(this.switchNotice);
		dest.writeString(this.checkDevice);
		dest.writeString(this.optionStudent);
		dest.writeString(this.optionFollowedSiXin);
		dest.writeString(this.optionHiddenNearby);
		dest.writeString(this.optionHiddenguardrank);
		dest.writeString(this.optionHiddenNearbyLive);
		dest.writeString(this.optionHiddenNearbyFeed);
		dest.writeString(this.optionHiddenNearbyUser);
		dest.writeString(this.equipmentHidden);
		dest.writeString(this.optionMysteryMan);
		dest.writeString(this.timezone);
		dest.writeString(this.rejectLinkpk);
		dest.writeString(this.optionPengpengFollow);
	}

	/**
	 * Because every field is a string, a read out of step does not throw: each later setting just
	 * takes its neighbour's value, and the getters then silently report the wrong switches.
	 */
	protected ProfilesBean(Parcel in) {
		super(in);
		this.optionDnd = in.readString();
		this.optionFollow = in.readString();
		this.optionNotice = in.readString();
		this.optionReply = in.readString();
		this.optionOfficial = in.readString();
		this.optionSiXin = in.readString();
		this.switchNotice = in.readString();
		this.checkDevice = in.readString();
		this.optionStudent = in.readString();
		this.optionFollowedSiXin = in.readString();
		this.optionHiddenNearby = in.readString();
		this.optionHiddenguardrank = in.readString();
		this.optionHiddenNearbyLive = in.readString();
		this.optionHiddenNearbyFeed = in.readString();
		this.optionHiddenNearbyUser = in.readString();
		this.equipmentHidden = in.readString();
		this.optionMysteryMan = in.readString();
		this.timezone = in.readString();
		this.rejectLinkpk=in.readString();
		this.optionPengpengFollow = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ProfilesBean> CREATOR = new Parcelable.Creator<ProfilesBean>() {
		@Override
		public ProfilesBean createFromParcel(Parcel source) {
			return new ProfilesBean(source);
		}

		@Override
		public ProfilesBean[] newArray(int size) {
			return new ProfilesBean[size];
		}
	};
}
