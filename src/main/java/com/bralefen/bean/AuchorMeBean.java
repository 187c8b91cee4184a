/*
 * Holds the signed-in user's own profile and account state on top of the shared AuchorBean fields,
 * and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor first hand off to AuchorBean, then write and read this class's fields in one fixed
 * order, with each boolean packed into a single byte. The two sequences must stay in step, or
 * every later field is read from the wrong position. CREATOR builds instances through that
 * constructor, clone builds a fresh bean by plain field assignment, and NO_WELFARE and
 * WELFARE_DISPLAY name the values of is_welfare.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AuchorMeBean extends AuchorBean {

    /**
     * Starts as true for a new bean. The Parcel constructor overwrites it with whatever was
     * written, so a parceled false stays false.
     */
    public boolean isadult = true;

    public String source;
    public boolean hasmb;
    public boolean isnew;
    public String sign;
    public String qrcode;
    public String token;
    public ProfilesBean profiles;
    public boolean weak;
    public String usign;//个性签名
    public String iden_source;
    public boolean needbind;//本地的是否需要绑定手机号
    public boolean haspass;//本地的是否有密码
    public boolean bindmobile;
    public boolean iscert = false; // 实名认证
    public int is_author_task; //1解锁，0未解锁
    /**
     * Compare against the NO_WELFARE and WELFARE_DISPLAY constants at the bottom of the class
     * rather than bare 0 and 1.
     */
    public int is_welfare; //0代表无福利，1代表展示福利入口
    public boolean isnew2;
    public boolean isopen;
    public boolean isshow;

    public UserTaskStateBean open_author_task;//开播任务的状态
    public UserTaskStateBean sun_task;

    public String mbregion;
    public String mbcode;

    public SigninBean signin;

    public long since_reg;//注册时间

    public boolean is_modify_gender;

    public boolean is_skill_auth;

    public VerifiedResultBean verifiedresult;
    public TalentVerifiedBean talent_verification;

    public boolean forced;

    public String tim_sig;
    public String broadcast_group_id;

    // 是否展示新手升级图片，true时展示
    public boolean show_new_user_h5;

    // 新手升级路径
    public String user_guide_h5_url;

    // 首页是否展示添加技能标签，true时展示
    public boolean show_add_skill;
    public String sign_in_url;
    public boolean had_sign_in;
    public String radio_ab_test; //语音直播ab测试

    /**
     * This field and the ones below it up to show_new_user2_h5, together with isnew2, isopen and
     * isshow, are neither parceled nor copied by clone. They come back with default values after
     * either route.
     */
    public List<String> join_group_id;
    public String user2_guide_h5_url;
    public boolean show_new_user2_h5;
    /**
     * Plain accessor over is_modify_gender, for callers that read the flag through a method.
     */
    public boolean isModifyGenderEnable() {
        return is_modify_gender;
    }

    @Override
    public AuchorMeBean clone() {
        AuchorMeBean dest = new AuchorMeBean();
        dest.uid = this.uid;
        dest.nickname = this.nickname;
        dest.avatar = this.avatar;
        dest.avatar_l = this.avatar_l;
        dest.location = this.location;
        dest.followed = this.followed;
        dest.signature = this.signature;
        dest.gender = this.gender;
        dest.astro = this.astro;
        dest.lives = this.lives;
        dest.watches = this.watches;
        dest.praises = this.praises;
        dest.followings = this.followings;
        dest.followers = this.followers;
        dest.blocked = this.blocked;
        dest.isnew = this.isnew;
        dest.verified = this.verified;
        dest.verifiedinfo = this.verifiedinfo;

        dest.token = this.token;
        dest.profiles = this.profiles;
        dest.verifiedresult = this.verifiedresult;
        dest.talent_verification = this.talent_verification;
        dest.equipments = this.equipments;
        dest.vehicle_enable = this.vehicle_enable;
        dest.display_uid = this.display_uid;
        dest.rrank = this.rrank;
        dest.lasttime = this.lasttime;

        dest.is_skill_auth = this.is_skill_auth;
        dest.forced = this.forced;
        dest.tim_sig = this.tim_sig;
        dest.broadcast_group_id = this.broadcast_group_id;
        dest.show_new_user_h5 = this.show_new_user_h5;
        dest.show_add_skill = this.show_add_skill;
        dest.user_guide_h5_url = this.user_guide_h5_url;
        dest.sign_in_url = this.sign_in_url;
        dest.had_sign_in = this.had_sign_in;
        dest.radio_ab_test = this.radio_ab_test;
        return dest;
    }

    public AuchorMeBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class data must come first because the Parcel constructor calls super(in)
        // before reading anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.source);
        // Booleans go out as byte 1 or 0 and are read back with readByte() != 0. For example,
        // hasmb = true is written as 1 and read back as true.
        dest.writeByte(this.hasmb ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
        dest.writeString(this.sign);
        dest.writeString(this.qrcode);
        dest.writeString(this.token);
        // Nested beans are written with their class name. The reader passes each bean's own class
        // loader so Android can find that class's CREATOR; a null field is written as null and
        // read back as null.
        dest.writeParcelable(this.profiles, flags);
        dest.writeParcelable(this.verifiedresult, flags);
        dest.writeParcelable(this.talent_verification, flags);
        dest.writeByte(this.haspass ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bindmobile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needbind ? (byte) 1 : (byte) 0);
        dest.writeByte(this.weak ? (byte) 1 : (byte) 0);
        dest.writeString(this.usign);
        dest.writeString(this.iden_source);
        dest.writeByte(this.iscert ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isadult ? (byte) 1 : (byte) 0);
        // Both task and welfare values are written as full ints, not bytes, and must be read with
        // readInt in the same slots.
        dest.writeInt(this.is_author_task);
        dest.writeInt(this.is_welfare);
        dest.writeParcelable(this.open_author_task, flags);
        dest.writeParcelable(this.sun_task, flags);

        dest.writeString(this.mbregion);
        dest.writeString(this.mbcode);

        dest.writeParcelable(this.signin, flags);
        dest.writeLong(this.since_reg);
        dest.writeByte(this.is_modify_gender ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_skill_auth ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forced ? (byte) 1 : (byte) 0);
        dest.writeString(this.tim_sig);
        dest.writeString(this.broadcast_group_id);
        dest.writeByte(this.show_new_user_h5 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_add_skill ? (byte) 1 : (byte) 0);
        dest.writeString(this.user_guide_h5_url);
        dest.writeString(this.sign_in_url);
        dest.writeByte(this.had_sign_in ? (byte) 1 : (byte) 0);
        dest.writeString(this.radio_ab_test);
    }

    protected AuchorMeBean(Parcel in) {
        // Reads the AuchorBean part first, then this class's fields in exactly the order
        // writeToParcel wrote them.
        super(in);
        this.source = in.readString();
        this.hasmb = in.readByte() != 0;
        this.isnew = in.readByte() != 0;
        this.sign = in.readString();
        this.qrcode = in.readString();
        this.token = in.readString();
        this.profiles = in.readParcelable(ProfilesBean.class.getClassLoader());
        this.verifiedresult = in.readParcelable(VerifiedResultBean.class.getClassLoader());
        this.talent_verification = in.readParcelable(TalentVerifiedBean.class.getClassLoader());
        this.haspass = in.readByte() != 0;
        this.bindmobile = in.readByte() != 0;
        this.needbind = in.readByte() != 0;
        this.weak = in.readByte() != 0;
        this.usign = in.readString();
        this.iden_source = in.readString();
        this.iscert = in.readByte() != 0;
        this.isadult = in.readByte() != 0;
        this.is_author_task = in.readInt();
        this.is_welfare = in.readInt();
        this.open_author_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
        this.sun_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());

        this.mbregion = in.readString();
        this.mbcode = in.readString();
        this.signin = in.readParcelable(SigninBean.class.getClassLoader());
        this.since_reg = in.readLong();
        this.is_modify_gender = in.readByte() != 0;
        this.is_skill_auth = in.readByte() != 0;
        this.forced = in.readByte() != 0;
        this.tim_sig = in.readString();
        this.broadcast_group_id = in.readString();
        this.show_new_user_h5 = in.readByte() != 0;
        this.show_add_skill = in.readByte() != 0;
        this.user_guide_h5_url = in.readString();
        this.sign_in_url = in.readString();
        this.had_sign_in = in.readByte() != 0;
        this.radio_ab_test = in.readString();
    }

    /**
     * Android calls this to rebuild beans from a Parcel, and to size arrays for typed lists of
     * AuchorMeBean.
     */
    public static final Parcelable.Creator<AuchorMeBean> CREATOR = new Parcelable.Creator<AuchorMeBean>() {
        @Override
        public AuchorMeBean createFromParcel(Parcel source) {
            return new AuchorMeBean(source);
        }

        @Override
        public AuchorMeBean[] newArray(int size) {
            return new AuchorMeBean[size];
        }
    };


    /**
     * Values of is_welfare: 0 means no welfare entry is shown, and 1 means the entry is displayed.
     */
    public static final int NO_WELFARE = 0;
    public static final int WELFARE_DISPLAY = 1;
}
