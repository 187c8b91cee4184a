/*
 * Holds one comment together with its replies in comments_second, and makes it an Android
 * Parcelable so it can travel in a Parcel. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. The CREATOR companion rebuilds items, nested replies included,
 * through that constructor.
 */
package com.bralefen.bean.comment

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.AuchorBean
import com.lidroid.xutils.BaseBean

/**
 *
 * 一条评论，主要内容为一级评论，comments_second 为回复这条评论的次级评论
 *
 * @param addtime 添加时间
 * @param comment_id 唯一id,标志着一条评论的唯一id
 * @param content 评论内容
 * @param favorite 这条评论被赞的次数
 * @param more 这条评论，是否有更多的回复
 * @param isfavorite 是否被赞过
 * @param type 评论的类型
 *
 * @param first_id 一级评论的id
 * @param second_id 直接回复的那条评论的id,或者说是二级评论的id
 *
 * @param extend 扩展内容
 * @param offset 偏移
 *
 */
open class FeedCommentItem() : BaseBean() {

    open var addtime: String? = null
    open var comment_id: String? = null
    open var comments_second: List<FeedCommentItem>? = null
    open var content: String? = null
    open var favorite: Long = 0L
    open var first_id: String? = null
    open var isfavorite: Boolean = false
    open var more: Boolean = false
    open var second_id: String? = null
    open var total: Int = 0
    open var type: String? = null
    open var user_first: AuchorBean? = null
    open var user_second: AuchorBean? = null

    var extend: String? = null
    var offset = 0

    /**
     * Fields are read by position, so any field added, removed or moved here must change
     * writeToParcel the same way, or every later value is read from the wrong place; total comes
     * before second_id on both sides.
     */
    constructor(parcel: Parcel) : this() {
        addtime = parcel.readString()
        comment_id = parcel.readString()
        // Replies are rebuilt recursively with this same CREATOR, so each nested reply runs this
        // constructor as well.
        comments_second = parcel.createTypedArrayList(CREATOR)
        content = parcel.readString()
        favorite = parcel.readLong()
        first_id = parcel.readString()
        // Booleans travel as one byte, written as 1 or 0; on reading, any nonzero byte becomes
        // true.
        isfavorite = parcel.readByte() != 0.toByte()
        more = parcel.readByte() != 0.toByte()
        total = parcel.readInt()
        second_id = parcel.readString()
        type = parcel.readString()
        user_first = parcel.readParcelable(AuchorBean::class.java.classLoader)
        user_second = parcel.readParcelable(AuchorBean::class.java.classLoader)
        extend = parcel.readString()
        offset = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(addtime)
        parcel.writeString(comment_id)
        parcel.writeTypedList(comments_second)
        parcel.writeString(content)
        parcel.writeLong(favorite)
        parcel.writeString(first_id)
        parcel.writeByte(if (isfavorite) 1 else 0)
        parcel.writeByte(if (more) 1 else 0)
        parcel.writeInt(total)
        parcel.writeString(second_id)
        parcel.writeString(type)
        parcel.writeParcelable(user_first, flags)
        parcel.writeParcelable(user_second, flags)
        parcel.writeString(extend)
        parcel.writeInt(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Used by createTypedArrayList above and by Parcel readers to rebuild items; newArray only
     * allocates nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<FeedCommentItem> {
        override fun createFromParcel(parcel: Parcel): FeedCommentItem {
            return FeedCommentItem(parcel)
        }

        override fun newArray(size: Int): Array<FeedCommentItem?> {
            return arrayOfNulls(size)
        }
    }
}
