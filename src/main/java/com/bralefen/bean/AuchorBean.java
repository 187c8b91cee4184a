/*
 * Holds one user's profile as a bean that Android passes between components through Parcel. The
 * Parcel constructor and writeToParcel move a fixed subset of fields in one shared order, after
 * BaseBean's own data; fields outside that subset live only in memory and are lost on a parcel
 * round trip. Identity for equals and hashCode comes from getUid, which prefers uid and falls back
 * to userid. The other getters build display values with fallbacks, such as real name against
 * nickname, medium against default avatar, and a verification type from vs_status and
 * verifiedinfo. The nested LabelsBean and LabelBean parcel their own lists the same way.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;

public class AuchorBean extends BaseBean implements IStoreData {

    /**
     * Same text that getTuHaoMedal compares each medal's kind against, though that method uses the
     * literal rather than this constant.
     */
    public static final String TUHAO_MEDAL_TOKEN = "tuhao";
    public static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Reads must follow writeToParcel field for field, starting with BaseBean's part through
     * super(in); a field added to one side but not the other, or put at a different position,
     * shifts every later read onto the wrong bytes.
     */
    protected AuchorBean(Parcel in) {
        super(in);
        uid = in.readString();
        userid = in.readString();
        receverUids = in.readString();
        // Booleans travel as one byte written as 1 or 0, so any nonzero byte reads back as true.
        quanmaiType = in.readByte() != 0;
        nickname = in.readString();
        avatar = in.readString();
        avatar_m = in.readString();
        avatar_l = in.readString();
        location = in.readString();
        followed = in.readByte() != 0;
        signature = in.readString();
        gender = in.readString();
        astro = in.readString();
        birthday = in.readString();
        feeds = in.readInt();
        lives = in.readInt();
        watches = in.readInt();
        praises = in.readLong();
        followings = in.readInt();
        followers = in.readInt();
        blocked = in.readByte() != 0;
        verified = in.readByte() != 0;
        // Nested beans are read with their own class loader so the Parcel can rebuild the concrete
        // type; a null written by writeParcelable comes back as null.
        verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        isYouke = in.readByte() != 0;
        rank = in.readLong();
        level = in.readInt();
        exp = in.readLong();
        notice = in.readByte() != 0;
        // Pairs with writeTypedList in writeToParcel; a null medal list is written as a -1 count
        // and comes back as null rather than as an empty list.
        medal = in.createTypedArrayList(MedalBean.CREATOR);
        forbidden = in.readByte() != 0;
        fieldControlType = in.readString();
        living = in.readLong();
        vs_status = in.readInt();
        vs_realname = in.readString();
        vs_school = in.readString();
        option_student = in.readString();
        isCheck = in.readByte() != 0;
        issuperstart = in.readInt();
        feed = in.readParcelable(PersonFeed.class.getClassLoader());
        tags = in.readParcelable(Tags.class.getClassLoader());
        authorlevel = in.readInt();
        authorexp = in.readLong();
        charmlevel = in.readInt();
        charmexp = in.readLong();
        charm_linked = in.readByte() != 0;
        newbiew = in.readByte() != 0;
        selected = in.readByte() != 0;
        distance = in.readString();
        online = in.readInt();
        online_duration = in.readString();
        mServerData = in.readParcelable(ServerData.class.getClassLoader());
        isNewNoble = in.readByte() != 0;
        equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
        vehicle_enable = in.readByte() != 0;
        display_uid = in.readString();
        rrank = in.readString();
        noble = in.readParcelable(NobleBean.class.getClassLoader());
        hidden_privilege = in.readParcelable(HiddenPrivilegeBean.class.getClassLoader());
        is_hide = in.readByte() != 0;
        works = in.readString();
        lasttime = in.readLong();
        role_icon = in.readString();
        club = in.readParcelable(ClubBean.class.getClassLoader());
        show_add_moment = in.readByte() != 0;
        show_moment_list = in.readByte() != 0;
        jump_type = in.readString();
        channel_box_h5_url = in.readString();
        teen_mode = in.readInt();
        show_teen_mode_dialog = in.readInt();
        teen_mode_dialog_type = in.readInt();
        avl_time_len = in.readInt();
        fbd_start_time = in.readString();
        fbd_end_time = in.readString();
        guard_icon = in.readString();
        noble_icon = in.readString();
        beautiful_number = in.readString();
        labels = in.readParcelable(LabelsBean.class.getClassLoader());
        audio = in.readParcelable(ShenjianBean.class.getClassLoader());
        mini_frame = in.readString();
        is_noble = in.readInt();
        new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
        gift_wish = in.readParcelable(WishTodayListBean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild beans and arrays from a Parcel; it only
     * delegates to the Parcel constructor.
     */
    public static final Creator<AuchorBean> CREATOR = new Creator<AuchorBean>() {
        @Override
        public AuchorBean createFromParcel(Parcel in) {
            return new AuchorBean(in);
        }

        @Override
        public AuchorBean[] newArray(int size) {
            return new AuchorBean[size];
        }
    };

    /**
     * Two beans match when their effective ids from getUid match. For example, a bean with uid ""
     * and userid "7" equals one with uid "7", and two beans whose ids are both null are also
     * equal, since TextUtils.equals treats two nulls as equal.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AuchorBean)) {
            return false;
        }

        AuchorBean other = (AuchorBean) obj;
        return TextUtils.equals(getUid(), other.getUid());
    }

    @Override
    public int hashCode() {
        // Hashes the same effective id that equals compares, so equal beans always share a hash; a
        // null id hashes to 0.
        String id = getUid();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Debug text only; it covers most parceled fields plus a few in-memory ones such as
        // signature_style and border_style.
        return "AuchorBean{" +
                "uid='" + uid + '\'' +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", receverUids='" + receverUids + '\'' +
                ", quanmaiType='" + quanmaiType + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatar_m='" + avatar_m + '\'' +
                ", avatar_l='" + avatar_l + '\'' +
                ", location='" + location + '\'' +
                ", followed=" + followed +
                ", signature='" + signature + '\'' +
                ", gender='" + gender + '\'' +
                ", astro='" + astro + '\'' +
                ", birthday='" + birthday + '\'' +
                ", feeds=" + feeds +
                ", lives=" + lives +
                ", watches=" + watches +
                ", praises=" + praises +
                ", followings=" + followings +
                ", followers=" + followers +
                ", blocked=" + blocked +
                ", verified=" + verified +
                ", verifiedinfo=" + verifiedinfo +
                ", isYouke=" + isYouke +
                ", rank=" + rank +
                ", level=" + level +
                ", exp=" + exp +
                ", notice=" + notice +
                ", medal=" + medal +
                ", forbidden=" + forbidden +
                ", fieldControlType='" + fieldControlType + '\'' +
                ", living=" + living +
                ", vs_status=" + vs_status +
                ", vs_realname='" + vs_realname + '\'' +
                ", vs_school='" + vs_school + '\'' +
                ", option_student='" + option_student + '\'' +
                ", isCheck=" + isCheck +
                ", issuperstart=" + issuperstart +
                ", feed=" + feed +
                ", tags=" + tags +
                ", authorlevel=" + authorlevel +
                ", authorexp=" + authorexp +
                ", charmlevel=" + charmlevel +
                ", charmexp=" + charmexp +
                ", newbiew=" + newbiew +
                ", selected=" + selected +
                ", distance='" + distance + '\'' +
                ", online=" + online +
                ", online_duration='" + online_duration + '\'' +
                ", mServerData=" + mServerData +
                ", isNewNoble=" + isNewNoble +
                "，lasttime=" + lasttime +
                "，role_icon=" + role_icon +
                ", equipments=" + equipments +
                ", vehicle_enable=" + vehicle_enable +
                ", display_uid='" + display_uid + '\'' +
                ", rrank='" + rrank + '\'' +
                ", noble=" + noble +
                ", hidden_privilege=" + hidden_privilege +
                ", is_hide=" + is_hide +
                ", works='" + works + '\'' +
                ", lasttime=" + lasttime +
                ", club=" + club +
                ", signature_style=" + signature_style +
                ", border_style=" + border_style +
                ", guard_icon=" + guard_icon +
                ", noble_icon=" + noble_icon +
                ", beautiful_number=" + beautiful_number +
                ", is_noble=" + is_noble +
                ", mini_frame=" + mini_frame +
                '}';
    }

    public AuchorBean() {
    }

    public String receverUids;
    public boolean quanmaiType = false;

    /**
     * Starts as an empty string rather than null, so on a fresh bean getUid falls through to
     * userid until uid is filled in.
     */
    public String uid = "";
    public String userid;
    public String nickname;
    public String avatar;
    public String avatar_m;
    public String avatar_l;
    public String location;
    public boolean followed;
    public int is_noble;

    public String signature;
    public String gender;
    public String astro;
    public String birthday;
    /**
     * age, constellation, desc and isfriend are not written by writeToParcel, so they reset to
     * defaults after a parcel round trip.
     */
    public int age;
    public ConstellationBean constellation;
    public String desc;
    public boolean isfriend;

    /**
     * The three values getGenderTyle can return.
     */
    public enum GENDER_TYPE {
        MALE, FEMALE, UNKNOWN
    }


    public int feeds;
    public int lives;
    public int watches;
    public long praises;
    public int followings;
    public int followers;
    /**
     * no_reg_user, is_linking and is_anchor stay out of the parcel and keep their defaults in a
     * bean rebuilt from one.
     */
    public int no_reg_user;
    public boolean blocked;
    public boolean verified;
    public VerifiedBean verifiedinfo;
    public boolean is_linking;
    public boolean is_anchor;
    public boolean isYouke;
    public long rank;
    public int level;
    public long exp;
    public boolean notice;
    public List<MedalBean> medal;
    public boolean forbidden;
    public String fieldControlType;
    public long living;
    public int vs_status;
    public String vs_realname;
    public String vs_school;
    public String option_student;
    public boolean isCheck = false;
    public int issuperstart;
    public PersonFeed feed;
    public Tags tags;
    public int authorlevel;
    public long authorexp;
    public int charmlevel;
    public long charmexp;
    public boolean charm_linked;
    public boolean newbiew;
    public boolean selected;
    public String distance;
    public int online;
    public String online_duration;
    public String jump_type;
    public String channel_box_h5_url;
    /**
     * channel_box and guards are in-memory only; channel_box_h5_url and jump_type around them are
     * parceled.
     */
    public HashMap<String, String> channel_box;
    public GuardBean guards;
    public ServerData mServerData;
    public boolean isNewNoble;
    public EquipmentsBean equipments;
    public boolean vehicle_enable;
    public String display_uid;
    public String rrank;
    public NobleBean noble;
    public String guard_icon;
    public String noble_icon;
    public HiddenPrivilegeBean hidden_privilege;
    public boolean is_hide;
    /**
     * skills, medias, signature_style, border_style, the seat box fields and the designation card
     * fields are not parceled, so isDesignationCardValid is false on a bean rebuilt from a Parcel.
     */
    public List<UserSkillBean> skills;
    public String works;
    public long lasttime;
    public String role_icon;
    public boolean show_add_moment;
    public boolean show_moment_list;
    public ClubBean club;
    public List<MediaBean> medias;
    public boolean signature_style;
    public String border_style;
    public String seat_box;
    public String dynamic_seat_box;
    public String new_seat_box_url;
    public String new_seat_box_url_hash;
    public String designation_card;
    public String designation_card_hash;
    public int teen_mode;
    public int show_teen_mode_dialog;
    public int teen_mode_dialog_type;
    public int avl_time_len;//每天可使用时长
    public String fbd_start_time;//可使用时段 起始时间
    public String fbd_end_time;//可使用时段 终了时间
    /**
     * Only the exact value 1 counts; 0, 2 or any other number reads as false.
     */
    public boolean isTeenMode() {
        return teen_mode == 1;
    }
    public String beautiful_number;
    public LabelsBean labels;
    public ShenjianBean audio;
    public String mini_frame;

    /**
     * Groups two label lists; writeToParcel writes label before target and the Parcel constructor
     * reads them in that same order, so neither side can be reordered alone.
     */
    public static class LabelsBean implements Parcelable {
        public List<LabelBean> target;
        public List<LabelBean> label;

        public LabelsBean() {
        }

        protected LabelsBean(Parcel in) {
            label = in.createTypedArrayList(LabelBean.CREATOR);
            target = in.createTypedArrayList(LabelBean.CREATOR);
        }

        public static final Creator<LabelsBean> CREATOR = new Creator<LabelsBean>() {
            @Override
            public LabelsBean createFromParcel(Parcel in) {
                return new LabelsBean(in);
            }

            @Override
            public LabelsBean[] newArray(int size) {
                return new LabelsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(label);
            dest.writeTypedList(target);
        }

        /**
         * One label entry that parcels id, name and priority in that order; its CREATOR is what
         * createTypedArrayList uses for both lists of LabelsBean.
         */
        public static class LabelBean implements Parcelable {
            public String id;
            public String name;
            public int priority;

            public LabelBean() {
            }

            public LabelBean(Parcel in) {
                id = in.readString();
                name = in.readString();
                priority = in.readInt();
            }

            public static final Creator<LabelBean> CREATOR = new Creator<LabelBean>() {
                @Override
                public LabelBean createFromParcel(Parcel in) {
                    return new LabelBean(in);
                }

                @Override
                public LabelBean[] newArray(int size) {
                    return new LabelBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(name);
                dest.writeInt(priority);
            }
        }
    }

    /**
     * avl_time_len_max, gift_wall, liveinfo, jump_data and location_jump_data are kept in memory
     * only, while gift_wish and new_noble are parceled.
     */
    public int avl_time_len_max;
    // 礼物墙
    public GiftWallBean gift_wall;

    public LiveinfoBean liveinfo;

    // 新贵族信息
    public NewNobleBean new_noble;

    public CommonJumpData jump_data;

    public WishTodayListBean gift_wish;

    /**
     * Not Parcelable, which is why liveinfo stays out of the parcel.
     */
    public static class LiveinfoBean {
        public String cover; //封面
        public int liveid;
    }

    public CommonJumpData location_jump_data;


    /**
     * Effective id used by equals and hashCode: uid when it is non-empty, otherwise userid, which
     * may be null.
     */
    public String getUid() {
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        } else {
            return userid;
        }
    }

    /**
     * Never returns null: an empty or null display_uid becomes "".
     */
    public String getDisplayUid() {
        if (!TextUtils.isEmpty(display_uid)) {
            return display_uid;
        } else {
            return "";
        }
    }

    /**
     * Falls back to the uid field directly, not to getUid, so userid is never consulted here and
     * the result can be "".
     */
    public String getDisplayUidOrUid() {
        if (!TextUtils.isEmpty(display_uid)) {
            return display_uid;
        } else {
            return uid;
        }
    }

    public String getAstro() {
        return astro;
    }

    /**
     * Status 2 takes a path of its own: a positive verifiedinfo.type wins, otherwise the fixed 10,
     * even when verifiedinfo is null. Any other status returns verifiedinfo.type as is, which may
     * be zero or negative, or 0 with no verifiedinfo. For example, status 2 with type 0 gives 10,
     * and status 1 with type 3 gives 3.
     */
    public int getVerifiedType() {
        if (vs_status == 2) {
            if (verifiedinfo != null && verifiedinfo.type > 0) {
                return verifiedinfo.type;
            } else {
                return 10;
            }
        }
        if (verifiedinfo != null) {
            return verifiedinfo.type;
        }
        return 0;
    }

    public boolean isShowSchool() {
        // Shows the school unless option_student is exactly "N"; null, "" or "Y" all give true.
        return !TextUtils.equals(option_student, "N");
    }

    /**
     * vs_status 2 is a verified student, as getVerifiedType reads it.
     */
    public boolean isStudentVerified() {
        return vs_status == 2;
    }

    /**
     * gender "F" or "M"; anything else is UNKNOWN.
     */
    public GENDER_TYPE getGenderTyle() {
        if ("F".equals(gender)) {
            return GENDER_TYPE.FEMALE;
        } else if ("M".equals(gender)) {
            return GENDER_TYPE.MALE;
        }
        return GENDER_TYPE.UNKNOWN;
    }

    /**
     * Prefers verifiedinfo.realname, then nickname, stripping line breaks from whichever is used
     * so the name stays on one line; with neither it returns "" rather than null.
     */
    public String getVerifiedName() {
        String verifiedName = "";
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
            verifiedName = verifiedinfo.realname.replace("\n", "");

        } else if (!TextUtils.isEmpty(nickname)){
            verifiedName = nickname.replace("\n", "");
        }
        return verifiedName;
    }

    /**
     * getVerifiedName cut to at most max characters, with "..." after a cut.
     */
    public String getVerifiedNameSubString(int max) {
        // max must be zero or more, because a negative max makes substring throw. Example:
        // "abcdef" with max 4 becomes "abcd...", "abcd" with max 4 is returned unchanged, and max
        // 0 turns any non-empty name into "...".
        String name = getVerifiedName();
        return name.length() > max ? name.substring(0, max) + "..." : name;
    }

    /**
     * Same cleanup as getVerifiedName but in the opposite order: nickname first, then
     * verifiedinfo.realname, else "".
     */
    public String getAtNickName() {
        String name = "";
        if (!TextUtils.isEmpty(nickname)) {
            name = nickname.replace("\n", "");
        } else if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
            name = verifiedinfo.realname.replace("\n", "");
        }
        return name;
    }

    public String getAvatarM() {
        // An empty or null medium avatar falls back to avatar, which may itself be null.
        return TextUtils.isEmpty(avatar_m)?avatar:avatar_m;
    }

    public boolean isOfficial() {
        // Missing verification info counts as not official.
        return verifiedinfo != null ? verifiedinfo.official : false;
    }

    /**
     * Credentials first, then signature, else "", so callers always get a non-null string.
     */
    public String getVerifiedDes() {
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.credentials)) {
            return verifiedinfo.credentials;
        }
        else if (!TextUtils.isEmpty(signature)) {
            return signature;
        }
        return "";
    }

    public int getTuHaoMedal() {
        // Stops at the first medal whose kind is "tuhao" and parses its medal string as the level.
        // A value that does not parse, such as "abc", prints a stack trace and yields 0, the same
        // as having no such medal.
        if (medal != null && medal.size() > 0) {  // find medal.kind == "tuhao"
            for (MedalBean medalBean : medal) {
                if (TextUtils.equals(medalBean.kind, "tuhao")) {
                    int tuhaoLevel = 0;
                    try {
                        tuhaoLevel = Integer.parseInt(medalBean.medal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return tuhaoLevel;
                }
            }
        }
        return 0;
    }

    // 是否可以挂载载具
    public boolean isEquipmentMountEnable() {
        // All links in the chain must be non-null and the mount id non-empty, on top of
        // vehicle_enable; any missing link gives false.
        if (vehicle_enable && equipments != null && equipments.activity != null && equipments.activity.mounts != null && !TextUtils.isEmpty(equipments.activity.mounts.id)) {
            return true;
        }
        return false;
    }

    /**
     * null, not "", when there is no noble bean.
     */
    public String getNobleId() {
        if (noble == null) {
            return null;
        } else {
            return noble.id;
        }
    }

    /**
     * Builds a new bean and copies only the fields assigned below; others such as userid,
     * avatar_m, birthday and feeds keep constructor defaults. Object fields such as verifiedinfo,
     * equipments and labels are shared references, so changing one through the clone also changes
     * it in the source.
     */
    public AuchorBean clone() {
        AuchorBean clone = new AuchorBean();
        clone.uid = uid;
        clone.receverUids = receverUids;
        clone.quanmaiType = quanmaiType;
        clone.nickname = nickname;
        clone.avatar = avatar;
        clone.avatar_l = avatar_l;
        clone.location = location;
        clone.followed = followed;
        clone.signature = signature;
        clone.gender = gender;
        clone.astro = astro;
        clone.lives = lives;
        clone.watches = watches;
        clone.praises = praises;
        clone.followings = followings;
        clone.followers = followers;
        clone.blocked = blocked;
        clone.verified = verified;
        clone.verifiedinfo = verifiedinfo;
        clone.equipments = equipments;
        clone.vehicle_enable = vehicle_enable;
        clone.display_uid = display_uid;
        clone.rrank = rrank;
        clone.lasttime = lasttime;
        clone.role_icon = role_icon;
        clone.show_add_moment = show_add_moment;
        clone.show_moment_list = show_moment_list;
        clone.guard_icon = guard_icon;
        clone.noble_icon = noble_icon;
        clone.beautiful_number = beautiful_number;
        clone.labels = labels;
        clone.mini_frame = mini_frame;
        clone.is_noble = is_noble;
        clone.new_noble = new_noble;
        clone.gift_wish = gift_wish;
        return clone;
    }

    public LabelsBean getLabels() {
        return labels;
    }

    public void setLabels(LabelsBean labels) {
        this.labels = labels;
    }


    @Override
    public void storeData(ServerData serverData) {
        this.mServerData = serverData;
    }

    public boolean isTitleCardValid(){
        // True only when equipments, its activity and its title all exist and the title url is
        // non-empty.
        if(equipments!=null && equipments.activity!=null&& equipments.activity.title!=null&& !TextUtils.isEmpty(equipments.activity.title.url)){
            return true;
        }else
        {
            return false;
        }
    }

    /** The party-room role icon shows when the user has one. */
    public boolean isProomRoleIncoValid(){
        return !TextUtils.isEmpty(role_icon);
    }

    public boolean isDesignationCardValid(){
        if(!TextUtils.isEmpty(designation_card)){
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * 0 means no special contents such as file descriptors are flattened.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * BaseBean writes first so its data leads the Parcel, the part the Parcel constructor hands to
     * super(in) before reading its own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
        dest.writeString(userid);
        dest.writeString(receverUids);
        dest.writeByte(quanmaiType ? (byte) 1 : (byte) 0);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(avatar_m);
        dest.writeString(avatar_l);
        dest.writeString(location);
        dest.writeByte(followed ? (byte) 1 : (byte) 0);
        dest.writeString(signature);
        dest.writeString(gender);
        dest.writeString(astro);
        dest.writeString(birthday);
        dest.writeInt(feeds);
        dest.writeInt(lives);
        dest.writeInt(watches);
        dest.writeLong(praises);
        dest.writeInt(followings);
        dest.writeInt(followers);
        dest.writeByte(blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(verified ? (byte) 1 : (byte) 0);
        dest.writeParcelable(verifiedinfo, flags);
        dest.writeByte(isYouke ? (byte) 1 : (byte) 0);
        dest.writeLong(rank);
        dest.writeInt(level);
        dest.writeLong(exp);
        dest.writeByte(notice ? (byte) 1 : (byte) 0);
        // A null list is written as a count of -1, which createTypedArrayList turns back into
        // null.
        dest.writeTypedList(medal);
        dest.writeByte(forbidden ? (byte) 1 : (byte) 0);
        dest.writeString(fieldControlType);
        dest.writeLong(living);
        dest.writeInt(vs_status);
        dest.writeString(vs_realname);
        dest.writeString(vs_school);
        dest.writeString(option_student);
        dest.writeByte(isCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(issuperstart);
        dest.writeParcelable(feed, flags);
        dest.writeParcelable(tags, flags);
        dest.writeInt(authorlevel);
        dest.writeLong(authorexp);
        dest.writeInt(charmlevel);
        dest.writeLong(charmexp);
        dest.writeByte(charm_linked ? (byte) 1 : (byte) 0);
        dest.writeByte(newbiew ? (byte) 1 : (byte) 0);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeString(distance);
        dest.writeInt(online);
        dest.writeString(online_duration);
        // ServerData set through storeData travels with the bean.
        dest.writeParcelable(mServerData, flags);
        dest.writeByte(isNewNoble ? (byte) 1 : (byte) 0);
        dest.writeParcelable(equipments, flags);
        dest.writeByte(vehicle_enable ? (byte) 1 : (byte) 0);
        dest.writeString(display_uid);
        dest.writeString(rrank);
        dest.writeParcelable(noble, flags);
        dest.writeParcelable(hidden_privilege, flags);
        dest.writeByte(is_hide ? (byte) 1 : (byte) 0);
        dest.writeString(works);
        dest.writeLong(lasttime);
        dest.writeString(role_icon);
        dest.writeParcelable(club, flags);
        dest.writeByte(show_add_moment ? (byte) 1 : (byte) 0);
        dest.writeByte(show_moment_list ? (byte) 1 : (byte) 0);
        dest.writeString(jump_type);
        dest.writeString(channel_box_h5_url);
        dest.writeInt(teen_mode);
        dest.writeInt(show_teen_mode_dialog);
        dest.writeInt(teen_mode_dialog_type);
        dest.writeInt(avl_time_len);
        dest.writeString(fbd_start_time);
        dest.writeString(fbd_end_time);
        dest.writeString(guard_icon);
        dest.writeString(noble_icon);
        dest.writeString(beautiful_number);
        dest.writeParcelable(labels, flags);
        dest.writeParcelable(audio, flags);
        dest.writeString(mini_frame);
        dest.writeInt(is_noble);
        dest.writeParcelable(new_noble, flags);
        // Last field of the shared order; any new parceled field goes after it here and after
        // gift_wish in the Parcel constructor.
        dest.writeParcelable(gift_wish, flags);
    }

}
