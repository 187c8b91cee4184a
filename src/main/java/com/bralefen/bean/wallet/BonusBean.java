/*
 * Holds two accumulated income totals as longs plus a status flag, parceled as income_b, income_p,
 * then status; the Parcel constructor reads them back in that same order.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class BonusBean implements Parcelable {
	/**累计可发收益：可提现(金币)*/
	public long income_b;
	/**累计可发收益：可提现(映票)*/
	public long income_p;
	/**是否已发*/
	public int status;

	public BonusBean() {
		super();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.income_b);
		dest.writeLong(this.income_p);
		dest.writeInt(this.status);
	}

	/**
	 * Any change to the write order must be repeated here.
	 */
	protected BonusBean(Parcel in) {
		this.income_b = in.readLong();
		this.income_p = in.readLong();
		this.status = in.readInt();
	}

	public static final Creator<BonusBean> CREATOR = new Creator<BonusBean>() {
		@Override
		public BonusBean createFromParcel(Parcel source) {
			return new BonusBean(source);
		}

		@Override
		public BonusBean[] newArray(int size) {
			return new BonusBean[size];
		}
	};
}
