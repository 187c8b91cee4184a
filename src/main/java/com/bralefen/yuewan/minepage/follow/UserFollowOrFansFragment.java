/*
 * Shows a paged list of the users a given uid follows, or of the users following it, chosen by
 * isFansPage. newInstance does not build the fragment itself: it routes to a secondary activity,
 * passing this fragment's route path, a title and extras named uid and isFansPage. When the view
 * is created the fragment binds a UserFollowHelper, computes isMe, builds the RefreshListWidget
 * and adapter, then loads page 1; later pages and retries go through the same requestDada, which
 * shows a loading overlay until the helper answers. Follow and unfollow results arrive over the
 * EventBus, registered from onCreate to onDestroy, and are handed to the helper.
 */
package com.bralefen.yuewan.minepage.follow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.minepage.MineFragment;
import com.bralefen.yuewan.minepage.follow.adapter.UserFollowItemHolder;
import com.bralefen.yuewan.minepage.follow.util.UserFollowHelper;
import com.bralefen.yuewan.user.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/mine/fragment/user_follow")
public class UserFollowOrFansFragment extends BaseFragment {
    private RefreshListWidget<AuchorBean> refreshListWidget;
    public HeaderEasyAdapter adapter;

    //用户ID
    public String uid;
    //判断是不是我
    public boolean isMe;
    //是否是粉丝页面
    public boolean isFansPage;

    private ViewLoading loading;
    private UserFollowHelper helper;

    /**
     * The title depends on gender and the list kind: a gender of "F" (any case) picks one pair of
     * strings, anything else the other pair. Viewing your own uid then overrides both, e.g. your
     * own fans page always gets R.string.lj.
     */
    public static void newInstance(String ouId, boolean isFans) {
        String title;
        if (isFans) {
            title = StringUtils.getFormattedString(UserUtilsLite.getGender().equalsIgnoreCase("F") ? R.string.kX : R.string.eM);
        } else {
            title = StringUtils.getFormattedString(UserUtilsLite.getGender().equalsIgnoreCase("F") ? R.string.kY : R.string.kZ);
        }
        if (TextUtils.equals(UserUtilsLite.getUid(), ouId)) {
            title = StringUtils.getFormattedString(isFans ? R.string.lj : R.string.lk);
        }
        // fragment_path matches this class's @Route path, so the secondary activity hosts this
        // fragment with the given title and extras.
        ARouter.getInstance()
                .build("/play/activity/secondary")
                .withString("fragment_path", "/mine/fragment/user_follow")
                .withString("title", title)
                .withString("uid", ouId)
                .withBoolean("isFansPage", isFans)
                .navigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a second register call for the same subscriber, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jO, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // helper, the list widget and the loading view must all exist before requestDada(1), since
        // it uses all three.
        helper = UserFollowHelper.bind(this);
        // uid must already be set here; TextUtils.equals treats two nulls as equal, so a missing
        // uid only makes isMe true when the current uid is also null.
        isMe = TextUtils.equals(uid, UserUtilsLite.getUid());
        initRefreshListWidget(view);
        // The overlay is added as the last child of the root view, after the list widget has been
        // bound.
        initLoadingView((ViewGroup) view);
        requestDada(1);
    }

    @Override
    public void onDestroy() {
        /*退出页面时刷新我的页面的用户信息*/
        MineFragment.updateUserInfo();
        super.onDestroy();
        // Unregistering mirrors the guarded register in onCreate, so the bus holds no reference to
        // the destroyed fragment.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void initLoadingView(ViewGroup rootView) {
        loading = new ViewLoading(getContext());
        rootView.addView(loading);
    }

    /**
     * 初始化列表
     */
    private void initRefreshListWidget(@NonNull View rootView) {
        refreshListWidget = new RefreshListWidget<AuchorBean>() {
            @Override
            protected void requestPageIndex(int offset) {
                // Paging requests from the widget use the same request path as the first load and
                // the retry button.
                requestDada(offset);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                // The empty-state text switches on isFansPage, read each time the widget asks for
                // the layout.
                String tips = isFansPage ? "还没有人关注您～" : "您还没有关注任何人～";
                return PlaceHolderView.createEmptyView(UserFollowOrFansFragment.this.getContext(), R.drawable.mr, tips);
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                PlaceHolderView view = PlaceHolderView.createErrorView(UserFollowOrFansFragment.this.getContext());
                // The retry button is shown and always reloads from page 1, not from the page that
                // failed.
                view.getRetry().setVisibility(View.VISIBLE);
                view.getRetry().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDada(1);
                    }
                });
                return view;
            }
        };
        refreshListWidget.bindView((ViewGroup) rootView);
        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The same list instance goes to the adapter's constructor and to setItems below.
        List<AuchorBean> list = new ArrayList<>();
        adapter = new HeaderEasyAdapter<AuchorBean>(getContext(), list) {

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // Every row uses UserFollowItemHolder built with the current isFansPage; viewType
                // is ignored.
                return new UserFollowItemHolder(isFansPage);
            }
        };
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                if (object != null) {
                    AuchorBean detail = (AuchorBean) object;
                    NewNobleBean bean = detail.new_noble;
                    // A row with no new_noble or no my_privilege map always opens the profile;
                    // only a privilege entry under key "12" blocks it with a toast.
                    if (bean == null || bean.my_privilege == null) {
                        UserDetailActivity.start(getContext(), detail.getUid(), "");
                    } else {
                        NewNobleBean.PrivilegeBean privilegeBean = bean.my_privilege.get("12");
                        if (privilegeBean != null) {
                            ToastUtils.showToastText(getContext(), "神秘人拒绝你的访问哦~");
                        } else {
                            UserDetailActivity.start(getContext(), detail.getUid(), "");
                        }
                    }
                }
            }
        });
        adapter.setItems(list);
        recyclerView.setAdapter(adapter);
        // The adapter is given to both the RecyclerView and the widget, so pages delivered through
        // onGetListData land in the rows being shown.
        refreshListWidget.setAdapter(adapter);
    }

    /**
     * 请求列表数据
     *
     * @param offset 列表页码
     */
    private void requestDada(int offset) {
        // The overlay is shown for every page load, not only the first.
        loading.setVisibility(View.VISIBLE);
        helper.requestListData(offset, new UserFollowHelper.Result() {
            @Override
            public void onSuccess(List<AuchorBean> data, int totalCount) {
                // Both outcomes finish the refresh and hide the overlay, so neither the pull
                // indicator nor the loading view stays up after a failure.
                refreshListWidget.finishRefresh();
                refreshListWidget.onGetListData(data, totalCount);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                refreshListWidget.finishRefresh();
                refreshListWidget.addListError();
                loading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 主线程运行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Only types 3 and 4 are handled; any other event type is ignored. Type 3 with a non-zero
        // errno shows errmsg, or R.string.rl when it is empty, and returns before the helper is
        // told. Type 4 passes errno to the helper unchecked, and the third argument differs
        // between the two cases.
        switch (bean.type) {
            case 3:
                if (bean.errno != 0) {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
                    } else {
                        ToastUtils.showToastText(BaseApplication.getContext(), bean.errmsg);
                    }
                    return;
                }
                helper.handleFollowEvent(bean.errno, bean.mUserId, true, true);
                break;
            case 4:
                helper.handleFollowEvent(bean.errno, bean.mUserId, false, true);
                break;
        }
    }

    /**
     * isMe is derived from uid in onViewCreated, so uid has to be set before the view is created.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * isFansPage is read lazily by the empty layout and by each new row holder, so the value set
     * here is the one they see.
     */
    public void setFansPage(boolean fansPage) {
        isFansPage = fansPage;
    }
}
