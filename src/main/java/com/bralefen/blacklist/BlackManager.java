package com.bralefen.blacklist;

import android.text.TextUtils;

import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.lidroid.xutils.BaseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 黑名单：登录后从服务端取被拉黑用户的 id，拉黑和移除时同步到服务端。
 * 结果以 UserBean 发出：28 拉黑，29 移除，mUserId 为对方 uid。
 */
public class BlackManager {

    private static BlackManager instance;

    private final Set<String> blackIds = new HashSet<>();

    public static synchronized BlackManager getInstance() {
        if (instance == null) {
            instance = new BlackManager();
        }
        return instance;
    }

    public boolean isBlack(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        synchronized (blackIds) {
            return blackIds.contains(uid);
        }
    }

    public boolean isBlacked(String uid) {
        return isBlack(uid);
    }

    public boolean isBlocked(String uid) {
        return isBlack(uid);
    }

    public boolean isBlacklisted(String uid) {
        return isBlack(uid);
    }

    public void addBlack(final String uid) {
        change(HttpConstant.Login.blockedAddUrl, uid, true, 28);
    }

    public void block(String uid) {
        addBlack(uid);
    }

    public void removeBlack(String uid) {
        change(HttpConstant.Login.blockedCancelUrl, uid, false, 29);
    }

    public void unblock(String uid) {
        removeBlack(uid);
    }

    private void change(String url, final String uid, final boolean black, final int type) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequest request = new ModelRequest(1, url, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                synchronized (blackIds) {
                    if (black) {
                        blackIds.add(uid);
                    } else {
                        blackIds.remove(uid);
                    }
                }
                post(type, uid, 0, null);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                post(type, uid, errno, UserNetHelper.getErrorMessage(errno, errmsg));
            }
        });
        request.addPostParameter("uid", uid);
        HttpClient.enqueue(request);
    }

    private static void post(int type, String uid, int errno, String errmsg) {
        UserBean bean = new UserBean(type);
        bean.mUserId = uid;
        bean.errno = errno;
        bean.errmsg = errmsg;
        EventBusManager.getInstance().getEventBus().post(bean);
    }

    /**
     * Replaces the local ids with the server's list. The reply's data holds the ids under "bids".
     */
    public void loadBlackList() {
        ModelRequest request = new ModelRequest(0, HttpConstant.Login.blockedBidsUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                Set<String> ids = new HashSet<>();
                try {
                    JSONArray array = new JSONObject(String.valueOf(response.data)).optJSONArray("bids");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            ids.add(array.optString(i));
                        }
                    }
                } catch (Exception e) {
                    return;
                }
                synchronized (blackIds) {
                    blackIds.clear();
                    blackIds.addAll(ids);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
            }
        });
        HttpClient.enqueue(request);
    }

    public void refresh() {
        loadBlackList();
    }

    public void refreshBlackList() {
        loadBlackList();
    }

    public void syncBlackList() {
        loadBlackList();
    }

    /** On logout. */
    public void clear() {
        synchronized (blackIds) {
            blackIds.clear();
        }
    }
}
