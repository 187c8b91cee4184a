/*
 * Holds a whole backpack: totals, a map of items keyed by string, and a list of categories.
 * processCategory hands the shared item map to each category. getPortBackpackItemList then
 * concatenates each category's rows into one flat list, records on every category where its rows
 * start and end, and reports the target category's start row to BackpackManager. cdCoolItems
 * collects landscape items that are still cooling down. Parceling writes the map as a count
 * followed by key/value pairs, and the Parcel constructor reads them back in that order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.yuewan.gift.backpack.BackpackItemCoolHelperViewNew;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackpackData extends BaseBean {

    public int totalnum;//整个背包中物品总和
    public int recent_expire_num;//即将到期的物品总和
    public Map<String, BackpackItem> item_list;//背包内容列表
    public List<Category> category;//背包物品列表

    /**
     * Each non-null category receives item_list to resolve its own items. A null category list
     * does nothing, and null entries are skipped.
     */
    public void processCategory() {
        for (int i = 0; category != null && i < category.size(); i++) {
            Category tmpCategory = category.get(i);
            if (tmpCategory != null) {
                tmpCategory.processBackpackItem(item_list);
            }
        }
    }

    /**
     * Builds the flat portrait row list. For example, if category A yields 3 rows and B yields 2,
     * A gets startIndex 0, endIndex 2 and size 3, B gets startIndex 3, endIndex 4 and size 2, and
     * the result holds 5 rows.
     */
    public List<List<BackpackItem>> getPortBackpackItemList() {
        List<List<BackpackItem>> count = new ArrayList<>();
        for (int i = 0; category != null && i < category.size(); i++) {
            Category cate = category.get(i);
            if (cate != null) {
                // startIndex is set even when the category returns no rows. Such a category keeps
                // the index the next category also starts at, and its size, endIndex and position
                // are left unchanged.
                cate.startIndex = count.size();
                // Ids are compared with ==. On a match, BackpackManager is told the row where that
                // category starts, and this happens before the rows are appended.
                if(BackpackManager.getTargetCategoryId() == cate.category_id) {
                    BackpackManager.setTargetCategoryStartIndex(cate.startIndex);
                }
                List<List<BackpackItem>> cateCount = cate.getPortBackpackItems();
                if (cateCount != null) {
                    count.addAll(cateCount);
                    cate.size = cateCount.size();
                    cate.endIndex = count.size() - 1;
                    cate.position = i;
                }
            }
        }
        return count;
    }

    @Deprecated
    public List<BackpackItem> cdCoolItems(BackpackItemCoolHelper coolHelper) {
        List<BackpackItem> cdIngItems = new ArrayList<>();
        synchronized (this) {
            if (category == null || category.isEmpty()) {
                return cdIngItems;
            }
            for (Category cate : category) {
                if (cate == null || cate.landBackpackItems == null || cate.landBackpackItems.isEmpty()) {
                    continue;
                }
                for (BackpackItem item : cate.landBackpackItems) {
                    if (item.isCDIng(coolHelper)) {
                        cdIngItems.add(item);
                    }
                }
            }
        }
        return cdIngItems;
    }
    /**
     * Holds this object's monitor while scanning. Only landBackpackItems are checked, and each
     * isCDIng call also rewrites that item's progress.
     */
    public List<BackpackItem> cdCoolItems(BackpackItemCoolHelperViewNew coolHelper) {
        List<BackpackItem> cdIngItems = new ArrayList<>();
        synchronized (this) {
            if (category == null || category.isEmpty()) {
                return cdIngItems;
            }
            for (Category cate : category) {
                if (cate == null || cate.landBackpackItems == null || cate.landBackpackItems.isEmpty()) {
                    continue;
                }
                for (BackpackItem item : cate.landBackpackItems) {
                    if (item.isCDIng(coolHelper)) {
                        cdIngItems.add(item);
                    }
                }
            }
        }
        return cdIngItems;
    }

    @Override
    public String toString() {
        return "BackpackData{" +
                "totalnum=" + totalnum +
                ", category=" + category +
                ", item_list=" + item_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.totalnum);
        dest.writeInt(this.recent_expire_num);
        dest.writeTypedList(this.category);
        // The size is written first, as 0 for a null map, so the reader knows how many key/value
        // pairs follow. A null map therefore comes back as an empty HashMap.
        dest.writeInt(this.item_list == null ? 0 : this.item_list.size());
        if (this.item_list != null) {
            for (Map.Entry<String, BackpackItem> entry : item_list.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
    }

    public BackpackData() {
    }

    protected BackpackData(Parcel in) {
        super(in);
        this.totalnum = in.readInt();
        this.recent_expire_num = in.readInt();
        this.category = in.createTypedArrayList(Category.CREATOR);
        int itemListSize = in.readInt();
        this.item_list = new HashMap<String, BackpackItem>(itemListSize);
        for (int i = 0; i < itemListSize; i++) {
            String key = in.readString();
            BackpackItem value = in.readParcelable(BackpackItem.class.getClassLoader());
            this.item_list.put(key, value);
        }
    }

    public static final Parcelable.Creator<BackpackData> CREATOR = new Parcelable.Creator<BackpackData>() {
        @Override
        public BackpackData createFromParcel(Parcel source) {
            return new BackpackData(source);
        }

        @Override
        public BackpackData[] newArray(int size) {
            return new BackpackData[size];
        }
    };
}
