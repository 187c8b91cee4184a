/*
 * Holds one new-user activity entry parsed from the response data: id, image, url and start and
 * end time strings. Parcelling writes the BaseBean state first, then id, image, url, start_time
 * and end_time, and the Parcel constructor reads them back in the same order. Both methods must
 * change together or the fields shift. copyBean duplicates only these five fields.
 */
package com.bralefen.main.newuserhelper;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class NewUserActionBean extends BaseBean {

    public String image;
    public String start_time;
    public String end_time;
    public int id;
    public String url;

    public NewUserActionBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order here must stay in step with the reads in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
    }

    @Override
    public String toString() {
        return "NewUserActionBean{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", url=" + url +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                '}';
    }

    /**
     * Fields inherited from BaseBean, such as those NewHelper fills from the response, are left at
     * their defaults in the copy.
     */
    public NewUserActionBean copyBean(){
        NewUserActionBean bean=new NewUserActionBean();
        bean.id=id;
        bean.image=image;
        bean.url=url;
        bean.start_time=start_time;
        bean.end_time=end_time;
        return bean;
    }

    protected NewUserActionBean(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.image = in.readString();
        this.url = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
    }

    /**
     * Rebuilds beans from a Parcel through the protected constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<NewUserActionBean> CREATOR = new Parcelable.Creator<NewUserActionBean>() {
        @Override
        public NewUserActionBean createFromParcel(Parcel source) {
            return new NewUserActionBean(source);
        }

        @Override
        public NewUserActionBean[] newArray(int size) {
            return new NewUserActionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
