/*
 * Models one feed category tab: fromJSON builds it from a server object that holds a category
 * block, an optional sub array and an optional card block, and toJson writes the category and card
 * blocks back in that shape. The rank_name field drives the rest: each is… check compares it with
 * a constant, and equals and hashCode combine it with the card fields and display. Instances move
 * between components as Parcelables, so writeToParcel and the Parcel constructor share one field
 * order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleCategoryBean implements Parcelable {

    /**
     * isType compares these values with rank_name by exact equality, so CITY_CATEGORY matches only
     * a rank_name of exactly "local_" and not one that starts with it.
     */
    public static final String CHIJI_CATEGORY = "tag_吃鸡";
    public static final String NEARBY_CATEGORY = "nearby";
    public static final String CITY_CATEGORY = "local_";
    public static final String CHANNEL_CATEGORY = "channel";
    public static final String GUESS_LIKE_CATEGORY = "tag_jingxuan";
    public static final String LIVE_CATEGOTY = "live";
    public static final String VIDEO_CATEGORY = "video";
    public static final String VIDEO_MULTI = "video_multi";
    public static final String RED_PACKET_TOKEN = "1";
    public static final String LATEST_CATEGORY = "latest";
    public static final String OUTDOOR_CATEGORY = "outdoors";
    public static final String SCHOOL_CATEGOTY = "schools";
    public static final String HOTNEWFEEDS_CATEGORY = "hotnewfeeds";
    public static final String EXPLORE_CATEGORY = "explore_category_v2";
    public static final String GAME_CATEGORY = "game";

    private String FOCUS_CATEGORY = "focus";
    public String card_name;
    public String card_exist;
    public boolean hasCard;
    public String rank_name;
    public String name;
    public String icon;
    public String hot_name;
    public int position;
    /**
     * Defaults to 1 (CATE_DISPLAY), so a bean built with the no-arg constructor counts as
     * displayed.
     */
    public int display = 1;
    public int fixed;
    public String displayName;
    public String isRedPacket;
    public String requestName;
    public List<SubCategory> sub;

    public static final int CATEGORY_FIXED = 1;
    public static final int CATEGORY_CHANGEABLE = 0;
    public static final int CATE_DISPLAY = 1;
    public static final int NOT_DISPLAY = 0;

    public static String SUB = "sub";
    public static String SUB_CARD_EXIT = "exist";
    public static String SUB_CARD_NAME = "card_name";
    public static String SUB_RANK_NAME = "rank_name";
    public static String SUB_NAME = "name";
    public static String CATEGORY = "category";
    public static String CARD = "card";
    public static String CARD_EXIST = "exist";
    public static String CARD_NAME = "card_name";
    public static String RANK_NAME = "rank_name";
    public static String NAME = "name";
    public static String ICON = "icon";
    public static String POSITION = "position";
    public static String STYLE = "style";
    public static String DISPLAY = "display";
    public static String FIXED = "fixed";
    public static String CATEGORIES = "categories";

    /**
     * Returns null when the input or its category object is missing. For
     * {"category":{"rank_name":"video"}} the result has rank_name "video", name and icon "" from
     * optString, position 0, display 1, fixed 0, isRedPacket "0", sub null and hasCard false.
     */
    public static TitleCategoryBean fromJSON(JSONObject js) {
        if (js == null) {
            return null;
        }
        JSONObject category = js.optJSONObject(CATEGORY);
        if (category == null) {
            return null;
        }
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.rank_name = category.optString(RANK_NAME);
        bean.name = category.optString(NAME);
        bean.icon = category.optString(ICON);
        bean.position = category.optInt(POSITION);
        bean.display = category.optInt(DISPLAY, 1);
        bean.fixed = category.optInt(FIXED, CATEGORY_CHANGEABLE);
        bean.isRedPacket = category.optString("is_red_packet","0");

        // The sub array sits beside category, not inside it; without it sub stays null and hasSub
        // returns false.
        JSONArray subList = js.optJSONArray(SUB);
        if (subList != null) {
            int size = subList.length();
            List<SubCategory> subCategory = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                JSONObject sub = (JSONObject) subList.opt(i);
                SubCategory one = new SubCategory();
                one.name = sub.optString(SUB_NAME);
                one.rank_name = sub.optString(SUB_RANK_NAME);
                one.card_name = sub.optString(SUB_CARD_NAME);
                one.exist = sub.optString(SUB_CARD_EXIT);
                subCategory.add(one);
            }
            bean.sub = subCategory;
        }

        // Without a card object the bean is returned with card_exist and card_name null and
        // hasCard false.
        JSONObject card = js.optJSONObject(CARD);
        if (card == null) {
            return bean;
        }
        bean.card_exist = card.optString(CARD_EXIST, "N");
        // Only an exist value of y or Y sets hasCard; the default "N" leaves it false.
        if ("y".equalsIgnoreCase(bean.card_exist)) {
            bean.hasCard = true;
        }
        bean.card_name = card.optString(CARD_NAME);
        return bean;
    }

    /**
     * True only for exactly "1"; null, "0" or any other value gives false.
     */
    public boolean showRedPacket() {
        if(RED_PACKET_TOKEN.equals(isRedPacket)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Equality rests on one string built from rank_name, card_exist, card_name and display, so
     * name, icon, position and sub are ignored and null fields enter as the text null; rank_name
     * "video", card_exist "Y", card_name "x" and display 1 give "videoYx1".
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TitleCategoryBean) {
            TitleCategoryBean another = (TitleCategoryBean) obj;
            if ((rank_name + card_exist + card_name + display)
                    .equals(another.rank_name + another.card_exist + another.card_name + another.display)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps the two consistent for sets and
        // map keys.
        return (rank_name + card_exist + card_name + display).hashCode();
    }

    public TitleCategoryBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later value.
     */
    protected TitleCategoryBean(Parcel in) {
        rank_name = in.readString();
        name = in.readString();
        icon = in.readString();
        position = in.readInt();
        display = in.readInt();
        fixed = in.readInt();
        displayName = in.readString();
        requestName = in.readString();
        card_exist = in.readString();
        card_name = in.readString();
        hasCard = in.readByte() != 0;
        hot_name = in.readString();
        isRedPacket = in.readString();
        sub = in.createTypedArrayList(SubCategory.CREATOR);
    }

    public static final Creator<TitleCategoryBean> CREATOR = new Creator<TitleCategoryBean>() {
        @Override
        public TitleCategoryBean createFromParcel(Parcel in) {
            return new TitleCategoryBean(in);
        }

        @Override
        public TitleCategoryBean[] newArray(int size) {
            return new TitleCategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rank_name);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(position);
        dest.writeInt(display);
        dest.writeInt(fixed);
        dest.writeString(displayName);
        dest.writeString(requestName);
        dest.writeString(card_exist);
        dest.writeString(card_name);
        dest.writeByte((byte) (hasCard ? 1 : 0));
        dest.writeString(hot_name);
        dest.writeString(isRedPacket);
        dest.writeTypedList(sub);
    }

    /**
     * Copies only rank_name, name, icon, the card fields and display. The copy therefore equals
     * the source but has position 0, fixed 0, sub null and showRedPacket false.
     */
    public TitleCategoryBean createNew() {
        TitleCategoryBean newBean = new TitleCategoryBean();
        newBean.rank_name = rank_name;
        newBean.name = name;
        newBean.icon = icon;
        newBean.card_name = card_name;
        newBean.card_exist = card_exist;
        newBean.hasCard = hasCard;
        newBean.display = display;
        return newBean;
    }

    /**
     * Writes the shape fromJSON reads but leaves out sub, the red-packet flag, displayName,
     * requestName and hot_name. org.json's put drops a key whose value is null, so a null
     * card_exist reads back as "N".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject js = new JSONObject();
        js.put(RANK_NAME, rank_name);
        js.put(NAME, name);
        js.put(ICON, icon);
        js.put(POSITION, position);
        js.put(DISPLAY, display);
        js.put(FIXED, fixed);
        JSONObject card = new JSONObject();
        card.put(CARD_EXIST, card_exist);
        card.put(CARD_NAME, card_name);
        JSONObject categoryBean = new JSONObject();
        categoryBean.put(CATEGORY, js);
        categoryBean.put(CARD, card);
        return categoryBean;
    }

    public boolean isFixed() {
        return fixed == CATEGORY_FIXED;
    }

    /**
     * True for a city tab whose displayName is null or empty.
     */
    public boolean isUnknownCity() {
        return isCity() && TextUtils.isEmpty(displayName);
    }

    public boolean isCity() {
        return isType(CITY_CATEGORY);
    }
    public boolean isNearby() {
        return isType(NEARBY_CATEGORY);
    }

    /**
     * The constant is on the left of equals, so a null rank_name gives false.
     */
    private boolean isType(String type) {
        if (type.equals(this.rank_name)) {
            return true;
        }
        return false;
    }

    public boolean isLatest() {
        return isType(LATEST_CATEGORY);
    }

    public boolean isChannel() {
        return isType(CHANNEL_CATEGORY);
    }

    public boolean isHot() {
        return isType(LIVE_CATEGOTY);
    }

    public boolean isVideo() {
        return isType(VIDEO_CATEGORY);
    }
    public boolean isOutfoor() {
        return isType(OUTDOOR_CATEGORY);
    }
    public boolean isGame() {
        return isType(GAME_CATEGORY);
    }
    public boolean isChiji() {
        return isType(CHIJI_CATEGORY);
    }

    public boolean isSchool_RankName(){
        return isType(SCHOOL_CATEGOTY);
    }

    public boolean isGuessLike(){
        return isType(GUESS_LIKE_CATEGORY);
    }

    /**
     * Builds the nearby tab locally, without server data: it is displayed, changeable, at position
     * 1, and has the red-packet flag on, so showRedPacket returns true.
     */
    public static final TitleCategoryBean getNearBy(){
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.rank_name = NEARBY_CATEGORY;
        bean.name = "附近";
        bean.position = 1;
        bean.display = 1;
        bean.fixed = 0;
        bean.isRedPacket = RED_PACKET_TOKEN;
        return bean;
    }

    public boolean isFocuse() {
        return isType(FOCUS_CATEGORY);
    }

    /**
     * False for both a null and an empty sub list.
     */
    public boolean hasSub() {
        return sub != null && sub.size() > 0;
    }


    public boolean isVideoMulti() {
        return isType(VIDEO_MULTI);
    }

    public boolean isHotnewfeeds() {
        return isType(HOTNEWFEEDS_CATEGORY);
    }
}
