/*
 * Shows a paged sunshine ranking for one feed in a full-width dialog, with a panel for the feed
 * owner's own rank. show() resets the paging state and calls loadRankList. That method posts the
 * offset, viewer uid, feed uid, feed id and total to the rank endpoint. The response listener
 * appends de-duplicated rows, hands them to the adapter, sets the footer text, fills the own-rank
 * panel on the first page and stores the server's next offset. Footer refresh keeps paging while
 * the server reports more; tapping the root layout dismisses the dialog and clears the state.
 */
package com.bralefen.sunshine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.utils.EncryptBean;
import com.bralefen.sunshine.bean.SunMomentRankEventBean;
import com.bralefen.sunshine.bean.SunShineMomentDataBean;
import com.bralefen.sunshine.bean.SunShineMomentFeedsBean;
import com.bralefen.sunshine.bean.SunShineMomentItemRankBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SunShineMomentListDialog extends Dialog implements View.OnClickListener{

    private Context context = null;
    private RelativeLayout rootLayout = null;

    private View loadingView = null;
    private View errorView = null;
    private RefreshListView listView = null;
    private View myRankLayout = null;
    private TextView rankNumText = null;
    private GoldBorderRoundedView headerView = null;
    private TextView nameText = null;
    private HostLevelView levelView = null;
    private TextView sunshineNumText = null;
    private TextView lackSunshineText = null;
    private TextView watchNumText = null;

    private String feedUid = null;
    private String feedId = null;
    /**
     * Set while a request is in flight; loadRankList will not start another until the response or
     * failure listener clears it.
     */
    private boolean loading = false;
    /**
     * Paging cursor sent to the server. A value of 0 means the first page, which also drives the
     * loading view, the error view and the own-rank panel. After each successful page it is
     * replaced by the offset the server returns.
     */
    private int offset = 0;
    /**
     * Number of ranking seats, sent as total and also used to count the remaining seats shown in
     * the footer.
     */
    private int maxRankCount = 50;
    private boolean hasMore = false;
    private ArrayList<SunShineMomentItemRankBean> rankList = new ArrayList<SunShineMomentItemRankBean>();
    /**
     * Uids already added across all pages, so a user returned again on a later page is dropped
     * instead of shown twice.
     */
    private Set<String> uidSet = new HashSet<String>();

    private View footerView = null;
    private TextView footerText = null;

    public SunShineMomentRankListAdapter rankAdapter = null;
    private SunShineMomentFeedsBean feeds = null;

    /**
     * Handle of the last queued request, kept so show() and the root-layout tap can cancel it.
     */
    private HttpTask requestTask = null;
    /**
     *
     * @param context       这里不能用ApplicationContext, 否则dialog显示不出来
     */
    public SunShineMomentListDialog(Context context,String uid,String feedid) {
        super(context, R.style.ReportDialog);
        this.context = context;
        feedUid = uid;
        feedId = feedid;

        // Must run before the findViewById calls below, which look up views inside this layout.
        setContentView(R.layout.popup_sunshine_moment_list);

        rootLayout = (RelativeLayout) this.findViewById(R.id.layout_root);
        loadingView = this.findViewById(R.id.loading_view);
        errorView = this.findViewById(R.id.error_view);

        listView = (RefreshListView) this.findViewById(R.id.list_view);
        myRankLayout = this.findViewById(R.id.my_rank_num_layout);
        rankNumText = (TextView) this.findViewById(R.id.rank_num_tv);
        headerView = (GoldBorderRoundedView) this.findViewById(R.id.header_riv);
        nameText = (TextView) this.findViewById(R.id.name_tv);
        levelView = (HostLevelView) this.findViewById(R.id.host_level_view);
        sunshineNumText = (TextView) this.findViewById(R.id.sunshine_num_tv);
        lackSunshineText = (TextView) this.findViewById(R.id.lack_sunshine_num_tv);
        watchNumText = (TextView) this.findViewById(R.id.watch_num_tv);

        this.findViewById(R.id.refresh_btn).setOnClickListener(this);

        rankAdapter = new SunShineMomentRankListAdapter(this.context, rankList);
        listView.setAdapter(rankAdapter);
        // Only footer load-more is used; header pull is disabled and its callback is left empty.
        listView.setHeaderRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {

            }

            @Override
            public void onFooterRefresh() {
                // When the server has reported no more pages, this just stops the footer spinner
                // instead of sending a request.
                if(hasMore) {
                    loadRankList();
                } else {
                    listView.setFooterRefreshFinish();
                }
            }
        });

        //列表底部提示
        footerView = LayoutInflater.from(this.context).inflate(R.layout.sunshine_list_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_content);

        // A tap on the root layout goes to onClick, which dismisses the dialog and resets it;
        // outside touches also cancel.
        rootLayout.setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Widens the window to the full screen width in pixels; the height is left unchanged.
        lp.width = this.getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();

        // Every show starts from a clean first page. Any pending request is cancelled and loading
        // is cleared, so the old in-flight flag cannot block the new loadRankList.
        hasMore = false;

        if(requestTask != null) {
            requestTask.cancel();
            loading = false;
        }
        rankList.clear();
        uidSet.clear();
        // Detaches the footer and re-arms load-more, undoing the no-more state that a finished
        // previous list may have set.
        listView.removeFooterView(footerView);
        listView.setFooterRefreshFinish();
        listView.setFooterRefreshEnable(true);
        listView.setFooterRefreshNoMore(false);

        if(rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
        }

        offset = 0;
        resetMyRank();
        loadRankList();
    }

    private void loadRankList(){
        // The first page shows the full loading view; later pages rely on the list's footer
        // spinner.
        if(offset == 0) {
            showLoading();
        }

        if(loading)
            return;
        loading = true;

        JsonRequestListener listener = new JsonRequestListener(){

            @Override
            public void onResponse(JSONObject jsonObject) {

                // Responses that arrive while the hosting Activity is finishing are ignored. The
                // cast assumes the dialog was built with an Activity context, as the constructor
                // note requires.
                if (SunShineMomentListDialog.this.context == null
                        || ((Activity)SunShineMomentListDialog.this.context).isFinishing()) {
                    return;
                }

                // Cleared first so the next page can be requested even when parsing fails below.
                loading = false;

                EncryptBean bean = new EncryptBean();
                SunShineMomentDataBean dataBean = (SunShineMomentDataBean)bean.parse(jsonObject, SunShineMomentDataBean.class);
                // An unparsable body is routed to onFailure with the raw JSON, so on the first
                // page it shows the error view.
                if(dataBean == null) {
                    onFailure(null, 0, null, jsonObject);
                    return;
                }

                List<SunShineMomentItemRankBean> pageList = new ArrayList<SunShineMomentItemRankBean>();
                feeds = dataBean.feeds;
                hasMore = dataBean.more;
                if(dataBean.rank != null) {
                    for(int i = 0 ; i < dataBean.rank.size() ; i++) {
                        SunShineMomentItemRankBean rankBean = dataBean.rank.get(i);
                        // Example: page one holds uids A, B and C; if page two returns C and D,
                        // only D is appended.
                        if(!uidSet.contains(rankBean.uid)) {
                            uidSet.add(rankBean.uid);
                            pageList.add(rankBean);
                        }
                    }
                }
                rankList.addAll(pageList);
                // The adapter copies rankList into its own list, so the whole accumulated list is
                // passed on every page.
                rankAdapter.replaceData(rankList);
                listView.setFooterRefreshFinish();
                // On the last page, load-more is switched off and the footer message is chosen.
                if(!hasMore) {
                    listView.setFooterRefreshNoMore(true);
                    listView.setFooterRefreshEnable(false);

                    int rankSize = rankList.size();
                    if(rankSize == 0) {

                        footerText.setText(StringUtils.getString(R.string.sunshine_have_no_one_on_list, new Object[0]));
                        listView.addFooterView(footerView);
                    } else {

                        // Example: with 50 seats and 38 rows, lackCount is 12 and the footer is
                        // attached. With 50 rows it is 0, so the footer stays detached even though
                        // its text is still set.
                        int lackCount = maxRankCount - rankSize;
                        footerText.setText(StringUtils.getString(R.string.sunshine_left_seat_count, new Object[]{lackCount}));

                        if(lackCount > 0) {
                            listView.addFooterView(footerView);
                        }
                    }
                }

                // The own-rank panel is filled only for the first page. offset still holds the
                // requested value here because the new one is stored afterwards.
                if(offset == 0) {
                    updateMyRank();
                }
                showList();
                // The next request continues from the cursor the server returned, not from a
                // locally kept count.
                offset = dataBean.offset;
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                if (SunShineMomentListDialog.this.context == null
                        || ((Activity)SunShineMomentListDialog.this.context).isFinishing()) {
                    return;
                }
                loading = false;
                listView.setFooterRefreshFinish();

                // A failed first page replaces the list with the error view, whose refresh button
                // retries. A failed later page keeps the rows already shown.
                if(offset == 0) {
                    showError();
                } else {
                    showList();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        // Only f goes into the URL query; every other parameter goes in the POST body.
        params.put("f", "android_new");
        String tempString = HttpUtils.buildUrl(HttpConstant.Sun.MOMENT_RANK,params);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(tempString,listener);
        request.addPostParameter("offset", offset);
        // The viewer uid is sent only when the stored user id parses to a nonzero int. A missing
        // or non-numeric id parses to 0 and is left out.
        int uid = NumberUtils.parseIntOr(UserUtils.getUserId(), 0);
        if(uid != 0) {
            request.addPostParameter("uid", uid);
        }
        // A feed uid that cannot be parsed is sent as 0.
        request.addPostParameter("feed_uid", NumberUtils.parseIntOr(feedUid, 0));
        // The cast makes the call resolve to the Object-typed addPostParameter.
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("total", maxRankCount);
        // The request runs asynchronously; its handle is kept for cancellation.
        requestTask = HttpClient.addRequest(request);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // Also hides the own-rank panel; updateMyRank shows it again after the first page arrives.
        myRankLayout.setVisibility(View.GONE);
    }

    private void showList() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the panel even when feeds is null, in which case the values set by resetMyRank stay.
     */
    private void updateMyRank() {
        myRankLayout.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        if(feeds == null) {
            return;
        }

        // A positive pos is a place on the list: 1 shows the leading text, and any other place
        // shows gap_score with the behind wording. Zero or a negative value shows not-on-list and
        // the gap with the still-on-list wording.
        if(feeds.pos > 0) {
            rankNumText.setText(String.valueOf(feeds.pos));
            if(feeds.pos == 1) {
                lackSunshineText.setText(StringUtils.getString(R.string.sunshine_ahead, new Object[0]));
            } else {
                lackSunshineText.setText(buildGapText(true, feeds.gap_score));
            }
        } else {
            rankNumText.setText(StringUtils.getString(R.string.not_on_list, new Object[0]));
            lackSunshineText.setText(buildGapText(false, feeds.gap_score));
        }

        sunshineNumText.setText(StringUtils.getString(R.string.sunshine_count, new Object[]{NumberUtils.formatCount((long) feeds.score)}));

        if(feeds.user != null) {
            headerView.loadData(feeds.user, null, 0, 0);
            nameText.setText(feeds.user.nickname);
            levelView.setLevel(feeds.user.charmlevel);
            watchNumText.setText(StringUtils.getString(R.string.sunshine_audience_count, new Object[]{feeds.watches}));
        }

        //通知人气排行改变
        SunMomentRankEventBean eventBean = new SunMomentRankEventBean();
        // pos is sent even when it is not positive, so listeners also receive the not-on-list
        // case, keyed by the feed's uid.
        eventBean.rank = feeds.pos;
        eventBean.uid = feedUid;
        EventBusManager.getInstance().getBus().post(eventBean);
    }

    /**
     * Restores the panel to the not-on-list state with blank counts and level 0; the header image
     * and the name are left untouched.
     */
    private void resetMyRank() {
        rankNumText.setText(StringUtils.getString(R.string.not_on_list, new Object[0]));
        levelView.setLevel(0);
        watchNumText.setText(null);
        sunshineNumText.setText(null);
        lackSunshineText.setText(null);
    }

    /**
     * true picks the behind wording and false the still-on-list wording; both format gap with
     * formatCount.
     */
    private String buildGapText(boolean behind, long gap) {
        if(behind) {
            return StringUtils.getString(R.string.sunshine_count_behind, new Object[]{NumberUtils.formatCount(gap)});
        } else {
            return StringUtils.getString(R.string.sunshine_count_still_on_list, new Object[]{NumberUtils.formatCount(gap)});
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.refresh_btn:
                // Retries with the current offset; when that offset is 0, the loading view is
                // shown again.
                loadRankList();
                break;
            case R.id.layout_root:
                // Dismisses the dialog, then does the same reset as show() but loads nothing, so
                // the next show starts clean.
                this.dismiss();

                hasMore = false;

                if(requestTask != null) {
                    requestTask.cancel();
                    loading = false;
                }
                rankList.clear();
                uidSet.clear();
                listView.removeFooterView(footerView);
                listView.setFooterRefreshFinish();
                listView.setFooterRefreshEnable(true);
                listView.setFooterRefreshNoMore(false);

                if(rankAdapter != null) {
                    rankAdapter.notifyDataSetChanged();
                }

                offset = 0;
                resetMyRank();
                break;
            default:
                break;
        }
    }
}
