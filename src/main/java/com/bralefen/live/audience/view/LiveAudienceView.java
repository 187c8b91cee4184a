/*
 * Shows a live room's viewer panel with three tabs: a popularity-source web page, an online noble
 * list and an online audience list, each list in its own RecyclerView with its own adapter.
 * showAudience stores the room, author and tab, adjusts the layout, then either loads the web page
 * or hands off to loadTab. loadTab serves a list from adapter data it already has, shows a pending
 * error view once, or sends a network request. Request callbacks touch views only while their tab
 * is still currentTab, so a late reply for a tab the user has left is dropped. The per-list loaded
 * and failed flags, the scroll listener's offset and more fields, and currentLiveId are state
 * shared between these paths. All views are assigned in initView, so the other methods need it to
 * have run first.
 */
package com.bralefen.live.audience.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.MessageAuthorBean;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.live.audience.adapter.LiveAudienceAdapter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.views.common.ViewError;
import com.bralefen.utils.NetworkDetector;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.audience.AudienceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAudienceView extends CustomBaseView {

    /**
     * These three ids are the only values currentTab takes once showAudience or a tab click has
     * run. Request callbacks compare their own tabId with currentTab to detect a tab switch.
     */
    public static final String TAB_POPULARITY_SOURCE = "popularity_source";
    public static final String TAB_NOBLE_ONLINE = "noble_online";
    public static final String TAB_DEFAULT = "default";

    public static final String TAG = "LiveAudienceView";

    // 列表没有数据时，显示的提示信息
    private TextView emptyTextView;
    private View emptyView;

    private ImageView emptyImageView;

    // Loading ProgressBar
    private View loadingView;

    // Audience List
    protected RecyclerView audienceRecyclerView;
    private LinearLayoutManager audienceLayoutManager;
    private LiveAudienceAdapter audienceAdapter;

    // Noble List
    protected RecyclerView nobleRecyclerView;
    private LinearLayoutManager nobleLayoutManager;
    private LiveAudienceAdapter nobleAdapter;

    // H5Pie
    private WebView webView;

    // Popularity Source
    private View popularitySourceIndicator;

    // Noble Position
    private View noblePositionIndicator;

    // People Online
    private View peopleOnlineIndicator;
    private View popularitySourceTab;
    private TextView popularitySourceTitle;
    private View noblePositionTab;
    private TextView noblePositionTitle;
    private View peopleOnlineTab;

    /**
     * Room id sent as room_id by every request here, including later noble pages, so showAudience
     * must set it before any request goes out.
     */
    private String currentLiveId;

    // 当前选中的页签
    private String currentTab;

    /**
     * Compared with the logged-in user's id to decide isMe on tab clicks and in refreshAudience.
     */
    private String currentAuthorId;

    /**
     * Set once the compact-layout shrink has been applied, so repeated showAudience calls do not
     * subtract the 38dp again.
     */
    private boolean listHeightAdjusted;

    /**
     * loadTab serves a failed tab's error view once instead of requesting again, and clears its
     * flag then, so the next visit to that tab requests again.
     */
    private boolean nobleLoadFailed;
    private boolean audienceLoadFailed;

    /**
     * Last values handed to scrollToPositionWithOffset; user scrolling does not update them here.
     */
    private int scrollPosition;
    private int scrollOffset;

    /**
     * Shown with the retry text when a list request fails; loadTab hides it at the start of each
     * call.
     */
    ViewError errorView;

    /**
     * One listener per list. The noble one's offset and more fields carry paging state between
     * loadTab's first page and loadMore's later pages.
     */
    private LiveAudienceScrollListener nobleScrollListener = new LiveAudienceScrollListener();
    private PeopleOnlineScrollListener peopleOnlineScrollListener = new PeopleOnlineScrollListener();
    /**
     * Set true just before loadTab sends its request and passed to every updateAudiences call;
     * this class never sets it back to false.
     */
    public boolean hasRequested = false;
    /**
     * When true, loadTab hides the footers of both adapters.
     */
    public boolean adapterMode = false;
    protected boolean isSelfHidden = false;

    public LiveAudienceView(Context context) {
        super(context);
    }

    public LiveAudienceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_audience;
    }

    /**
     * Set by setProomMode. While it is true the popularity tab stays hidden, and together with
     * proomAnchor it removes the anchor from loaded lists.
     */
    private boolean proomMode = false;

    private boolean proomAnchor = false;

    @Override
    protected void initView() {
        // The web view and both recycler views are set up before the tab listeners are attached,
        // because the click handlers call into them.
        initWebView();

        popularitySourceTab = findViewById(R.id.popularity_source);
        noblePositionTab = findViewById(R.id.noble_position);
        peopleOnlineTab = findViewById(R.id.people_online);
        initRecyclerViews();
        findIndicators();

        emptyTextView = (TextView) findViewById(R.id.empty_view_text);
        emptyView = findViewById(R.id.empty_view);
        errorView = (ViewError) findViewById(R.id.error_view);
        errorView.setErrorText(StringUtils.getString(R.string.web_error_retry, new Object[0]));
        emptyImageView = (ImageView) findViewById(R.id.empty_image_view);
        loadingView = findViewById(R.id.loading_view);
        initTabListeners();
    }

    private void findIndicators() {
        popularitySourceIndicator = findViewById(R.id.popularity_source_indicator);
        noblePositionIndicator = findViewById(R.id.noble_position_indicator);
        peopleOnlineIndicator = findViewById(R.id.people_online_indicator);
    }

    /**
     * Each click sets currentTab before loading, so callbacks from an earlier request see the new
     * tab and drop themselves. The popularity tab reloads on every click, while each list tab
     * ignores a click on itself when it is already shown. isMe is recomputed from currentAuthorId
     * on each click.
     */
    private void initTabListeners() {
        popularitySourceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = TAB_POPULARITY_SOURCE;
                showPopularitySource();
            }
        });
        noblePositionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TAB_NOBLE_ONLINE.equals(currentTab)) return;
                currentTab = TAB_NOBLE_ONLINE;
                showAudience(currentLiveId, currentAuthorId, currentTab, TextUtils.equals(currentAuthorId, UserUtils.getUserId()));
            }
        });
        peopleOnlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TAB_DEFAULT.equals(currentTab)) return;
                currentTab = TAB_DEFAULT;
                showAudience(currentLiveId, currentAuthorId, currentTab, TextUtils.equals(currentAuthorId, UserUtils.getUserId()));
            }
        });
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.rv_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the pie page, and shouldOverrideUrlLoading loads every link
        // inside this same WebView rather than handing it off.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The about:blank loads made by loadTab also fire these callbacks; checking the
                // tab keeps them from showing or hiding the spinner while a list tab is active.
                if(TAB_POPULARITY_SOURCE.equals(currentTab)) {
                    loadingView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(TAB_POPULARITY_SOURCE.equals(currentTab)) {
                    if(loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Separate layout managers and adapters for the two lists mean that switching tabs only flips
     * visibility, and each list keeps its own items and scroll position.
     */
    private void initRecyclerViews() {
        audienceRecyclerView = (RecyclerView) findViewById(R.id.rv_audience);
        audienceLayoutManager = new LinearLayoutManager(getContext());
        audienceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        audienceRecyclerView.setLayoutManager(audienceLayoutManager);
        audienceAdapter = new LiveAudienceAdapter();
        audienceRecyclerView.setAdapter(audienceAdapter);

        nobleRecyclerView = (RecyclerView) findViewById(R.id.rv_noble);
        nobleLayoutManager = new LinearLayoutManager(getContext());
        nobleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nobleRecyclerView.setLayoutManager(nobleLayoutManager);
        nobleAdapter = new LiveAudienceAdapter();
        nobleRecyclerView.setAdapter(nobleAdapter);

    }

    /**
     * Call before showAudience. Both flags are read later: when the popularity tab's visibility is
     * set and when a loaded list is filtered.
     */
    public void setProomMode(boolean proomMode, boolean isAnchor) {
        LivingLog.e(LiveProomUtils.TAG, String.format("setProomMode : %b,isAnchor:%b", proomMode, isAnchor));
        this.proomMode = proomMode;
        this.proomAnchor = isAnchor;
    }


    public void clearWebView() {
        // Guarded because webView is only assigned in initView.
        if (webView != null) webView.loadUrl("about:blank");
    }

    /**
     * Blanks the page first so old content is not shown while the new URL loads, then shows only
     * the web view and the spinner; onPageFinished hides the spinner. This path bypasses loadTab,
     * so the list flags are left untouched.
     */
    private void showPopularitySource() {
        selectPopularityIndicator();
        webView.loadUrl("about:blank");
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        audienceRecyclerView.setVisibility(View.GONE);
        nobleRecyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(buildPieUrl("https://pages.example/static/livingpie/index.html"));
    }

    /**
     * Both authorId and userId carry the logged-in user's id rather than currentAuthorId. The tab
     * that opens this page is made visible only when isMe is true.
     */
    private String buildPieUrl(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("liveId", currentLiveId);
        params.put("authorId", UserUtils.getUserId());
        params.put("userId", UserUtils.getUserId());
        params.put("network", NetworkDetector.getNetworkType(getContext()));
        return JumpUtils.H5Inner.appendParams(url, params);
    }

    private void selectPopularityIndicator() {
        popularitySourceIndicator.setVisibility(View.VISIBLE);
        noblePositionIndicator.setVisibility(View.INVISIBLE);
        peopleOnlineIndicator.setVisibility(View.INVISIBLE);
    }

    private void selectNobleIndicator() {
        popularitySourceIndicator.setVisibility(View.INVISIBLE);
        noblePositionIndicator.setVisibility(View.VISIBLE);
        peopleOnlineIndicator.setVisibility(View.INVISIBLE);
    }

    private void selectPeopleOnlineIndicator() {
        popularitySourceIndicator.setVisibility(View.INVISIBLE);
        noblePositionIndicator.setVisibility(View.INVISIBLE);
        peopleOnlineIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * This stores the room and author and makes tabId the current tab and loads it. Any value
     * other than the noble or popularity tab falls back to TAB_DEFAULT, the online list.
     */
    public void showAudience(String liveId, String authorId, String tabId, boolean isMe) {
        this.currentLiveId = liveId;
        this.currentAuthorId = authorId;
        currentTab = TAB_NOBLE_ONLINE.equals(tabId) || TAB_POPULARITY_SOURCE.equals(tabId) ? tabId : TAB_DEFAULT;
        // Runs at most once per view, and only when the viewer is the author and DisplayUtils asks
        // for a compact layout. Both lists lose 38dp of height, so a list sized 300dp becomes
        // 262dp. The cast throws unless the layout params are MarginLayoutParams.
        if (TextUtils.equals(UserUtils.getUserId(), currentAuthorId) && !listHeightAdjusted && DisplayUtils.needsCompactLayout()) {
            listHeightAdjusted = true;
            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) audienceRecyclerView.getLayoutParams();
            lp1.height -= DisplayUtils.dip2px(38);
            audienceRecyclerView.setLayoutParams(lp1);
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) nobleRecyclerView.getLayoutParams();
            lp2.height -= DisplayUtils.dip2px(38);
            nobleRecyclerView.setLayoutParams(lp2);
        }

        // isMe comes from the caller here, but tab clicks recompute it from currentAuthorId.
        popularitySourceTab.setVisibility(isMe && !proomMode ? View.VISIBLE : View.GONE);

        if (TAB_POPULARITY_SOURCE.equals(currentTab)) {
            showPopularitySource();
            return;
        } else if (TAB_NOBLE_ONLINE.equals(currentTab)) {
            selectNobleIndicator();
            // The listener is attached only while that list has not loaded. Once a reply marks it
            // loaded, later calls skip this step.
            if (!nobleLoaded) nobleRecyclerView.addOnScrollListener(nobleScrollListener);
        } else {
            selectPeopleOnlineIndicator();
            if (!audienceLoaded) audienceRecyclerView.addOnScrollListener(peopleOnlineScrollListener);
        }

        loadTab(liveId, authorId, currentTab, isMe);
    }

    private synchronized void removeUser(String uid) {
    }

    /**
     * Linear scan that returns the first index whose bean has that uid, or -1 if none does. Null
     * beans and beans without a uid are skipped. A null uid matches nothing, because equals is
     * called on the bean's uid.
     */
    private int indexOfUid(String uid, List<AuchorBean> list) {
        for (int i = 0; i < list.size(); i++) {
            AuchorBean bean = list.get(i);
            if (bean == null) {
                continue;
            }
            if (bean.uid == null) {
                continue;
            }
            if (bean.uid.equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the online list from audienceListUrl, as loadTab's default branch does, but parses the
     * raw bean.data JSON itself and fills audienceAdapter. It shares audienceLoaded and
     * audienceLoadFailed with loadTab, so a later loadTab on the online tab serves this result or
     * its error. Replies are dropped unless tabId still equals currentTab, and an empty tabId
     * drops them all.
     */
    public void requestDataInProomMode(boolean fromAnchor, final String userId, final String liveId, final String tabId) {
        LivingLog.e(LiveProomUtils.TAG, String.format("requestDataInProomMode liveid:%s", liveId));
        ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {

            }

            @Override
            public void onResponse(BaseBean bean) {
                if (!isCurrentTab()) return;
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                // Set before parsing, so even a reply that fails to parse marks the online list as
                // loaded, and loadTab will then show whatever the adapter holds.
                audienceLoaded = true;
                try {
                    JSONObject jsonObject = new JSONObject(bean.data);
                    if (jsonObject == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.no_fans_groups);
                        ViewUtils.setSize(emptyImageView, DisplayUtils.dip2px(113),
                                DisplayUtils.dip2px(113));
                        audienceRecyclerView.setVisibility(View.INVISIBLE);
                        nobleRecyclerView.setVisibility(View.INVISIBLE);
                        emptyTextView.setText(StringUtils.getString(R.string.live_now_online_users_num, new Object[0]));
                        return;
                    }

                    // Without an audiences array the view keeps its current state; the spinner is
                    // already hidden.
                    JSONArray audiences = jsonObject.optJSONArray("audiences");
                    if (audiences == null) {
                        return;
                    }
                    List<AuchorBean> users = new ArrayList<>();
                    for (int i = 0; i < audiences.length(); i++) {
                        MessageAuthorBean audience = JSONUtils.fromJson(MessageAuthorBean.class, audiences.getJSONObject(i).toString());
                        if (audience == null) {
                            continue;
                        }
                        // rank is read straight from the JSON item rather than taken from the
                        // parsed bean.
                        audience.rank = audiences.getJSONObject(i).optLong("rank");
                        // A uid of 20 or more characters is flagged isYouke: a 24-character uid
                        // sets the flag, a 9-character one does not.
                        if (audience.uid != null && audience.uid.length() >= 20) {
                            audience.isYouke = true;
                        }
                        // Copies the nested verify_student fields onto the bean's own top-level
                        // fields.
                        if (audience.verify_student != null) {
                            audience.vs_status = audience.verify_student.vs_status;
                            audience.option_student = audience.verify_student.option_student;
                            audience.vs_realname = audience.verify_student.vs_realname;
                            audience.vs_school = audience.verify_student.vs_school;
                        }
                        // 如果已经包含了相同uid的人，或者是自己，就过滤掉
                        if (!users.contains(audience) && !TextUtils.equals(audience.uid, UserUtilsLite.getUserId())) {
                            users.add(audience);
                        }
                    }

                    if (users != null && users.size() > 0) {
                        // Scrolls back to the top before the items are replaced, so the new list
                        // starts at its first row.
                        audienceLayoutManager.scrollToPosition(0);
                        audienceRecyclerView.setVisibility(View.VISIBLE);
                        nobleRecyclerView.setVisibility(View.INVISIBLE);
                        audienceAdapter.updateAudiences(users, hasRequested, tabId);
                    } else {
                        emptyImageView.setImageResource(R.drawable.no_fans_groups);
                        ViewUtils.setSize(emptyImageView, DisplayUtils.dip2px(113),
                                DisplayUtils.dip2px(113));
                        emptyView.setVisibility(View.VISIBLE);
                        audienceRecyclerView.setVisibility(View.INVISIBLE);
                        nobleRecyclerView.setVisibility(View.INVISIBLE);
                        emptyTextView.setText(StringUtils.getString(R.string.live_now_online_users_num, 0));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                if (!isCurrentTab()) return;
                // The next loadTab call for the online tab shows the error view instead of
                // requesting again.
                audienceLoadFailed = true;
                loadingView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                audienceRecyclerView.setVisibility(View.INVISIBLE);
                nobleRecyclerView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }

            boolean isCurrentTab() {
                return !TextUtils.isEmpty(tabId) && tabId.equals(currentTab);
            }
        };

        ModelRequest request = new ModelRequest(HttpConstant.Other.audienceListUrl, requestListener);
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", currentLiveId);

        // fromAnchor lets the caller supply the userid. Otherwise it is the logged-in user's id
        // or, for a guest, the YoukeHelper id.
        String realUserId = fromAnchor ? userId : (UserUtils.isLoggedIn() ? UserUtils.getUserId() : YoukeHelper.getYoukeId());
        params.put("userid", realUserId);

        request.setParams(params);
        HttpClient.send(request);

    }

    /**
     * Set on the first successful reply for each list. From then on loadTab serves that list from
     * its adapter without a new request. This class only ever sets them true.
     */
    private boolean audienceLoaded = false;
    private boolean nobleLoaded = false;

    /**
     * Each call first blanks and hides the web view and clears the error and empty views. It then
     * tries four shortcuts in order: a loaded online list, a loaded noble list, a failed noble
     * list, a failed online list. Because loaded is checked before failed, a list that already has
     * data never consults its failure flag. Only when no shortcut applies does it show the spinner
     * and send a request.
     */
    void loadTab(final String liveId, final String authorId, final String tabId, final boolean isMe) {

        audienceAdapter.setFooterHidden(adapterMode);
        nobleAdapter.setFooterHidden(adapterMode);

        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Served from the adapter: an empty adapter shows the no-users hint, otherwise the online
        // list is shown.
        if (TAB_DEFAULT.equals(tabId) && audienceLoaded) {
            loadingView.setVisibility(View.INVISIBLE);

            if (audienceAdapter.getAudienceCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyTextView.setText(StringUtils.getString(R.string.live_now_online_users_num, new Object[0]));
                audienceRecyclerView.setVisibility(View.INVISIBLE);
                nobleRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                audienceRecyclerView.setVisibility(View.VISIBLE);
                nobleRecyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);

            }
            return;
        } else if (TAB_NOBLE_ONLINE.equals(tabId) && nobleLoaded) {
            loadingView.setVisibility(View.INVISIBLE);
            if (nobleAdapter.getAudienceCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyTextView.setText(StringUtils.getString(R.string.live_now_no_online_noble, new Object[0]));
                audienceRecyclerView.setVisibility(View.INVISIBLE);
                nobleRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                audienceRecyclerView.setVisibility(View.INVISIBLE);
                nobleRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
            return;
        } else if(TAB_NOBLE_ONLINE.equals(tabId) &&  nobleLoadFailed) {
            nobleLoadFailed = false;
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            audienceRecyclerView.setVisibility(View.INVISIBLE);
            nobleRecyclerView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
            return;
        } else if(TAB_DEFAULT.equals(tabId) &&  audienceLoadFailed) {
            audienceLoadFailed = false;
            loadingView.setVisibility(View.INVISIBLE);
            audienceRecyclerView.setVisibility(View.INVISIBLE);
            nobleRecyclerView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        // hasRequested turns true here, before the reply arrives, and each later updateAudiences
        // call receives it.
        audienceRecyclerView.setVisibility(View.INVISIBLE);
        nobleRecyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        hasRequested = true;
        // Captured for the proom filter in the reply, which runs after this method has returned.
        final String anchorUid = authorId;
        ModelRequestListener<AudienceList> requestListener = new ModelRequestListener<AudienceList>() {
            @Override
            public void onAsyncResponse(AudienceList audienceList) {

            }

            @Override
            public void onResponse(AudienceList audienceList) {
                if (Utils.isContextDestroyed(getContext())) {
                    return;
                }
                // A reply for a tab the user has left is dropped before its loaded flag is set, so
                // returning to that tab requests again.
                if (!isCurrentTab()) return;
                if (TAB_NOBLE_ONLINE.equals(tabId)) {
                    nobleLoaded = true;
                } else {
                    audienceLoaded = true;
                }
                // The first noble page seeds the scroll listener's paging state. nobleHidden is
                // set when more is 1, meaning another page exists.
                if (TAB_NOBLE_ONLINE.equals(tabId) && nobleScrollListener != null && audienceList != null) {
                    nobleScrollListener.offset = audienceList.offset;
                    nobleScrollListener.more = audienceList.more;
                    nobleAdapter.nobleHidden = audienceList.more == 1;
                }
                // At this point currentTab equals tabId, because of the check above.
                if (TAB_DEFAULT.equals(currentTab) && audienceList != null) {
                    audienceAdapter.setOnlineTopLimit(audienceList.list_cap);
                }
                loadingView.setVisibility(View.INVISIBLE);
                // A null reply, a null list or an empty list all fall through to the empty hint in
                // the else branch.
                if (audienceList != null && audienceList.list != null && audienceList.list.size() > 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                    List<AuchorBean> users = audienceList.list;
                    AuchorBean bean = new AuchorBean();
                    bean.uid = anchorUid;
                    // Proom 模式下主播不显示在列表中
                    if (proomMode && proomAnchor) {
                        // Removal relies on AuchorBean.equals matching a bean whose only set field
                        // is the anchor uid. The list from the response is changed in place.
                        Iterator<AuchorBean> iterator = users.iterator();
                        while (iterator.hasNext()) {
                            AuchorBean auchorBean = iterator.next();
                            if (auchorBean != null && auchorBean.equals(bean)) {
                                iterator.remove();
                            }
                        }
                    }
                    // Filtering can empty a non-empty reply. For example, a one-entry list holding
                    // only the anchor ends up showing the empty hint.
                    if (users.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        audienceRecyclerView.setVisibility(View.INVISIBLE);
                        nobleRecyclerView.setVisibility(View.INVISIBLE);
                        showEmptyHint();
                        return;
                    }
                    if (TAB_DEFAULT.equals(tabId)) {
                        audienceRecyclerView.setVisibility(View.VISIBLE);
                        nobleRecyclerView.setVisibility(View.INVISIBLE);
                        audienceLayoutManager.scrollToPosition(0);
                        audienceAdapter.updateAudiences(users, hasRequested, tabId);
                    } else {
                        audienceRecyclerView.setVisibility(View.INVISIBLE);
                        nobleRecyclerView.setVisibility(View.VISIBLE);
                        nobleLayoutManager.scrollToPosition(0);
                        nobleAdapter.updateAudiences(users, hasRequested, tabId);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    audienceRecyclerView.setVisibility(View.INVISIBLE);
                    nobleRecyclerView.setVisibility(View.INVISIBLE);
                    showEmptyHint();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AudienceList audienceList) {
                if (Utils.isContextDestroyed(getContext())) {
                    return;
                }
                // The failed flag is set before the tab check, unlike the loaded flag in
                // onResponse. So a failure for a tab the user has left still makes the next visit
                // to that tab show the error view once.
                if (TAB_NOBLE_ONLINE.equals(tabId)) {
                    nobleLoadFailed = true;
                } else {
                    audienceLoadFailed = true;
                }
                if (!isCurrentTab()) return;
                loadingView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                audienceRecyclerView.setVisibility(View.INVISIBLE);
                nobleRecyclerView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }

            // An empty or null tabId never matches, so such a request updates no views.
            boolean isCurrentTab() {
                return !TextUtils.isEmpty(tabId) && tabId.equals(currentTab);
            }

            // Both branches set the same image and size; only the text differs between the noble
            // hint and the online hint.
            void showEmptyHint() {
                if (TAB_NOBLE_ONLINE.equals(tabId)) {
                    emptyImageView.setImageResource(R.drawable.no_fans_groups);
                    ViewUtils.setSize(emptyImageView, DisplayUtils.dip2px(113),
                            DisplayUtils.dip2px(113));
                    emptyTextView.setText(StringUtils.getString(R.string.live_now_no_online_noble, new Object[0]));
                } else {
                    ViewUtils.setSize(emptyImageView, DisplayUtils.dip2px(113),
                            DisplayUtils.dip2px(113));
                    emptyImageView.setImageResource(R.drawable.no_fans_groups);
                    emptyTextView.setText(StringUtils.getString(R.string.live_now_online_users_num, new Object[0]));
                }
            }
        };

        ModelRequest request;

        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", currentLiveId);

        // The author requests with their own id, passed in as authorId; others use their logged-in
        // id or the YoukeHelper id.
        String requestUserId = isMe ? authorId : (UserUtils.isLoggedIn() ? UserUtils.getUserId() : YoukeHelper.getYoukeId());
        params.put("userid", requestUserId);

        // Noble lists are paged. The first request always starts at offset 0 with 20 items, and
        // later pages come from loadMore using the offset the server returned.
        if (TAB_NOBLE_ONLINE.equals(tabId)) {
            request = new ModelRequest(HttpConstant.Other.NOBLE_LIST, requestListener);
            params.put("offset", String.valueOf(0));
            params.put("num", String.valueOf(20));
        } else {
            request = new ModelRequest(HttpConstant.Other.audienceListUrl, requestListener);
        }

        request.setParams(params);
        HttpClient.send(request);

    }

    /**
     * Only records and logs the online list's last visible position when its scroll state changes
     * while the online tab is current; it requests nothing.
     */
    class PeopleOnlineScrollListener extends RecyclerView.OnScrollListener {
        private int lastPosition;

        private PeopleOnlineScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!TAB_DEFAULT.equals(currentTab)) return;

            LivingLog.log("PeopleOnlineScrollListener", " previous position:" + lastPosition);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Pages the noble list: when the row just after the last audience comes into view, loadMore
     * asks for the next 20 entries from the stored offset.
     */
    class LiveAudienceScrollListener extends RecyclerView.OnScrollListener {
        private int lastPosition;
        /**
         * offset and more come from the latest noble response. more == 1 means another page
         * exists, matching nobleAdapter.nobleHidden.
         */
        private int offset;
        private int more;

        private LiveAudienceScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!TAB_NOBLE_ONLINE.equals(currentTab)) return;
            LivingLog.log("LiveAudicneScrollListener", " previous position:" + lastPosition);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                lastPosition = lm.findLastVisibleItemPosition();
                // Audiences occupy positions 0 to count-1, so position count is the first row
                // after them. With 20 nobles, the check fires once position 20 is the last visible
                // row.
                if (lm.findLastVisibleItemPosition() == nobleAdapter.getAudienceCount()) {
                    loadMore();
                }
            }

        }

        private void loadMore() {

            // Stops when the last reply reported no further page. It also stops before any reply
            // arrives, since more starts at 0.
            if (more != 1) return;

            ModelRequestListener<AudienceList> requestListener = new ModelRequestListener<AudienceList>() {
                @Override
                public void onAsyncResponse(AudienceList audienceList) {

                }

                @Override
                public void onResponse(AudienceList audienceList) {
                    if (Utils.isContextDestroyed(getContext())) {
                        return;
                    }
                    // Drops the page if the noble tab is no longer shown; offset and more then
                    // keep their old values.
                    if (!TAB_NOBLE_ONLINE.equals(currentTab) || audienceList == null) {
                        return;
                    }
                    nobleScrollListener.offset = audienceList.offset;
                    nobleScrollListener.more = audienceList.more;

                    loadingView.setVisibility(View.INVISIBLE);
                    // A null or empty page list shows the noble empty hint instead of appending.
                    if (audienceList != null && audienceList.list != null && audienceList.list.size() > 0) {

                        emptyView.setVisibility(View.INVISIBLE);
                        audienceRecyclerView.setVisibility(View.INVISIBLE);
                        nobleRecyclerView.setVisibility(View.VISIBLE);
                        audienceLayoutManager.scrollToPositionWithOffset(0, 0);
                        List<AuchorBean> users = audienceList.list;

                        if (Utils.isEmpty(users)) {
                            return;
                        }
                        // Appends rather than replaces, passing the updated more value along with
                        // the page.
                        nobleAdapter.appendAudiences(users, LiveAudienceScrollListener.this.more);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        audienceRecyclerView.setVisibility(View.INVISIBLE);
                        nobleRecyclerView.setVisibility(View.INVISIBLE);
                        showEmptyHint();
                    }
                }

                // A failed page changes nothing, so offset and more still point at the same page
                // and the next scroll to the end asks for it again.
                @Override
                public void onFailure(HttpError error, int errno, String msg, AudienceList audienceList) {
                    if (Utils.isContextDestroyed(getContext())) {
                        return;
                    }
                }

                void showEmptyHint() {
                    if (TAB_NOBLE_ONLINE.equals(currentTab)) {
                        emptyImageView.setImageResource(R.drawable.no_fans_groups);
                        ViewUtils.setSize(emptyImageView, DisplayUtils.dip2px(113),
                                DisplayUtils.dip2px(113));
                        emptyTextView.setText(StringUtils.getString(R.string.live_now_no_online_noble, new Object[0]));
                    }
                }
            };

            ModelRequest request;

            HashMap<String, String> params = new HashMap<>();
            params.put("room_id", currentLiveId);
            String userId = TextUtils.equals(currentAuthorId, UserUtils.getUserId()) ? currentAuthorId : UserUtils.getUserId();
            params.put("userid", userId);

            request = new ModelRequest(HttpConstant.Other.NOBLE_LIST, requestListener);
            // offset is the value from the latest noble reply, whether that was the first page or
            // an appended one.
            params.put("offset", String.valueOf(offset));
            params.put("num", String.valueOf(20));

            request.setParams(params);
            HttpClient.send(request);

        }
    }

    /**
     * Installs one listener on both adapters, so clicks in either list reach the same handler.
     */
    public void setOnAudienceClickListener(LiveAudienceAdapter.OnAudienceClickListener listener) {
        audienceAdapter.setOnAudienceClickListener(listener);
        nobleAdapter.setOnAudienceClickListener(listener);
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Affects only the online list, and records the values so getScrollPosition and
     * getScrollOffset can return them later.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        LivingLog.e(TAG, "scrollToPositionWithOffset:position:" + position + "offset:" + offset);
        scrollPosition = position;
        scrollOffset = offset;
        audienceLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Reloads the current tab for a new author and recomputes isMe from it. When that list has
     * already loaded, loadTab serves it from its adapter, so this redraws it rather than
     * requesting again. A null currentTab falls back to the online tab.
     */
    public void refreshAudience(String authorId) {
        showAudience(currentLiveId, authorId, currentTab, TextUtils.equals(authorId, UserUtils.getUserId()));
    }

    public void removeAudience(String uid) {
        removeUser(uid);
    }
}
