/*
 * Holds the current headline and a list of recent messages, and lets both travel through an
 * Android Parcel. HeadlineBean can also be built from a push update via transform, which copies
 * the pushed fields into a new bean. Each Parcelable class reads its fields in the exact order it
 * writes them, in two places: the Parcel constructor used by CREATOR, and readFromParcel, which
 * refills an existing object in place. Adding or moving a field therefore means editing the
 * constructor, writeToParcel and readFromParcel together.
 */
package com.bralefen.yuewan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.NewNobleBean;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.push.bean.PushHeadlineUpdateBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class HeadLineInfoBean extends BaseBean {
    /**
     * Null until setHeadline runs; the getter returns the stored object, not a copy.
     */
    private HeadlineBean headline;

    /**
     * getRecent_msg returns the same list reference, so changes made through it reach this bean.
     */
    private List<RecentMsgBean> recent_msg;

    public HeadlineBean getHeadline() {
        return headline;
    }

    public void setHeadline(HeadlineBean headline) {
        this.headline = headline;
    }

    public List<RecentMsgBean> getRecent_msg() {
        return recent_msg;
    }

    public void setRecent_msg(List<RecentMsgBean> recent_msg) {
        this.recent_msg = recent_msg;
    }

    /**
     * One message entry: ids, text, sender name and avatar, a headline id, a flag, a level and a
     * NewNobleBean.
     */
    public static class RecentMsgBean implements Parcelable {

        /**
         * Order here is msg_id, content, uid, nickname, avatar, headline_id, isToutiao as one
         * byte, level, new_noble; it must match writeToParcel exactly.
         */
        protected RecentMsgBean(Parcel in) {
            msg_id = in.readString();
            content = in.readString();
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            headline_id = in.readString();
            isToutiao = in.readByte() != 0;
            level = in.readInt();
            // NewNobleBean's class loader is passed so the nested Parcelable's class can be found
            // when it is rebuilt.
            new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
        }

        private String msg_id;
        private String content;
        private String uid;
        private String nickname;
        private String avatar;

        private String headline_id;
        /**
         * Travels through the parcel as one byte, 1 for true and 0 for false, and any non-zero
         * byte reads back as true.
         */
        private boolean isToutiao;
        private int level;
        private NewNobleBean new_noble;

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public NewNobleBean getNew_noble() {
            return new_noble;
        }

        public void setNew_noble(NewNobleBean new_noble) {
            this.new_noble = new_noble;
        }

        public String getHeadline_id() {
            return headline_id;
        }

        public void setHeadline_id(String headline_id) {
            this.headline_id = headline_id;
        }

        /**
         * The setter drops the "is" prefix, so the pair is isToutiao/setToutiao.
         */
        public boolean isToutiao() {
            return isToutiao;
        }

        public void setToutiao(boolean toutiao) {
            isToutiao = toutiao;
        }


        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        /**
         * Sets only text, nickname and avatar; ids stay null, the flag false, level 0 and
         * new_noble null.
         */
        public RecentMsgBean(String content, String nickname, String avatar) {
            this.content = content;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        /**
         * The no-arg form leaves every field at its default.
         */
        public RecentMsgBean() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }


        /**
         * 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.msg_id);
            dest.writeString(this.content);
            dest.writeString(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeString(this.headline_id);
            dest.writeByte(this.isToutiao ? (byte) 1 : (byte) 0);
            dest.writeInt(this.level);
            // Last field here as well, matching the final reads in the constructor and
            // readFromParcel.
            dest.writeParcelable(this.new_noble, flags);
        }

        /**
         * Refills this object from source in the same order as the Parcel constructor, overwriting
         * every field.
         */
        public void readFromParcel(Parcel source) {
            this.msg_id = source.readString();
            this.content = source.readString();
            this.uid = source.readString();
            this.nickname = source.readString();
            this.avatar = source.readString();
            this.headline_id = source.readString();
            this.isToutiao = source.readByte() != 0;
            this.level = source.readInt();
            this.new_noble = source.readParcelable(NewNobleBean.class.getClassLoader());
        }

        /**
         * Android finds this static field to rebuild RecentMsgBean instances from a Parcel.
         */
        public static final Creator<RecentMsgBean> CREATOR = new Creator<RecentMsgBean>() {
            @Override
            public RecentMsgBean createFromParcel(Parcel in) {
                return new RecentMsgBean(in);
            }

            @Override
            public RecentMsgBean[] newArray(int size) {
                return new RecentMsgBean[size];
            }
        };
    }

    /**
     * The headline record: author uid, nickname and avatar, text, an is_linking flag with
     * jump_data, version, level, an expiry string and int, its id and a NewNobleBean.
     */
    public static class HeadlineBean implements Parcelable {
        /**
         * expire_time : 2020-02-14 17:07:34
         * expire : 259176
         * headline_id : AHJ81582708454851
         */

        private String uid;
        private String nickname;
        private String avatar;
        private String content;
        private boolean is_linking;
        private BaseJumpData jump_data;
        private int version;
        private int level;
        private String expire_time;
        /**
         * expire and expire_time are set only by parceling or by their setters; transform leaves
         * both unset.
         */
        private int expire;
        private String headline_id;
        private NewNobleBean new_noble;

        public NewNobleBean getNew_noble() {
            return new_noble;
        }

        public void setNew_noble(NewNobleBean new_noble) {
            this.new_noble = new_noble;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public int getExpire() {
            return expire;
        }

        public void setExpire(int expire) {
            this.expire = expire;
        }

        public String getHeadline_id() {
            return headline_id;
        }

        public void setHeadline_id(String headline_id) {
            this.headline_id = headline_id;
        }

        /**
         * Reads twelve fields in the order writeToParcel writes them; jump_data and new_noble are
         * nested Parcelables loaded with their own class loaders.
         */
        protected HeadlineBean(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            content = in.readString();
            is_linking = in.readByte() != 0;
            jump_data = in.readParcelable(BaseJumpData.class.getClassLoader());
            version = in.readInt();
            level = in.readInt();
            expire_time = in.readString();
            expire = in.readInt();
            headline_id = in.readString();
            new_noble = in.readParcelable( NewNobleBean.class.getClassLoader());
        }

        /**
         * The no-arg form used by transform; every field starts at its default.
         */
        public HeadlineBean() {
        }

        /**
         * Copies ten fields from the push update and maps contentDesc to content; expire_time and
         * expire are not copied, so they stay null and 0. A null bean yields an empty HeadlineBean
         * rather than null, so callers always get an object.
         */
        public static HeadlineBean transform(PushHeadlineUpdateBean bean){
            HeadlineBean headline=new HeadlineBean();
            if (bean!=null){
                headline.setHeadline_id(bean.headline_id);
                headline.setAvatar(bean.avatar);
                headline.setContent(bean.contentDesc);
                headline.setIs_linking(bean.is_linking);
                headline.setNickname(bean.nickname);
                headline.setUid(bean.uid);
                headline.setVersion(bean.version);
                headline.setJump_data(bean.jump_data);
                headline.setLevel(bean.level);
                headline.setNew_noble(bean.new_noble);
            }
            return headline;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isIs_linking() {
            return is_linking;
        }

        public void setIs_linking(boolean is_linking) {
            this.is_linking = is_linking;
        }

        public BaseJumpData getJump_data() {
            return jump_data;
        }

        public void setJump_data(BaseJumpData jump_data) {
            this.jump_data = jump_data;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeString(this.content);
            dest.writeByte(this.is_linking ? (byte) 1 : (byte) 0);
            // writeParcelable also accepts a null jump_data, which readParcelable turns back into
            // null.
            dest.writeParcelable(this.jump_data, flags);
            dest.writeInt(this.version);
            dest.writeInt(this.level);
            dest.writeString(this.expire_time);
            dest.writeInt(this.expire);
            dest.writeString(this.headline_id);
            // Must stay last, matching the final read in both the constructor and readFromParcel.
            dest.writeParcelable(this.new_noble, flags);
        }

        /**
         * Refills an existing HeadlineBean in place using the same field order as the Parcel
         * constructor, so the two must change together.
         */
        public void readFromParcel(Parcel source) {
            this.uid = source.readString();
            this.nickname = source.readString();
            this.avatar = source.readString();
            this.content = source.readString();
            this.is_linking = source.readByte() != 0;
            this.jump_data = source.readParcelable(BaseJumpData.class.getClassLoader());
            this.version = source.readInt();
            this.level = source.readInt();
            this.expire_time = source.readString();
            this.expire = source.readInt();
            this.headline_id = source.readString();
            this.new_noble = source.readParcelable( NewNobleBean.class.getClassLoader());
        }

        /**
         * Builds one new object per Parcel, and arrays of the requested size for bulk reads.
         */
        public static final Creator<HeadlineBean> CREATOR = new Creator<HeadlineBean>() {
            @Override
            public HeadlineBean createFromParcel(Parcel in) {
                return new HeadlineBean(in);
            }

            @Override
            public HeadlineBean[] newArray(int size) {
                return new HeadlineBean[size];
            }
        };
    }
}
