/*
 * Lets the signed-in user search for users by keyword and grant or revoke a field-control role for
 * each result. A search request fills the shared users list. When it returns users, a second
 * request loads the current user's field-control list into fieldControls. applyFieldControls then
 * marks the matching users, and refreshList copies users into the adapter and shows either the
 * list or the empty view. Each row's button sends an add or a remove request, chosen by the bean's
 * fieldControlType, and on success changes that field in place and redraws. The search button acts
 * as a cancel button while the keyword is empty, and showing or hiding the keyboard runs 200 ms
 * later through a Handler.
 */
package com.bralefen.me.fieldcontrol;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.FieldControlItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.search.SearchInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.UserLevelView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the keyword field's text changes, for clicks on the search
 * and clear buttons, and for scrolling of the result list.
 */
public class SearchFieldControlActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener,
        AbsListView.OnScrollListener {
    public static final String TAG = "SearchFieldControlActivity";
    private RefreshListView resultListView;
    private SearchFieldAdapter adapter;
     /**
      * Holds the beans of the latest search and is shared by the search callbacks,
      * applyFieldControls and refreshList. The adapter copies the references into its own list, so
      * a new or removed entry shows only after refreshList, while a field changed on a bean shows
      * after notifyDataSetChanged.
      */
     List<AuchorBean> users = new ArrayList();
    private EditText keywordEdit;
    private TextView searchButton;
    private boolean requesting;
    private Handler handler = new Handler();
    private ImageView clearKeyButton;
    private View loadingView;
    private View emptyView;
    /**
     * Raw length of the field's text, whitespace included, kept by afterTextChanged; performSearch
     * reads it to choose between searching and closing. For example "  " gives 2, so a search is
     * tried, the trimmed keyword is empty and the hint toast appears.
     */
    private int keywordLength;
    private ImageView emptyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_field_control_view);
        emptyImage = (ImageView) findViewById(R.id.empty_iv);
        emptyImage.setImageResource(R.drawable.state_empty_bingbing);
        initViews();
        // The keyboard opens on entry, so the user can type at once.
        showKeyboardDelayed();
    }

    private void initViews() {
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        keywordEdit = (EditText) findViewById(R.id.edit_keyword);
        keywordEdit.addTextChangedListener(this);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key goes through performClick, so it follows exactly the
                // same performSearch path as tapping the button, cancel case included.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    searchButton.performClick();
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of
                // the key still runs after the click.
                return false;
            }
        });
        clearKeyButton = (ImageView) findViewById(R.id.clear_key_iv);
        clearKeyButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_progressbar);
        resultListView = (RefreshListView) findViewById(R.id.list_view);
        // Pull-to-refresh and load-more are both off; the list changes only through showLoading
        // and refreshList.
        resultListView.setHeaderRefreshEnable(false);
        resultListView.setFooterRefreshEnable(false);
        adapter = new SearchFieldAdapter(this);
        resultListView.setAdapter(adapter);
        // Scroll callbacks are used only to hide the keyboard; see onScrollStateChanged.
        resultListView.setOnScrollListener(this);
        emptyView = this.findViewById(R.id.empty_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClickTopLeftListener(View view) {
        onBackPressed();
    }
    @Override
    public void onClick(View v) {
        // Both buttons route here by view id; any other view that reaches this method does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_search:
                performSearch();
                break;
            case R.id.clear_key_iv:
                clearKeyword();
                break;
            default:
                break;
        }
    }

    private void clearKeyword() {
        // Setting empty text fires afterTextChanged, which sets keywordLength to 0 and relabels
        // the search button as cancel.
        keywordEdit.setText("");
        showKeyboardDelayed();
    }

    /**
     * Besides showing the spinner, this empties users and the adapter, so results of an earlier
     * search vanish while the new request runs. The empty view's visibility is left as it was.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            users.clear();
            adapter.setItems(users);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (resultListView != null) {
            resultListView.setVisibility(View.GONE);
        }
    }

    private void showResultList() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (resultListView != null) {
            resultListView.setVisibility(View.VISIBLE);
        }
    }

    private void performSearch() {
        // A zero length means the button reads cancel, so the else branch closes the page instead
        // of searching.
        if (keywordLength > 0) {
            String keyWord = keywordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyWord)) {
                ToastUtils.show(this.getApplicationContext(), getString(R.string.search_page_hint));
                Utils.showSoftInput(this, keywordEdit);
                return;
            }
            // The keyboard is hidden before the network check, so it closes even when the search
            // is then refused for lack of a connection.
            Utils.hideSoftInput(this, keywordEdit.getWindowToken());
            if (!HttpUtils.isNetworkConnected(this)) {
                ToastUtils.show(this, getString(R.string.network_disabled));
                return;
            }
            search(keyWord);
        } else {
            Utils.hideSoftInput(this, keywordEdit.getWindowToken());
            finish();
        }
    }

    /**
     * Sends the trimmed keyword to the user search endpoint with a SearchInfo parser; showLoading
     * runs first so the old rows are gone before any reply arrives.
     */
    private void search(String keyWord) {
        showLoading();
        ModelRequestListener<SearchInfo> searchHandler = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo searchInfo) {
                handleAsyncSearchResult(searchInfo);
            }

            @Override
            public void onResponse(SearchInfo searchInfo) {
                handleSearchResult(searchInfo);
            }
            @Override
            public void onFailure(HttpError error, int errno, String errmsg,SearchInfo searchInfo) {
                handleSearchFailure(error, errno, errmsg, searchInfo);
            }
            // Success hides the spinner but, when users were found, leaves the list unrefreshed
            // until fetchFieldControls calls applyFieldControls, so each row's button already has
            // the right label the first time it is drawn.
            private void handleSearchResult(SearchInfo result) {
                requesting = false;
                hideLoading();
                users.clear();
                // A null result, a null user list and an empty user list all end in refreshList
                // with no users, which shows the empty view.
                if (result != null && result.users != null && result.users.size() > 0) {
                    users.addAll(result.users);
                    //先拉取状态，拉完列表刷新会受状态控制
                    fetchFieldControls();
                } else {
                    refreshList();
                }
            }
            // A failed search shows the server's message only when one was given, then shows the
            // empty view.
            private void handleSearchFailure(HttpError error, int errno, String errmsg,SearchInfo result) {
                requesting = false;
                hideLoading();
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.show(BaseApplication.getContext(), errmsg);
                }
                users.clear();
                refreshList();
            }
            private void handleAsyncSearchResult(SearchInfo result) {
            }
        };
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest<SearchInfo>(HttpConstant.SEARCH.USER_SEARCH, (ModelRequestListener) searchHandler);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addParam("keyword", keyWord);
        HttpClient.addRequest(request);
    }
    //拉取当前用户已设置的场控列表
    private void fetchFieldControls() {
        // Both the success and the failure path end in applyFieldControls, so once users were
        // found the list is always refreshed whichever way this request ends.
        JsonRequestListener jsonrequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleFieldControlResponse(jsonObject);
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                handleFieldControlFailure(httpError, i, s, jsonObject);
            }

            private void handleFieldControlResponse(JSONObject result) {
                // The map is built at construction, so in practice this always clears it; stale
                // entries from an earlier search would otherwise mark users in the new results.
                if (fieldControls != null) {
                    fieldControls.clear();
                }
                try {
                    // getJSONArray throws when "data" is missing or not an array, and getString
                    // throws when an element lacks "admin" or "type". Either way the loop stops,
                    // entries already put stay in the map, and the catch lets the refresh below
                    // still run.
                    JSONArray array = result.getJSONArray("data");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            FieldControlItemBean itemBean = new FieldControlItemBean();
                            itemBean.admin = object.getString("admin");
                            itemBean.type = object.getString("type");
                            // Keyed by the admin uid, so when two elements share an admin the
                            // later one wins.
                            fieldControls.put(itemBean.admin,itemBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so a parse error still refreshes the list with
                // whatever entries were read.
                applyFieldControls();
            }
            private void handleFieldControlFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                // On failure no user is marked, but the search results are still shown.
                fieldControls.clear();
                applyFieldControls();
            }
        };
        JsonRequest request = new JsonRequest(HttpConstant.AreaController.LIST, jsonrequestListener);
        request.addParam("userid", UserUtils.getUserId());
        HttpClient.addRequest(request);
    }
    /**
     * Maps the admin uid of each of the current user's field controls to its entry; filled by
     * fetchFieldControls and read only by applyFieldControls.
     */
    HashMap<String,FieldControlItemBean> fieldControls = new HashMap<>();
    /**
     * Only ever sets the type to "0" and never clears it; users with no entry, or with an entry of
     * another type, keep the value the search returned. For example an entry for uid "123" with
     * type "0" turns that user's button into cancel, while type "1" changes nothing.
     */
    private void applyFieldControls(){
        //遍历users，根据fieldControls，修改fieldControlType
        for(AuchorBean itemBean:users){
            if(fieldControls.get(itemBean.uid) != null) {
                if("0".equals(fieldControls.get(itemBean.uid).type)) {
                    itemBean.fieldControlType = "0";
                }
            }
        }
        refreshList();
    }
    /**
     * Copies users into the adapter and, when no users remain, swaps the list for the empty view;
     * otherwise it shows the list.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.setItems(users);
        }
        if (users.isEmpty()) {
            showEmptyView();
        } else {
            showResultList();
        }
    }

    /**
     * Keeps its own copy of the item list, so it can be handed the activity's users list without
     * the two lists sharing storage.
     */
    public class SearchFieldAdapter extends BaseAdapter{
        private Activity activity;
        private LayoutInflater inflater = null;
        private List<AuchorBean> items = new ArrayList<AuchorBean>();
        private int maxNameWidth;
        private int maxDesWidth;

        public SearchFieldAdapter(Activity context) {
            this.activity = context;
            inflater = LayoutInflater.from(activity.getApplicationContext());
            // Width caps for the name and the description, equal to the screen width minus 220 dp
            // and 120 dp. If dip2px(220) gives 660 px, a 1080 px screen leaves the name 420 px.
            maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
            maxDesWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(120);
        }

        /**
         * Clearing before copying makes it safe to pass users again, which refreshList does on
         * every call.
         */
        public void setItems(List<AuchorBean> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Out-of-range indexes give null instead of throwing.
         */
        public AuchorBean getItemAt(int index) {
            if (index >= 0 && index < items.size()) {
                return items.get(index);
            }
            return null;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            getItemViewType(position);
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.view_fieldadapter_item, null);
                holder.layoutContent = convertView.findViewById(R.id.layout_content);
                holder.headerImage = (RoundedImageView) convertView.findViewById(R.id.img_header);
                holder.nameText = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
                holder.levelView = (UserLevelView) convertView.findViewById(R.id.fans_list_item_level);
                holder.fieldControlButton = (TextViewWithFont) convertView.findViewById(R.id.add_filedcontrol);
                holder.desText = (TextViewWithFont) convertView.findViewById(R.id.tv_des);
                // On a narrow screen the cap can be zero or negative; then no max width is set and
                // the layout's own limit stays in force.
                if(maxNameWidth > 0) {
                    holder.nameText.setMaxWidth(maxNameWidth);
                }
                if(maxDesWidth > 0) {
                    holder.desText.setMaxWidth(maxDesWidth);
                }
                // The holder rides on the recycled view so later calls skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            AuchorBean bean = getItemAt(position);
            bindHolder(holder, bean, position);
            return convertView;
        }

        /**
         * Rows are recycled, so every view state is set on each bind, visibility and button text
         * in both branches, or a row would keep the look of the bean it showed before.
         */
        private void bindHolder(Holder holder, final AuchorBean bean, int position) {
            FrescoImageLoader.getInstance().loadImage(holder.headerImage, bean.avatar);
            holder.headerImage.setVerified(bean.getVerifiedType(), bean.getTuHaoMedal());
            holder.nameText.setText(bean.getVerifiedName());
            holder.desText.setVisibility(View.GONE);
            holder.levelView.setLevel(bean.level, bean.isOfficial());
            // "0" means the user already has the role, so the button offers to cancel it; any
            // other value, including null, offers to set it.
            if("0".equals(bean.fieldControlType)) {
                holder.fieldControlButton.setText(StringUtils.getString(R.string.cancel_field_control,new Object[0]));
            } else {
                holder.fieldControlButton.setText(StringUtils.getString(R.string.me_set_to_field_control,new Object[0]));
            }
            // The signed-in user's own row has no button, so the user cannot grant the role to
            // themselves.
            if(UserUtils.getUserId().equals(bean.uid)) {
                holder.fieldControlButton.setVisibility(View.GONE);
            } else {
                holder.fieldControlButton.setVisibility(View.VISIBLE);
            }
            // New listeners on each bind capture the bean now shown, not the one the recycled view
            // held before.
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalActivity.start(activity, bean.uid, "", 0);
                }
            });
            holder.fieldControlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtils.isNetworkConnected(SearchFieldControlActivity.this)) {
                        ToastUtils.show(SearchFieldControlActivity.this, getString(R.string.network_disabled));
                        return;
                    }
                    // The choice is made at click time from the bean's current value, so after a
                    // successful toggle the next click does the opposite.
                    if("0".equals(bean.fieldControlType)) {
                        cancelFieldControl(bean);
                    } else {
                        setFieldControl(bean);
                    }
                }
            });
        }

        class Holder {
            View layoutContent;
            RoundedImageView headerImage;
            TextViewWithFont nameText;
            UserLevelView levelView;
            TextViewWithFont desText;
            TextViewWithFont fieldControlButton;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll by the user's finger hides the keyboard; onScroll also runs on every
        // layout, such as the resize that showing the keyboard causes.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            hideKeyboardDelayed();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button reads "search" while there is any text, spaces included, and "cancel" when
        // the field is empty; performSearch uses the same length.
        keywordLength = s.length();
        if (keywordLength > 0) {
            searchButton.setText(StringUtils.getString(R.string.search, new Object[0]));
        } else {
            searchButton.setText(StringUtils.getString(R.string.cancel, new Object[0]));
        }
    }

    private void showKeyboardDelayed() {
        // The runnable is posted to a Handler made on the main thread, so it runs on the UI thread
        // 200 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(SearchFieldControlActivity.this, keywordEdit);
            }
        }, 200);
    }

    private void hideKeyboardDelayed() {
        // Posted with the same 200 ms delay; each touch scroll posts one more hide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(SearchFieldControlActivity.this, keywordEdit.getWindowToken());
            }
        }, 200);
    }

    /**
     * Asks the server to grant the role to the given user. A bean without a uid returns silently,
     * with no request and no toast.
     */
    private void setFieldControl(final AuchorBean bean) {
        String uid = bean.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                handleAsyncSetResult(baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleSetSuccess(baseBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,BaseBean baseBean) {
                handleSetFailure(error, errno, errmsg, baseBean);
            }
            private void handleSetSuccess(BaseBean result) {
                // A null body counts as failure and goes through handleSetFailure with errno -1,
                // which falls into the generic failure toast.
                if (result != null) {
                    ToastUtils.show(BaseApplication.getContext(), StringUtils
                            .getString(R.string.me_setting_success, new Object[0]));
                    // Changing the shared bean and calling notifyDataSetChanged is enough, because
                    // the adapter's list holds this same object; the button now reads cancel.
                    bean.fieldControlType = "0";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    handleSetFailure( null, -1, "", null);
                }
            }
            private void handleSetFailure(HttpError error, int errno, String errmsg, BaseBean result) {
                if (!TextUtils.isEmpty(errmsg)) {
                    LivingLog.e("fieldctl",errmsg);
                }
                // For the listed codes the server's own message is shown; any other code,
                // including the -1 passed for a null body, shows the generic setting-failed text.
                switch (errno) {
                    case 1630:
                    case 1631:
                    case 1625:
                    case 1105:
                    case 1102:
                        ToastUtils.show(BaseApplication.getContext(), errmsg);
                        break;
                    default:
                        ToastUtils.show(BaseApplication.getContext(), StringUtils
                                .getString(R.string.me_setting_failed, new Object[0]));
                        break;
                }
            }
            private void handleAsyncSetResult(BaseBean result) {
            }
        };
        // Only the user id is sent; the row is updated only from the listener above.
        ModelRequest request = new ModelRequest<BaseBean>(HttpConstant.AreaController.addAdminUrl, (ModelRequestListener)listener);
        request.addParam("uid", uid);
        HttpClient.addRequest(request);
    }

    /**
     * Asks the server to revoke the role from the given user; a bean without a uid returns without
     * a request.
     */
    private void cancelFieldControl(final AuchorBean bean) {
        String uid = bean.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                handleAsyncCancelResult(baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleCancelSuccess(baseBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,BaseBean baseBean) {
                handleCancelFailure(error, errno, errmsg, baseBean);
            }
            private void handleCancelSuccess(BaseBean result) {
                // Unlike setFieldControl, every response counts as success here, a null body
                // included.
                ToastUtils.show(BaseApplication.getContext(),
                        StringUtils.getString(R.string.dialog_cancel_live_holder_success, new Object[0]));
                // An empty type makes the row's button offer to set the role again.
                bean.fieldControlType = "";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            private void handleCancelFailure(HttpError error, int errno, String errmsg, BaseBean result) {
                // This list has no 1630 or 1631, so those codes get the generic retry text here,
                // unlike in setFieldControl.
                switch (errno) {
                    case 1625:
                    case 1105:
                    case 1102:
                        ToastUtils.show(BaseApplication.getContext(), errmsg);
                        return;
                    default:
                        ToastUtils.show(BaseApplication.getContext(),
                                StringUtils.getString(R.string.me_cancel_field_control_retry, new Object[0]));
                        return;
                }
            }
            private void handleAsyncCancelResult(BaseBean result) {

            }
        };
        // Sent to the REMOVE endpoint with the same uid parameter the add request uses.
        ModelRequest request = new ModelRequest<BaseBean>(HttpConstant.AreaController.REMOVE, (ModelRequestListener)listener);
        request.addParam("uid", uid);
        HttpClient.addRequest(request);
    }
}
