/*
 * Holds one page of a club ranking response: the item list, paging offset and more flag, a
 * discount total, the user's own entry and a maximum rank count. fromJSON, or the nested parser
 * that calls it, builds the bean from a JSON object. storeData attaches the raw ServerData, which
 * is kept on the object but not written to the parcel. The Parcel constructor reads the fields in
 * the order writeToParcel writes them.
 */
package com.bralefen.fansgroup.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.ranklist.bean.MyRankBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankClubDataBean extends BaseBean implements IStoreData {

    /**
     * Used as the initial value of max and as its fallback when the JSON has no usable "max".
     */
    public static final int DEFAULT_MAX = 200;

    public ArrayList<RankClubItemBean> rank;
    public int offset;
    public int total_discount_amount;
    public boolean more;
    public MyRankClubBean my;
    public int max = DEFAULT_MAX;

    /**
     * Not parceled, so it is null in any copy rebuilt from a Parcel.
     */
    public ServerData mServerData;

    @Override
    public void storeData(ServerData serverData) {
        mServerData = serverData;
    }

    /**
     * mServerData is left out of the text.
     */
    @Override
    public String toString() {
        return "RankDataBean{" +
                "rank=" + rank +
                ", offset=" + offset +
                ", total_discount_amount=" + total_discount_amount +
                ", more=" + more +
                ", my=" + my +
                ", max=" + max +
                '}';
    }

    /**
     * rank stays null, not an empty list, when the array is missing or empty; for example [{...},
     * 5, {...}] gives two items, because optJSONObject returns null for 5 and that entry is
     * skipped.
     */
    public static RankClubDataBean fromJSON(JSONObject root) {
        if (root == null) {
            return null;
        }
        RankClubDataBean bean = new RankClubDataBean();
        bean.offset = root.optInt("offset");
        bean.more = root.optBoolean("more");
        bean.total_discount_amount = root.optInt("total_discount_amount");
        bean.my = MyRankClubBean.fromJSON(root.optJSONObject("my"));
        // The two-argument optInt returns 200 both when "max" is absent and when its value cannot
        // be read as a number.
        bean.max = root.optInt("max", DEFAULT_MAX);

        JSONArray rankArray = root.optJSONArray("rank");
        if (rankArray != null && rankArray.length() > 0) {
            int size = rankArray.length();
            ArrayList<RankClubItemBean> items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                RankClubItemBean item = RankClubItemBean.fromJSON(rankArray.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
            bean.rank = items;
        }
        return bean;
    }

    /**
     * Lets the feed loader build this bean; parse goes through parseClubData to fromJSON, so a
     * null root gives null.
     */
    public static class RankClubDataBeanParser implements IParser<RankClubDataBean> {

        @Override
        public RankClubDataBean parse(JSONObject root) {
            return parseClubData(root);
        }

        public RankClubDataBean parseClubData(JSONObject root) {
            return RankClubDataBean.fromJSON(root);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: base fields, rank list, offset, discount total, more as a byte, my, max; the
     * Parcel constructor must read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        dest.writeInt(this.total_discount_amount);
        // Stored as 1 or 0; the reading side treats any non-zero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.my, 0);
        dest.writeInt(this.max);
    }

    public RankClubDataBean() {
    }

    protected RankClubDataBean(Parcel in) {
        super(in);
        this.rank = in.createTypedArrayList(RankClubItemBean.CREATOR);
        this.offset = in.readInt();
        this.total_discount_amount = in.readInt();
        this.more = in.readByte() != 0;
        this.my = in.readParcelable(MyRankBean.class.getClassLoader());
        this.max = in.readInt();
    }

    public static final Parcelable.Creator<RankClubDataBean> CREATOR = new Parcelable.Creator<RankClubDataBean>() {
        @Override
        public RankClubDataBean createFromParcel(Parcel source) {
            return new RankClubDataBean(source);
        }

        @Override
        public RankClubDataBean[] newArray(int size) {
            return new RankClubDataBean[size];
        }
    };
}
