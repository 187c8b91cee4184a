package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * 被评论的对象: the comment a reply quotes, with its author.
 */
public class QuoteBean implements Parcelable {
    public String content;//被回复的评论内容
    public AuchorBean user;//被回复的用户

    public QuoteBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeParcelable(this.user, flags);
    }

    protected QuoteBean(Parcel in) {
        this.content = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuoteBean> CREATOR = new Creator<QuoteBean>() {
        @Override
        public QuoteBean createFromParcel(Parcel source) {
            return new QuoteBean(source);
        }

        @Override
        public QuoteBean[] newArray(int size) {
            return new QuoteBean[size];
        }
    };
}
