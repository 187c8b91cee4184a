/*
 * Holds one gift's display and behaviour settings and carries them between screens and components.
 * Most flags are ints, and the is... predicates treat a flag as on only when it equals exactly 1,
 * so 0, 2 or -1 all read as off. business_id is a single code that several predicates test for one
 * value each. The Parcel constructor and writeToParcel handle the same fields in the same order.
 * toJSON and toPropertyBean each export only a subset of the fields, under their own key names and
 * bean layout. The anchor and welfare settings are private, so other classes read them only
 * through the two welfare predicates, toString and the parcel.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRepeatPag;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPropertyModel implements Parcelable {
    /**
     * The default of 30 holds only for objects made with the no-argument constructor; the Parcel
     * constructor always overwrites it with the parcelled value.
     */
    public int vote_freeze_seconds = 30;
    public long vote_score;
    public String desc;
    public String desctop;
    public String packname;
    public String screenshottime;
    public String gPGiftId;
    public int graffitiGift;
    public int effectGift;
    public int effectPngGift;
    public int effect3DGift;
    public int no_buff;
    public int repeatGift;
    public int interactiveGift;
    public int faceuGift;
    public String faceuRepeatNum;
    public String isVibrate;// 是否摇动手机
    public String giftIdentity;
    public String pic;
    public int level;
    public int privilege;
    public int isWorldGift;
    public String worldIcon;
    public String worldDesc;
    public int is_new;
    public int isBingRepeat;
    public int is_guard;// 0 非守护礼物 1 守护礼物
    public int guard_life;// 守护时长
    public GiftEffectModel guard_preview;// 守护礼物动效
    public GiftEffectModel preview;//小为预览地址、大为动作
    public String tagImage;
    public String level_icon;//守护等级对应的图标
    public String buff_type;//增益BUFF border 边框 glow 荧光
    public float buff_ratio;//增益系数，10则表明百分之10
    public int buff_time;//表示buff影响时间，为小时
    public GiftPropertyDescription description;

    public int gift_tips;//0 ，1是否在礼物消息下面显示提示消息
    public String click_toast;//点击礼物toast
    public int coolingTime;//表示冷却时间，为秒
    public int ktvGift;//0/1 标记是否是ktv商城的礼物

    public List<GiftEffectModel> effect;//全屏特效数据
    public List<GiftRepeatPag> repeatPag;//连击pag礼物
    public GiftEffectModel buff_effect;
    public int effectGiftRepeat;
    public int smallGift;

    public long free_num;//魔法棒返回次数
    public int business_id;
    public String descexp;//描述内容

    public int effectWebmGift;//是否是动效礼物
    public List<GiftEffectModel> effectWebm;//全屏特效数据
    public String gift_desc;//礼物明细接口透传文案

    public boolean isYearGift;//是否是守护年费礼物

    public int is_club; // 1 是俱乐部礼物
    /**
     * As with vote_freeze_seconds, -1 is only the starting value for a new object; unparcelling
     * replaces it.
     */
    public int noble_id = -1; // 勋章ID
    public int club_member_level; // 俱乐部等级
    public float club_score_rate; // 点赞率

    public String astro;

    /**
     * Lets Android rebuild instances from a Parcel by handing it to the protected constructor, and
     * supplies typed arrays of the requested size.
     */
    public static final Creator<GiftPropertyModel> CREATOR = new Creator<GiftPropertyModel>() {
        public GiftPropertyModel createFromParcel(Parcel source) {
            return new GiftPropertyModel(source);
        }

        public GiftPropertyModel[] newArray(int size) {
            return new GiftPropertyModel[size];
        }
    };

    /**
     * When this equals exactly "1", isWelfareAllowAuchorLevel caps the level at anchor_max_level;
     * any other value, including null, turns the cap off.
     */
    private String anchor_privilege;// 主播勋章过滤开关
    private int anchor_max_level;// 此主播准备接收礼物的最大等级
    /**
     * Read by isCalcWelfareNumber, which accepts only the exact string "1".
     */
    private String calc_welfare_number;// 福利
    public GiftPropertyModel(){}

    /**
     * Debug text only; it prints the private welfare fields too, and the effect list prints
     * through its own toString.
     */
    @Override
    public String toString() {
        return "GiftPropertyModel{" +
                "vote_freeze_seconds=" + vote_freeze_seconds +
                ", vote_score=" + vote_score +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", gPGiftId='" + gPGiftId + '\'' +
                ", graffitiGift=" + graffitiGift +
                ", effectPngGift=" + effectPngGift +
                ", effectWebmGift=" + effectWebmGift +
                ", effect3DGift=" + effect3DGift +
                ", no_buff=" + no_buff +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", interactiveGift=" + interactiveGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", faceuRepeatNum='" + faceuRepeatNum + '\'' +
                ", level=" + level +
                ", buff_type='" + buff_type + '\'' +
                ", buff_ratio=" + buff_ratio +
                ", buff_time=" + buff_time +
                ", level_icon='" + level_icon + '\'' +
                ", descexp='" + descexp + '\'' +
                ", privilege=" + privilege +
                ", isWorldGift=" + isWorldGift +
                ", worldIcon='" + worldIcon + '\'' +
                ", worldDesc='" + worldDesc + '\'' +
                ", is_new=" + is_new +
                ", isBingRepeat=" + isBingRepeat +
                ", preview=" + preview +
                ", tagImage='" + tagImage + '\'' +
                ", ktvGift=" + ktvGift +
                ", is_guard=" + is_guard +
                ", guard_life=" + guard_life +
                ", guard_preview=" + guard_preview +
                ", activity_gift='" + activity_gift + '\'' +
                ", click_toast='" + click_toast + '\'' +
                ", activity_skip_toast='" + activity_skip_toast + '\'' +
                ", not_support_toast='" + not_support_toast + '\'' +
                ", coolingTime=" + coolingTime +
                ", coolingToast='" + coolingToast + '\'' +
                ", effect=" + effect +
                ", gift_tips=" + gift_tips +
                ", isYearGift=" + isYearGift +
                ", free_num=" + free_num +
                ", anchor_privilege='" + anchor_privilege + '\'' +
                ", anchor_max_level=" + anchor_max_level +
                ", calc_welfare_number='" + calc_welfare_number + '\'' +
                ", astro='" + astro + '\'' +
                ", noble_id=" + noble_id +
                ", is_club=" + is_club +
                ", club_member_level=" + club_member_level +
                ", club_score_rate=" + club_score_rate +
                ", business_id=" + business_id +
                ", gift_desc='" + gift_desc + '\'' +
                '}';
    }

    /**
     * TextUtils.equals is null-safe, so a null value gives false, and so do "01" or " 1", because
     * only an exact "1" matches.
     */
    public boolean isCalcWelfareNumber(){
        if (TextUtils.equals(this.calc_welfare_number,"1")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cap is strict: with anchor_privilege "1" and anchor_max_level 5, level 4 returns true
     * and level 5 returns false. With the switch off, every level passes.
     */
    public boolean isWelfareAllowAuchorLevel(int level){
        if (TextUtils.equals(this.anchor_privilege,"1")) {
            return level < anchor_max_level;
        }else {
            return true;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so a read that is out of step shifts every later value into the wrong field.
     */
    protected GiftPropertyModel(Parcel in) {
        this.vote_freeze_seconds = in.readInt();
        this.vote_score = in.readLong();
        this.desc = in.readString();
        this.desctop = in.readString();
        this.packname = in.readString();
        this.screenshottime = in.readString();
        this.gPGiftId = in.readString();
        this.graffitiGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.effectWebmGift = in.readInt();
        this.effect3DGift = in.readInt();
        this.no_buff = in.readInt();
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.faceuGift = in.readInt();
        this.interactiveGift = in.readInt();
        this.isVibrate = in.readString();
        this.giftIdentity = in.readString();
        this.pic = in.readString();
        this.faceuRepeatNum = in.readString();
        this.level = in.readInt();
        this.buff_type = in.readString();
        this.buff_ratio = in.readFloat();
        this.buff_time = in.readInt();
        this.level_icon = in.readString();
        this.descexp = in.readString();
        this.privilege = in.readInt();
        this.isWorldGift = in.readInt();
        this.worldIcon = in.readString();
        this.worldDesc = in.readString();
        this.is_new = in.readInt();
        this.isBingRepeat = in.readInt();
        // readParcelable gives null when writeParcelable was given null, so a missing preview
        // survives the round trip as null.
        this.preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.tagImage = in.readString();
        this.ktvGift = in.readInt();
        this.is_guard = in.readInt();
        this.guard_life = in.readInt();
        this.guard_preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.activity_gift = in.readString();
        this.click_toast = in.readString();
        this.activity_skip_toast = in.readString();
        this.not_support_toast = in.readString();
        this.coolingTime = in.readInt();
        this.coolingToast = in.readString();
        // writeTypedList records a null list with a marker, and createTypedArrayList turns that
        // marker back into null, so null and empty lists stay distinct.
        this.effect = in.createTypedArrayList(GiftEffectModel.CREATOR);
        this.effectWebm = in.createTypedArrayList(GiftEffectModel.CREATOR);
        this.gift_tips = in.readInt();
        // The boolean travels as a byte: 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this.isYearGift = in.readByte() != 0;
        this.free_num = in.readLong();
        this.anchor_privilege = in.readString();
        this.anchor_max_level = in.readInt();
        this.calc_welfare_number = in.readString();
        this.astro = in.readString();
        this.noble_id = in.readInt();
        this.is_club = in.readInt();
        this.club_member_level = in.readInt();
        this.club_score_rate = in.readFloat();
        this.business_id = in.readInt();
        this.gift_desc = in.readString();
        this.description = in.readParcelable(GiftPropertyModel.class.getClassLoader());
    }

    public String getTag() {
        return tagImage;
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor one for one, including the four-byte
     * ints, eight-byte longs and single bytes, or unparcelling reads garbage into later fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vote_freeze_seconds);
        dest.writeLong(this.vote_score);
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.packname);
        dest.writeString(this.screenshottime);
        dest.writeString(this.gPGiftId);
        dest.writeInt(this.graffitiGift);
        dest.writeInt(this.effectPngGift);
        dest.writeInt(this.effectWebmGift);
        dest.writeInt(this.effect3DGift);
        dest.writeInt(this.no_buff);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.faceuGift);
        dest.writeInt(this.interactiveGift);
        dest.writeString(this.isVibrate);
        dest.writeString(this.giftIdentity);
        dest.writeString(this.pic);
        dest.writeString(this.faceuRepeatNum);
        dest.writeInt(this.level);
        dest.writeString(this.buff_type);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.buff_time);
        dest.writeString(this.level_icon);
        dest.writeString(this.descexp);
        dest.writeInt(this.privilege);
        dest.writeInt(this.isWorldGift);
        dest.writeString(this.worldIcon);
        dest.writeString(this.worldDesc);
        dest.writeInt(this.is_new);
        dest.writeInt(this.isBingRepeat);
        dest.writeParcelable(this.preview, flags);
        dest.writeString(this.tagImage);
        dest.writeInt(this.ktvGift);
        dest.writeInt(this.is_guard);
        dest.writeInt(this.guard_life);
        dest.writeParcelable(this.guard_preview, flags);
        dest.writeString(this.activity_gift);
        dest.writeString(this.click_toast);
        dest.writeString(this.activity_skip_toast);
        dest.writeString(this.not_support_toast);
        dest.writeInt(this.coolingTime);
        dest.writeString(this.coolingToast);
        dest.writeTypedList(this.effect);
        dest.writeTypedList(this.effectWebm);
        dest.writeInt(this.gift_tips);
        // Paired with the readByte check in the constructor.
        dest.writeByte(this.isYearGift ? (byte) 1 : (byte) 0);
        dest.writeLong(this.free_num);
        dest.writeString(this.anchor_privilege);
        dest.writeInt(this.anchor_max_level);
        dest.writeString(this.calc_welfare_number);
        dest.writeString(this.astro);
        dest.writeInt(this.noble_id);
        dest.writeInt(this.is_club);
        dest.writeInt(this.club_member_level);
        dest.writeFloat(this.club_score_rate);
        dest.writeInt(this.business_id);
        dest.writeString(this.gift_desc);
        dest.writeParcelable(this.description, flags);
    }

    /**
     * Builds a fresh object holding only the listed fields, so changing this object later does not
     * change the returned JSON.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("screenshottime", screenshottime);
            object.put("effectPngGift", effectPngGift);
            object.put("effectWebmGift", effectWebmGift);
            object.put("effect3DGift", effect3DGift);
            object.put("repeatGift", repeatGift);
            object.put("effectGift", effectGift);
            object.put("faceuGift", faceuGift);
            object.put("isVibrate", isVibrate);
            object.put("giftIdentity", giftIdentity);
            object.put("desc", desc);
            object.put("desctop", desctop);
            object.put("pic", pic);
            object.put("level", level);
            object.put("privilege", privilege);
            object.put("isWorldGift", isWorldGift);
            object.put("worldIcon", worldIcon);
            object.put("worldDesc", worldDesc);
            object.put("is_new", is_new);
            // A null preview or guard_preview leaves its key out.
            object.put("preview", preview != null ? preview.toJson() : null);
            object.put("tagImage", tagImage);
            object.put("isBingRepeat", isBingRepeat);
            object.put("is_guard", is_guard);
            object.put("guard_life", guard_life);
            // Written under the key "guard_gif", not "guard_preview", so readers of this JSON must
            // use that name.
            object.put("guard_gif", guard_preview != null ? guard_preview.toJson() : null);
            object.put("activity_gift", activity_gift);
            object.put("click_toast", click_toast);
            object.put("activity_skip_toast", activity_skip_toast);
            object.put("gift_tips", gift_tips);
            object.put("buff_type", buff_type);
            // JSONObject rejects a NaN or infinite number, so a buff_ratio like that throws here.
            // The catch below then returns the keys put so far, without buff_ratio, buff_time and
            // no_buff.
            object.put("buff_ratio", buff_ratio);
            object.put("buff_time", buff_time);
            object.put("no_buff", no_buff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * True if any one of the five effect flags is 1. graffitiGift and interactiveGift do not
     * count, so a graffiti-only gift returns false.
     */
    public boolean isEffectGift() {
        return effectPngGift == 1 || effectGift == 1 || faceuGift == 1 || effectWebmGift == 1 || effect3DGift == 1;
    }

    public boolean isTuyaGift() {
        return graffitiGift == 1;
    }

    public boolean isFaceU() {
        return faceuGift == 1;
    }

    public boolean isInteractive() {
        return interactiveGift == 1;
    }

    public boolean isPrivilegeGift() {
        return privilege == 1;
    }

    public boolean isWorldGift() {
        return isWorldGift == 1;
    }

    public String activity_gift;
    public String activity_skip_toast;//特效不存在的提示
    public String not_support_toast;//旧版本不支持的提示
    public String coolingToast;//连击冷却时toast

    /**
     * Any non-empty string counts, even whitespace such as " "; only null or "" mean not an
     * activity gift.
     */
    public boolean isActivityGift() {
        return !TextUtils.isEmpty(activity_gift);
    }

    public String getActivityId() {
        return activity_gift;
    }

    public String getClickToast() {
        return click_toast;
    }

    public String getActivitySkipToast() {
        return activity_skip_toast;
    }

    public String getNotSupportToast() {
        return not_support_toast;
    }

    public String getCoolingToast() {
        return coolingToast;
    }

    public boolean isNewGift() {
        return is_new == 1;
    }

    public boolean isPngGift() {
        return effectPngGift == 1;
    }

    public boolean isWebmGift() {
        return effectWebmGift == 1;
    }

    /**
     * Only the first entry's ext decides: a list whose first item is "mp4" and second is "pag"
     * returns false. A null or empty list also returns false.
     */
    public boolean isPagGift() {
        if (repeatPag != null
                && !repeatPag.isEmpty()
                && TextUtils.equals(repeatPag.get(0).ext, "pag")) {
            return true;
        }
        return false;
    }

    public boolean is3DGift() {
        return effect3DGift == 1;
    }

    public boolean isKTVGift() {
        return ktvGift == 1;
    }

    public boolean isBingRepeat() {
        return isBingRepeat == 1;
    }

    public boolean isGuard() {
        return is_guard == 1;
    }

    public boolean isClubGift() {
        return is_club == 1;
    }

    public boolean isShowGiftTips() {
        return gift_tips == 1;
    }

    /**
     * business_id is one code, so these three predicates exclude each other: 1 means lucky bag, 2
     * title and 4 unpenalty, and 0 or 3 match none.
     */
    public boolean isLuckyBagGift() {
        return business_id == 1;
    }

    public boolean isUnPenaltyGift(){ return business_id == 4; }

    public boolean isTitleGift(){ return business_id == 2; }

    /**
     * Builds a new bean each call. Top-level fields and the nested GiftPropertyAndroid overlap, so
     * desc, desctop, level, privilege, effectGift and effectPngGift are set in both places.
     */
    public GiftPropertyBean toPropertyBean() {
        GiftPropertyBean bean = new GiftPropertyBean();
        bean.repeatGift = repeatGift;
        bean.effectGift = effectGift;
        bean.effectPngGift = effectPngGift;
        bean.isYearGift = isYearGift;
        bean.desctop = desctop;
        bean.packname = packname;
        bean.level = level;
        bean.privilege = privilege;
        bean.level_icon = level_icon;
        bean.desc = desc;
        bean.descexp = descexp;
        // The nested object is always created, so readers of property_android get a non-null
        // object even when every copied value is empty.
        bean.property_android = new GiftPropertyAndroid();
        bean.property_android.desc = desc;
        bean.property_android.desctop = desctop;
        bean.property_android.screenshottime = screenshottime;
        bean.property_android.graffitiGift = graffitiGift;
        bean.property_android.effectGift = effectGift;
        bean.property_android.effectPngGift = effectPngGift;
        bean.property_android.effectWebmGift = effectWebmGift;
        bean.property_android.effect3DGift = effect3DGift;
        bean.property_android.faceuGift = faceuGift;
        bean.property_android.interactiveGift = interactiveGift;
        bean.property_android.faceuRepeatNum = faceuRepeatNum;
        bean.property_android.isVibrate = isVibrate;
        bean.property_android.giftIdentity = giftIdentity;
        bean.property_android.pic = pic;
        bean.property_android.level = level;
        bean.property_android.privilege = privilege;
        bean.property_android.worldDesc = worldDesc;
        bean.property_android.worldIcon = worldIcon;
        bean.property_android.isWorldGift = isWorldGift;
        bean.property_android.is_new = is_new;
        bean.property_android.isBingRepeat = isBingRepeat;
        // Assigns the same GiftEffectModel references, so the bean and this model share preview
        // and guard_preview objects, and a change through one shows in the other.
        bean.property_android.preview = preview;
        bean.property_android.tagImage = tagImage;
        bean.property_android.ktvGift = ktvGift;
        bean.property_android.is_guard = is_guard;
        bean.property_android.guard_life = guard_life;
        bean.property_android.guard_preview = guard_preview;
        bean.property_android.activity_gift = activity_gift;
        bean.property_android.click_toast = click_toast;
        bean.property_android.activity_skip_toast = activity_skip_toast;
        // The buff and tips values go to the top-level bean, not to property_android.
        bean.gift_tips = gift_tips;
        bean.buff_ratio = buff_ratio;
        bean.buff_time = buff_time;
        bean.buff_type = buff_type;
        bean.no_buff = no_buff;
        return bean;
    }
}
