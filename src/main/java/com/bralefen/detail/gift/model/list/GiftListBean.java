/*
 * Holds the whole gift-panel response: the ordered tabs, the version, the repeat-send options and
 * the "new" marker state. processPortList puts a welfare tab first on live or game platforms. It
 * then asks each tab to page its gifts and joins all pages into one list for a single pager. Each
 * tab records the range of its pages in that list. Tabs whose marker is set are tracked in a map
 * that drives showGiftNewTips until removeCategoryTips clears them.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class GiftListBean extends BaseBean {

    public List<Category> category = null;

    /**
     * 使用场景
     */
    public int platform;

    public String  totalnum;

    /**
     * 礼物列表数据的版本信息
     */
    public String version;

    /**
     * 背包礼物最低展开价格
     */
    public String panel_fold_min_amount;

    /**
     * Every tab's pages joined in tab order; each tab's startIndex and endIndex point into this
     * list.
     */
    public List<List<GiftModel>> giftPortTabModels = new ArrayList<>();
    public List<GiftCustomRepeatBean> repeat;

    public Hashtable<String, GiftModel> gitInfoMap;

    public Set<GiftModel> pkFreeGiftModel;


    /**
     * Keyed by category id; an entry means that tab still shows its "new" marker.
     */
    private  HashMap<String,Boolean>   showNewTipsHashMap = new HashMap<>();


    /**
     * With a welfare tab of 1 page followed by a tab of 3 pages, the welfare tab gets start 0 and
     * end 0. The second tab gets start 1, end 3 and size 3. Each tab returns at least one page, so
     * endIndex is never below startIndex. Null tabs are skipped, but position still uses the list
     * index. Tip entries are added but never cleared here, so they last until removeCategoryTips.
     */
    public void processPortList(int portFrameCapacity){

        if(category != null) {
            addWelfareListBean(platform);
            giftPortTabModels.clear();
            for (int i = 0; i < category.size(); i++) {
                Category tabCategory = this.category.get(i);
                if (tabCategory != null) {
                    List<List<GiftModel>> itemListList = tabCategory.processPortList(portFrameCapacity);
                    tabCategory.startIndex = giftPortTabModels.size();
                    giftPortTabModels.addAll(itemListList);
                    tabCategory.endIndex = giftPortTabModels.size() - 1;
                    tabCategory.position = i;
                    tabCategory.size = itemListList.size();
                    // Platform 19 never records tips, which matches removeCategoryTips skipping
                    // that platform.
                    if(tabCategory.isShowCategoryTips && platform != 19){
                        showNewTipsHashMap.put(tabCategory.category_id,tabCategory.isShowCategoryTips);
                    }
                }
            }
        }

    }

    /**
     * 直播间添加表情福利选项卡
     * @param platform
     */
    private void addWelfareListBean(int platform){
        // Inserts the welfare tab only when the first tab is not one already, so calling
        // processPortList again does not add a second. If the first entry is null, nothing is
        // inserted.
        if(GiftBaseCache.isLiveType(platform) || GiftBaseCache.isGameType(platform)){
            if(category.size() > 0){
                Category firstCategory = category.get(0);
                if(firstCategory != null && !TextUtils.equals(firstCategory.categoryName,Category.WelfareData)){
                    Category welfareCategory = new Category();
                    welfareCategory.categoryName = Category.WelfareData;
                    welfareCategory.isShowCategoryTips = false;
                    welfareCategory.name = "福利";
                    category.add(0,welfareCategory);
                }
            }else{
                Category welfareCategory = new Category();
                welfareCategory.categoryName = Category.WelfareData;
                welfareCategory.isShowCategoryTips = false;
                welfareCategory.name = "福利";
                category.add(0,welfareCategory);
            }
        }
    }

    /**
     * 点击打开某一分类
     * @param categoryId
     */
    public void removeCategoryTips(String categoryId) {
        // Only platform 19 skips this, since that platform never records entries.
        if (platform != 19) {
            showNewTipsHashMap.remove(categoryId);
        }
    }

    public boolean showGiftNewTips(){
        return showNewTipsHashMap.size() > 0;
    }

    public GiftListBean() {}

    protected GiftListBean(Parcel in) {
        super(in);
        this.platform = in.readInt();
        this.totalnum = in.readString();
        this.version = in.readString();
        this.panel_fold_min_amount = in.readString();
        this.category = in.createTypedArrayList(Category.CREATOR);
        // The tip map is carried as a Serializable, in the same position in the stream as
        // writeToParcel writes it.
        this.showNewTipsHashMap = (HashMap<String, Boolean>)in.readSerializable();
        this.repeat = in.createTypedArrayList(GiftCustomRepeatBean.CREATOR);
    }

    public static final Creator<GiftListBean> CREATOR = new Creator<GiftListBean>() {
        @Override
        public GiftListBean createFromParcel(Parcel source) {
            return new GiftListBean(source);
        }

        @Override
        public GiftListBean[] newArray(int size) {
            return new GiftListBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.platform);
        dest.writeString(this.totalnum);
        dest.writeString(this.version);
        dest.writeString(this.panel_fold_min_amount);
        dest.writeTypedList(this.category);
        // gitInfoMap, pkFreeGiftModel and the combined page list are not written, so a restored
        // copy must rebuild its pages with processPortList.
        dest.writeSerializable(showNewTipsHashMap);
        dest.writeTypedList(this.repeat);
    }

    public boolean isEmpty() {
        return category == null || category.size() == 0;
    }
	/* 重置PK免费礼物进度 */
    public void resetPKFreeGift(){
        // Null entries in the set are skipped; each other gift resets its own PK free-gift
        // progress.
        if(pkFreeGiftModel != null && pkFreeGiftModel.size() > 0){
            for (GiftModel item:pkFreeGiftModel){
                if(item != null){
                    item.resetPKFreeProgress();
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
