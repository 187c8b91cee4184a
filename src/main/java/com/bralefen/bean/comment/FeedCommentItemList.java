/*
 * Holds one page of feed comments plus paging data and carries it through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the base-class data first, then comments_first,
 * more, offset and total, in the same order. The static CREATOR calls that constructor when the
 * platform rebuilds the object.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class FeedCommentItemList extends BaseBean {

    public List<FeedCommentItem> comments_first;//首批评论
    public boolean more;//是否有更多评论
    public int offset;//第几个位置加载更多是传值此值，0为第一条
    public int total;//总数

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class data goes first so that super(in) in the constructor reads it back before the
        // fields below; moving this line would shift every later read.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.comments_first);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.offset);
        dest.writeInt(this.total);
    }

    protected FeedCommentItemList(Parcel in) {
        super(in);
        this.comments_first = in.createTypedArrayList(FeedCommentItem.CREATOR);
        this.more = in.readByte() != 0;
        this.offset = in.readInt();
        this.total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedCommentItemList> CREATOR = new Creator<FeedCommentItemList>() {
        @Override
        public FeedCommentItemList createFromParcel(Parcel source) {
            return new FeedCommentItemList(source);
        }

        @Override
        public FeedCommentItemList[] newArray(int size) {
            return new FeedCommentItemList[size];
        }
    };
}
