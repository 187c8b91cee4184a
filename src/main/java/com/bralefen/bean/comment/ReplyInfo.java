/*
 * Keeps a paged list of replies with total and more values, and merges newly loaded pages into it.
 * Before adding a page, addAll runs it through processBlock, which turns each reply from a blocked
 * user into a placeholder. add puts a local reply at the top, and remove drops one. addAll, add
 * and remove are synchronized on the instance, and the whole object also travels through an
 * Android Parcel.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfo extends BaseBean {
    public List<ReplyBean> replies;//回复列表
    public boolean more;//是否有更多回复
    public int total;//总数

    public ReplyInfo() {
    }

    /**
     * Empties the list in place and zeroes total but leaves more untouched; a null list stays
     * null.
     */
    public void clear() {
        if (replies != null) {
            replies.clear();
        }
        total = 0;
    }

    /**
     * With clear true, the list is reset, created if null and filled. With clear false, replies
     * are appended only when a list already exists, so a null list drops them. In both cases total
     * and more are copied from info, so info must not be null.
     */
    public synchronized void addAll(boolean clear, ReplyInfo info) {
        if (clear) {
            clear();
            if (replies == null) {
                replies = new ArrayList<>();
            }
            replies.addAll(processBlock(info));
        } else {
            if (replies != null) {
                replies.addAll(processBlock(info));
            }
        }
        total = info.total;
        more = info.more;
    }

    /**
     * 屏蔽的提示：被拉黑用户的回复替换为提示文字
     */
    private synchronized List<ReplyBean> processBlock(ReplyInfo info) {
        if (info == null || info.replies == null) {
            return new ArrayList<>();
        }
        // Rewrites info's own list in place and returns that same list. For example, if the second
        // of three replies has a blocked uid, it gets blocked true, the placeholder text and a
        // null quote, while the other two stay as they were.
        for (int i = info.replies.size() - 1; i >= 0; i--) {
            ReplyBean reply = info.replies.get(i);
            if (reply.user != null && BlackManager.getInstance().isBlocked(reply.user.uid)) {
                reply.blocked = true;
                reply.content = StringUtils.getString(R.string.comment_this_user_be_blocked);
                reply.quote = null;
            }
        }
        return info.replies;
    }

    public synchronized void add(ReplyBean reply) {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        // Index 0 puts the new reply first; total is not changed.
        replies.add(0, reply);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.replies);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
    }

    protected ReplyInfo(Parcel in) {
        super(in);
        this.replies = in.createTypedArrayList(ReplyBean.CREATOR);
        this.more = in.readByte() != 0;
        this.total = in.readInt();
    }

    public static final Creator<ReplyInfo> CREATOR = new Creator<ReplyInfo>() {
        @Override
        public ReplyInfo createFromParcel(Parcel source) {
            return new ReplyInfo(source);
        }

        @Override
        public ReplyInfo[] newArray(int size) {
            return new ReplyInfo[size];
        }
    };

    public synchronized void remove(ReplyBean bean) {
        // Null beans or beans without a rid are ignored; otherwise the first element equal to bean
        // is removed.
        if (bean == null || TextUtils.isEmpty(bean.rid)) {
            return;
        }
        if (Utils.isEmpty(replies)) {
        } else {
            replies.remove(bean);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
