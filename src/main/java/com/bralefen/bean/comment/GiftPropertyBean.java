/*
 * Holds one gift's display and behaviour settings: integer flags for repeat, effect, privilege and
 * tips, descriptive texts, level, buff values, and nested Android and iOS property objects. It
 * answers capability questions from these fields. Most is- and get- accessors delegate to
 * property_android and fall back to false, an empty string or null when it is absent. The repeat
 * and effect checks also consult the flat integer flags declared here. Instances are parcelled
 * with BaseBean's data first and this class's fields after, read back in the same order, and can
 * be duplicated with copyBean or converted to a GiftPropertyModel.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.lidroid.xutils.BaseBean;

/**
 * The accessors treat an integer flag as true only when it equals 1; for example, privilege 1
 * makes isPrivilegeGift true, while privilege 2 does not.
 */
public class GiftPropertyBean extends BaseBean {

    /**
     * Read by isSupportRepeatSendGift, where a value of 1 enables repeat sending even when
     * property_android is null or does not allow it.
     */
    public int repeatGift;
    public int effectGift;//effect gift; 1->true; 0->false;
    public int effectPngGift;//免费礼物中连击数图片礼物; 1->true; 0->false;
    public boolean isYearGift;

    public String desc;//礼物描述
    public String desctop;//总榜单说明
    public String packname;//体验模式中背包底部显示
    public int level;//等级

    public int privilege;//用来判断豪华礼物

    public String level_icon;//等级角标

    /**
     * Nested Android-specific properties that may be null; each accessor here checks for null
     * before using it.
     */
    public GiftPropertyAndroid property_android;

    /**
     * Only isIosFaceU reads this field; it is parcelled and copied alongside property_android.
     */
    public GiftPropertyAndroid property_ios;

    public String descexp;//体验模式中礼物的描述
    public int gift_tips; // 是否开启自己连击点击横幅礼物功能，0:不开启，1:开启
    public GiftEffectModel buff_effect; // 连击加成效果
    public int no_buff;
    public String buff_type; // buff 赠送倍率加成类型，1为90天内累计经验，2为7天内累计花费经验
    public int buff_time; // 赠送倍率buff时间长度，单位天
    public float buff_ratio; // 赠送倍率
    public int skin_index;//皮肤ID

    public String getTag() {
        // Returns an empty string rather than null when property_android is missing, so callers
        // can use the result without a null check.
        return property_android == null ? "" : property_android.getTag();
    }

    public boolean isHideRepeatGift() {
        // True only when business_id equals 5; property_android is not consulted.
        return business_id == 5;
    }

    public boolean isWorldGift() {
        return property_android == null ? false : property_android.isWorldGift();
    }

    public boolean isNewGift() {
        return property_android == null ? false : property_android.isNewGift();
    }

    public boolean isPngGift() {
        return property_android == null ? false : property_android.isPngGift();
    }

    public boolean isKTVGift() {
        return property_android == null ? false : property_android.isKTVGift();
    }

    public boolean is3DGift() {
        return property_android == null ? false : property_android.is3DGift();
    }

    public boolean isAndroidFaceU() {
        return property_android != null && property_android.isFaceU();
    }

    public boolean isWebm() {
        return property_android != null && property_android.isWebmGift();
    }

    public boolean isH264Gift() {
        return property_android != null && property_android.isH264Gift();
    }

    public boolean isAndroidInteractive() {
        return property_android != null && property_android.isInteractive();
    }

    public boolean isAndroidTuya() {
        return property_android != null && property_android.isTuyaGift();
    }

    public boolean isIosFaceU() {
        return property_ios != null && property_ios.isFaceU();
    }

    public boolean isActivityGift() {
        return property_android == null ? false : property_android.isActivityGift();
    }

    public String getActivityId() {
        // Returns the raw activity_gift string, which is null both when property_android is absent
        // and when that field is unset.
        return property_android == null ? null : property_android.activity_gift;
    }

    public String getClickToast() {
        return property_android == null ? null : property_android.click_toast;
    }

    public String getActivitySkipToast() {
        return property_android == null ? null : property_android.activity_skip_toast;
    }

    /**
     * png格式的动画的播放链接
     */
    public String getPngUrl() {
        // Reads the same pic field as getFaceUrl, so both methods return the same value for a
        // given bean.
        return property_android == null ? null : property_android.pic;
    }

    /**
     * FaceU插件文件链接
     */
    public String getFaceUrl() {
        return property_android == null ? null : property_android.pic;
    }

    /**
     * Read by isHideRepeatGift, and parcelled between buff_ratio and repeat_gift_name.
     */
    public int business_id;

    // 多连击
    public int repeat_gift_num;
    public String repeat_gift_name;

    @Override
    public String toString() {
        return "GiftPropertyBean{" +
                "repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", effectPngGift=" + effectPngGift +
                ", isYearGift=" + isYearGift +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", level=" + level +
                ", privilege=" + privilege +
                ", level_icon='" + level_icon + '\'' +
                ", property_android=" + property_android +
                ", property_ios=" + property_ios +
                ", descexp='" + descexp + '\'' +
                ", gift_tips='" + gift_tips + '\'' +
                ", business_id=" + business_id +
                ", repeat_gift_num='" + repeat_gift_num + '\'' +
                ", repeat_gift_name='" + repeat_gift_name + '\'' +
                '}';
    }

    /**
     * Returns a bean with every field at its Java default (ints 0, strings and nested objects
     * null), so each accessor returns its fallback: false, an empty string, null or 0.
     */
    public static GiftPropertyBean createCompatible() {
        return new GiftPropertyBean();
    }

    public GiftPropertyBean() {

    }

    /**
     * 是否支持礼物连击赠送
     */
    public boolean isSupportRepeatSendGift() {
        // Checks three sources in turn and stops at the first match: property_android.repeatGift,
        // then this bean's repeatGift, then effectGiftRepeat. For example, with property_android
        // null, repeatGift 0 and effectGiftRepeat 1, the first two steps give false and the third
        // gives true.
        boolean result = (property_android != null) && (property_android.repeatGift == 1);
        if (!result) {
            result = (repeatGift == 1) ? true : false;
        }
        if (!result) {
            result = (effectGiftRepeat == 1) ? true : false;
        }
        return result;
    }

    public boolean isSupportEffectGift() {
        // True if property_android reports an effect gift; otherwise true if either effectGift or
        // effectPngGift is 1. For example, effectGift 0 with effectPngGift 1 returns true.
        boolean result = (property_android != null) && (property_android.isEffectGift());
        if (!result) {
            result = (effectGift == 1 || effectPngGift == 1) ? true : false;
        }
        return result;
    }

    public boolean isBingRepeat() {
        return property_android != null ? property_android.isBingRepeat() : false;
    }

    public GiftPropertyBean copyBean() {
        // Builds a new bean field by field. Nested property objects go through their own copyBean
        // instead of having their reference assigned, and stay null when the source has none.
        GiftPropertyBean bean = new GiftPropertyBean();

        bean.repeatGift = this.repeatGift;
        bean.effectGift = this.effectGift;
        bean.effectPngGift = this.effectPngGift;
        bean.isYearGift = this.isYearGift;
        bean.smallGift = this.smallGift;
        bean.effectGiftRepeat = this.effectGiftRepeat;
        bean.effectWebmGift = this.effectWebmGift;

        bean.desc = this.desc;
        bean.desctop = this.desctop;
        bean.packname = this.packname;

        bean.level = this.level;
        bean.privilege = this.privilege;
        bean.level_icon = this.level_icon;

        bean.descexp = this.descexp;
        bean.gift_tips = this.gift_tips;

        bean.buff_ratio = this.buff_ratio;
        bean.buff_time = this.buff_time;
        bean.buff_type = this.buff_type;

        if (this.property_android != null) {
            bean.property_android = property_android.copyBean();
        }

        if (this.property_ios != null) {
            bean.property_ios = property_ios.copyBean();
        }

        bean.business_id = this.business_id;
        bean.repeat_gift_num = this.repeat_gift_num;
        bean.repeat_gift_name = this.repeat_gift_name;

        bean.skin_index = this.skin_index;

        return bean;
    }

    public boolean isPrivilegeGift() {
        return privilege == 1 ? true : false;
    }

    public boolean isShowGiftTips() {
        return gift_tips == 1 ? true : false;
    }

    public boolean isTuyaGift() {
        // Reads graffitiGift directly, whereas isAndroidTuya calls property_android.isTuyaGift();
        // both return false when property_android is null.
        return property_android != null && property_android.graffitiGift == 1;
    }

    public int getSkinIndex() {
        return skin_index;
    }

    /**
     * Rebuilds beans through the protected Parcel constructor, which reads the fields in the same
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<GiftPropertyBean> CREATOR = new Parcelable.Creator<GiftPropertyBean>() {
        @Override
        public GiftPropertyBean createFromParcel(Parcel in) {
            return new GiftPropertyBean(in);
        }

        @Override
        public GiftPropertyBean[] newArray(int size) {
            return new GiftPropertyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's data must come first because the Parcel constructor calls super(in) before
        // reading the fields below. Any field added here needs a matching read at the same
        // position, or every later field is read out of place.
        super.writeToParcel(dest, flags);
        dest.writeInt(repeatGift);
        dest.writeInt(effectGift);
        dest.writeInt(effectPngGift);
        // The boolean is stored as one byte, 1 or 0, and restored as true for any nonzero byte.
        dest.writeByte(isYearGift ? (byte) 1 : (byte) 0);
        dest.writeString(desc);
        dest.writeString(desctop);
        dest.writeString(packname);
        dest.writeInt(level);
        dest.writeInt(privilege);
        dest.writeString(level_icon);
        dest.writeParcelable(property_android, flags);
        dest.writeParcelable(property_ios, flags);
        dest.writeString(descexp);
        dest.writeInt(gift_tips);
        dest.writeString(buff_type);
        dest.writeInt(buff_time);
        dest.writeFloat(buff_ratio);
        dest.writeInt(business_id);
        dest.writeString(repeat_gift_name);
        dest.writeInt(repeat_gift_num);
        dest.writeInt(skin_index);
        dest.writeInt(smallGift);
        dest.writeInt(effectGiftRepeat);
        dest.writeInt(effectWebmGift);
    }

    protected GiftPropertyBean(Parcel in) {
        super(in);
        repeatGift = in.readInt();
        effectGift = in.readInt();
        effectPngGift = in.readInt();
        isYearGift = in.readByte() != 0;
        desc = in.readString();
        desctop = in.readString();
        packname = in.readString();
        level = in.readInt();
        privilege = in.readInt();
        level_icon = in.readString();
        // Both nested objects are read with GiftPropertyAndroid's class loader, which matches the
        // declared type of both fields; a null written by writeParcelable comes back as null.
        property_android = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        property_ios = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        descexp = in.readString();
        gift_tips = in.readInt();
        buff_type = in.readString();
        buff_time = in.readInt();
        buff_ratio = in.readFloat();
        business_id = in.readInt();
        repeat_gift_name = in.readString();
        repeat_gift_num = in.readInt();
        skin_index = in.readInt();
        smallGift = in.readInt();
        effectGiftRepeat = in.readInt();
        effectWebmGift = in.readInt();
    }

    /**
     * These three flags are declared after the constructors but parcelled last, after skin_index;
     * copyBean and toPropertyModel also copy them.
     */
    public int smallGift;//小礼物
    public int effectGiftRepeat;//专属特效礼物连击
    public int effectWebmGift;//专属特效礼物的透明webm格式视频，1：支持，0：不支持

    /**
     * Copies the flat fields first. The Android-only fields are copied only when property_android
     * exists; otherwise the model keeps its own defaults for them.
     */
    public GiftPropertyModel toPropertyModel() {
        GiftPropertyModel model = new GiftPropertyModel();
        model.smallGift = smallGift;
        model.effectGiftRepeat = effectGiftRepeat;
        model.effectWebmGift = effectWebmGift;
        model.desc = desc;
        model.desctop = desctop;
        model.packname = packname;
        model.effectGift = effectGift;
        model.effectPngGift = effectPngGift;
        model.repeatGift = repeatGift;
        model.level = level;
        model.level_icon = level_icon;
        model.descexp = descexp;
        model.privilege = privilege;
        if (property_android != null) {
            model.faceuGift = property_android.faceuGift;
            model.isVibrate = property_android.isVibrate;
            model.giftIdentity = property_android.giftIdentity;
            model.pic = property_android.pic;
            model.faceuRepeatNum = property_android.faceuRepeatNum;
            model.screenshottime = property_android.screenshottime;
            model.preview = property_android.preview;
            model.isWorldGift = property_android.isWorldGift;
            model.worldDesc = property_android.worldDesc;
            model.worldIcon = property_android.worldIcon;
            model.is_new = property_android.is_new;
            model.isBingRepeat = property_android.isBingRepeat;
            model.tagImage = property_android.tagImage;
            model.ktvGift = property_android.ktvGift;
            model.is_guard = property_android.is_guard;
            model.guard_preview = property_android.guard_preview;
            model.guard_life = property_android.guard_life;
            model.activity_gift = property_android.activity_gift;
            model.click_toast =  property_android.click_toast;
            model.activity_skip_toast =  property_android.activity_skip_toast;
        }

        return model;
    }
}
