/*
 * Holds one PK session as delivered in a push message: parse fills it from a JSON object, and the
 * accessors derive answers such as whether a punishment period is still running, whether a given
 * room takes part, and which topic text to show. Per-participant data sits in the nested
 * ContextBean as a list of PkinfoBean entries, each carrying its own SupportersBean list. A second
 * context can arrive inside the nested pkinfo object, and isFastStart and getTopic prefer that
 * copy over the top-level one. Time values are stored as strings and converted to long when read.
 * Each level writes and reads its Parcel fields in one fixed order that both sides must keep in
 * step.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.push.bean.BasePushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LinkPkGetPkInfoBean extends BasePushMessage {

    /**
     * 0 普通 1 快速
     */
    public static final int START_PK_FAST = 1;
    public static final int START_PK_NORMAL = 0;
    /**
     * Session status codes: isStopPk compares STATUS_STOP with new_status, while getTopic compares
     * STATUS_OVER with status, so the two fields are checked separately.
     */
    public static final int STATUS_INTERRUPT = 3;
    public static final int STATUS_OVER = 4;
    public static final int STATUS_READY = 1;
    public static final int STATUS_REJECT = 2;
    public static final int STATUS_STOP = 5;

    private String player;
    private AuchorBean inviterInfo;
    private String pkid;
    private String liveid;
    private String sponsor;

    private String time_limit;
    private String is_official;
    private int winner;
    private int status;
    private int new_status;
    private String begin_time;
    private String end_time;
    private String support_player;
    private ContextBean context;
    /**
     * Parcelled and public, but parse never assigns it.
     */
    public long version;
    /**
     * Filled by LinkPkGetPkInfoBeanWraper from the envelope's time after JSON conversion; parse
     * does not set it.
     */
    public long time;
    /**
     * Read with optLong, so a missing key gives 0, and isPunishment then reports false.
     */
    public long punish_end_time;
    /**
     * The nested "pkinfo" object, parsed by hand in parse; when present it outranks the top-level
     * context in isFastStart and getTopic.
     */
    public ContextBean.PkInfoOutBean pkinfo;
    /**
     * Only overwritten when the JSON has a "dialog" key, so an earlier value survives a message
     * that lacks it.
     */
    public String dialog;

    public LinkPkGetPkInfoBean() {
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    /**
     * Not read by parse, so it stays null unless a caller sets it or it comes back from a parcel.
     */
    public String getSupport_player() {
        return support_player;
    }

    public void setSupport_player(String support_player) {
        this.support_player = support_player;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    /**
     * An empty or null string gives 0; otherwise the text must be a whole number, e.g. "300"
     * returns 300, and non-numeric text makes Long.parseLong throw NumberFormatException. parse
     * stores "" for a missing key, so an absent time_limit reads as 0.
     */
    public long getTime_limit() {
        if (TextUtils.isEmpty(time_limit))
            return 0;
        return Long.parseLong(time_limit);
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getIs_official() {
        return is_official;
    }

    public void setIs_official(String is_official) {
        this.is_official = is_official;
    }

    public int getWinner() {
        return winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNew_status() {
        return new_status;
    }

    public void setNew_status(int new_status) {
        this.new_status = new_status;
    }

    /**
     * Same conversion as getTime_limit: empty or null gives 0, and digits are parsed to long, with
     * NumberFormatException on anything else.
     */
    public long getBegin_time() {
        if (TextUtils.isEmpty(begin_time))
            return 0;
        return Long.parseLong(begin_time);
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    /**
     * Same conversion as getTime_limit, applied to end_time.
     */
    public long getEnd_time() {
        if (TextUtils.isEmpty(end_time))
            return 0;
        return Long.parseLong(end_time);
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public ContextBean getContext() {
        return context;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public void setPkinfo(ContextBean.PkInfoOutBean pkinfo) {
        this.pkinfo = pkinfo;
    }

    /**
     * Only the exact string "1" counts; "0", "" or null all give false.
     */
    public boolean isOfficial() {
        if (TextUtils.equals(is_official, "1")) {
            return true;
        }
        return false;
    }

    /**
     * True only while punish_end_time is set and still later than the inherited mTime; e.g.
     * punish_end_time 1000 with mTime 900 gives true, and with mTime 1000 gives false.
     */
    public boolean isPunishment() {
        return punish_end_time > 0 && ((punish_end_time - mTime) > 0);
    }

    public boolean isStopPk() {
        return new_status == STATUS_STOP;
    }

    /**
     * Matches the top-level liveid first, then any participant's liveid in context.pkinfo,
     * skipping null entries. An empty or null liveId never matches, even when the stored ids are
     * empty too.
     */
    public boolean isRoomInfo(String liveId) {
        if (TextUtils.isEmpty(liveId)) {
            return false;
        }
        if (TextUtils.equals(liveId, liveid)) {
            return true;
        }
        if (context == null || context.pkinfo == null) {
            return false;
        }
        for (ContextBean.PkinfoBean pkinfo : context.pkinfo) {
            if (pkinfo != null && TextUtils.equals(pkinfo.liveid, liveId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The nested pkinfo's context wins; the top-level context is used only when pkinfo is null,
     * and the result is false when both are absent.
     */
    public boolean isFastStart() {
        if (pkinfo != null) {
            return pkinfo.isFastStart();
        }
        if (context != null) {
            return context.isFastStart();
        }
        return false;
    }

    /**
     * Shows the punish text only when a punishment is running, the session is stopped (new_status)
     * or over (status), and winner is non-zero. If that holds but context is null, it falls
     * through to the normal topic: nested pkinfo first, then the top-level context, else "". The
     * returned value can still be null if the chosen source holds a null topic or punish.
     */
    public String getTopic() {
        if (isPunishment() && (isStopPk() || status == STATUS_OVER) && winner != 0) {
            if (getContext() != null) {
                return getContext().punish;
            }
        }
        if (pkinfo != null) {
            return pkinfo.getTopic();
        }
        if (context != null) {
            return context.getTopic();
        }
        return "";
    }

    /**
     * optString and optInt give "" and 0 for missing keys, so absent fields overwrite earlier
     * values with empties. inviterInfo and context are decoded from their string form through
     * JSONUtils, and a failure there is only printed, which leaves the earlier value in place. The
     * base class parses its own fields first.
     */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        player = json.optString("player");
        if (json.has("inviterInfo")) {
            try {
                inviterInfo = JSONUtils.fromJson(AuchorBean.class, json.optString("inviterInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pkid = json.optString("pkid");
        liveid = json.optString("liveid");
        sponsor = json.optString("sponsor");
        time_limit = json.optString("time_limit");
        is_official = json.optString("is_official");
        winner = json.optInt("winner");
        status = json.optInt("status");
        new_status = json.optInt("new_status");
        begin_time = json.optString("begin_time");
        end_time = json.optString("end_time");
        punish_end_time = json.optLong("punish_end_time");
        if (json.has("dialog")) {
            dialog = json.optString("dialog");
        }
        if (json.has("context")) {
            try {
                context = JSONUtils.fromJson(ContextBean.class, json.optString("context"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (json.has("pkinfo")) {
            try {
                // optJSONObject returns null when "pkinfo" is not an object, so the field keeps
                // its earlier value in that case.
                JSONObject object = json.optJSONObject("pkinfo");
                if (object != null) {
                    pkinfo = new ContextBean.PkInfoOutBean();
                    pkinfo.parse(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasSupportPlayer() {
        return !TextUtils.isEmpty(support_player);
    }

    /**
     * Looks up the participant whose uid equals support_player; returns null when context or
     * support_player is null or when no entry matches.
     */
    public ContextBean.PkinfoBean getSupportPkinfoBean() {
        if (context != null && support_player != null) {
            return context.getSupportPkinfoBean(support_player);
        }
        return null;
    }

    public ContextBean.PkinfoBean getSupportPkinfoBean(String player) {
        if (context != null && player != null) {
            return context.getSupportPkinfoBean(player);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; null when there is no context, and possibly null when the
     * context has no list.
     */
    public List<ContextBean.PkinfoBean> getPkInfoList() {
        if (context == null) {
            return null;
        }
        return context.getPkinfo();
    }

    public static class ContextBean implements android.os.Parcelable {
        private List<PkinfoBean> pkinfo;
        private String topic;
        public String punish;
        /**
         * isFastStart treats exactly 1 as fast start, matching START_PK_FAST; any other value is
         * normal.
         */
        private int fastStart; // optional 快速开启 PK 标记
        public int award_percent;

        public List<PkinfoBean> getPkinfo() {
            return pkinfo;
        }

        public void setPkinfo(List<PkinfoBean> pkinfo) {
            this.pkinfo = pkinfo;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public int getFastStart() {
            return fastStart;
        }

        public void setFastStart(int fastStart) {
            this.fastStart = fastStart;
        }

        public boolean isFastStart() {
            return fastStart == 1;
        }

        /**
         * Linear scan that returns the first entry whose uid equals player, so if uids repeat,
         * later entries are never reached.
         */
        public PkinfoBean getSupportPkinfoBean(String player) {
            if (pkinfo == null) {
                return null;
            }
            for (PkinfoBean pkinfoBean : pkinfo) {
                if (pkinfoBean != null && pkinfoBean.isSupportPlayer(player)) {
                    return pkinfoBean;
                }
            }

            return null;
        }

        public static class PkinfoBean implements android.os.Parcelable {
            private String uid;
            private AuchorBean auchorBean;
            private String liveid;
            private String linkid;
            private int score;

            private int no;
            private List<SupportersBean> supporters;

            public boolean selected;
            /**
             * Starts as true for beans built with the no-arg constructor; a parcel restores
             * whatever was written.
             */
            public boolean followed = true;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public AuchorBean getAuchorBean() {
                return auchorBean;
            }

            public void setAuchorBean(AuchorBean auchorBean) {
                this.auchorBean = auchorBean;
            }

            public String getLiveid() {
                return liveid;
            }

            public void setLiveid(String liveid) {
                this.liveid = liveid;
            }


            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public void setLinkid(String linkid) {
                this.linkid = linkid;
            }

            /**
             * Stored as a string and parsed on every call; "12" returns 12, while null or
             * non-numeric text is caught and gives 0.
             */
            public int getLinkid() {
                int linkid = 0;
                try {
                    linkid = Integer.parseInt(this.linkid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return linkid;
            }

            /**
             * An empty or null player is never a match, so an entry with an empty uid cannot be
             * selected by an empty id.
             */
            public boolean isSupportPlayer(String player) {
                return !TextUtils.isEmpty(player) && TextUtils.equals(player, uid);
            }

            public List<SupportersBean> getSupporters() {
                return supporters;
            }

            public void setSupporters(List<SupportersBean> supporters) {
                this.supporters = supporters;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.uid);
                dest.writeParcelable(this.auchorBean, flags);
                dest.writeString(this.liveid);
                dest.writeString(this.linkid);
                dest.writeInt(this.score);
                dest.writeInt(this.no);
                dest.writeTypedList(this.supporters);
                dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
                dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
            }

            public PkinfoBean() {
            }

            /**
             * Reads back in the exact order writeToParcel wrote; moving any line out of step
             * corrupts every field after it.
             */
            protected PkinfoBean(Parcel in) {
                this.uid = in.readString();
                this.auchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
                this.liveid = in.readString();
                this.linkid = in.readString();
                this.score = in.readInt();
                this.no = in.readInt();
                this.supporters = in.createTypedArrayList(SupportersBean.CREATOR);
                this.selected = in.readByte() != 0;
                this.followed = in.readByte() != 0;
            }

            public static final Creator<PkinfoBean> CREATOR = new Creator<PkinfoBean>() {
                @Override
                public PkinfoBean createFromParcel(Parcel source) {
                    return new PkinfoBean(source);
                }

                @Override
                public PkinfoBean[] newArray(int size) {
                    return new PkinfoBean[size];
                }
            };

            public static class SupportersBean implements Parcelable {

                private String uid;
                private String avatar;

                public String getUid() {
                    return uid;
                }

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.uid);
                    dest.writeString(this.avatar);
                }

                public SupportersBean() {
                }

                protected SupportersBean(Parcel in) {
                    this.uid = in.readString();
                    this.avatar = in.readString();
                }

                public static final Creator<SupportersBean> CREATOR = new Creator<SupportersBean>() {
                    @Override
                    public SupportersBean createFromParcel(Parcel source) {
                        return new SupportersBean(source);
                    }

                    @Override
                    public SupportersBean[] newArray(int size) {
                        return new SupportersBean[size];
                    }
                };
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.pkinfo);
            dest.writeString(this.topic);
            dest.writeInt(this.fastStart);
        }

        public ContextBean() {
        }

        protected ContextBean(Parcel in) {
            // readList adds into an existing list, so a new ArrayList is created first.
            this.pkinfo = new ArrayList<PkinfoBean>();
            in.readList(this.pkinfo, PkinfoBean.class.getClassLoader());
            this.topic = in.readString();
            this.fastStart = in.readInt();
        }

        public static final Creator<ContextBean> CREATOR = new Creator<ContextBean>() {
            @Override
            public ContextBean createFromParcel(Parcel source) {
                return new ContextBean(source);
            }

            @Override
            public ContextBean[] newArray(int size) {
                return new ContextBean[size];
            }
        };

        public static class PkInfoOutBean implements Parcelable {
            public String liveid;
            public String sponsor;
            public String time_limit;
            public ContextBean context;

            /**
             * Unlike the outer parse, this declares the reflection exceptions from
             * JSONUtils.fromJson instead of catching them, so the caller's try block has to handle
             * them.
             */
            public void parse(JSONObject json) throws InstantiationException, IllegalAccessException {
                liveid = json.optString("liveid");
                sponsor = json.optString("sponsor");
                time_limit = json.optString("time_limit");
                if (json.has("context")) {
                    context = JSONUtils.fromJson(ContextBean.class, json.optString("context"));
                }
            }

            public boolean isFastStart() {
                if (context != null) {
                    return context.isFastStart();
                }
                return false;
            }

            public String getTopic() {
                if (context != null) {
                    return context.getTopic();
                }
                return "";
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.liveid);
                dest.writeString(this.sponsor);
                dest.writeString(this.time_limit);
                dest.writeParcelable(this.context, flags);
            }

            public PkInfoOutBean() {
            }

            protected PkInfoOutBean(Parcel in) {
                this.liveid = in.readString();
                this.sponsor = in.readString();
                this.time_limit = in.readString();
                this.context = in.readParcelable(ContextBean.class.getClassLoader());
            }

            public static final Creator<PkInfoOutBean> CREATOR = new Creator<PkInfoOutBean>() {
                @Override
                public PkInfoOutBean createFromParcel(Parcel source) {
                    return new PkInfoOutBean(source);
                }

                @Override
                public PkInfoOutBean[] newArray(int size) {
                    return new PkInfoOutBean[size];
                }
            };
        }
    }

    /**
     * Null when the message had no "inviterInfo" key or its decoding failed.
     */
    public AuchorBean getInviterInfo() {
        return inviterInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.version);
        dest.writeString(this.player);
        dest.writeParcelable(this.inviterInfo, flags);
        dest.writeString(this.pkid);
        dest.writeString(this.liveid);
        dest.writeString(this.sponsor);
        dest.writeString(this.time_limit);
        dest.writeString(this.is_official);
        dest.writeInt(this.winner);
        dest.writeInt(this.status);
        dest.writeInt(this.new_status);
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeParcelable(this.context, flags);
        dest.writeString(this.support_player);
        dest.writeLong(this.time);
        dest.writeLong(this.punish_end_time);
        dest.writeParcelable(this.pkinfo, flags);
        dest.writeString(this.dialog);
    }

    /**
     * Mirrors writeToParcel: version first, then the string and object fields, ending with pkinfo
     * and dialog.
     */
    protected LinkPkGetPkInfoBean(Parcel in) {
        super(in);
        this.version = in.readLong();
        this.player = in.readString();
        this.inviterInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.pkid = in.readString();
        this.liveid = in.readString();
        this.sponsor = in.readString();
        this.time_limit = in.readString();
        this.is_official = in.readString();
        this.winner = in.readInt();
        this.status = in.readInt();
        this.new_status = in.readInt();
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.context = in.readParcelable(ContextBean.class.getClassLoader());
        this.support_player = in.readString();
        this.time = in.readLong();
        this.punish_end_time = in.readLong();
        this.pkinfo = in.readParcelable(ContextBean.PkInfoOutBean.class.getClassLoader());
        this.dialog = in.readString();
    }

    public static final Creator<LinkPkGetPkInfoBean> CREATOR = new Creator<LinkPkGetPkInfoBean>() {
        @Override
        public LinkPkGetPkInfoBean createFromParcel(Parcel source) {
            return new LinkPkGetPkInfoBean(source);
        }

        @Override
        public LinkPkGetPkInfoBean[] newArray(int size) {
            return new LinkPkGetPkInfoBean[size];
        }
    };

}
