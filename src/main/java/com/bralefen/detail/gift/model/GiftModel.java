/*
 * Describes one sendable gift: identity, price, display data, a subtype that sorts it into red
 * packet, sun, welfare or ordinary gift handling, and an optional GiftPropertyModel that most
 * feature checks delegate to. Each helper that reads property checks it for null first and returns
 * a fixed fallback, so a gift without property can still be queried. PK free gifts (subtype 5)
 * keep a countdown in progress that resetPKFreeProgress raises and canSendPKFreeGift tests. The
 * Parcel constructor reads fields in the order writeToParcel writes them, after BaseBean's data,
 * and toGiftBean copies the shared fields into a GiftBean.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.bralefen.bean.comment.GiftBean;
import com.lidroid.xutils.BaseBean;

public class GiftModel extends BaseBean {
    /**
     * These constants are compared against subtype; the PK free value 5 has no constant and is
     * tested literally in isPKFreeGift.
     */
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_REDPACKET = 1;
    public static final int TYPE_SUN = 3;
    public static final int TYPE_WELFARE = 4;

    public int progress = 0;// PK免费礼物进度
    public int bgId = 0;

    /**
     * Starts as an empty string rather than null; equals treats a null giftid as unequal to every
     * other instance.
     */
    public String giftid = "";
    public String giftname;
    public long amount;
    public int quanmaiSize = 1;// 连发礼物个数(1为默认)
    /**
     * Neither writeToParcel nor toGiftBean includes this field, so it is null on any GiftModel
     * rebuilt from a Parcel.
     */
    private GiftFreeInfoBean giftFreeInfoBean;

    @Expose
    public long tempPay;
    public String icon;

    /**
     * 礼物ui类型
     */
    public int gift_type;
    public String pic;
    public String content;
    public String platform;
    public int ordernum;
    public boolean is_show;
    public String addtime;
    public String modtime;
    public long discount;
    /**
     * 礼物决定类型
     * 1 红包
     * 2 礼物
     * 3 阳光
     * 4 福利礼物
     * 5 PK免费礼物
     */
    public int subtype;
    public GiftPropertyModel property;
    public boolean downloading = false;
    /**
     * Only the value 1 counts as free in isFreeGift; 0 or any other value means not free.
     */
    public int isFree;

    public GiftFreeInfoBean getGiftFreeInfoBean() {
        return giftFreeInfoBean;
    }

    public void setGiftFreeInfoBean(GiftFreeInfoBean giftFreeInfoBean) {
        this.giftFreeInfoBean = giftFreeInfoBean;
    }

    public boolean isFreeGift() {
        return this.isFree == 1;
    }

    //是否支持表情礼物连发和普通礼物连发
    public boolean isSupportRepeatSendGift() {
        // Without property the result is false; with repeatGift 0, effectGift 1 and
        // effectGiftRepeat 1 it is true through the second rule.
        boolean result = false;
        if (property != null) {
            // 1、普通礼物属性repeatGift字段为1，支持连发
            if (property.repeatGift == 1) {
                result = true;
            }

            // 2、表情礼物属性effectGift为1且effectGiftRepeat为1时，支持连发
            if (!result && property.effectGift == 1 && property.effectGiftRepeat == 1) {
                result = true;
            }

        }
        return result;
    }


    //smallGift为1或非表情礼物时支持分组
    public boolean isSupportGroups() {
        boolean result = false;
        if (property != null) {
            if (property.smallGift == 1) {
                result = true;
            }

            // Reached only when smallGift is not 1: then any gift that is not an effect gift
            // qualifies, so smallGift 0 with effectGift 0 gives true while effectGift 1 gives
            // false.
            if (!result && property.effectGift != 1) {
                result = true;
            }
        }
        return result;
    }

    public boolean isEffectGift() {
        return property == null ? false : property.isEffectGift();
    }

    public boolean isTuyaGift() {
        return property == null ? false : property.isTuyaGift();
    }

    public String getGPGiftId() {
        if (property != null) {
            return property.gPGiftId;
        }
        return null;

    }

    public boolean isFaceU() {
        return property == null ? false : property.isFaceU();
    }

    public boolean is3DGift() {
        return property == null ? false : property.is3DGift();
    }

    public boolean isInteractive() {
        return property == null ? false : property.isInteractive();
    }

    public int getCoolingTime() {
        return property == null ? 0 : property.coolingTime;
    }

    public boolean isPng() {
        return property == null ? false : property.isPngGift();
    }

    public boolean isWebm() {
        return property == null ? false : property.isWebmGift();
    }

    public boolean isPag() {
        return property == null ? false : property.isPagGift();
    }

    public String getAstro() {
        if(property != null){
            return property.astro;
        }
        return null;
    }

    public boolean isPKFreeGift() {
        return subtype == 5;
    }

    public boolean isUnPenaltyGift() {
        return property != null && property.isUnPenaltyGift();
    }

    public int getPKFreeMax() {
        // Only a PK free gift with a property returns vote_freeze_seconds; every other gift gets
        // 0.
        if (isPKFreeGift() && property != null) {
            return property.vote_freeze_seconds;
        }
        return 0;
    }

    public boolean isLuckyBagGift() {
        if (property != null) {
            return property.isLuckyBagGift();
        }
        return false;
    }

    public boolean isTitleGift() {
        if (property != null) {
            return property.isTitleGift();
        }
        return false;
    }

    public boolean hasGiftDesc() {
        return this.property != null && !TextUtils.isEmpty(this.property.gift_desc);
    }

    public String getGiftDesc() {
        if (this.property != null && !TextUtils.isEmpty(this.property.gift_desc)) {
            return this.property.gift_desc;
        }
        return null;
    }

    public void resetPKFreeProgress() {
        // Sets progress one above the maximum, e.g. a max of 30 gives 31, so canSendPKFreeGift
        // returns false until progress drops to 0 or below; a max of 0 still gives 1 and blocks
        // sending.
        progress = getPKFreeMax() + 1;
    }

    public boolean canSendPKFreeGift() {
        // Any gift that is not PK free can be sent; a PK free gift only when progress is 0 or
        // negative, and because progress starts at 0 a new instance can be sent at once.
        if (isPKFreeGift()) {
            return progress <= 0 ? true : false;
        }
        return true;
    }

    public boolean isActivityGift() {
        return property == null ? false : property.isActivityGift();
    }

    public String getActivityId() {
        return property == null ? null : property.getActivityId();
    }

    public String getClickToast() {
        return property == null ? null : property.getClickToast();
    }

    public String getActivitySkipToast() {
        return property == null ? null : property.getActivitySkipToast();
    }

    public String getNotSupportToast() {
        return property == null ? null : property.getNotSupportToast();
    }

    public boolean isCalcWelfareNumber() {
        return property == null ? false : property.isCalcWelfareNumber();
    }

    public boolean isWelfareAllowAuchorLevel(int authorLevel) {
        // Without property every anchor level is allowed, unlike the boolean checks above, which
        // return false when property is absent.
        if (property != null) {
            return property.isWelfareAllowAuchorLevel(authorLevel);
        }
        return true;
    }

    /**
     * 返回冷却文本。
     */
    public String getCoolingToast() {
        return property == null ? null : property.getCoolingToast();
    }

    public boolean isActivity() {
        // Depends only on a positive discount, e.g. 0 or -5 gives false; it is separate from
        // isActivityGift, which asks the property.
        return discount > 0;
    }

    public boolean isRedPacket() {
        return subtype == TYPE_REDPACKET;
    }

    public boolean isWelfare() {
        return subtype == TYPE_WELFARE;
    }

    public boolean isGift() {
        // Everything that is not sun, red packet or welfare counts as a gift, so subtype 2, 5, 0
        // or an unknown value like 7 all return true.
        return subtype != TYPE_SUN && subtype != TYPE_REDPACKET && subtype != TYPE_WELFARE;
    }

    public boolean isSunGift() {
        return subtype == TYPE_SUN;
    }

    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    public long getPrice() {
        return amount;
    }

    /**
     * 价格,PK免费礼物返回vote_score
     */
    public long getPriceScore() {
        // A PK free gift without property falls back to amount, as every other gift does.
        if (isPKFreeGift() && property != null) {
            return property.vote_score;
        } else {
            return amount;
        }
    }


    public String getTag() {
        // Returns an empty string rather than null when property is absent.
        return property == null ? "" : property.getTag();
    }

    public boolean isBuffGift() {
        return property != null && !TextUtils.isEmpty(property.buff_type);
    }

    public boolean isClubGift() {
        return property != null && property.isClubGift();
    }

    public int getMinClubMemberLevel() {
        return property != null ? property.club_member_level : 0;
    }

    public float getClubScoreRate() {
        // Falls back to 1.0 rather than 0 when property is absent.
        return property != null ? property.club_score_rate : 1.0f;
    }

    @Override
    public String toString() {
        return "GiftModel{" +
                "bgId=" + bgId +
                ", giftid='" + giftid + '\'' +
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
                ", downloading=" + downloading +
                ", quanmaiSize=" + quanmaiSize +
                '}';
    }

    public GiftBean toGiftBean() {
        // Copies only the fields GiftBean shares; progress, quanmaiSize, tempPay, gift_type,
        // downloading, isFree and giftFreeInfoBean are left out, and property is converted through
        // toPropertyBean.
        GiftBean giftBean = new GiftBean();
        giftBean.giftid = this.giftid;
        giftBean.bgId = this.bgId;
        giftBean.giftname = this.giftname;
        giftBean.amount = this.amount;
        giftBean.icon = this.icon;
        giftBean.pic = this.pic;
        giftBean.content = this.content;
        giftBean.platform = this.platform;
        giftBean.ordernum = this.ordernum;
        giftBean.is_show = this.is_show;
        giftBean.addtime = this.addtime;
        giftBean.modtime = this.modtime;
        giftBean.discount = this.discount;
        giftBean.subtype = this.subtype;
        giftBean.property = this.property == null ? null : this.property.toPropertyBean();
        return giftBean;

    }

    public long getSurplusNum() {
        if (property != null) {
            return property.free_num;
        }
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses amount cast to int plus giftid, the two fields equals compares, so equal gifts hash
        // alike; the cast keeps the low 32 bits, so amounts 1 and 4294967297 add the same term.
        result = prime * result + (int) amount;
        result = prime * result + ((giftid == null) ? 0 : giftid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GiftModel other = (GiftModel) obj;
        // With a null giftid the method returns false for any other instance, even one whose
        // giftid is also null; only the this == obj check above can still give true.
        if (giftid == null) {
            return false;
        } else if (!giftid.equals(other.giftid) || amount != other.amount) {
            return false;
        }

        return true;
    }

    public boolean isVoucherGift() {
        return property != null && property.noble_id > 0;
    }

    public boolean isNoBuffGift() {
        return property != null && property.no_buff == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's data is written first and read first via super(in); every field after it must
        // keep the same order and width in both methods, e.g. is_show and downloading as one byte
        // each.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.progress);
        dest.writeInt(this.bgId);
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeLong(this.amount);
        dest.writeInt(this.quanmaiSize);
        dest.writeLong(this.tempPay);
        dest.writeString(this.icon);
        dest.writeInt(this.gift_type);
        dest.writeString(this.pic);
        dest.writeString(this.content);
        dest.writeString(this.platform);
        dest.writeInt(this.ordernum);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeLong(this.discount);
        dest.writeInt(this.subtype);
        dest.writeParcelable(this.property, flags);
        dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isFree);
    }

    public GiftModel() {
    }

    protected GiftModel(Parcel in) {
        super(in);
        this.progress = in.readInt();
        this.bgId = in.readInt();
        this.giftid = in.readString();
        this.giftname = in.readString();
        this.amount = in.readLong();
        this.quanmaiSize = in.readInt();
        this.tempPay = in.readLong();
        this.icon = in.readString();
        this.gift_type = in.readInt();
        this.pic = in.readString();
        this.content = in.readString();
        this.platform = in.readString();
        this.ordernum = in.readInt();
        this.is_show = in.readByte() != 0;
        this.addtime = in.readString();
        this.modtime = in.readString();
        this.discount = in.readLong();
        this.subtype = in.readInt();
        // The class loader is needed because writeParcelable stored property with its class name;
        // a null property is written and read back as null.
        this.property = in.readParcelable(GiftPropertyModel.class.getClassLoader());
        this.downloading = in.readByte() != 0;
        this.isFree = in.readInt();
    }

    public static final Parcelable.Creator<GiftModel> CREATOR = new Parcelable.Creator<GiftModel>() {
        @Override
        public GiftModel createFromParcel(Parcel source) {
            return new GiftModel(source);
        }

        @Override
        public GiftModel[] newArray(int size) {
            return new GiftModel[size];
        }
    };
}
