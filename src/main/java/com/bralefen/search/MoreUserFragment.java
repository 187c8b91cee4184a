/*
 * Shows the full user results for one search keyword and keeps each row's follow state in step
 * with follow events. setUsers fills the adapter with the given users and, for a new keyword only,
 * posts a search whose users are appended after them, skipping uids already shown. The fragment
 * listens on the event bus from construction until onDestroy. Types 1 and 15 rebuild the list and
 * search again, while types 3 and 4 go through handleFollowResult, which toasts when the fragment
 * is visible and updates the matching row's followed flag and follower count. The loading flag
 * carries the spinner state across view creation.
 */
package com.bralefen.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreUserFragment extends BaseFragment {
    private TopBarView topBar;
    private ListView listView;
    /**
     * Created while keyword is still null; replaceData gives the adapter the real keyword.
     */
    private MoreUserAdapter adapter = new MoreUserAdapter(this.keyword);
    private String keyword;
    private View loadingLayout;
    private boolean loading;
    /**
     * Users passed to setUsers, kept so an event can rebuild the list; null until setUsers has
     * changed the keyword.
     */
    private List<AuchorBean> users;

    /**
     * Registering in the constructor pairs with the unregister in onDestroy.
     */
    public MoreUserFragment() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        // consumes clicks so they do not reach the views below
        parent.findViewById(R.id.more_user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        parent.findViewById(R.id.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        topBar = (TopBarView) parent.findViewById(R.id.more_user_top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.search_more_user));
        listView = (ListView) parent.findViewById(R.id.more_user_list);
        listView.setAdapter(adapter);
        loadingLayout = parent.findViewById(R.id.works_loading_layout);
        // Shows the spinner if a search started before the view existed.
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    /**
     * Runs on the main thread and returns early once isFragmentInvalid() is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFragmentInvalid()) {
            return;
        }
        switch (userBean.type) {
            case 1:
            case 15:
                // There is nothing to rebuild before setUsers has stored a list.
                if (users == null) {
                    break;
                }
                adapter.clearData();
                adapter.replaceData(users, keyword);
                // The response check compares keywords, so both this response and any earlier one
                // for the same keyword pass it; the uid set in appendData keeps them from adding
                // the same user twice.
                showLoadingAndSearch(keyword);
                break;
            case 3:
                // A failed type 3 event shows the server message, or a generic one when that is
                // empty, and stops here whether or not the fragment is hidden. So
                // handleFollowResult only sees errno 0 for this type.
                if (userBean.errno != 0) {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), userBean.errmsg);
                    }
                    return;
                }

                // Toasts only when the fragment is not hidden; the row update happens either way.
                handleFollowResult(userBean.errno, userBean.mUserId, true, !isHidden());
                break;


            case 4: {
                // Type 4 passes its errno on, so handleFollowResult decides whether to show the
                // error toast.
                handleFollowResult(userBean.errno, userBean.mUserId, false, !isHidden());
                break;
            }
        }
    }

    /**
     * An empty keyword is ignored. For the keyword already shown, only a redraw happens, with no
     * reset and no new request. Example: calling setUsers with "abc" twice sends one search.
     */
    public void setUsers(String keyword, List<AuchorBean> users) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (!keyword.equals(this.keyword)) {
            this.users = users;
            adapter.replaceData(users, keyword);
            // keyword is updated before the search starts, so the check in onResponse matches this
            // request.
            this.keyword = keyword;
            showLoadingAndSearch(keyword);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Without an activity, no toast is shown and errno is not checked, and the adapter is updated
     * in that case. With an activity, a non-zero errno ends the call before the adapter update.
     */
    private void handleFollowResult(int errno, String uid, boolean followed, boolean showToast) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (errno != 0) {
                if (showToast) {
                    ToastUtils.showToast(activity, R.string.toast_operation_failed);
                }
                return;
            }

            if (showToast) {
                if (followed) {
                    ToastUtils.showToast(activity, R.string.toast_focus_success);
                } else {
                    ToastUtils.showToast(activity, R.string.toast_focus_cancel_success);
                }
            }
        }

        if (adapter != null) {
            adapter.setFollowed(uid, followed);
        }
    }

    /**
     * Sets loading and shows the spinner, then sends the request whose callbacks clear both.
     */
    private void showLoadingAndSearch(String keyword) {
        loading = true;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        requestSearch(keyword);
    }

    /**
     * Sends nothing for an empty keyword.
     */
    public void requestSearch(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onResponse(SearchInfo response) {
                // A response is stale when its keyword is no longer current. Example: searches for
                // "ab" then "abc" leave this.keyword at "abc", so a late reply for "ab" returns
                // here.
                if (!keyword.equals(MoreUserFragment.this.keyword)) {
                    return;
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // A null response or a missing users list leaves the initial users in place.
                if (response != null && response.users != null) {
                    adapter.appendData(response.users);
                }
                loading = false;
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, SearchInfo extra) {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                loading = false;
            }
        };
        // The keyword is sent as a POST parameter, and the reply is parsed into SearchInfo.
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest(1, HttpConstant.SEARCH.USER, listener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        HttpClient.send(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * uids holds the ids of the rows held. appendData skips ids already present and records the
     * ones it adds. Example: replaceData with uids {a, b}, then appendData with [b, c], adds only c.
     */
    static class MoreUserAdapter extends BaseAdapter {
        /**
         * Row data. replaceData fills it with the result of each bean's clone(), and appendData
         * fills it with the response beans themselves.
         */
        List<AuchorBean> users = new ArrayList<>();
        Set<String> uids = new HashSet<>();
        private String keyword;

        public MoreUserAdapter(String keyword) {
            this.keyword = keyword;
        }

        public void clearData() {
            uids.clear();
            users.clear();
            notifyDataSetChanged();
        }

        /**
         * Resets the rows and uids to the given list, and swaps the keyword passed to each row.
         */
        void replaceData(List<AuchorBean> users, String keyword) {
            this.keyword = keyword;
            this.users.clear();
            uids.clear();
            for (AuchorBean user : users) {
                uids.add(user.uid);
                this.users.add(user.clone());
            }
            notifyDataSetChanged();
        }

        /**
         * Adding to uids inside the loop also drops repeats within a single response.
         */
        void appendData(List<AuchorBean> users) {
            List<AuchorBean> add = new ArrayList<>();
            for (AuchorBean user : users) {
                if (!uids.contains(user.uid)) {
                    uids.add(user.uid);
                    add.add(user);
                }
            }
            this.users.addAll(add);
            notifyDataSetChanged();
        }

        /**
         * Matches rows by uid with surrounding spaces trimmed on both sides, and changes a row
         * only when its flag differs. Example: a row with 10 followers that is not followed
         * becomes followed with 11 after a follow event, and a repeat of that event leaves it at
         * 11.
         */
        public void setFollowed(String userId, boolean followed) {
            for (AuchorBean user : users) {
                if (user != null && TextUtils.equals(user.uid.trim(), userId.trim())) {
                    if (user.followed != followed) {
                        user.followed = followed;
                        if (followed) {
                            user.followers += 1;
                        } else {
                            user.followers -= 1;
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return users.size();
        }

        /**
         * Returns null outside 0..size-1.
         */
        public AuchorBean getUserAt(int pos) {
            if (pos >= 0 && pos < users.size()) {
                return users.get(pos);
            }

            return null;
        }

        @Override
        public Object getItem(int position) {
            return getUserAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled row's tag; a new row is inflated only when
            // none is offered.
            SearchUserViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.search_item_user, null);
                viewHolder = new SearchUserViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchUserViewHolder) convertView.getTag();
            }
            // Each row binds with the adapter's current keyword.
            viewHolder.bind(getUserAt(position), position, keyword);
            return convertView;
        }

    }
}
