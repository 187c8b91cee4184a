/*
 * Holds one page of a gift ranking response: the ranked items, paging offset and more flag,
 * total_discount_amount, the caller's own entry and max. fromJSON builds it, and
 * RankGiftDataBeanParser exposes that through IParser. storeData keeps the raw ServerData block
 * alongside the parsed fields. The parsed fields travel through Parcelable, but mServerData is
 * neither parceled nor shown in toString.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankGiftDataBean extends BaseBean implements IStoreData {
    public ServerData mServerData;
    public ArrayList<RankGiftItemBean> rank;
    public int offset;
    public int total_discount_amount;
    public boolean more;
    public MyRankBean my;
    /**
     * Starts at DEFAULT_MAX (200) and keeps that value when the JSON has no usable "max".
     */
    public int max=DEFAULT_MAX;
    public static final int DEFAULT_MAX=200;


    public RankGiftDataBean(){}

    @Override
    public void storeData(ServerData block) {
        this.mServerData = block;
    }

    public static class RankGiftDataBeanParser implements IParser {

        /**
         * This untyped IParser entry point returns the same result as parse, which is null for
         * null JSON.
         */
        public Object parseObject(JSONObject json) {
            return parse(json);
        }

        public RankGiftDataBean parse(JSONObject json) {
            return RankGiftDataBean.fromJSON(json);
        }
    }


    @Override
    public String toString() {
        return "RankDataBean{" +
                "rank=" + rank +
                ", offset=" + offset +
                ", total_discount_amount=" + total_discount_amount +
                ", more=" + more +
                ", my=" + my +
                ", max=" +max +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList also handles a null list, and createTypedArrayList then reads it back as
        // null, so a null rank survives parceling.
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        dest.writeInt(this.total_discount_amount);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.my, 0);
        dest.writeInt(this.max);
    }

    protected RankGiftDataBean(Parcel in) {
        super(in);
        this.rank = in.createTypedArrayList(RankGiftItemBean.CREATOR);
        this.offset = in.readInt();
        this.total_discount_amount = in.readInt();
        this.more = in.readByte() != 0;
        this.my = in.readParcelable(MyRankBean.class.getClassLoader());
        this.max = in.readInt();
    }

    public static final Parcelable.Creator<RankGiftDataBean> CREATOR = new Parcelable.Creator<RankGiftDataBean>() {
        @Override
        public RankGiftDataBean createFromParcel(Parcel source) {
            return new RankGiftDataBean(source);
        }

        @Override
        public RankGiftDataBean[] newArray(int size) {
            return new RankGiftDataBean[size];
        }
    };
    public static RankGiftDataBean fromJSON(JSONObject json){
        if(json==null){
            return null;
        }
        RankGiftDataBean dataBean = new RankGiftDataBean();
        dataBean.offset=json.optInt("offset");
        dataBean.more=json.optBoolean("more");
        dataBean.total_discount_amount=json.optInt("total_discount_amount");
        dataBean.my=MyRankBean.fromJSON(json.optJSONObject("my"));
		// A missing or non-numeric "max" yields 200.
		dataBean.max=json.optInt("max",DEFAULT_MAX);

        JSONArray array = json.optJSONArray("rank");
        // rank stays null, not an empty list, when the key is missing or the array is empty, so
        // readers must check for null.
        if(array!=null && array.length() > 0){
            int length = array.length();
            ArrayList<RankGiftItemBean > list=new ArrayList<RankGiftItemBean>();
            for(int i=0;i<length;i++){
                // Elements that are not JSON objects parse to null and are skipped; for example,
                // an array of three entries with one string gives a list of two.
                RankGiftItemBean rankBean = RankGiftItemBean.fromJSON(array.optJSONObject(i));
                if(rankBean!=null){
                    list.add(rankBean);
                }
            }
            dataBean.rank=list;
        }

        return dataBean;
    }
}
