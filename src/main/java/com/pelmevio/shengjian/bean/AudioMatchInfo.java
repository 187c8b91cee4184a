/*
 * Holds a voice-match result: whether the current user has audio of their own, plus a list of
 * match cards with profile and audio fields. Both classes are Parcelable so they can travel in
 * Bundles or Intents. Each class writes its fields and reads them back in one fixed order. The
 * outer list is written with writeTypedList and rebuilt by createTypedArrayList through the nested
 * CREATOR.
 */
package com.pelmevio.shengjian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.NewNobleBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AudioMatchInfo extends BaseBean {

    public boolean my_have_audio;
    public List<MatchListBean> match_list;

    /**
     * Reads in the order writeToParcel wrote: the boolean byte first, then the list.
     */
    protected AudioMatchInfo(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        my_have_audio = in.readByte() != 0;
        match_list = in.createTypedArrayList(MatchListBean.CREATOR);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (my_have_audio ? 1 : 0));
        // A null list is written as length -1, and createTypedArrayList then returns null, so null
        // survives the round trip.
        dest.writeTypedList(match_list);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static class MatchListBean implements Parcelable {
        public NewNobleBean new_noble;
        public String timbre_type;
        public String duration;
        public String audit_id;
        public String main_timbre_name;
        public String liveid;
        public String avatar;
        public String audio_url_hash;
        public String gender;
        public String card_content;
        public String astro;
        public String nickname;
        public String audio_url;
        public String uid;
        public String like_num;

        public MatchListBean() {
        }

        /**
         * The read order must match writeToParcel exactly: audit_id, uid, gender, audio_url and so
         * on, with new_noble last. Any mismatch shifts every later field into the wrong member.
         */
        protected MatchListBean(Parcel in) {
            audit_id = in.readString();
            uid = in.readString();
            gender = in.readString();
            audio_url = in.readString();
            audio_url_hash = in.readString();
            main_timbre_name = in.readString();
            timbre_type = in.readString();
            card_content = in.readString();
            like_num = in.readString();
            duration = in.readString();
            liveid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            astro = in.readString();
            // readParcelable needs a class loader that can find NewNobleBean, so it uses that
            // class's own loader; a null written by writeParcelable reads back as null.
            new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
        }

        /**
         * Uses the same field order as the parcel constructor, but refills an existing instance in
         * place instead of building a new one.
         */
        public void readFromParcel(Parcel in) {
            audit_id = in.readString();
            uid = in.readString();
            gender = in.readString();
            audio_url = in.readString();
            audio_url_hash = in.readString();
            main_timbre_name = in.readString();
            timbre_type = in.readString();
            card_content = in.readString();
            like_num = in.readString();
            duration = in.readString();
            liveid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            astro = in.readString();
            new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(audit_id);
            dest.writeString(uid);
            dest.writeString(gender);
            dest.writeString(audio_url);
            dest.writeString(audio_url_hash);
            dest.writeString(main_timbre_name);
            dest.writeString(timbre_type);
            dest.writeString(card_content);
            dest.writeString(like_num);
            dest.writeString(duration);
            dest.writeString(liveid);
            dest.writeString(nickname);
            dest.writeString(avatar);
            dest.writeString(astro);
            // writeParcelable stores the class name before the object so readParcelable can find
            // its CREATOR; it stays last to match both readers.
            dest.writeParcelable(new_noble, flags);
        }

        /**
         * Parcelable needs this factory to rebuild entries; createTypedArrayList in the outer
         * class uses it for each card.
         */
        public static final Creator<MatchListBean> CREATOR = new Creator<MatchListBean>() {
            @Override public MatchListBean createFromParcel(Parcel in) {
                return new MatchListBean(in);
            }

            @Override public MatchListBean[] newArray(int size) {
                return new MatchListBean[size];
            }
        };
    }

    public static final Creator<AudioMatchInfo> CREATOR = new Creator<AudioMatchInfo>() {
        @Override public AudioMatchInfo createFromParcel(Parcel in) {
            return new AudioMatchInfo(in);
        }

        @Override public AudioMatchInfo[] newArray(int size) {
            return new AudioMatchInfo[size];
        }
    };
}
