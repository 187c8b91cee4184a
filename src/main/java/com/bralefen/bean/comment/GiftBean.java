/*
 * Holds one gift's catalogue data and answers questions about it. Most answers come from the
 * optional GiftPropertyBean in property or from relativeInfo, and fall back to false, 0, null or
 * an empty tag when that object is absent. The price comes from amount and discount, and the gift
 * kind from subtype compared against the TYPE_ constants. toGiftModel copies the basic fields into
 * a GiftModel. writeToParcel and the Parcel constructor move every field, after the BaseBean part,
 * in one fixed order that the two must share.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftModel;
import com.lidroid.xutils.BaseBean;

public class GiftBean extends BaseBean {
	
	/**
	 * The subtype codes that isRedPacket, isSunGift and isGift test.
	 */
	public static final int TYPE_REDPACKET = 1;
	public static final int TYPE_GIFT = 2;
	public static final int TYPE_SUN = 3;
    /**
     * Default 0. It is parcelled and copied into GiftModel.
     */
    public int bgId = 0;
    /**
     * Starts as an empty string, but the Parcel constructor replaces it with whatever readString
     * returns, which may be null.
     */
    public String giftid ="";
	public String giftname;
	public long amount;
	public String icon;
	public String pic;
	public String content;
	public String platform;
	public int ordernum;
	public boolean is_show;
	public String addtime;
	public String modtime;
	/**
	 * Subtracted from amount by getAfterDiscountPrice only while it is positive. isActivity also
	 * treats a positive value as the activity marker.
	 */
	public long discount;
	/**
	 * Matched against TYPE_REDPACKET, TYPE_GIFT and TYPE_SUN. Any other value, including the
	 * default 0, makes isGift true.
	 */
	public int subtype;
	public GiftPropertyBean property;
	public GiftRelativeInfo relativeInfo;
    /**
     * Parcelled with the bean, but toString and toGiftModel leave it out.
     */
    public boolean downloading = false;

	public int is_guard;//是否是守护礼物的字段标记，1为守护礼物，0不是守护礼物
	public int guard_life;
	public String guard_gif;
    public long addGuardTime;
	public long localAddTime;//本地记录添加时间

	public GiftInteractiveInfo interactive_info;

    /**
     * Intended for logging. bgId and downloading do not appear in the output.
     */
    @Override
	public String toString() {
		return "GiftBean{" +
				"giftid='" + giftid + '\'' +
				", giftname='" + giftname + '\'' +
				", amount=" + amount +
				", icon='" + icon + '\'' +
				", pic='" + pic + '\'' +
				", content='" + content + '\'' +
				", platform='" + platform + '\'' +
				", ordernum=" + ordernum +
				", is_show=" + is_show +
				", addtime='" + addtime + '\'' +
				", modtime='" + modtime + '\'' +
				", discount=" + discount +
				", subtype=" + subtype +
				", property=" + property +
				", relativeInfo=" + relativeInfo +
				", is_guard='" + is_guard + '\'' +
				", guard_life='" + guard_life + '\'' +
				", guard_gif='" + guard_gif + '\'' +
				", addGuardTime='" + addGuardTime + '\'' +
				", localAddTime='" + localAddTime + '\'' +
				", interactive_info='" + interactive_info + '\'' +
				'}';
	}
    
	/**
	 * Prefers pic and falls back to icon when pic is null or empty. For example, pic "" and icon
	 * "a.png" give "a.png". getAnimIcon below applies the same rule with the preference reversed.
	 */
	public String getAnimPic(){
		if(TextUtils.isEmpty(pic)){
			return icon;
		}
		return pic;
	}
	
	public String getAnimIcon(){
		if(TextUtils.isEmpty(icon)){
			return pic;
		}
		return icon;
	}

	/**
	 * Only the exact value 1 counts as guard. Any other number, including 2, returns false.
	 */
	public boolean isGuard(){
		return is_guard == 1;
	}

	public boolean isAndroidFaceU(){
		return property != null && property.isAndroidFaceU();
	}

	public boolean isWebm(){
		return property != null && property.isWebm();
	}

	public boolean isH264(){
		return property != null && property.isH264Gift();
	}


	public boolean isAndroidInteractive(){
		return property != null && property.isAndroidInteractive();
	}

	public boolean isAndroidTuya(){
		return property != null && property.isAndroidTuya();
	}

	public boolean is3DGift(){
		return property != null && property.is3DGift();
	}

	/**
	 * Returns skin 0 when relativeInfo was never set or was parcelled as null.
	 */
	public int getSkinIndex() {
		return relativeInfo == null ? 0 : relativeInfo.getSkinIndex();
	}

	public boolean isIosFaceU(){
		return property != null && property.isIosFaceU();
	}

	/**
	 * Like the other property-backed checks, this answers false rather than throwing when property
	 * is null.
	 */
	public boolean isNewGift(){
		return property == null ? false : property.isNewGift();
	}
	
	public boolean isWorldGift(){
		return property == null ? false : property.isWorldGift();
	}

	public boolean isActivityGift(){
		return property == null ? false :  property.isActivityGift();
	}

	public String getActivityId(){
		return property==null?null:  property.getActivityId();
	}

	public String getClickToast(){
		return property==null?null:  property.getClickToast();
	}

	public String getActivitySkipToast(){
		return property==null?null:  property.getActivitySkipToast();
	}

	public boolean isSupportRepeatSendGift() {
		return property == null ? false :  property.isSupportRepeatSendGift();
	}

	public int repeatGift(){
		return property == null ? 0 :  property.repeatGift;
	}

	public int effectGift(){
		return property == null ? 0 :  property.effectGift;
	}

	public int effectPngGift(){
		return property == null ? 0 :  property.effectPngGift;
	}

	/**
	 * Any discount above zero marks the gift as an activity gift. Zero or a negative discount does
	 * not.
	 */
	public boolean isActivity(){
		return discount > 0;
	}

	public boolean isRedPacket(){
		return subtype == TYPE_REDPACKET;
	}

	public boolean isKTVGift(){
		return property == null ? false :  property.isKTVGift();
	}

	/**
	 * Every subtype except TYPE_REDPACKET and TYPE_SUN counts as an ordinary gift, including 0 on
	 * a freshly built bean.
	 */
	public boolean isGift() {
		return subtype != TYPE_SUN && subtype != TYPE_REDPACKET;
	}

	public boolean isSunGift() {
		return subtype == TYPE_SUN;
	}

	/**
	 * Reads buff_type from relativeInfo's own property object, not from this bean's property
	 * field. All three links must be present and buff_type must be non-empty.
	 */
	public boolean isBuffGift() {
		return relativeInfo != null && relativeInfo.property != null && !TextUtils.isEmpty(relativeInfo.property.buff_type);
	}

	/**
	 * Worked example: amount 100 and discount 30 give 70. With discount 0 or below, amount is
	 * returned unchanged.
	 */
	public long getAfterDiscountPrice(){
		long result = amount;
		if(isActivity()){
			result = amount - discount;
		}
		return result;
	}

	public boolean isPrivilegeGift(){
		return property == null ? false : property.isPrivilegeGift();
	}

	public long getPrice(){
		return amount;
	}

	/**
	 * Unlike getActivityId and the toast getters, this returns "" rather than null when property
	 * is missing.
	 */
	public String getTag(){
		return property == null ? "" : property.getTag();
	}

	/**
	 * Only the fields listed here are carried over. relativeInfo, the guard fields, downloading,
	 * localAddTime and interactive_info do not reach the model. property is converted only when
	 * present; otherwise the model keeps its own default.
	 */
	public GiftModel toGiftModel(){
		GiftModel model = new GiftModel();
		model.bgId = bgId;
		model.giftid = giftid;
		model.giftname = giftname;
		model.amount = amount;
		model.icon = icon;
		model.pic = pic;
		model.content = content;
		model.platform = platform;
		model.ordernum = ordernum;
		model.is_show = is_show;
		model.addtime = addtime;
		model.modtime = modtime;
		model.discount = discount;
		model.subtype = subtype;
		if(property != null){
			model.property = property.toPropertyModel();
		}
		return model;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The BaseBean part must come first, because the Parcel constructor calls super(in) before
		// reading any field here.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.bgId);
		dest.writeString(this.giftid);
		dest.writeString(this.giftname);
		dest.writeLong(this.amount);
		dest.writeString(this.icon);
		dest.writeString(this.pic);
		dest.writeString(this.content);
		dest.writeString(this.platform);
		dest.writeInt(this.ordernum);
		// Booleans travel as one byte, 1 or 0. The reader treats any non-zero byte as true.
		dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
		dest.writeString(this.addtime);
		dest.writeString(this.modtime);
		dest.writeLong(this.discount);
		dest.writeInt(this.subtype);
		// Nested objects may be null. The reader restores each with the class loader of its
		// concrete type, so these three writes must keep their relative positions.
		dest.writeParcelable(this.property, flags);
		dest.writeParcelable(this.relativeInfo, flags);
		dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
		dest.writeInt(this.is_guard);
		dest.writeInt(this.guard_life);
		dest.writeString(this.guard_gif);
		dest.writeLong(this.addGuardTime);
		dest.writeLong(this.localAddTime);
		dest.writeParcelable(this.interactive_info, flags);
	}

	public GiftBean() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Inserting, removing or reordering a field
	 * on one side only shifts every later value into the wrong field.
	 */
	protected GiftBean(Parcel in) {
		super(in);
		this.bgId = in.readInt();
		this.giftid = in.readString();
		this.giftname = in.readString();
		this.amount = in.readLong();
		this.icon = in.readString();
		this.pic = in.readString();
		this.content = in.readString();
		this.platform = in.readString();
		this.ordernum = in.readInt();
		this.is_show = in.readByte() != 0;
		this.addtime = in.readString();
		this.modtime = in.readString();
		this.discount = in.readLong();
		this.subtype = in.readInt();
		this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
		this.relativeInfo = in.readParcelable(GiftRelativeInfo.class.getClassLoader());
		this.downloading = in.readByte() != 0;
		this.is_guard = in.readInt();
		this.guard_life = in.readInt();
		this.guard_gif = in.readString();
		this.addGuardTime = in.readLong();
		this.localAddTime = in.readLong();
		this.interactive_info = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this factory through the static field named CREATOR when it unparcels a
	 * GiftBean.
	 */
	public static final Parcelable.Creator<GiftBean> CREATOR = new Parcelable.Creator<GiftBean>() {
		@Override
		public GiftBean createFromParcel(Parcel source) {
			return new GiftBean(source);
		}

		@Override
		public GiftBean[] newArray(int size) {
			return new GiftBean[size];
		}
	};
}
