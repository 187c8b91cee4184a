/*
 * Holds the Android-side property set of a gift. Most of it is int flags that the is... predicates
 * treat as set only when they equal exactly 1; the rest is string, list and nested-object fields.
 * writeToParcel and the Parcel constructor carry every field in one shared order. toJSON, copyBean
 * and toString each handle only a chosen subset. A field added to the class therefore has to be
 * added separately to each of these that should see it.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftEffectModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPropertyAndroid implements Parcelable {
    public String desc;
    public String desctop;
    public String screenshottime;
    public int graffitiGift; // 涂鸦礼物
    public int effectPngGift; // png礼物
    public int effectWebmGift; // webm礼物
    public int effect3DGift; // 3D礼物
    public int repeatGift; // 连击礼物
    public int effectGift;
    public int faceuGift; // faceu礼物
    public int interactiveGift; // 交互礼物
    /**
     * Codes 3, 4 and 5 are what isPenaltyGift, isUnPenaltyGift and isHideRepeatGift test for. Any
     * other value makes all three false.
     */
    public int business_id;//业务标识
    public int ugly_time;//时长
    public String isVibrate;
    public String giftIdentity;
    public String pic;
    public String faceuRepeatNum;
    public int level;
    public String rand_pic;
    /**
     * Parcelled as a string list. copyBean shares this same list object with the copy.
     */
    public List<String> rand_pics;
    public int privilege;
    public int isWorldGift;
    public String worldIcon;
    public String worldHeadIcon;
    public String worldBackground;
    public String worldTitle;
    public String worldDuration;
    public String worldDesc;
    public int is_new;
    /**
     * toJSON writes it through preview.toJson(). When it is null, the preview key is absent from
     * the result.
     */
    public GiftEffectModel preview;
    /**
     * effect and effectWebm travel only through the Parcel. toJSON and copyBean leave both out.
     */
    public GiftPropertyEffect effect;
    public GiftPropertyEffect effectWebm;
    public String tagImage;
    public int isBingRepeat;
    public int ktvGift;
    public int is_guard;
    public int guard_life;
    public GiftEffectModel guard_preview; // 守护礼物的预览
    public String activity_gift; // 活动礼物id
    public String click_toast; // 礼物列表点击礼物后的提示文案
    public String activity_skip_toast; // 活动礼物跳转说明

    public String buff_type; // buff礼物
    public int buff_time; // buff时间

    public float buff_ratio; // buff系数

    /**
     * Written last in the Parcel. Neither toJSON, copyBean nor isEffectGift reads it.
     */
    public int effectH264Gift;//h264礼物

    public int repeat_gift_num; // 指定连击礼物个数
    public String repeat_gift_name; // 指定连击礼物名称

    /**
     * Parcelled as a typed list with GiftRepeatPag.CREATOR. copyBean shares the list reference.
     */
    public List<GiftRepeatPag> repeatPag;

    /**
     * True when any one of these seven flags is exactly 1. For example, only effectWebmGift = 1 is
     * enough. effectH264Gift, ktvGift and repeatGift are not consulted.
     */
    public boolean isEffectGift(){
        return effectPngGift == 1 || effectGift == 1 || faceuGift == 1
                || interactiveGift == 1 || graffitiGift == 1 || effectWebmGift == 1 || effect3DGift == 1;
    }

    public String getTag(){
        return tagImage;
    }

    /**
     * Exports a subset of the fields. interactiveGift, business_id, ugly_time, the rand_pic
     * fields, the extra world texts, effect, effectWebm, ktvGift, effectH264Gift and the
     * repeat_gift/repeatPag fields are never written.
     */
    public JSONObject toJSON(){
        JSONObject result = new JSONObject();
        try {
            result.put("screenshottime", screenshottime);
            result.put("graffitiGift", graffitiGift);
            result.put("effectPngGift", effectPngGift);
            result.put("effectWebmGift", effectWebmGift);
            result.put("effect3DGift", effect3DGift);
            result.put("repeatGift", repeatGift);
            result.put("effectGift", effectGift);
            result.put("faceuGift", faceuGift);
            result.put("isVibrate", isVibrate);
            result.put("giftIdentity", giftIdentity);
            result.put("desc", desc);
            result.put("desctop", desctop);
            result.put("pic", pic);
            result.put("level", level);
            result.put("privilege", privilege);
            result.put("isWorldGift", isWorldGift);
            result.put("worldIcon", worldIcon);
            result.put("worldDesc", worldDesc);
            result.put("is_new", is_new);
            result.put("preview", preview == null ? null : preview.toJson());
            result.put("tagImage", tagImage);
            result.put("isBingRepeat", isBingRepeat);
            result.put("is_guard", is_guard);
            result.put("guard_life", guard_life);
            result.put("guard_preview", guard_preview == null ? null : guard_preview.toJson());
            result.put("activity_gift", activity_gift);
            result.put("click_toast", click_toast);
            result.put("activity_skip_toast", activity_skip_toast);
            result.put("buff_type", buff_type);
            // The float is widened to double. A NaN or infinite buff_ratio makes put throw
            // JSONException, which is caught below, so buff_time is then missing from the result.
            result.put("buff_ratio", buff_ratio);
            result.put("buff_time", buff_time);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isFaceU() {
        return faceuGift == 1;
    }

    public boolean isInteractive() {
        return interactiveGift == 1;
    }

    public boolean isTuyaGift() {
        return graffitiGift == 1;
    }

    public boolean isPenaltyGift(){
        return business_id == 3 ;
    }

    public boolean isUnPenaltyGift(){
        return business_id == 4 ;
    }

    public boolean isHideRepeatGift(){
        return business_id == 5;
    }

    /**
     * Makes a shallow copy. rand_pics, repeatPag, preview and guard_preview are shared with the
     * source, so changing one of them changes both. Fields not assigned here, such as effectGift,
     * interactiveGift, effect, effectWebm and effectH264Gift, keep Java defaults in the copy.
     * isEffectGift or isH264Gift can therefore answer differently for the copy than for the
     * source.
     */
    public GiftPropertyAndroid copyBean() {
        GiftPropertyAndroid result = new GiftPropertyAndroid();
        result.screenshottime = this.screenshottime;
        result.graffitiGift = this.graffitiGift;
        result.effectPngGift = this.effectPngGift;
        result.effectWebmGift = this.effectWebmGift;
        result.effect3DGift = this.effect3DGift;
        result.repeatGift = this.repeatGift;
        result.faceuGift = this.faceuGift;
        result.business_id = this.business_id;
        result.ugly_time = this.ugly_time;
        result.isVibrate = this.isVibrate;
        result.giftIdentity = this.giftIdentity;
        result.desc = this.desc;
        result.desctop = this.desctop;
        result.pic = this.pic;
        result.level = this.level;
        result.privilege = this.privilege;
        result.rand_pic = this.rand_pic;
        result.rand_pics = this.rand_pics;
        result.isWorldGift = this.isWorldGift;
        result.worldIcon = this.worldIcon;
        result.worldDesc = this.worldDesc;
        result.is_new = this.is_new;
        result.preview = this.preview;
        result.tagImage = this.tagImage;
        result.isBingRepeat = this.isBingRepeat;
        result.ktvGift = this.ktvGift;
        result.is_guard = this.is_guard;
        result.guard_life = this.guard_life;
        result.guard_preview = this.guard_preview;
        result.activity_gift = this.activity_gift;
        result.click_toast = this.click_toast;
        result.activity_skip_toast = this.activity_skip_toast;
        result.buff_type = this.buff_type;
        result.buff_ratio = this.buff_ratio;
        result.buff_time = this.buff_time;
        result.repeatPag = this.repeatPag;
        return result;
    }

    public boolean isPrivilegeGift(){
        return privilege == 1;
    }

    public boolean isWorldGift(){
        return isWorldGift == 1;
    }

    /**
     * An activity gift is any gift whose activity_gift is non-empty. A null or empty string means
     * no activity.
     */
    public boolean isActivityGift(){
        return !TextUtils.isEmpty(activity_gift);
    }

    public boolean isNewGift(){
        return is_new == 1;
    }

    public boolean isPngGift() {
        return effectPngGift == 1;
    }

    public boolean isWebmGift() {
        return effectWebmGift == 1;
    }

    public boolean isH264Gift() {
        return effectH264Gift == 1;
    }

    public boolean is3DGift(){
        return effect3DGift == 1;
    }

    public boolean isKTVGift(){
        return ktvGift == 1;
    }

    public boolean isBingRepeat(){
        return isBingRepeat == 1;
    }

    public boolean isGuard(){
        return is_guard == 1;
    }

    /**
     * Covers fewer fields than the Parcel does. The buff, H264, effect and repeat_gift fields are
     * not printed.
     */
    @Override
    public String toString() {
        return "GiftPropertyAndroid{" +
                "desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", graffitiGift=" + graffitiGift +
                ", effectPngGift=" + effectPngGift +
                ", effectWebmGift=" + effectWebmGift +
                ", effect3DGift=" + effect3DGift +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", level=" + level +
                ", rand_pic='" + rand_pic + '\'' +
                ", rand_pics=" + rand_pics +
                ", privilege=" + privilege +
                ", isWorldGift=" + isWorldGift +
                ", worldIcon='" + worldIcon + '\'' +
                ", worldDesc='" + worldDesc + '\'' +
                ", is_new=" + is_new +
                ", preview='" + preview + '\'' +
                ", tagImage='" + tagImage + '\'' +
                ", isBingRepeat='" + isBingRepeat + '\'' +
                ", is_guard='" + is_guard + '\'' +
                ", guard_life='" + guard_life + '\'' +
                ", guard_preview='" + guard_preview + '\'' +
                ", activity_gift='" + activity_gift + '\'' +
                ", click_toast='" + click_toast + '\'' +
                ", activity_skip_toast='" + activity_skip_toast + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order, not the declaration order, is the contract with the Parcel constructor. For
     * example, isBingRepeat goes out right after is_new, ahead of preview, and effectH264Gift
     * comes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.screenshottime);
        dest.writeInt(this.graffitiGift);
        dest.writeInt(this.effectPngGift);
        dest.writeInt(this.effectWebmGift);
        dest.writeInt(this.effect3DGift);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.faceuGift);
        dest.writeInt(this.interactiveGift);
        dest.writeInt(this.business_id);
        dest.writeInt(this.ugly_time);
        dest.writeString(this.isVibrate);
        dest.writeString(this.giftIdentity);
        dest.writeString(this.pic);
        dest.writeString(this.faceuRepeatNum);
        dest.writeInt(this.level);
        dest.writeString(this.rand_pic);
        // Pairs with createStringArrayList in the constructor, which rebuilds the list from the
        // count and strings written here.
        dest.writeStringList(this.rand_pics);
        dest.writeInt(this.privilege);
        dest.writeInt(this.isWorldGift);
        dest.writeString(this.worldIcon);
        dest.writeString(this.worldHeadIcon);
        dest.writeString(this.worldBackground);
        dest.writeString(this.worldTitle);
        dest.writeString(this.worldDuration);
        dest.writeString(this.worldDesc);
        dest.writeInt(this.is_new);
        dest.writeInt(this.isBingRepeat);
        dest.writeParcelable(this.preview, flags);
        dest.writeParcelable(this.effect, flags);
        dest.writeParcelable(this.effectWebm, flags);
        dest.writeString(this.tagImage);
        dest.writeInt(this.ktvGift);
        dest.writeInt(this.is_guard);
        dest.writeInt(this.guard_life);
        dest.writeParcelable(this.guard_preview, flags);
        dest.writeString(this.activity_gift);
        dest.writeString(this.click_toast);
        dest.writeString(this.activity_skip_toast);
        dest.writeString(this.buff_type);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.buff_time);
        dest.writeInt(this.repeat_gift_num);
        dest.writeString(this.repeat_gift_name);
        // Pairs with createTypedArrayList(GiftRepeatPag.CREATOR). Each element is written without
        // its class name, so the reader must name the same CREATOR.
        dest.writeTypedList(this.repeatPag);
        dest.writeInt(this.effectH264Gift);
    }

    public GiftPropertyAndroid() {
    }

    /**
     * Mirrors writeToParcel step for step. A read placed out of order shifts every later field,
     * for example reading a string where an int was written.
     */
    protected GiftPropertyAndroid(Parcel in) {
        this.desc = in.readString();
        this.desctop = in.readString();
        this.screenshottime = in.readString();
        this.graffitiGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.effectWebmGift = in.readInt();
        this.effect3DGift = in.readInt();
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.faceuGift = in.readInt();
        this.interactiveGift = in.readInt();
        this.business_id = in.readInt();
        this.ugly_time = in.readInt();
        this.isVibrate = in.readString();
        this.giftIdentity = in.readString();
        this.pic = in.readString();
        this.faceuRepeatNum = in.readString();
        this.level = in.readInt();
        this.rand_pic = in.readString();
        this.rand_pics = in.createStringArrayList();
        this.privilege = in.readInt();
        this.isWorldGift = in.readInt();
        this.worldIcon = in.readString();
        this.worldHeadIcon = in.readString();
        this.worldBackground = in.readString();
        this.worldTitle = in.readString();
        this.worldDuration = in.readString();
        this.worldDesc = in.readString();
        this.is_new = in.readInt();
        this.isBingRepeat = in.readInt();
        this.preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.effect = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.effectWebm = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.tagImage = in.readString();
        this.ktvGift = in.readInt();
        this.is_guard = in.readInt();
        this.guard_life = in.readInt();
        this.guard_preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.activity_gift = in.readString();
        this.click_toast = in.readString();
        this.activity_skip_toast = in.readString();
        this.buff_type = in.readString();
        this.buff_ratio = in.readFloat();
        this.buff_time = in.readInt();
        this.repeat_gift_num = in.readInt();
        this.repeat_gift_name = in.readString();
        this.repeatPag = in.createTypedArrayList(GiftRepeatPag.CREATOR);
        this.effectH264Gift = in.readInt();
    }

    /**
     * The platform looks up this static CREATOR when rebuilding a GiftPropertyAndroid. Outer
     * classes do this through readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<GiftPropertyAndroid> CREATOR = new Parcelable.Creator<GiftPropertyAndroid>() {
        @Override
        public GiftPropertyAndroid createFromParcel(Parcel source) {
            return new GiftPropertyAndroid(source);
        }

        @Override
        public GiftPropertyAndroid[] newArray(int size) {
            return new GiftPropertyAndroid[size];
        }
    };
}
