/*
 * Pairs a user record with its room-admin record for one entry of the room admin list, and makes
 * the pair Parcelable on top of the base bean's own fields. The Parcel constructor reads, and
 * writeToParcel writes, the base fields first, then user, then roomAdmin, so both sides must keep
 * that same order.
 */
package com.bralefen.live.areacontroller;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

/**
 * 房管列表中房管用户的实体类
 */

public class AreaControllerUserBean extends BaseBean {
	public AuchorBean user;
    public AreaControllerBean roomAdmin;

	public static final Parcelable.Creator<AreaControllerUserBean> CREATOR = new Parcelable.Creator<AreaControllerUserBean>() {

		// 将Parcel对象中的数据写入到实例中
		@Override
		public AreaControllerUserBean createFromParcel(Parcel source) {
			return new AreaControllerUserBean(source);
		}

		// 创建指定长度的实体对象数组
		@Override
		public AreaControllerUserBean[] newArray(int size) {
			return new AreaControllerUserBean[size];
		}

	};

	public AreaControllerUserBean() {
		super();
	}

	// 将Parcel容器中的数据读出，write与read顺序要一致
	protected AreaControllerUserBean(Parcel in){
		super(in);
		// Each nested bean is read with its own class loader, and a null written by
		// writeParcelable comes back as null.
		user = in.readParcelable(AuchorBean.class.getClassLoader());
		roomAdmin = in.readParcelable(AreaControllerBean.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(user, flags);
		dest.writeParcelable(roomAdmin, flags);
	}
}
