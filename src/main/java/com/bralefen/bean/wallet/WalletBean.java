/*
 * Groups a wallet screen's data: two PocketBean instances for account and pocket, a yesterday
 * income figure, a BonusBean, a nested PetsBean, five feature switches and a tip string. Nested
 * beans travel through writeParcelable and come back through readParcelable with their own class
 * loader, while each boolean becomes a single byte. The Parcel constructor reads back the same
 * sequence that writeToParcel writes.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class WalletBean extends BaseBean{
	/**
	 * 账户余额
	 */
	public PocketBean account;
	/**
	 * 昨日收益
	 */
	public long yesterday_income;
	/**
	 * 口袋
	 */
	public PocketBean pocket;
	/**
	 * 薪资
	 */
	public BonusBean bonus;
	/**
	 * 宠物
	 */
	public PetsBean pets;

	public boolean enable_exchange;
	public boolean enable_play_withdraw;
	public boolean enable_voice_withdraw;

	public boolean enable_family_withdraw;
	public boolean enable_anchor_withdraw;

	public String charge_tip_ios;

	/**
	 * Bean with a balance, icon, link URL and picture, parceled after its BaseBean part in that
	 * order; readFromParcel reads the four fields from the parcel's current position with no base
	 * part.
	 */
	public static class PetsBean extends BaseBean{
		/**余额 */
		public long balance;
		/**图标 */
		public String icon;

		/**点击跳转到的URL */
		public String url;
		/**孵化图片 */
		public String pic;

		@Override
		public void writeToParcel(android.os.Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeLong(this.balance);
			dest.writeString(this.icon);
			dest.writeString(this.url);
			dest.writeString(this.pic);
		}

		public void readFromParcel(android.os.Parcel source) {
			this.balance = source.readLong();
			this.icon = source.readString();
			this.url = source.readString();
			this.pic = source.readString();
		}

		public PetsBean() {
		}

		protected PetsBean(Parcel in) {
			super(in);
			this.balance = in.readLong();
			this.icon = in.readString();
			this.url = in.readString();
			this.pic = in.readString();
		}

		public static final Parcelable.Creator<PetsBean> CREATOR = new Parcelable.Creator<PetsBean>() {
			@Override
			public PetsBean createFromParcel(Parcel source) {
				return new PetsBean(source);
			}

			@Override
			public PetsBean[] newArray(int size) {
				return new PetsBean[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "WalletBean{" +
				"account=" + account +
				", yesterday_income=" + yesterday_income +
				", pocket=" + pocket +
				'}';
	}

	public WalletBean() {
		super();
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeParcelable writes the class name before the object, so null beans are allowed, and
		// the matching readParcelable needs a class loader that can see the class.
		dest.writeParcelable(this.account, flags);
		dest.writeLong(this.yesterday_income);
		dest.writeParcelable(this.pocket, flags);
		dest.writeParcelable(this.bonus, flags);
		dest.writeParcelable(this.pets, flags);
		// Each switch becomes one byte, 1 for true and 0 for false; reading treats any non-zero
		// byte as true.
		dest.writeByte(this.enable_exchange ? (byte) 1 : (byte) 0);
		dest.writeByte(this.enable_play_withdraw ? (byte) 1 : (byte) 0);
		dest.writeByte(this.enable_voice_withdraw ? (byte) 1 : (byte) 0);
		dest.writeByte(this.enable_family_withdraw ? (byte) 1 : (byte) 0);
		dest.writeByte(this.enable_anchor_withdraw ? (byte) 1 : (byte) 0);
		dest.writeString(this.charge_tip_ios);
	}

	/**
	 * Expects the fields in writeToParcel's order, so a caller passing a parcel written by
	 * writeToParcel has to move past the BaseBean part first.
	 */
	public void readFromParcel(android.os.Parcel source) {
		this.account = source.readParcelable(PocketBean.class.getClassLoader());
		this.yesterday_income = source.readLong();
		this.pocket = source.readParcelable(PocketBean.class.getClassLoader());
		this.bonus = source.readParcelable(BonusBean.class.getClassLoader());
		this.pets = source.readParcelable(PetsBean.class.getClassLoader());
		this.enable_exchange = source.readByte() != 0;
		this.enable_play_withdraw = source.readByte() != 0;
		this.enable_voice_withdraw = source.readByte() != 0;
		this.enable_family_withdraw = source.readByte() != 0;
		this.enable_anchor_withdraw = source.readByte() != 0;
		this.charge_tip_ios = source.readString();
	}

	/**
	 * Unlike readFromParcel, this lets BaseBean read its part through super(in) before the fields,
	 * matching writeToParcel from its first byte.
	 */
	protected WalletBean(android.os.Parcel in) {
		super(in);
		this.account = in.readParcelable(PocketBean.class.getClassLoader());
		this.yesterday_income = in.readLong();
		this.pocket = in.readParcelable(PocketBean.class.getClassLoader());
		this.bonus = in.readParcelable(BonusBean.class.getClassLoader());
		this.pets = in.readParcelable(PetsBean.class.getClassLoader());
		this.enable_exchange = in.readByte() != 0;
		this.enable_play_withdraw = in.readByte() != 0;
		this.enable_voice_withdraw = in.readByte() != 0;
		this.enable_family_withdraw = in.readByte() != 0;
		this.enable_anchor_withdraw = in.readByte() != 0;
		this.charge_tip_ios = in.readString();
	}

	public static final Parcelable.Creator<WalletBean> CREATOR = new Parcelable.Creator<WalletBean>() {
		@Override
		public WalletBean createFromParcel(android.os.Parcel source) {
			return new WalletBean(source);
		}

		@Override
		public WalletBean[] newArray(int size) {
			return new WalletBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
