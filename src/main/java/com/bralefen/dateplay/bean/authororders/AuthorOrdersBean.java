/*
 * Carries one page of orders received by an author, with the paging offset and a flag for whether
 * another page exists, across Android Parcels.
 */
package com.bralefen.dateplay.bean.authororders;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 作者接受的订单列表 Bean
 */
public class AuthorOrdersBean extends BaseBean {

	public List<Item> items = null;
	public String offset;//是	下接时的索引
	public boolean more;//是	是否有下一页数据
	public AuthorOrdersBean(){}
	
	/**
	 * Reads the superclass state first, then items, offset and the more byte, in the exact order
	 * writeToParcel writes them; changing one side without the other shifts every later field.
	 */
	protected AuthorOrdersBean(Parcel in) {
		super(in);
		items = in.createTypedArrayList(Item.CREATOR);
		offset = in.readString();
		more = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(items);
		dest.writeString(offset);
		dest.writeByte((byte) (more ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AuthorOrdersBean> CREATOR = new Parcelable.Creator<AuthorOrdersBean>() {
		@Override
		public AuthorOrdersBean createFromParcel(Parcel in) {
			return new AuthorOrdersBean(in);
		}

		@Override
		public AuthorOrdersBean[] newArray(int size) {
			return new AuthorOrdersBean[size];
		}
	};
}
