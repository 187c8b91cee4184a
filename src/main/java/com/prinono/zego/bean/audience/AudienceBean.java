/*
 * Carries the audience list of one live room, as liveid plus AuchorBean entries, and a list_cap
 * value. It parcels them after the BaseBean data in the order liveid, audiences, list_cap, and the
 * Parcel constructor reads them in that same order.
 */
package com.prinono.zego.bean.audience;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AudienceBean extends BaseBean {
    public String liveid;
    public List<AuchorBean> audiences = null;
    public int list_cap;

    /**
     * Returns list_cap only when the bean exists and the value is positive; otherwise it returns
     * -1. For example, list_cap 50 gives 50, while list_cap 0, a negative cap or a null bean all
     * give -1, so callers test a single sentinel.
     */
    public static int getListCap(AudienceBean bean) {
        if (bean != null && bean.list_cap > 0) {
            return bean.list_cap;
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeTypedList(this.audiences);
        dest.writeInt(this.list_cap);
    }

    public AudienceBean() {
    }

    protected AudienceBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        // A null audiences list round-trips as null; elements are rebuilt through
        // AuchorBean.CREATOR.
        this.audiences = in.createTypedArrayList(AuchorBean.CREATOR);
        this.list_cap = in.readInt();
    }

    public static final Parcelable.Creator<AudienceBean> CREATOR = new Parcelable.Creator<AudienceBean>() {
        @Override
        public AudienceBean createFromParcel(Parcel source) {
            return new AudienceBean(source);
        }

        @Override
        public AudienceBean[] newArray(int size) {
            return new AudienceBean[size];
        }
    };
}
