/*
 * Wraps a raw response whose data payload carries a PK info object and turns it into a
 * LinkPkGetPkInfoBean, copying the envelope's time into the result. It adds no fields of its own,
 * so its parcel form is just the BaseBean state.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

public class LinkPkGetPkInfoBeanWraper extends BaseBean {

    /**
     * Decodes the inherited data string with JSONUtils; when that yields null, the time copy is
     * skipped and null is returned.
     */
    public LinkPkGetPkInfoBean convertLinkPkGetPkInfoBean() {
        LinkPkGetPkInfoBean bean = JSONUtils.fromJson(LinkPkGetPkInfoBean.class, this.data);
        if (bean != null) {
            bean.time = this.time;
        }
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public LinkPkGetPkInfoBeanWraper() {
    }

    protected LinkPkGetPkInfoBeanWraper(Parcel in) {
        super(in);
    }

    public static final Creator<LinkPkGetPkInfoBeanWraper> CREATOR = new Creator<LinkPkGetPkInfoBeanWraper>() {
        @Override
        public LinkPkGetPkInfoBeanWraper createFromParcel(Parcel source) {
            return new LinkPkGetPkInfoBeanWraper(source);
        }

        @Override
        public LinkPkGetPkInfoBeanWraper[] newArray(int size) {
            return new LinkPkGetPkInfoBeanWraper[size];
        }
    };
}
