/*
 * Models one gift-panel tab: its id, version and the gifts it holds. processPortList splits the
 * gifts into fixed-size pages and also decides whether the tab shows a "new" marker by comparing
 * its version with the one stored in preferences. setClickNewTabTips stores the current version,
 * which clears the marker until the version changes. The categoryName value sets the tab's
 * behaviour: the welfare tab never shows the marker, and the repeat-send list is capped by
 * checkList. Parcelling covers everything except the page list, which is rebuilt empty.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.PreferenceCacheManager;

import java.util.ArrayList;
import java.util.List;

public class Category implements Parcelable {

    public static final String NormalData = "NormalData";//真正的礼物列表
    public static final String WelfareData = "WelfareData";//礼物列表之前被添加的福利 表情
    public static final String MySelfData = "MySelfData";//连发的缓存列表

    /**
     * One of the three constants above; new instances are normal gift tabs.
     */
    public String categoryName = NormalData;


    /**
     * 使用场景
     */
    public int platform;

    /**
     * 分类id
     */
    public String category_id;

    /**
     * 礼物分类名字
     */
    public String name;

    /**
     * 礼物的id列表（按照数组顺序排）
     */
    public List<String> gift = new ArrayList<>();

    /**
     * 数据礼物缓存的版本信息
     */
    public String version;

    public int refresh = 0;

    /**
     * The full gift objects, kept in the same order as the ids in gift when checkList trims them.
     */
    public List<GiftModel> giftModels = new ArrayList<>();

    /**
     * 存储NewTipsKey
     */
    public String categoryNewTips;
    /**
     * 点击tab标签后记录
     */
    public boolean isShowCategoryTips = false;


    /**
     * 在总的礼物列表中的索引信息（自定义字段）
     */
    public int startIndex;
    public int endIndex;
    public int position;

    /**
     * 按页分组的礼物
     */
    public List<List<GiftModel>> giftPortModels = new ArrayList<>();

    public int indicatorIndex;

    /**
     * tab导航点总数
     */
    public int size;


    public Category() {
        lastUpdateTime = System.currentTimeMillis();
    }


    /**
     * Page count is the ceiling of size over capacity: 19 gifts at capacity 8 give 2 full pages
     * plus a remainder of 3, so 3 pages holding 8, 8 and 3. With no gifts one empty page is still
     * returned. A capacity of zero throws ArithmeticException. The page list is cleared before it
     * is refilled, so repeated calls do not pile up pages. If giftModels is null, the previous
     * pages are returned as they are.
     */
    public  List<List<GiftModel>> processPortList(int portFrameCapacity){
        // Recomputed on every paging pass, so any tab that has not been clicked shows the marker
        // again whenever its version is newer than the stored one.
        isShowCategoryTips =  isShowNewTips();
        if(giftModels != null) {
            int remainder = giftModels.size() % portFrameCapacity;
            int division = giftModels.size() / portFrameCapacity;
            int sumPageCount = division + (remainder > 0 ? 1 : 0);
            giftPortModels.clear();
            if (sumPageCount == 0) {
                giftPortModels.add(new ArrayList<GiftModel>());
            } else {
                for (int i = 0; i < sumPageCount; i++) {
                    giftPortModels.add(new ArrayList<GiftModel>());
                }
            }
            for(int i = 0; i < sumPageCount; ++i) {
                List<GiftModel> itemList = new ArrayList<>(portFrameCapacity);
                for (int j = 0; j < portFrameCapacity; ++j) {
                    int temp = i * portFrameCapacity + j;
                    if(temp < giftModels.size()) {
                        itemList.add(giftModels.get(temp));
                    }else{
                        break;
                    }
                }
                giftPortModels.get(i).clear();
                giftPortModels.get(i).addAll(itemList);
            }
        }
        return giftPortModels;
    }

    /**
     * Built once and cached in categoryNewTips, so later changes to platform or category_id do not
     * change the key; the cached key also survives parcelling.
     */
    private String createNewTipsKey() {
        if (TextUtils.isEmpty(categoryNewTips)) {
            categoryNewTips = "gift_category_newtips"+platform + "_" + category_id;
        }
        return categoryNewTips;
    }

    private boolean isShowNewTips() {
        if(TextUtils.equals(categoryName,WelfareData)){
            return false;
        }
        // Only NormalData tabs can show the marker, so the MySelfData list never does. The marker
        // shows when the stored version is missing or differs from the current one.
        return !TextUtils.equals(PreferenceCacheManager.getString(createNewTipsKey(), ""),version) && TextUtils.equals(categoryName,NormalData);
    }

    public void setClickNewTabTips() {
        // Storing the current version makes isShowNewTips false on the next paging pass until the
        // server sends a new version.
        PreferenceCacheManager.putString(createNewTipsKey(),version);
        isShowCategoryTips = false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeString(this.categoryName);
        dest.writeInt(this.platform);
        dest.writeString(this.category_id);
        dest.writeString(this.name);
        dest.writeString(this.version);
        dest.writeStringList(this.gift);
        dest.writeTypedList(this.giftModels);
        dest.writeString(this.categoryNewTips);
        dest.writeByte(this.isShowCategoryTips ? (byte) 1 : (byte) 0);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
        dest.writeInt(this.position);
        dest.writeInt(this.indicatorIndex);
        dest.writeInt(this.size);
    }

    protected Category(Parcel in) {
        // The update time is not parcelled, so a restored copy counts as freshly updated.
        this.lastUpdateTime = System.currentTimeMillis();
        this.categoryName = in.readString();
        this.platform = in.readInt();
        this.category_id = in.readString();
        this.name = in.readString();
        this.version = in.readString();
        this.gift = in.createStringArrayList();
        this.giftModels = in.createTypedArrayList(GiftModel.CREATOR);
        this.categoryNewTips = in.readString();
        this.isShowCategoryTips = in.readByte() != 0;
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
        this.position = in.readInt();
        this.indicatorIndex = in.readInt();
        this.size = in.readInt();
        // Pages are not parcelled; processPortList must be called again to rebuild them.
        this.giftPortModels = new ArrayList<>();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public static final int MYSELF_MAX_LIST = 60;

    public long lastUpdateTime;

    public void initUpdateTime(){
        lastUpdateTime = System.currentTimeMillis();
    }

    public void checkList(){
        // Trims the repeat-send list only when the id and model lists have the same length. This
        // keeps each id paired with its model at the same index.
        if(categoryName.equals(Category.MySelfData) && gift.size() == giftModels.size() && gift.size() > MYSELF_MAX_LIST){
            int max = MYSELF_MAX_LIST;
            // For example, 65 entries gives 5 removals, each taking the last element of both lists
            // and leaving the first 60.
            int size = gift.size() - max;
            for(int i = 0;i < size;i++){
                gift.remove(gift.size() - 1);
                giftModels.remove(giftModels.size() - 1);
            }
        }
    }
}
