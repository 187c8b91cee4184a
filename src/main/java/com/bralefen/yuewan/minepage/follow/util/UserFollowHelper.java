/*
 * Loads pages of the follow or fans list for UserFollowOrFansFragment and applies follow-state
 * changes to that fragment's adapter. requestListData picks one of four endpoints from the
 * fragment's isFansPage and isMe flags. It pages with a server-supplied offset kept in this
 * object, so later pages must be requested on the same instance that loaded the earlier ones.
 * handleFollowEvent toasts the outcome, notifies MainObserverCenter on one's own list and updates
 * followed on matching rows.
 */
package com.bralefen.yuewan.minepage.follow.util;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.observer.MainObserverCenter;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.minepage.follow.UserFollowOrFansFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注/粉丝列表操作类
 */
public class UserFollowHelper {
    /**
     * Server cursor for the next page. It is reset to 0 for page 1 and replaced by each non-null
     * response's offset.
     */
    private int offset = 0;
    private UserFollowOrFansFragment context;

    public UserFollowHelper(UserFollowOrFansFragment context) {
        this.context = context;
    }

    /**
     * Same as the constructor; each call returns a fresh helper with its own offset starting at 0.
     */
    public static UserFollowHelper bind(UserFollowOrFansFragment context) {
        return new UserFollowHelper(context);
    }

    public void requestListData(final int pageIndex, final Result result) {
        // Page 1 restarts from offset 0. Any other pageIndex reuses the offset left by the
        // previous response, and pageIndex itself is never sent.
        if (pageIndex == 1) {
            offset = 0;
        }
        String url;
        //按页面类型选择接口
        if (context.isFansPage) {
            //如果是我的粉丝列表
            if (context.isMe) {
                url = HttpConstant.Login.followersUrl;
            } else {
                url = HttpConstant.Login.userFollowersUrl;
            }
        } else {
            //如果是我关注的列表
            if (context.isMe) {
                url = HttpConstant.Login.followingsUrl;
            } else {
                url = HttpConstant.Login.userFollowingsUrl;
            }
        }
        ModelRequest request = new ModelRequest<FollowInfo>(1, url, new ModelRequestListener<FollowInfo>() {
            @Override
            public void onResponse(FollowInfo response) {
                List<AuchorBean> listData = null;
                // A null response leaves offset unchanged. A null or empty user list becomes a new
                // empty list, so onSuccess never receives null.
                if (response != null) {
                    offset = response.offset;
                    listData = response.users;
                }
                if (listData == null || listData.isEmpty()) {
                    listData = new ArrayList<>();
                }
                result.onSuccess(listData, pageIndex);
            }

            @Override
            public void onAsyncResponse(FollowInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FollowInfo response) {
                result.onFail();
            }
        });
        // Only another user's list sends a uid parameter; one's own list sends none.
        if (!context.isMe) {
            request.addPostParameter("uid", context.uid);
        }
        request.addPostParameter(Constants.HttpParam.Key.OFFSET, String.valueOf(offset));
        // Requests 20 users per page.
        request.addPostParameter(Constants.HttpParam.Key.NUM, "20");
        HttpClient.enqueue(request);
    }

    public void handleFollowEvent(int errno, final String uid, boolean isFollowed, boolean shouldToast) {
        // A nonzero errno shows one failure toast when shouldToast is set and leaves the list
        // untouched.
        if (errno != 0) {
            if (shouldToast) {
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
            }
            return;
        }
        // For one's own list, observers are notified with (0, true) before any toast or row
        // update.
        if (context.isMe) {
            MainObserverCenter.notifyChange(0, true);
        }
        if (shouldToast) {
            if (isFollowed) {
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rk);
            } else {
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rj);
            }
        }
        List<AuchorBean> items = context.adapter.getItems();
        if (items != null && items.size() != 0) {
            // Every row whose uid matches is updated, duplicates included. Only rows whose
            // followed value actually changes are redrawn.
            for (int i = 0; i < items.size(); i++) {
                AuchorBean item = items.get(i);
                if (TextUtils.equals(item.uid, uid)) {
                    if (item.followed != isFollowed) {
                        item.followed = isFollowed;
                        //刷新
                        context.adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Callback for requestListData. onSuccess hands back the requested pageIndex together with the
     * list.
     */
    public interface Result {
        void onSuccess(List<AuchorBean> list, int pageIndex);

        void onFail();
    }
}
