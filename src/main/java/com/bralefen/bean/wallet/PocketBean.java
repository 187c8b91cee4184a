/*
 * Holds a user's wallet figures as a parcelable BaseBean subclass: coin and ticket balances,
 * income totals, charges, frozen and voucher amounts, timestamps and the uid. writeToParcel first
 * lets BaseBean write its part, then writes a fixed list of fields. The Parcel constructor calls
 * super(in) first and reads the same fields in the same order. WalletBean holds instances of it
 * for both its account and its pocket.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public  class PocketBean extends BaseBean {
	//我的钱包首页/H5结算中心头部-我的账户-总金币（我的金币）
	public long balance;
	//我的钱包首页/H5结算中心-累计收益：可提现（映票）
	public long income;
	/**累计收益：本周（7天）累增（映票）*/
	public long  income_p_seven_days;
	//我的钱包首页-累计充值
	public float charge;

	//===========
	//H5结算中心“可提现（映票）”
	public long balance_p;
	//H5结算中心“可提现（金币）”
	public float balance_play_bean;
	public float balance_play_coin;
	/**语音直播中金币*/
	public float balance_voice_coin;

	public long dealwith;
	public float dealwith_rmb;
	public int locked;

	public String addtime;
	public String modtime;



	/**未结单的魅力金币*/
	public long frozen;

	public long income_b;

	/**总票数*/
	@Deprecated
	public long income_p;

	/**私密直播总收益，包含送礼（映票）*/
	public long sun_balance;
	/**私密直播最近一次收益，包含送礼（映票）*/
	public long sun_income;
	/**私密直播 血色钻余额*/
	public long xsd_balance;
	/**魅力值排行 余额*/
	public long moment_rank;
	//--------------------
	/**代金券余额*/
	public long voucher_balance;

	//--------------------
	/**时间*/
	public String datetime;

	public String uid;



	public long getIncome() {
		return income_p_seven_days;
	}

	public PocketBean() {
		super();
	}

	/**
	 * Sets only uid; every amount starts at zero and every other string at null.
	 */
	public PocketBean(String uid) {
		super();
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "PocketBean{" +
				"uid='" + uid + '\'' +
				", balance=" + balance +
				", income=" + income +
				", charge=" + charge +
				", dealwith=" + dealwith +
				", dealwith_rmb=" + dealwith_rmb +
				", locked=" + locked +
				", addtime='" + addtime + '\'' +
				", modtime='" + modtime + '\'' +
				", balance_p=" + balance_p +
				", voucher_balance=" + voucher_balance +
				", frozen=" + frozen +
				", income_b=" + income_b +
				", income_p=" + income_p +
				", sun_balance=" + sun_balance +
				", sun_income=" + sun_income +
				", xsd_balance=" + xsd_balance +
				", moment_rank=" + moment_rank +
				", income_p_seven_days=" + income_p_seven_days +
				", datatime='" + datetime + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base part must go first, because the Parcel constructor hands the parcel to
		// super(in) before reading anything of its own.
		super.writeToParcel(dest, flags);
		// From here the order is uid, balance, income, charge, the dealwith pair, locked, both
		// times, then the longs through voucher_balance, and finally datetime; the Parcel
		// constructor must mirror it exactly.
		dest.writeString(this.uid);
		dest.writeLong(this.balance);
		dest.writeLong(this.income);
		dest.writeFloat(this.charge);
		dest.writeLong(this.dealwith);
		dest.writeFloat(this.dealwith_rmb);
		dest.writeInt(this.locked);
		dest.writeString(this.addtime);
		dest.writeString(this.modtime);
		dest.writeLong(this.balance_p);
		dest.writeLong(this.frozen);
		dest.writeLong(this.income_b);
		dest.writeLong(this.income_p);
		dest.writeLong(this.sun_balance);
		dest.writeLong(this.sun_income);
		dest.writeLong(this.xsd_balance);
		dest.writeLong(this.moment_rank);
		dest.writeLong(this.voucher_balance);
		dest.writeString(this.datetime);
	}

	/**
	 * Reads BaseBean's data first through super(in), then each field at the position writeToParcel
	 * gave it; a mismatch shifts every later value.
	 */
	protected PocketBean(Parcel in) {
		super(in);
		this.uid = in.readString();
		this.balance = in.readLong();
		this.income = in.readLong();
		this.charge = in.readFloat();
		this.dealwith = in.readLong();
		this.dealwith_rmb = in.readFloat();
		this.locked = in.readInt();
		this.addtime = in.readString();
		this.modtime = in.readString();
		this.balance_p = in.readLong();
		this.frozen = in.readLong();
		this.income_b = in.readLong();
		this.income_p = in.readLong();
		this.sun_balance = in.readLong();
		this.sun_income = in.readLong();
		this.xsd_balance = in.readLong();
		this.moment_rank = in.readLong();
		this.voucher_balance = in.readLong();
		this.datetime = in.readString();
	}

	/**
	 * readParcelable in WalletBean relies on this to rebuild the account and pocket fields.
	 */
	public static final Parcelable.Creator<PocketBean> CREATOR = new Parcelable.Creator<PocketBean>() {
		@Override
		public PocketBean createFromParcel(Parcel source) {
			return new PocketBean(source);
		}

		@Override
		public PocketBean[] newArray(int size) {
			return new PocketBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
