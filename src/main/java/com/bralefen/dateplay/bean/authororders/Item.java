/*
 * Describes one order as strings plus the nested AuchorBean user info, and flattens it into an
 * Android Parcel so it can travel inside AuthorOrdersBean's typed list.
 */
package com.bralefen.dateplay.bean.authororders;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class Item implements Parcelable {
        public String order_id;//是	订单ID
        public String customer_id;//是	用户ID
        public String author_id;//是	作者ID
        public String user_skill_id;//是	技能ID
        public String service_count;//是	签单数量
        public String service_time;//是	签单时间
        public String unit_fee;//是	单价
        public String unit_name;//是	类目单位
        public String note;//是	选择技能档次的注解
        public String create_time;//是	创建时间
        public String stars;//是	作者的星级
        public String skill_image;//是	作者技能名称图片
        public String skill_type;//是	作者技能子类别
        public String status;//是	状态
        public AuchorBean user_info;//是	用户信息
    public Item() {}

    /**
     * Restores the fourteen strings and then the user info in the same order writeToParcel emits
     * them; the Parcel holds no field names, so any added, removed or reordered field must change
     * both methods identically.
     */
    protected Item(Parcel in) {
        order_id = in.readString();
        customer_id = in.readString();
        author_id = in.readString();
        user_skill_id = in.readString();
        service_count = in.readString();
        service_time = in.readString();
        unit_fee = in.readString();
        unit_name = in.readString();
        note = in.readString();
        create_time = in.readString();
        stars = in.readString();
        skill_image = in.readString();
        skill_type = in.readString();
        status = in.readString();
        // Passes AuchorBean's class loader so the nested parcelable can be instantiated; a null
        // user_info written by writeParcelable comes back as null.
        user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    /**
     * Lets AuthorOrdersBean rebuild its list through createTypedArrayList(Item.CREATOR); newArray
     * only allocates, with every slot null.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(customer_id);
        dest.writeString(author_id);
        dest.writeString(user_skill_id);
        dest.writeString(service_count);
        dest.writeString(service_time);
        dest.writeString(unit_fee);
        dest.writeString(unit_name);
        dest.writeString(note);
        dest.writeString(create_time);
        dest.writeString(stars);
        dest.writeString(skill_image);
        dest.writeString(skill_type);
        dest.writeString(status);
        // Forwards the caller's flags so the nested object is written under the same context.
        dest.writeParcelable(user_info, flags);
    }
}
