/*
 * Holds one nobility level's settings (prices, vouchers, expiry times, a display flag and a level)
 * plus a PrivilegePropertyBean whose sub-objects describe each privilege. The IsOpen checks and
 * privilege getters each read one sub-object of privilege_property after guarding against a null
 * privilege_property or a null sub-object, then fall back to false, an empty string, null or a
 * fixed default depending on the method. Parceling writes the fields in declaration order with
 * privilege_property last, and the Parcel constructor reads them back in that same order.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

public class NobilityConfigurationBean implements Parcelable{

    /**
     * Outside the Parcel constructor nothing in this class assigns these fields, so a bean made
     * with the no-arg constructor returns null or 0 from every plain getter.
     */
    private String id;
    private String noble_name;
    private String noble_icon;
    private String noble_pic;
    private String amount;
    private String discount;
    private String award_voucher;
    private String award_discount_voucher;
    private String renewal_amt;
    private String renewal_dis_amt;
    private String renewal_award_voucher;
    private String renewal_award_dis_voucher;
    private String noble_expire_time;
    private String voucher_expire_time;
    /**
     * Compared with 1 in isShow; the default 0 reads as false.
     */
    private int is_show;
    private int level;
    private String addtime;
    private String modtime;
    /**
     * Public and may be null; every privilege accessor below checks it and its sub-object before
     * use.
     */
    public PrivilegePropertyBean privilege_property;

    /**
     * Returns false when privilege_property or mounts is null, otherwise whatever mounts.isOpen()
     * reports; the other IsOpen methods follow the same pattern for their own sub-object.
     */
    public boolean mountsIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.mounts != null) {
            open = privilege_property.mounts.isOpen();
        }
        return open;
    }

    /**
     * Falls back to an empty string, not null, when mounts data is missing; a present entry's id
     * is returned as is.
     */
    public String getMountsEquipmentId() {
        String id = "";
        if (privilege_property != null && privilege_property.mounts != null) {
            id = privilege_property.mounts.getEquipmentId();
        }
        return id;
    }

    public boolean medalIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.medal != null) {
            open = privilege_property.medal.isOpen();
        }
        return open;
    }
    /**
     * Same empty-string fallback as the mounts id, read from medal.
     */
    public String getMedalEquipmentId() {
        String id = "";
        if (privilege_property != null && privilege_property.medal != null) {
            id = privilege_property.medal.getEquipmentId();
        }
        return id;
    }

    public boolean borderIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.border != null) {
            open = privilege_property.border.isOpen();
        }
        return open;
    }

    /**
     * Reads the border entry, with the same empty-string fallback as the other equipment id
     * getters.
     */
    public String getBrderEquipmentId() {
        String id = "";
        if (privilege_property != null && privilege_property.border != null) {
            id = privilege_property.border.getEquipmentId();
        }
        return id;
    }

    /**
     * False when there is no gift entry.
     */
    public boolean giftIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.gift != null) {
            open = privilege_property.gift.isOpen();
        }
        return open;
    }

    public boolean welcomeIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.welcome != null) {
            open = privilege_property.welcome.isOpen();
        }
        return open;
    }

    public boolean experienceSpeedIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.experience_speed != null) {
            open = privilege_property.experience_speed.isOpen();
        }
        return open;
    }

    /**
     * A missing experience_speed yields the "0%" default from getExperienceSpeedScaleDefault
     * rather than null or empty; a present entry's scale is returned unchanged.
     */
    public String getExperienceSpeedScale() {
        if (privilege_property != null && privilege_property.experience_speed != null) {
            return privilege_property.experience_speed.getScale();
        }
        return getExperienceSpeedScaleDefault();
    }

    /**
     * False when there is no m_sequence entry.
     */
    public boolean mSequenceIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.m_sequence != null) {
            open = privilege_property.m_sequence.isOpen();
        }
        return open;
    }


    /**
     * The same gift_broadcast entry also supplies the icon name read by
     * getNobleGiftBroadcastIconRes.
     */
    public boolean giftBroadcastIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.gift_broadcast != null) {
            open = privilege_property.gift_broadcast.isOpen();
        }
        return open;
    }

    public boolean hideRecordIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.hide_record != null) {
            open = privilege_property.hide_record.isOpen();
        }
        return open;
    }

    /**
     * False when there is no prominenty entry.
     */
    public boolean prominentyIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.prominenty != null) {
            open = privilege_property.prominenty.isOpen();
        }
        return open;
    }

    /**
     * A missing prominenty falls back to getProminentyColorDefaultColor, the same string
     * getFontColorColor uses as its fallback.
     */
    public String getProminentyColor() {
        if (privilege_property != null && privilege_property.prominenty != null) {
            return privilege_property.prominenty.getColor();
        }
        return getProminentyColorDefaultColor();
    }

    /**
     * The same chat_skin entry supplies getChatLeftResource and getChatRightResource.
     */
    public boolean chatSkinIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.chat_skin != null) {
            open = privilege_property.chat_skin.isOpen();
        }
        return open;
    }

    public boolean fontColorIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.font_color != null) {
            open = privilege_property.font_color.isOpen();
        }
        return open;
    }

    /**
     * A missing font_color falls back to getFontColorDefaultColor; a present entry's color is
     * returned unchanged.
     */
    public String getFontColorColor() {
        if (privilege_property != null && privilege_property.font_color != null) {
            return privilege_property.font_color.getColor();
        }
        return getFontColorDefaultColor();
    }

    /**
     * Checks noble_nameplate, the entry NobilityConfigHelper.getNameplateResId turns into a
     * drawable id.
     */
    public boolean nameplateIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.noble_nameplate != null) {
            open = privilege_property.noble_nameplate.isOpen();
        }
        return open;
    }

    /**
     * Returns the resource name unresolved, or an empty string when there is no gift_broadcast
     * entry, leaving any lookup to the caller.
     */
    public String getNobleGiftBroadcastIconRes() {
        String icon = "";
        if (privilege_property != null && privilege_property.gift_broadcast != null) {
            icon = privilege_property.gift_broadcast.getResourceName();
        }
        return icon;
    }

    /**
     * False when there is no low_access entry.
     */
    public boolean lowAccessIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.low_access != null) {
            open = privilege_property.low_access.isOpen();
        }
        return open;
    }

    /**
     * False when there is no rank_hide entry.
     */
    public boolean rankHideIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.rank_hide != null) {
            open = privilege_property.rank_hide.isOpen();
        }
        return open;
    }

    /**
     * False when there is no followings_hide entry.
     */
    public boolean followingsHideIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.followings_hide != null) {
            open = privilege_property.followings_hide.isOpen();
        }
        return open;
    }

    public boolean vipServiceIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.vip_service != null) {
            open = privilege_property.vip_service.isOpen();
        }
        return open;
    }

    /**
     * Empty string, not null, when there is no vip_service entry.
     */
    public String getVipServiceText() {
        String text = "";
        if (privilege_property != null && privilege_property.vip_service != null) {
            text = privilege_property.vip_service.getText();
        }
        return text;
    }

    /**
     * False when there is no prevent_kick entry.
     */
    public boolean preventKickIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.prevent_kick != null) {
            open = privilege_property.prevent_kick.isOpen();
        }
        return open;
    }

    /**
     * Unlike the equipment id getters this falls back to null, so callers must check for null
     * before using the result.
     */
    public String getChatLeftResource() {
        String left = null;
        if (privilege_property != null && privilege_property.chat_skin != null) {
            left = privilege_property.chat_skin.getResourceLeft();
        }
        return left;
    }

    /**
     * Reads getResourceRight from the same chat_skin entry; null when chat_skin or
     * privilege_property is missing.
     */
    public String getChatRightResource() {
        String left = null;
        if (privilege_property != null && privilege_property.chat_skin != null) {
            left = privilege_property.chat_skin.getResourceRight();
        }
        return left;
    }

    public boolean mysteryManIsOpen() {
        boolean open = false;
        if (privilege_property != null && privilege_property.mystery_man != null) {
            open = privilege_property.mystery_man.isOpen();
        }
        return open;
    }

    /**
     * The mystery_man getters for text, icon and nickname all return null, not empty, when
     * mystery_man or privilege_property is missing.
     */
    public String getMysteryManText() {
        String text = null;
        if (privilege_property != null && privilege_property.mystery_man != null) {
            text = privilege_property.mystery_man.getText();
        }
        return text;
    }

    public String getMysteryManIcon() {
        String icon = null;
        if (privilege_property != null && privilege_property.mystery_man != null) {
            icon = privilege_property.mystery_man.getIcon();
        }
        return icon;
    }

    public String getMysteryManNickname() {
        String nickname = null;
        if (privilege_property != null && privilege_property.mystery_man != null) {
            nickname = privilege_property.mystery_man.getNickname();
        }
        return nickname;
    }


    public String getId() {
        return id;
    }

    public String getNobleName() {
        return noble_name;
    }

    public String getNobleIcon() {
        return noble_icon;
    }

    public String getNoblePic() {
        return noble_pic;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getAwardVoucher() {
        return award_voucher;
    }

    public String getAwardDiscountVoucher() {
        return award_discount_voucher;
    }

    public String getRenewalAmt() {
        return renewal_amt;
    }

    public String getRenewalDisAmt() {
        return renewal_dis_amt;
    }

    public String getRenewalAwardVoucher() {
        return renewal_award_voucher;
    }

    public String getRenewalAwardDisVoucher() {
        return renewal_award_dis_voucher;
    }

    public String getNobleExpireTime() {
        return noble_expire_time;
    }

    public String getVoucherExpireTime() {
        return voucher_expire_time;
    }

    /**
     * Only the value 1 counts as shown; 0, 2 or any other value gives false.
     */
    public boolean isShow() {
        return is_show == 1;
    }

    /**
     * Raw level value, 0 when never set.
     */
    public int getLevel() {
        return level;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getModtime() {
        return modtime;
    }

    public NobilityConfigurationBean() {
    }

    /**
     * Default used by getExperienceSpeedScale when there is no experience_speed entry.
     */
    public String getExperienceSpeedScaleDefault() {
        return "0%";
    }

    /**
     * Fallback for getProminentyColor; it is the same string getFontColorDefaultColor returns.
     */
    public String getProminentyColorDefaultColor() {
        return "#3c3c3c";
    }

    public String getFontColorDefaultColor() {
        return "#3c3c3c";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor field by field; is_show and level are written as ints
     * between the voucher expiry string and addtime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.noble_name);
        dest.writeString(this.noble_icon);
        dest.writeString(this.noble_pic);
        dest.writeString(this.amount);
        dest.writeString(this.discount);
        dest.writeString(this.award_voucher);
        dest.writeString(this.award_discount_voucher);
        dest.writeString(this.renewal_amt);
        dest.writeString(this.renewal_dis_amt);
        dest.writeString(this.renewal_award_voucher);
        dest.writeString(this.renewal_award_dis_voucher);
        dest.writeString(this.noble_expire_time);
        dest.writeString(this.voucher_expire_time);
        dest.writeInt(this.is_show);
        dest.writeInt(this.level);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        // The nested bean goes last and is written with the same flags as this one.
        dest.writeParcelable(this.privilege_property, flags);
    }

    protected NobilityConfigurationBean(Parcel in) {
        this.id = in.readString();
        this.noble_name = in.readString();
        this.noble_icon = in.readString();
        this.noble_pic = in.readString();
        this.amount = in.readString();
        this.discount = in.readString();
        this.award_voucher = in.readString();
        this.award_discount_voucher = in.readString();
        this.renewal_amt = in.readString();
        this.renewal_dis_amt = in.readString();
        this.renewal_award_voucher = in.readString();
        this.renewal_award_dis_voucher = in.readString();
        this.noble_expire_time = in.readString();
        this.voucher_expire_time = in.readString();
        this.is_show = in.readInt();
        this.level = in.readInt();
        this.addtime = in.readString();
        this.modtime = in.readString();
        // Reads the nested bean with PrivilegePropertyBean's class loader; this read must stay
        // last to match writeToParcel.
        this.privilege_property = in.readParcelable(PrivilegePropertyBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<NobilityConfigurationBean> CREATOR = new Parcelable.Creator<NobilityConfigurationBean>() {
        @Override
        public NobilityConfigurationBean createFromParcel(Parcel source) {
            return new NobilityConfigurationBean(source);
        }

        @Override
        public NobilityConfigurationBean[] newArray(int size) {
            return new NobilityConfigurationBean[size];
        }
    };
}
