/*
 * Models a single reply: its ids, text, time, author, quoted target and a blocked flag, and
 * flattens them into an Android Parcel. The Parcel constructor reads the fields back in exactly
 * the write order, base data first, and CREATOR uses it to rebuild instances.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class ReplyBean extends BaseBean {
    public String pid;//资讯id，如果是发布回复时必须
    public String rid;//回复id，修改或删除时必填
    public String content;//必填,评论内容
    public String addtime;//发布或者修改时间
    public AuchorBean user;//评论用户
    public QuoteBean quote;//被评论的对象
    /**
     * Starts false; ReplyInfo.processBlock sets it to true when the author is on the block list.
     */
    public boolean blocked = false;//是否被屏蔽

    public ReplyBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pid);
        dest.writeString(this.rid);
        dest.writeString(this.content);
        dest.writeString(this.addtime);
        // Nested objects are written with their class name, so the reader passes each type's class
        // loader to rebuild them; a null user or quote comes back as null.
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.quote, 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
    }

    protected ReplyBean(Parcel in) {
        super(in);
        this.pid = in.readString();
        this.rid = in.readString();
        this.content = in.readString();
        this.addtime = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.blocked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplyBean> CREATOR = new Creator<ReplyBean>() {
        @Override
        public ReplyBean createFromParcel(Parcel source) {
            return new ReplyBean(source);
        }

        @Override
        public ReplyBean[] newArray(int size) {
            return new ReplyBean[size];
        }
    };
}
