package com.bralefen.blacklist;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the current user has blocked. Each row's button unblocks or blocks again through
 * BlackManager; its result (UserBean type 29 or 28) flips the row's label.
 */
public class ActivityBlackList extends BaseFragmentActivity {

    private ListView listView;
    private final List<AuchorBean> users = new ArrayList<>();
    private ListAdapterBlackList adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ListAdapterBlackList(this, users);
        listView.setAdapter(adapter);
        EventBusManager.getInstance().getEventBus().register(this);
        loadBlackList();
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    private void loadBlackList() {
        ModelRequest<FollowInfo> request = new ModelRequest<FollowInfo>(1, HttpConstant.Login.blockedListUrl, new ModelRequestListener<FollowInfo>() {
            @Override
            public void onResponse(FollowInfo response) {
                users.clear();
                if (response != null && response.users != null) {
                    for (AuchorBean user : response.users) {
                        user.blocked = true;
                        users.add(user);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FollowInfo response) {
                ToastUtils.showToast(ActivityBlackList.this, UserNetHelper.getErrorMessage(errno, errmsg));
            }
        });
        HttpClient.enqueue(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (bean == null || (bean.type != 28 && bean.type != 29)) {
            return;
        }
        if (bean.errno != 0) {
            ToastUtils.showToast(this, bean.errmsg);
            return;
        }
        for (AuchorBean user : users) {
            if (TextUtils.equals(user.uid, bean.mUserId)) {
                user.blocked = bean.type == 28;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
