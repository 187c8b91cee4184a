/*
 * Holds one repeat entry's type, title, count, amount and two lists of GiftEffectModel, and
 * converts it to a Parcel or a JSONObject. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and CREATOR builds instances through that constructor.
 * cloneOwner overwrites this object's fields from another instance, and hasEffect judges the
 * effect list by its first entry through GiftEffectModel.isValidZip.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCustomRepeatBean implements Parcelable {

    public String type;
    public String title;

    /**
     * 礼物数量
     */
    public long number;

    /**
     * 金额
     */
    @Expose
    public long amount;
    public List<GiftEffectModel> effect;
    public List<GiftEffectModel> effect_new;

    public GiftCustomRepeatBean() {
    }

    /**
     * Copies every field by plain assignment, so both effect lists become shared with other rather
     * than duplicated; a null other leaves this object unchanged.
     */
    public void cloneOwner(GiftCustomRepeatBean other) {
        if (other != null) {
            this.type = other.type;
            this.title = other.title;
            this.number = other.number;
            this.amount = other.amount;
            this.effect = other.effect;
            this.effect_new = other.effect_new;
        }
    }

    /**
     * Only the first element is tested: a list whose first entry is null or not a valid zip gives
     * false even if later entries would pass.
     */
    public boolean hasEffect() {
        return effect != null && effect.size() > 0
                && effect.get(0) != null && effect.get(0).isValidZip();
    }


    /**
     * Serialises through JSONUtils.toJson and parses the text back; a JSONException from parsing
     * reaches the caller.
     */
    public JSONObject toJsonObject() throws JSONException {
        String data = JSONUtils.toJson(this);
        return new JSONObject(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeLong(this.number);
        dest.writeLong(this.amount);
        // Write order must match the Parcel constructor: two strings, two longs, then effect and
        // effect_new; changing one side alone shifts every later read.
        dest.writeTypedList(effect);
        dest.writeTypedList(effect_new);
    }

    protected GiftCustomRepeatBean(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.number = in.readLong();
        this.amount = in.readLong();
        // createTypedArrayList returns null for a list that was written as null, so either effect
        // list can be null after unparcelling.
        this.effect = in.createTypedArrayList(GiftEffectModel.CREATOR);
        this.effect_new = in.createTypedArrayList(GiftEffectModel.CREATOR);
    }

    public static final Creator<GiftCustomRepeatBean> CREATOR = new Creator<GiftCustomRepeatBean>() {
        @Override
        public GiftCustomRepeatBean createFromParcel(Parcel source) {
            return new GiftCustomRepeatBean(source);
        }

        @Override
        public GiftCustomRepeatBean[] newArray(int size) {
            return new GiftCustomRepeatBean[size];
        }
    };
}
