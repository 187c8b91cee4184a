/*
 * Holds the option lists for a PK competition (topics, punishments, time limits and award
 * percentages). fromJSON builds it from JSON, and it is passed between components as a Parcelable.
 * Writes and reads follow the same field order after the BaseBean part.
 */
package com.bralefen.pk.competition.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class PKCompetitionOptions extends BaseBean {
    public ArrayList<String> topic;
    public ArrayList<String> punish;
    public ArrayList<Integer> time_limit;
    public ArrayList<Integer> award_percent;

    public PKCompetitionOptions() {
    }

    /**
     * Returns null for null or empty input, and also when JSONUtils throws after the stack trace
     * is printed, so callers must check for null.
     */
    public static PKCompetitionOptions fromJSON(String dataJson) {
        if (TextUtils.isEmpty(dataJson)) {
            return null;
        }
        PKCompetitionOptions data = null;
        try {
            data = JSONUtils.fromJson(PKCompetitionOptions.class, dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The two string lists use the string-list calls and the two integer lists use the generic
     * list calls; the Parcel constructor must mirror this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.topic);
        dest.writeStringList(this.punish);
        dest.writeList(this.time_limit);
        dest.writeList(this.award_percent);
    }

    /**
     * time_limit and award_percent are created before readList fills them, so they are never null
     * after unparceling, while topic and punish can be.
     */
    protected PKCompetitionOptions(Parcel in) {
        super(in);
        this.topic = in.createStringArrayList();
        this.punish = in.createStringArrayList();
        this.time_limit = new ArrayList<Integer>();
        in.readList(this.time_limit, Long.class.getClassLoader());
        this.award_percent = new ArrayList<Integer>();
        in.readList(this.award_percent, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<PKCompetitionOptions> CREATOR = new Parcelable.Creator<PKCompetitionOptions>() {
        @Override
        public PKCompetitionOptions createFromParcel(Parcel source) {
            return new PKCompetitionOptions(source);
        }

        @Override
        public PKCompetitionOptions[] newArray(int size) {
            return new PKCompetitionOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
