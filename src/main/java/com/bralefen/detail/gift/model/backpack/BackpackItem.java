/*
 * Describes one backpack item: server fields such as cooldown, validity window and use mode, plus
 * client-side selection state and cooldown progress. isCDIng decides whether the item is still
 * cooling down, using a time supplied by a helper, and stores the elapsed time in progress.
 * Equality and hashing depend only on item_id, while compareTo orders items by the free_num of
 * their user_property. The Parcel constructor and readFromParcel both read the fields in the order
 * writeToParcel writes them.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.yuewan.gift.backpack.BackpackItemCoolHelperViewNew;

public class BackpackItem implements Parcelable, Comparable<BackpackItem> {
    public int id;
    //冷却时长,非0即为cd物品
    public long cd;
    //背包中物品ID 号
    public long item_id;
    //背包中物品名字
    public String name;
    //背包中物品图像
    public String icon;
    //背包中物品生效时间
    public long start_time;
    //背包中物品过期时间
    public long end_time;
    //背包中物品使用详细信息点击之后跳转地址
    public String desc_url;
    //背包中物品使用类型 0表示普通使用 1表示特殊使用
    public int use_type;
    //背包中物品使用类型为1时,对应跳转的scheme
    public String use_schema;
    //背包中物品使用描述
    public String desc_text;
    //平台
    public int platform;
    public int is_introduce;
    //图片地址
    public String tag_img;
    public int is_quit_stealth;
    public String gift_id;
    public int need_anchor_uid;
    public UserProperty user_property;

    public int type;
    /**
     * The selection flags, cluster count and progress are client state, yet they are parceled
     * along with the server fields.
     */
    public boolean isSelected;
    public boolean isClusterSelected;

    /**
     * Time elapsed since last use, capped at cd by isCDIng.
     */
    public long progress;
    public int clusterSendCount;

    public interface UseType {
        int normalType    = 0;
        int alternateType = 1;
    }

    public BackpackItem() {
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "BackpackItem{" +
                "id=" + id +
                ", cd=" + cd +
                ", item_id=" + item_id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", desc_url='" + desc_url + '\'' +
                ", use_type=" + use_type +
                ", use_schema='" + use_schema + '\'' +
                ", platform=" + platform +
                ", is_introduce=" + is_introduce +
                ", tag_img='" + tag_img + '\'' +
                ", user_property=" + user_property +
                ", progress=" + progress +
                ", type=" + type +
                '}';
    }

    /**
     * Any nonzero cd, including a negative one, marks this as a cooldown item.
     */
    public boolean isCDBackpackItem() {
        return cd != 0;
    }

    /**
     * Runs the same test as the overload below, taking the time from getLatestTime of the older
     * helper.
     */
    @Deprecated
    public boolean isCDIng(BackpackItemCoolHelper coolHelper) {
        if (coolHelper == null) {
            return false;
        }
        long latestTime = coolHelper.getLatestTime();
        if (user_property != null) {
            progress = latestTime - user_property.last_usetime;
        }
        progress = progress >= cd ? cd : progress;
        return isCDBackpackItem() && user_property != null && latestTime >= user_property.last_usetime && latestTime <= user_property.last_usetime + cd;
    }
    /**
     * For example, with last_usetime 100 and cd 60, a server time of 130 gives progress 30 and
     * true. At 170, progress is capped to 60 and the result is false, because 170 exceeds 160.
     * Both ends of the window are inclusive. With no user_property, progress keeps its old value,
     * capped, and the result is false.
     */
    public boolean isCDIng(BackpackItemCoolHelperViewNew coolHelper) {
        if (coolHelper == null) {
            return false;
        }
        long latestTime = coolHelper.getCurrentServerTimeStamp();
        if (user_property != null) {
            progress = latestTime - user_property.last_usetime;
        }
        // progress is capped from above at cd but not from below, so a time earlier than
        // last_usetime leaves it negative.
        progress = progress >= cd ? cd : progress;
        return isCDBackpackItem() && user_property != null && latestTime >= user_property.last_usetime && latestTime <= user_property.last_usetime + cd;
    }


    public boolean isIntroduce() {
        return is_introduce == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BackpackItem)) {
            return false;
        }

        BackpackItem that = (BackpackItem) o;

        // Only item_id is compared, so two copies whose other fields differ are still equal.
        return item_id == that.item_id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit item_id into an int the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (item_id ^ (item_id >>> 32));
    }

    /**
     * Sorts larger free_num first. Equal counts return 0. Items without user_property sort after
     * those that have it, and two such items compare as equal.
     */
    @Override
    public int compareTo(@NonNull BackpackItem o) {
        // For example, free_num 5 against 2 returns -1, so the item with 5 comes first in an
        // ascending sort.
        if (this.user_property == null || o.user_property == null) {
            if (this.user_property == o.user_property) {
                return 0;
            }
            return this.user_property == null ? 1 : -1;
        }
        if (this.user_property.free_num < o.user_property.free_num) {
            return 1;
        } else if (this.user_property.free_num > o.user_property.free_num) {
            return -1;
        }
        return 0;
    }

    /**
     * The field order here defines the wire layout. The constructor and readFromParcel must read
     * in this same order, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.cd);
        dest.writeLong(this.item_id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeString(this.desc_url);
        dest.writeInt(this.use_type);
        dest.writeString(this.use_schema);
        dest.writeString(this.desc_text);
        dest.writeInt(this.platform);
        dest.writeInt(this.is_introduce);
        dest.writeString(this.tag_img);
        dest.writeInt(this.is_quit_stealth);
        dest.writeString(this.gift_id);
        // writeParcelable records the class name, so a null user_property is preserved and reads
        // back as null.
        dest.writeParcelable(this.user_property, flags);
        dest.writeInt(this.type);
        // Each boolean is written as a single byte, 1 or 0, and any nonzero byte reads back as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isClusterSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.clusterSendCount);
        dest.writeInt(this.need_anchor_uid);
        dest.writeLong(this.progress);
    }

    /**
     * Refills an existing instance from a Parcel instead of allocating a new one, in the same
     * order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.cd = source.readLong();
        this.item_id = source.readLong();
        this.name = source.readString();
        this.icon = source.readString();
        this.start_time = source.readLong();
        this.end_time = source.readLong();
        this.desc_url = source.readString();
        this.use_type = source.readInt();
        this.use_schema = source.readString();
        this.desc_text = source.readString();
        this.platform = source.readInt();
        this.is_introduce = source.readInt();
        this.tag_img = source.readString();
        this.is_quit_stealth = source.readInt();
        this.gift_id = source.readString();
        this.user_property = source.readParcelable(UserProperty.class.getClassLoader());
        this.type = source.readInt();
        this.isSelected = source.readByte() != 0;
        this.isClusterSelected = source.readByte() != 0;
        this.clusterSendCount = source.readInt();
        this.need_anchor_uid = source.readInt();
        this.progress = source.readLong();
    }

    protected BackpackItem(Parcel in) {
        this.id = in.readInt();
        this.cd = in.readLong();
        this.item_id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.desc_url = in.readString();
        this.use_type = in.readInt();
        this.use_schema = in.readString();
        this.desc_text = in.readString();
        this.platform = in.readInt();
        this.is_introduce = in.readInt();
        this.tag_img = in.readString();
        this.is_quit_stealth = in.readInt();
        this.gift_id = in.readString();
        this.user_property = in.readParcelable(UserProperty.class.getClassLoader());
        this.type = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.isClusterSelected = in.readByte() != 0;
        this.clusterSendCount = in.readInt();
        this.need_anchor_uid = in.readInt();
        this.progress = in.readLong();
    }

    public static final Creator<BackpackItem> CREATOR = new Creator<BackpackItem>() {
        @Override
        public BackpackItem createFromParcel(Parcel source) {
            return new BackpackItem(source);
        }

        @Override
        public BackpackItem[] newArray(int size) {
            return new BackpackItem[size];
        }
    };
}
