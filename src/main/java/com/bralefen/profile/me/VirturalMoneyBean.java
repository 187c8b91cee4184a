/*
 * Holds a balance parsed from JSON plus the ServerData handed over through storeData, and carries
 * both across Parcels. VirturalMoneyBeanParser builds the bean from a JSONObject, and its
 * parseJson simply forwards to parse.
 */
package com.bralefen.profile.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class VirturalMoneyBean extends BaseBean implements IStoreData {

    public int balance;

    public static class VirturalMoneyBeanParser implements IParser {

        public Object parseJson(JSONObject json) {
            return parse(json);
        }

        /**
         * Null JSON returns null. A missing or non-numeric "balance" key gives 0 through optInt.
         */
        public VirturalMoneyBean parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            VirturalMoneyBean catbean = new VirturalMoneyBean();
            catbean.balance = json.optInt("balance");
            return catbean;
        }
    }

    @Override
    public void storeData(ServerData serverData) {
        mServerData = serverData;
    }

    public ServerData mServerData;

    /**
     * Fields are written in this order: superclass fields, then mServerData, then balance. The
     * Parcel constructor reads them in the same order, and the two must stay in step or fields are
     * misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mServerData, flags);
        dest.writeInt(this.balance);
    }

    public VirturalMoneyBean() {
    }

    protected VirturalMoneyBean(Parcel in) {
        super(in);
        this.mServerData = in.readParcelable(ServerData.class.getClassLoader());
        this.balance = in.readInt();
    }

    public static final Parcelable.Creator<VirturalMoneyBean> CREATOR = new Parcelable.Creator<VirturalMoneyBean>() {
        @Override
        public VirturalMoneyBean createFromParcel(Parcel source) {
            return new VirturalMoneyBean(source);
        }

        @Override
        public VirturalMoneyBean[] newArray(int size) {
            return new VirturalMoneyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
