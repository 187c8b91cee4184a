/*
 * Holds one room's data and moves it three ways. It comes in from a server JSON object through
 * fromJSON, crosses Android Parcels through the Parcel constructor, writeToParcel and CREATOR, and
 * goes back out to JSON through getJsonObject. The three paths cover different field sets.
 * fromJSON fills only the room id, name, logos and new_noble. The Parcel pair carries fifteen
 * fields plus new_noble after the BaseBean data. getJsonObject emits the widest set. Integer flags
 * are exposed as booleans by treating any non-zero value as true.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.Relay;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

/**
 * 房间数据实体
 */
public class PRoomBean extends BaseBean {
    public static final int FROM_TYPE_LINK = 0;
    public long endtime;
    public long duration;
    public int is_link;
    public int is_mic;
    public int is_lock;
    public boolean is_busy;
    public int from;

    public String prid;
    public String prname;
    public String prlogo;
    public String prlogo_v2;
    public String prlogo_v2_favored;
    public String liveid;
    public int mode;//是否是海选模式
    public long income;//映票数
    public long income_seven;
    public String avatar;
    public String cover;
    public String background;

    public Relay vp_relay;
    public String sn;
    public String vp_sn;

    public long live_start_time;
    public String live_status;
    public String next;
    public int default_url_type;
    public long live_deduction_time;

    public String namelogo;
    public int audio_profile;
    /**
     * Defaults to 1 rather than 0, so a freshly built bean with audio_profile 0 passes
     * isValidAudioProfile.
     */
    public int audio_scenario=1;

    public String bg_img;
    public String bind_uid;
    public NewNobleBean new_noble;

    public long boss_club_group_id;

    /**
     * Returns income_seven, not the income field, so callers who want income must read that field
     * directly.
     */
    public long getIncome() {
        return income_seven;
    }

    /**
     * Any non-zero value counts as set, so a server value of 2 or -1 reads as locked; isLink and
     * isMic below follow the same rule.
     */
    public boolean isLock() {
        return is_lock != 0;
    }

    public boolean isLink() {
        return is_link != 0;
    }

    public boolean isMic() {
        return is_mic != 0;
    }

    /**
     * Usable only when liveid is non-null and non-empty. fromJSON never sets liveid, so a bean
     * built only by fromJSON reports false here.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(liveid);
    }

    /**
     * Both values must be zero or greater. For example, audio_profile 0 with audio_scenario -1
     * gives false.
     */
    public boolean isValidAudioProfile() {
        return audio_profile > -1 && audio_scenario > -1;
    }

    public PRoomBean() {

    }

    /**
     * Returns null for a null object, and also when prid is missing or empty even if new_noble was
     * already parsed, so callers must null-check. optString yields "" for absent keys, so missing
     * text fields become empty strings rather than null.
     */
    public static PRoomBean fromJSON(JSONObject obj) {
        PRoomBean item = null;
        if (obj != null) {
            item = new PRoomBean();
            item.prid = obj.optString("prid");
            item.prname = obj.optString("prname");
            item.prlogo = obj.optString("prlogo");
            item.prlogo_v2 = obj.optString("prlogo_v2");
            item.prlogo_v2_favored = obj.optString("prlogo_v2_favored");
            // optString turns a nested JSON object into its text, and getJsonObject stores
            // new_noble as a Gson string, so both shapes reach Gson here. An absent key gives ""
            // and leaves new_noble null.
            String noble = obj.optString("new_noble");
            if (!TextUtils.isEmpty(noble)) {
                Gson g = new Gson();
                item.new_noble = g.fromJson(noble, new TypeToken<NewNobleBean>() {
                }.getType());
            }
            if (TextUtils.isEmpty(item.prid)) {
                return null;
            }
        }
        return item;
    }

    /**
     * Both relay accessors return an empty string when vp_relay is null, never null itself.
     */
    public String getUsign() {
        return vp_relay != null ? vp_relay.getUsign() : "";
    }

    public String getChannel() {
        return vp_relay != null ? vp_relay.channel : "";
    }

    /**
     * After super(in) consumes the BaseBean part, reads must follow writeToParcel exactly in type
     * and order. A new field has to be added at the same position in both methods.
     */
    protected PRoomBean(Parcel in) {
        super(in);
        this.prid = in.readString();
        this.prname = in.readString();
        this.prlogo = in.readString();
        this.prlogo_v2 = in.readString();
        this.prlogo_v2_favored = in.readString();
        this.liveid = in.readString();
        this.mode = in.readInt();
        this.income = in.readLong();
        this.income_seven = in.readLong();
        this.avatar = in.readString();
        this.cover = in.readString();
        this.background = in.readString();
        this.audio_profile=in.readInt();
        this.audio_scenario=in.readInt();
        this.boss_club_group_id = in.readLong();
        // new_noble is read last because it is written last. The class loader lets the Parcel
        // rebuild the NewNobleBean.
        new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.prid);
        dest.writeString(this.prname);
        dest.writeString(this.prlogo);
        dest.writeString(this.prlogo_v2);
        dest.writeString(this.prlogo_v2_favored);
        dest.writeString(this.liveid);
        dest.writeInt(this.mode);
        dest.writeLong(this.income);
        dest.writeLong(this.income_seven);
        dest.writeString(this.avatar);
        dest.writeString(this.cover);
        dest.writeString(this.background);
        dest.writeInt(this.audio_profile);
        dest.writeInt(this.audio_scenario);
        dest.writeLong(this.boss_club_group_id);
        dest.writeParcelable(this.new_noble,flags);
    }

    public static final Creator<PRoomBean> CREATOR = new Creator<PRoomBean>() {
        @Override
        public PRoomBean createFromParcel(Parcel source) {
            return new PRoomBean(source);
        }

        @Override
        public PRoomBean[] newArray(int size) {
            return new PRoomBean[size];
        }
    };

    /**
     * Prints only six state fields for logging, not ids or names.
     */
    @Override
    public String toString() {
        return "PRoomBean{" +
                "mode=" + mode +
                ", from=" + from +
                ", is_busy=" + is_busy +
                ", is_lock=" + is_lock +
                ", next=" + next +
                ", endtime=" + endtime +
                '}';
    }

    /**
     * Builds a fresh object on each call. vp_relay is put as the Relay object itself, while
     * new_noble is stored as a Gson JSON string and only when non-null, which fromJSON can read
     * back.
     */
    public JSONObject getJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("prid", prid);
            obj.put("prname", prname);
            obj.put("prlogo", prlogo);
            obj.put("prlogo_v2", prlogo_v2);
            obj.put("prlogo_v2_favored", prlogo_v2_favored);
            obj.put("liveid", liveid);
            obj.put("duration", duration);
            obj.put("is_link", is_link);
            obj.put("is_mic", is_mic);
            obj.put("endtime", endtime);
            obj.put("is_lock", is_lock);
            obj.put("mode", mode);
            obj.put("from", from);
            obj.put("income", income);
            obj.put("income_seven", income_seven);
            obj.put("default_url_type", default_url_type);
            obj.put("sn", sn);
            obj.put("vp_sn", vp_sn);
            obj.put("vp_relay", vp_relay);
            obj.put("is_busy", is_busy);
            obj.put("namelogo", namelogo);
            obj.put("next", next);
            obj.put("background", background);
            if(new_noble!=null){
                Gson gson = new Gson();
                obj.put("new_noble", gson.toJson(new_noble));
            }
        } catch (Exception e) {
            // A failure while filling does not propagate: it is logged together with the partial
            // object, and that partial object is still returned.
            LivingLog.e("PROOM5",String.format("PRoomBean getJsonObject:%s",obj.toString()));
        }
        return obj;
    }
}
