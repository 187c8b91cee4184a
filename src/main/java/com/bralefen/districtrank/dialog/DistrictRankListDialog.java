/*
 * Bottom sheet listing a district's top hosts with a row for the current user. showDistrictRank
 * stores the district code and rank key, resets the title, list, footer and my-rank row, then
 * calls loadRankList. That shows the LoadingManager spinner and requests data through
 * DistrictRankUtil.requestRankList. Only the listener held in currentListener may apply a result,
 * so answers to earlier requests are dropped. Success fills the adapter, footer text and my-rank
 * row, and turns footer paging off. Failure or a null list shows an error state whose retry
 * reloads through onRetry with the stored code and key.
 */
package com.bralefen.districtrank.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.LoadingManager;
import com.bralefen.districtrank.adapter.DistrictRankListAdapter;
import com.bralefen.districtrank.bean.DistrictRankListBean;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.districtrank.viewholder.MyRankItemHolder;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.listview.RefreshListView;
import com.qihoo.utils.NetworkUtils;

/**
 * 地区红人排行榜
 */
public class DistrictRankListDialog extends CustomBaseDialog implements LoadingManager.LoadingRetryCallback {
    public static final String TAG = "DistrictRankListDialog";
    /**
     * Used only to work out the footer count; the request in this file does not pass it.
     */
    public static final int PAGE_SIZE = 20;

    private TextView titleView;
    private RefreshListView listView;
    private ViewGroup myRankContainer;

    private DistrictRankListAdapter adapter;
    private LoadingManager loadingManager;

    private View footerView;
    private TextView footerText;

    private MyRankItemHolder myRankHolder;

    /**
     * Kept so onRetry can repeat the last request.
     */
    private String districtCode, rankKey;

    /**
     * Identity token: a response counts only if its listener is still this one.
     */
    private ModelRequestListener<DistrictRankListBean> currentListener;

    public DistrictRankListDialog(Context context, DistrictRankListAdapter.DistrictRankItemCallback callback) {
        super(context, R.style.district_rank_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_district_ranlist, null, false);
        setContentView(contentView);
        contentView.findViewById(R.id.root_layout).setOnClickListener(this);

        titleView = (TextView) contentView.findViewById(R.id.txt_title);
        listView = (RefreshListView) contentView.findViewById(R.id.rank_list);
        adapter = new DistrictRankListAdapter();
        adapter.setItemCallback(callback);
        listView.setAdapter(adapter);
        // Pull-down refresh is turned off; loading starts only from showDistrictRank or retry.
        listView.setHeaderRefreshEnable(false);

        // Inflated once and added to or removed from the list as each response needs.
        footerView = LayoutInflater.from(context).inflate(R.layout.sunshine_list_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_content);

        myRankHolder = new MyRankItemHolder(LayoutInflater.from(context));
        myRankContainer = (ViewGroup) findViewById(R.id.district_myrank);
        // The my-rank row is added once here; each response only toggles the container's
        // visibility.
        myRankContainer.addView(myRankHolder.getView2(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Loading, error and retry states are drawn over list_container, with this dialog
        // receiving onRetry.
        loadingManager = new LoadingManager((ViewGroup) contentView.findViewById(R.id.list_container), this);
    }

    public void showDistrictRank(String districtCode, String rankKey, String locationText) {
        this.districtCode = districtCode;
        this.rankKey = rankKey;

        //如果未返回地区信息，显示"未知星球"
        String showText = locationText;
        // Example: a null or empty locationText gives the title the unknown_planet string instead
        // of the location.
        if (TextUtils.isEmpty(showText)) {
            showText = StringUtils.getString(R.string.unknown_planet);
        }

        titleView.setText(StringUtils.getString(R.string.activityinner_auchor_ranking, showText));
        // Old rows and my-rank data are cleared first so a previous district never shows under the
        // new title.
        myRankContainer.setVisibility(View.GONE);
        adapter.clearItems();

        // Removed before each new request because handleResponse may add the footer again, which
        // keeps it from being added twice.
        listView.removeFooterView(footerView);
        listView.setFooterRefreshFinish();
        // Footer paging is reset here and switched off again after every successful response.
        listView.setFooterRefreshEnable(true);
        listView.setFooterRefreshNoMore(false);

        loadRankList(districtCode, rankKey);
    }

    private void loadRankList(String districtCode, String rankKey) {
        ModelRequestListener<DistrictRankListBean> listener = new ModelRequestListener<DistrictRankListBean>() {
            @Override
            public void onAsyncResponse(DistrictRankListBean response) {
                    // onAsyncData is empty, so all UI work happens in onResponse and onFailure.
                    onAsyncData(response);
            }

            public void onAsyncData(DistrictRankListBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, DistrictRankListBean response) {
                // Example: opening district A and then B quickly leaves A's listener stale, so A's
                // failure is dropped.
                if (this != currentListener) {
                    return;
                }
                handleFailure(error, errno, errmsg, response);
            }

            public void handleFailure(HttpError error, int errno, String errmsg, DistrictRankListBean response) {
                LivingLog.log(TAG, "setData:onFailure:errno:", errno, "msg:", errmsg);

                // Message order: server errmsg, else the generic loading error; when no network is
                // connected, the offline tip replaces both.
                String message = errmsg;
                if (TextUtils.isEmpty(message)) {
                    message = StringUtils.getString(R.string.text_loading_error);
                }
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    message = StringUtils.getString(R.string.world_rpkg_tip_noline);
                }

                loadingManager.hideAll();
                loadingManager.showError(R.drawable.state_error_bingbing, message);
            }

            @Override
            public void onResponse(DistrictRankListBean response) {
                if (this != currentListener) {
                    return;
                }
                handleResponse(response);
            }

            public void handleResponse(DistrictRankListBean response) {
                if (response == null) {
                    // A null response is handled as a failure with errno -1 and the
                    // operation-failed text, so the network check still applies.
                    handleFailure(null, -1, StringUtils.getString(R.string.toast_operation_failed), response);
                    return;
                }
                LivingLog.log(TAG, "setData:" + "onResponse:data:", response.data);

                //刷新当前地区信息
                if (!TextUtils.isEmpty(response.locationtext)) {
                    // Rebuilds the formatted ranking title with the returned location text.
                    titleView.setText(StringUtils.getString(R.string.activityinner_auchor_ranking, response.locationtext));
                }

                // A null list shows the empty placeholder and leaves the my-rank row hidden; the
                // title may already have been updated above.
                if (response.list == null) { //显示空的占位图
                    loadingManager.hideAll();
                    loadingManager.showError(R.drawable.state_error_bingbing, StringUtils.getString(R.string.live_rank_empty));
                    return;
                }

                loadingManager.hideAll();
                // After a success the footer is marked finished with no more data and disabled, so
                // no further page is loaded.
                listView.setFooterRefreshFinish();
                listView.setFooterRefreshNoMore(true);
                listView.setFooterRefreshEnable(false);

                int listSize = Utils.sizeOf(response.list);
                // A non-null but empty list still shows the footer, with the empty-list text.
                if (listSize == 0) {
                    footerText.setText(StringUtils.getString(R.string.live_rank_empty));
                    listView.addFooterView(footerView);
                } else {
                    // Example: 15 rows give diff 5, whose footer text is shown; exactly 20 gives 0
                    // and 25 gives -5, whose text is set but the footer is not added.
                    int diff = PAGE_SIZE - listSize;  //与20的差值，显示底部提示
                    String content = StringUtils.getString(R.string.districtrank_foot, diff);
                    footerText.setText(content);
                    if (diff > 0) { //不足20个时显示底部
                        listView.addFooterView(footerView);
                    }
                }
                // Visibility is set even when the footer was not added to the list.
                footerView.setVisibility(View.VISIBLE);
                if (response.my != null) {
                    // The user's own entry is always bound with living set to false.
                    response.my.living = false;
                    // The holder gets the number of returned rows, not a score from the response.
                    myRankHolder.setMyScore(listSize);
                    myRankHolder.bind(response.my, response.my.myRank);
                    // Shown only when my-rank data was returned.
                    myRankContainer.setVisibility(View.VISIBLE);
                }

                adapter.setItems(response.list);
            }

        };
        // Hidden and replaced by the spinner on every request, retries included, until a response
        // with my-rank data arrives.
        myRankContainer.setVisibility(View.GONE);
        loadingManager.showLoading();

        // Set before the request so that a callback arriving during requestRankList already passes
        // the staleness check.
        currentListener = listener;
        DistrictRankUtil.requestRankList(districtCode, rankKey, listener);
    }

    @Override
    public void onRetry() {
        // Repeats the request with the code and key stored by the last showDistrictRank.
        loadRankList(districtCode, rankKey);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // A tap on the root layout dismisses the dialog.
            case R.id.root_layout:
                dismiss();
                break;
        }
    }

    @Override
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }
}
