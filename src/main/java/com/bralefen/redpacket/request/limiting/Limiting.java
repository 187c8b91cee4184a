/*
 * Parcelable response bean that carries one nested world red packet bean on top of whatever
 * BaseBean writes. The parcel holds the superclass data, then that single parcelable, and the
 * Parcel constructor must read them back in exactly that order.
 */
package com.bralefen.redpacket.request.limiting;

import android.os.Parcel;

import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.lidroid.xutils.BaseBean;

public class Limiting extends BaseBean {

	public GetPocketWorldRedPKGBean world_redpacket;
	
	public static final Creator<Limiting> CREATOR = new Creator<Limiting>() {
		@Override
		public Limiting createFromParcel(Parcel source) {
			return new Limiting(source);
		}

		@Override
		public Limiting[] newArray(int size) {
			return new Limiting[size];
		}
	};

	public Limiting() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(world_redpacket, flags);
	}

	protected Limiting(Parcel in) {
		super(in);
		// The nested class's own loader is used to rebuild it, and a null field comes back as
		// null.
		this.world_redpacket = in.readParcelable(GetPocketWorldRedPKGBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
