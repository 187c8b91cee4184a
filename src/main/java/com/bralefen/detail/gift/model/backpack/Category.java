/*
 * Models one backpack category: its id, name and ordered list of item ids, plus paging and index
 * fields filled in for display. processBackpackItem looks up each id in a map of backpack items
 * and groups the matches into pages of ten for the portrait view. It also keeps them in one flat
 * list for the landscape view. Only the id, name and id list are written to a Parcel.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.user.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Category implements Parcelable {

    /**
     * 1 道具
     */
    public long category_id;

    /**
     * 礼物分类名字
     */
    public String name;

    /**
     * 礼物的id列表（按照数组顺序排）
     */
    public List<String> item;

    /**
     * 分类数据缓存的版本信息
     */
    public String version;

    /**
     * 在总的礼物列表中的索引信息（自定义字段）
     */
    public int startIndex;
    /**
     * Set by code outside this class.
     */
    public int endIndex;
    public int position;

    public int indicatorIndex;

    /**
     * tab导航点总数
     */
    public int size;

    public Category() {
    }

    /**
     * One inner list per page, ten ids to a page; filled by processBackpackItem.
     */
    public final List<List<BackpackItem>> portBackpackItems = new ArrayList<>();
    public final List<BackpackItem> landBackpackItems = new ArrayList<>();
    public final  List<BackpackItem> propsBackpackItems = new ArrayList<>();


    /**
     * Walks the ids in order and opens a new page at every tenth index, so 23 ids give pages for
     * indexes 0–9, 10–19 and 20–22. Ids that are empty or absent from the map are skipped but
     * still count toward the ten, so a page can hold fewer than ten items. A null or empty map or
     * id list yields a single empty page, so callers always find at least one page.
     */
    void processBackpackItem(Map<String,BackpackItem> itemMap) {

        if (itemMap != null && !itemMap.isEmpty()) {

            if (item != null && !item.isEmpty()) {

                int pageIndex = 0;

                int i = 0;
                while (item != null && i < item.size()) {

                    if (i == 0 && portBackpackItems.isEmpty()) {
                        portBackpackItems.add(new ArrayList<BackpackItem>());
                    }

                    // 每10个道具一页
                    if (i != 0 && i%10 == 0) {
                        portBackpackItems.add(++pageIndex, new ArrayList<BackpackItem>());
                    }

                    String id = item.get(i);

                    if (!TextUtils.isEmpty(id)) {

                        List<BackpackItem> backpackItems = portBackpackItems.get(pageIndex);
                        BackpackItem backpackItem = itemMap.get(id);

                        if (backpackItem != null) {
                            // Each matched item is the same object held in the map, so its
                            // progress is reset there as well.
                            backpackItem.progress = -1l;
                            backpackItems.add(backpackItem);
                            landBackpackItems.add(backpackItem);
                        }

                    }
                    ++i;
                }

            } else {
                portBackpackItems.add(new ArrayList<BackpackItem>());
            }
        } else {
            portBackpackItems.add(new ArrayList<BackpackItem>());
        }
    }

    List<List<BackpackItem>> getPortBackpackItems() {
        return portBackpackItems;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only these three fields, in the order the Parcel constructor reads them; every
        // other field comes back at its default.
        dest.writeLong(this.category_id);
        dest.writeString(this.name);
        dest.writeList(this.item);
    }

    protected Category(Parcel in) {
        this.category_id = in.readLong();
        this.name = in.readString();
        this.item = new ArrayList<String>();
        in.readList(this.item, Long.class.getClassLoader());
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

    public boolean isProps() {
        return category_id == 1;
    }

    @Override
    public String toString() {
        return "Category{" +
                "category_id=" + category_id +
                ", name='" + name + '\'' +
                ", item=" + item +
                '}';
    }

    /**
     * True when the version last stored under the per-user key differs from this category's
     * current version, including when nothing has been stored yet.
     */
    private boolean isShowNewTips() {
        return !TextUtils.equals(PreferenceCacheManager.getString(Category.createNewTipsKey(this),""),version);
    }

    private static String createNewTipsKey(Category category) {
        if (category == null) {
            return "";
        }
        // The key joins the current user's uid and the category id, so the stored version is
        // tracked separately for each user.
        return UserUtils.getUid() + "_" +category.category_id;
    }
}
