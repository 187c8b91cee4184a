/*
 * Shows a red-packet dialog that moves from a preview card to a list of receivers. onCreateView
 * wires the views, reads the packet, any known details and the starting state from the arguments,
 * then calls setState. setState shows or hides views and re-applies the sizes for the last screen
 * mode reported through the ScreenSwitchChange callbacks. Tapping open or view-others posts one
 * records request, and its response feeds addReceivers. addReceivers puts new receivers between a
 * fixed first row and a footer row, rebinds both head views and switches to the detail state. A
 * listener is told onOpen on dismissal, on close taps and on any non-null response.
 */
package com.bralefen.detail.Comment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.chat.ChatRedPacket;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.live.ScreenSwitchHelper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DialogComment extends DialogFragment implements View.OnClickListener, ScreenSwitchHelper.ScreenSwitchChange{
    /**
     * Values held in state. setState and updateLayoutForScreen act only on STATE_NONE,
     * STATE_PREVIEW and STATE_DETAIL, so any other value is stored but changes no view.
     */
    static final int STATE_NONE = 0;
    static final int STATE_INITIAL = 2901;
    static final int STATE_PREVIEW = 2902;
    static final int STATE_DETAIL = 2903;
    static final int STATE_DETAIL_ALT = 2904;
    static final int STATE_FINISHED = 2910;

    public View rootView;
    /* 打开按钮 */
    Button btnOpen;
    /* 关闭按钮 */
    Button btnClose;
    RoundedImageView preUserHead;
    RoundedImageView headUserHead;
    View layoutClose;
    TextView preTvDesc;
    TextView preTvFinish;
    TextView headTitle;
    TextView preTvUsername;
    /* 打开动画旋转 */
    private Rotate3dAnimation rotateAnimation;
    /**
     * Told onOpen from onDismiss, from the close taps and from each non-null records response.
     */
    private OpenShareRedPacketListener dismissListener;
    /*打开前后布局*/
    View layoutPagePre;
    View layoutPageDetail;
    View layoutListItemFirst;

    /**
     * List header built in code, with its text hidden by setShowDetails(false). As the ListView's
     * first position, it decides when headTitle appears.
     */
    DialogHeadView headerView;

    /**
     * Head view from the inflated layout. It gets the same data as headerView, keeps its details,
     * and also receives the screen-mode text sizes.
     */
    DialogHeadView layoutHead;

    /**
     * Fixed row of type 3, kept at index 0 of listItems. footerItem, of type 2, is kept last.
     */
    DialogItemData firstItem;
    DialogItemData footerItem;
    //查看他人
    View layoutViewOthers;
    private TextView tvViewOthers = null;
    private ImageView viewOthersIcon = null;

    ListView detailListView;
    DialogListAdapter listAdapter;
    /**
     * Adapter rows in order: firstItem, one type 1 row per receiver, then footerItem.
     * requestPackageDetail relies on this order and takes size minus 2 as the receiver count.
     */
    ArrayList<DialogItemData> listItems;
    /**
     * Holds the t_uid of every receiver row added. addReceivers checks it to skip users already
     * listed when responses overlap.
     */
    ArrayList<String> userIds;


    ChatRedPacket redPacket;

    /**
     * Detail data from the arguments or from the last parsed response. addReceivers reads its
     * shares and amount for the title.
     */
    public DialogPackageInfoBean packageInfo;
    private String msg;
    /**
     * Current screen state. The constructor sets STATE_PREVIEW, but a non-null argument bundle
     * overwrites it with "type", which reads 0 (STATE_NONE) when that key is missing.
     */
    int state;

    /**
     * Set on the first open tap and not cleared anywhere in this class, so the spin starts once
     * per dialog instance.
     */
    boolean animating = false;
    /**
     * True while a records request is in flight. The open and view-others taps share it, so a
     * second tap does nothing until the first request succeeds or fails.
     */
    boolean requesting = false;
    private RelativeLayout layoutContent = null;
    /**
     * Set on the first non-null records response before parsing, so it is true even when parsing
     * yields null.
     */
    public boolean dataLoaded = false;

    private ImageView imageRedBg = null;

    /**
     * Last mode stored by the screen callbacks. It is null until one arrives, and
     * updateLayoutForScreen treats null as portrait.
     */
    private ScreenSwitchHelper.ScreenMode screenMode = null;
    private boolean sticky = false;


    /**
     * STATE_PREVIEW holds only if no argument bundle is set, because readArguments replaces it.
     */
    public DialogComment() {
        super();
        state = STATE_PREVIEW;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.GrabPackageDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_dialog_comment, container, false);
        initViews(rootView);
        readArguments(getArguments());
        bindUserInfo();
        setState(state);
        return rootView;
    }

    /**
     * Sizes the window, the card and the preview or detail parts for the given mode and the
     * current state. Any mode other than Landscape, including null, gets the portrait sizes.
     * STATE_DETAIL_ALT, and any state without a case here, leaves everything as it is.
     */
    private void updateLayoutForScreen(ScreenSwitchHelper.ScreenMode tScreenMode){
        LinearLayout.LayoutParams param = null;
        if (tScreenMode == ScreenSwitchHelper.ScreenMode.Landscape){
            LivingLog.e("screen_change","initScreen Landscape");
            // 设置红包界面的大小
            switch (state){
                case STATE_NONE:
                case STATE_PREVIEW:
                    // Without a dialog or a window the method returns before touching any view, so
                    // the card keeps its previous size.
                    if (getDialog()==null){
                        return;
                    }
                    if (getDialog().getWindow()==null){
                        return;
                    }
                    WindowManager.LayoutParams lps = getDialog().getWindow().getAttributes();
                    lps.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    getDialog().getWindow().setGravity(Gravity.CENTER);

                    // The cast requires layoutContent's parent in the layout to be a LinearLayout;
                    // otherwise it throws ClassCastException.
                    param = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                    // The landscape card is 202×271dp against 335×450dp in portrait, about 0.6 of
                    // the size. The open button shrinks from 100dp to 50dp in the same proportion.
                    param.width = KMusicManager.dipToPx(202);
                    param.height = KMusicManager.dipToPx(271) ;
                    layoutContent.setLayoutParams(param);

                    RelativeLayout.LayoutParams param11 = (RelativeLayout.LayoutParams) btnOpen.getLayoutParams();
                    param11.width = KMusicManager.dipToPx(50);
                    param11.height = KMusicManager.dipToPx(50);
                    param11.setMargins(0, 0, 0, KMusicManager.dipToPx(55));
                    btnOpen.setLayoutParams(param11);

                    //红包描述
                    RelativeLayout.LayoutParams desLayoutParam = (RelativeLayout.LayoutParams) preTvDesc.getLayoutParams();
                    desLayoutParam.setMargins(0, KMusicManager.dipToPx(4), 0, 0);
                    preTvDesc.setLayoutParams(desLayoutParam);

                    RelativeLayout.LayoutParams headParam = (RelativeLayout.LayoutParams) preUserHead.getLayoutParams();
                    headParam.width = KMusicManager.dipToPx(35);
                    headParam.height = KMusicManager.dipToPx(35);
                    preUserHead.setLayoutParams(headParam);

                    tvViewOthers.setTextSize(10);
                    preTvUsername.setTextSize(11);
                    viewOthersIcon.getLayoutParams().width = KMusicManager.dipToPx(4);
                    viewOthersIcon.getLayoutParams().height = KMusicManager.dipToPx(6);
                    preTvDesc.setTextSize(10);
                    preTvFinish.setTextSize(10);
                    break;
                // Landscape detail fills the whole window with no decor padding. It also hides the
                // preview views here, as setState does.
                case STATE_DETAIL:
                    if (getDialog()==null){
                        return;
                    }
                    if (getDialog().getWindow()==null){
                        return;
                    }
                    WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                    getDialog().getWindow().setGravity(Gravity.CENTER);
                    param = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                    param.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    param.height = LinearLayout.LayoutParams.MATCH_PARENT ;
                    layoutContent.setLayoutParams(param);
                    RelativeLayout.LayoutParams headUserHeadLp = (RelativeLayout.LayoutParams) headUserHead.getLayoutParams();
                    headUserHeadLp.width = KMusicManager.dipToPx(60);
                    headUserHeadLp.height = KMusicManager.dipToPx(60);
                    headUserHeadLp.setMargins(0, KMusicManager.dipToPx(84), 0, 0);
                    headUserHead.setLayoutParams(headUserHeadLp);

                    layoutPageDetail.setVisibility(View.VISIBLE);
                    layoutPagePre.setVisibility(View.INVISIBLE);
                    preTvFinish.setVisibility(View.INVISIBLE);//恭喜发财
                    layoutViewOthers.setVisibility(View.INVISIBLE);//查看他人
                    preTvDesc.setVisibility(View.INVISIBLE);//红包描述
                    btnOpen.setVisibility(View.INVISIBLE);//打开
                    preTvUsername.setVisibility(View.INVISIBLE);//主播
                    preUserHead.setVisibility(View.INVISIBLE);//主播头像

                    // The first list row is hidden and the background swapped for the landscape
                    // image. Portrait detail restores both, so switching back undoes this.
                    layoutListItemFirst.setVisibility(View.INVISIBLE);
                    imageRedBg.setImageResource(R.drawable.redenvlope_bg_landscape);

                    //调整下listview的偏移
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) detailListView.getLayoutParams();
                    // A -40dp top margin pulls the list up over the head area in landscape;
                    // portrait uses +10dp.
                    layoutParam.setMargins(0, KMusicManager.dipToPx(-40), 0, KMusicManager.dipToPx(10));
                    detailListView.setLayoutParams(layoutParam);
                    break;
                case STATE_DETAIL_ALT:
                    break;
            }
        } else {
            LivingLog.e("screen_change", "initScreen Por");
            switch (state) {
                case STATE_NONE:
                case STATE_PREVIEW:
                    if (getDialog() == null) {
                        return;
                    }
                    if (getDialog().getWindow() == null) {
                        return;
                    }
                    WindowManager.LayoutParams lps = getDialog().getWindow().getAttributes();
                    lps.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    getDialog().getWindow().setGravity(Gravity.CENTER);
                    param = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                    param.width = KMusicManager.dipToPx(335);
                    param.height = KMusicManager.dipToPx(450);
                    layoutContent.setLayoutParams(param);

                    RelativeLayout.LayoutParams param11 = (RelativeLayout.LayoutParams) btnOpen.getLayoutParams();
                    param11.width = KMusicManager.dipToPx(100);
                    param11.height = KMusicManager.dipToPx(100);
                    param11.setMargins(0, 0, 0, KMusicManager.dipToPx(80));
                    btnOpen.setLayoutParams(param11);

                    RelativeLayout.LayoutParams desLayoutParam = (RelativeLayout.LayoutParams) preTvDesc.getLayoutParams();
                    desLayoutParam.setMargins(0, KMusicManager.dipToPx(27), 0, 0);
                    preTvDesc.setLayoutParams(desLayoutParam);

                    RelativeLayout.LayoutParams headParam = (RelativeLayout.LayoutParams) preUserHead.getLayoutParams();
                    headParam.width = KMusicManager.dipToPx(60);
                    headParam.height = KMusicManager.dipToPx(60);
                    preUserHead.setLayoutParams(headParam);


                    tvViewOthers.setTextSize(15);
                    preTvUsername.setTextSize(14);
                    viewOthersIcon.getLayoutParams().width = KMusicManager.dipToPx(6);
                    viewOthersIcon.getLayoutParams().height = KMusicManager.dipToPx(9);
                    preTvDesc.setTextSize(24);
                    preTvFinish.setTextSize(24);
                    break;
                case STATE_DETAIL:
                    if (getDialog() == null) {
                        return;
                    }
                    if (getDialog().getWindow() == null) {
                        return;
                    }
                    // Portrait detail returns to a wrapped 335×450dp card, with the avatar 65dp
                    // from the top instead of the 84dp used in landscape.
                    WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                    getDialog().getWindow().setGravity(Gravity.CENTER);
                    param = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                    param.width = KMusicManager.dipToPx(335);
                    param.height = KMusicManager.dipToPx(450);
                    layoutContent.setLayoutParams(param);
                    RelativeLayout.LayoutParams headUserHeadLp = (RelativeLayout.LayoutParams) headUserHead.getLayoutParams();
                    headUserHeadLp.width = KMusicManager.dipToPx(60);
                    headUserHeadLp.height = KMusicManager.dipToPx(60);
                    headUserHeadLp.setMargins(0, KMusicManager.dipToPx(65), 0, 0);
                    headUserHead.setLayoutParams(headUserHeadLp);

                    layoutPageDetail.setVisibility(View.VISIBLE);
                    layoutPagePre.setVisibility(View.INVISIBLE);
                    preTvFinish.setVisibility(View.INVISIBLE);//恭喜发财
                    layoutViewOthers.setVisibility(View.INVISIBLE);//查看他人
                    preTvDesc.setVisibility(View.INVISIBLE);//红包描述
                    btnOpen.setVisibility(View.INVISIBLE);//打开
                    preTvUsername.setVisibility(View.INVISIBLE);//主播
                    preUserHead.setVisibility(View.INVISIBLE);//主播头像

                    // Shown again because landscape detail hides it.
                    layoutListItemFirst.setVisibility(View.VISIBLE);
                    imageRedBg.setImageResource(R.drawable.red);

                    //调整下listview的偏移
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) detailListView.getLayoutParams();
                    layoutParam.setMargins(0, KMusicManager.dipToPx(10), 0, KMusicManager.dipToPx(10));
                    detailListView.setLayoutParams(layoutParam);
                    break;
                case STATE_DETAIL_ALT:
                    break;
            }
        }
    }

    /**
     * Reads "packageinfo" (the packet), "packagedetail" (details already known), "type" (the
     * state) and "msg". A null bundle keeps the constructor state and leaves no packet, so
     * bindUserInfo and requestPackageDetail then do nothing.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) return;

        redPacket = bundle.getParcelable("packageinfo");
        packageInfo = bundle.getParcelable("packagedetail");

        state = bundle.getInt("type");
        msg=bundle.getString("msg");
        //根据不同的评论类型做排版
        if(!TextUtils.isEmpty(msg)&&state==STATE_PREVIEW) {
            preTvFinish.setText(msg);
        }
        // Details passed in fill the list at once, with no request, and move the dialog to
        // STATE_DETAIL.
        if(packageInfo !=null&&state==STATE_DETAIL)
            addReceivers(packageInfo.receivers);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onOpen();
        }
    }

    /**
     * Looks up the views and starts the list with only the first and footer rows, so the first
     * records request starts at offset 0.
     */
    private void initViews(View view) {
        if (view == null) return;
        btnClose = (Button) view.findViewById(R.id.btn_close);
        layoutClose =view.findViewById(R.id.layout_close);
        layoutContent = (RelativeLayout) view.findViewById(R.id.layout_content);
        btnOpen = (Button) view.findViewById(R.id.pre_btn_open);
        layoutPagePre = view.findViewById(R.id.layout_Page_Pre);
        preTvDesc = (TextView) view.findViewById(R.id.pre_tv_desc);
        preTvUsername = (TextView) view.findViewById(R.id.pre_tv_username);
        layoutViewOthers = view.findViewById(R.id.layout_Viewothers);
        preTvFinish = (TextView) view.findViewById(R.id.pre_tv_finish);
        detailListView = (ListView) view.findViewById(R.id.detail_listview);
        preUserHead = (RoundedImageView) view.findViewById(R.id.pre_user_head);
        headUserHead = (RoundedImageView) view.findViewById(R.id.head_user_head);
        layoutPageDetail = view.findViewById(R.id.layout_Page_detail);
        layoutHead = (DialogHeadView) view.findViewById(R.id.layout_head);
        headTitle = (TextView) view.findViewById(R.id.head_title);
        // Hidden until the list header scrolls away; onMyListScrollListener toggles it.
        headTitle.setVisibility(View.INVISIBLE);
        imageRedBg = (ImageView) view.findViewById(R.id.image_red_bg);


        listItems = new ArrayList<>();
        userIds = new ArrayList<>();
        firstItem = new DialogItemData();

        layoutListItemFirst = view.findViewById(R.id.dialog_list_item_first);
        tvViewOthers = (TextView) view.findViewById(R.id.pre_tv_viewothers);
        viewOthersIcon = (ImageView)view.findViewById(R.id.pre_tv_viewothers_icon);

        firstItem.itemType = 3;
        //初始话布局数据
        listItems.add(firstItem);
        addFooterItem();

        // Added before setAdapter, which older ListView versions require for header views. It
        // shifts every row position by one.
        headerView = new DialogHeadView(getActivity());
        headerView.setShowDetails(false);
        detailListView.addHeaderView(headerView);

        listAdapter = new DialogListAdapter(listItems, getActivity());
        detailListView.setAdapter(listAdapter);


        btnClose.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        layoutClose.setOnClickListener(this);
        layoutViewOthers.setOnClickListener(this);

        detailListView.setOnScrollListener(new onMyListScrollListener());
    }

   /**
    * Fills both avatars, the name and the description from redPacket. Once a packet is set, its
    * author and share beans must be non-null.
    */
   private void bindUserInfo() {
        if (redPacket == null) return;

        FrescoImageLoader.getInstance().loadImage(preUserHead, redPacket.mAuthorBean.avatar);
       FrescoImageLoader.getInstance().loadImage(headUserHead,redPacket.mAuthorBean.avatar);
        preTvUsername.setText(redPacket.mAuthorBean.getVerifiedName());
        preTvDesc.setText(redPacket.mShareRedBean.comment);
    }
    
    @Override
    public void onClick(View v) {
        // Close taps dismiss the dialog and tell the listener. View-others only loads the details,
        // while open also starts the spin before loading.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.layout_close:
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onOpen();
                }
                break;
            case R.id.layout_Viewothers:
                 requestPackageDetail();
                break;
            case R.id.pre_btn_open:
                startOpenAnimation();
                requestPackageDetail();
                break;
        }
    }

    /**
     * Posts one page of share records for this packet. Does nothing without a packet or while a
     * request is pending.
     */
    private void requestPackageDetail() {
        if (redPacket == null) return ;
        if (requesting) return ;
        requesting = true;
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                // Cleared first in both callbacks, so a later tap can request again whatever the
                // outcome.
                requesting = false;
                if (response != null) {
                    if (dismissListener != null) {
                        dismissListener.onOpen();
                    }

                    dataLoaded = true;
                    DialogPackageInfoBean result = DialogUtils.parseDialogPackageInfo(response.toString(),false);
                    if (result != null) {
                        packageInfo = result;
                        if (!TextUtils.isEmpty(packageInfo.ts_id)) {
                            // Stores the mamountself value under the packet's ts_id, and only when
                            // that id is non-empty.
                            PackageManager.putPackageCount(result.ts_id, result.mamountself);
                        }
                       // The parsed receivers are merged, and the dialog ends in the detail state.
                       addReceivers(packageInfo.receivers);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int rspErr, String message, JSONObject response) {
                requesting = false;
                // On failure the list and the state stay as they were; only a toast shows.
                ToastUtils.showToastText(getActivity(), StringUtils.getAppString(R.string.comment_net_fail,new Object[0]));
            }
        };

        // Counts the receivers already listed. listItems holds them plus the first and footer
        // rows, so 5 receivers give size 7 and start "5". With no receivers, size 2 gives start
        // "0".
        int sz = listItems.size()-2;

        Map<String, String> append = new HashMap<String, String>();
        append.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.SHARE_RED_PACKET_RECORDS, append);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("sender", (Object) redPacket.mAuthorBean.uid);
        request.addPostParameter("ts_id", (Object) redPacket.mShareRedBean.tsId);
        // Pages by offset: start is the receiver count and length is a fixed 100.
        request.addPostParameter("start", (Object) (sz>0? String.valueOf(sz) : "0"));
        request.addPostParameter("length", (Object) "100");
        HttpClient.addRequest(request);
    }

    /**
     * Sets view visibility for the three handled states and stores newState even when it is
     * unhandled. It then re-applies the sizes for the stored screen mode.
     */
    private void setState(int newState) {
        switch (newState) {
            // NONE is the only state that shows the open button and the description. PREVIEW shows
            // the finish text and the view-others link instead.
            case STATE_NONE:
                layoutPageDetail.setVisibility(View.INVISIBLE);
                layoutPagePre.setVisibility(View.VISIBLE);
                preTvFinish.setVisibility(View.INVISIBLE);
                layoutViewOthers.setVisibility(View.INVISIBLE);
                preTvDesc.setVisibility(View.VISIBLE);
                btnOpen.setVisibility(View.VISIBLE);
                preTvUsername.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.INVISIBLE);
                preUserHead.setVisibility(View.VISIBLE);
                break;
            case STATE_PREVIEW:
                layoutPageDetail.setVisibility(View.INVISIBLE);
                layoutPagePre.setVisibility(View.VISIBLE);
                preTvFinish.setVisibility(View.VISIBLE);
                layoutViewOthers.setVisibility(View.VISIBLE);
                preTvDesc.setVisibility(View.INVISIBLE);
                btnOpen.setVisibility(View.INVISIBLE);
                preTvUsername.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.INVISIBLE);
                preUserHead.setVisibility(View.VISIBLE);
                break;
            case STATE_DETAIL:
                layoutPageDetail.setVisibility(View.VISIBLE);
                layoutPagePre.setVisibility(View.INVISIBLE);
                preTvFinish.setVisibility(View.INVISIBLE);//恭喜发财
                layoutViewOthers.setVisibility(View.INVISIBLE);//查看他人
                preTvDesc.setVisibility(View.INVISIBLE);//红包描述
                btnOpen.setVisibility(View.INVISIBLE);//打开
                preTvUsername.setVisibility(View.INVISIBLE);//主播
                detailListView.setVisibility(View.VISIBLE);
                preUserHead.setVisibility(View.INVISIBLE);//主播头像
                break;
        }
        state = newState;

        // The layout must be re-applied here because updateLayoutForScreen branches on state,
        // which has just changed.
        onScreenSwitched();
    }

    @Override
    public void onScreenSwitched() {
        onScreenModeChanged(screenMode);
    }

    @Override
    public void onOrientationLockChanged(boolean lock, boolean sticky) {
        this.sticky = sticky;
        screenMode = lock ? ScreenSwitchHelper.ScreenMode.Landscape : ScreenSwitchHelper.ScreenMode.Portrait;
    }

    @Override
    public void onScreenModeChangedAnimated(ScreenSwitchHelper.ScreenMode mode,boolean sticky) {
        this.sticky = sticky;
        screenMode = mode;
    }

    @Override
    public void onScreenModeChanged(ScreenSwitchHelper.ScreenMode mode) {
        updateLayoutForScreen(mode);
        layoutHead.setView(mode);
    }

    public void setOnShareRedPacketListener(OpenShareRedPacketListener listener) {
        dismissListener = listener;
    }

    private boolean isPackageOpened() {
        return (packageInfo != null) ? packageInfo.status == 1 : false;
    }

    /**
     * Merges a page of receivers. The footer is taken out, new users are appended in order and the
     * footer is put back, so it stays last. A null list changes nothing. Otherwise packageInfo
     * must be set, as both callers ensure, because the title reads its shares and amount.
     */
    public void addReceivers(List<DialogPackageUser> listUser) {

        if (listUser == null) return ;
        removeFooterItem();
         for (int i = 0; i < listUser.size(); i++) {
            DialogPackageUser recvUser = listUser.get(i);
            // Users whose t_uid is already listed are skipped, so repeated pages add no duplicate
            // rows.
            if (!userIds.contains(recvUser.t_uid)) {

                DialogItemData recvData = new DialogItemData();

                recvData.itemType = 1;
                recvData.user = recvUser;
                //添加数据
                listItems.add(recvData);
                userIds.add(recvUser.t_uid);
            }
        }
        addFooterItem();
        listAdapter.notifyDataSetChanged();
        layoutHead.bind(redPacket,packageInfo);
        headerView.bind(redPacket, packageInfo);

        // The same title goes to the adapter and to headTitle, which shows once the header has
        // scrolled away.
        String title = StringUtils.getAppString(R.string.comment_package_total,
                new Object[]{String.valueOf(packageInfo.shares), String.valueOf(packageInfo.amount)});
        listAdapter.setTitle(title);

        headTitle.setText(title);
        // Every non-null list ends in STATE_DETAIL, even when no new user was added.
        setState(STATE_DETAIL);
    }

    public void removeFooterItem() {
        if (listItems.contains(footerItem)) {
            listItems.remove(footerItem);
        }
    }

    /**
     * Creates the single footer row lazily and then reuses it, so removeFooterItem can find it by
     * identity. Callers remove it first, otherwise it would be listed twice.
     */
    public void addFooterItem() {
        if (footerItem == null) {
            footerItem = new DialogItemData();
            footerItem.itemType = 2;
        }
        listItems.add(footerItem);
    }

    /**
     * Spins the open button in 3D around its centre. Only the first call starts the spin.
     */
    private void startOpenAnimation() {
        if (animating) return ;
        animating = true;

        float centerX = btnOpen.getWidth() / 2.0f;
        float centerY = btnOpen.getHeight() / 2.0f;

        // Built once, so the pivot taken from the button's size on the first call is kept.
        if (rotateAnimation == null) {
            rotateAnimation = new Rotate3dAnimation(0, 360, centerX, centerY, 0, false);
        }
        rotateAnimation.setDuration(800);
        // It spins until the animation is cleared or the dialog closes.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        btnOpen.startAnimation(rotateAnimation);
    }

/**
 * 自定义onscrollerListener
 */
public class onMyListScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is headerView, so scrolling past it shows the pinned title, and scrolling
        // back to the top hides it.
        if (firstVisibleItem >=1) {
            headTitle.setVisibility(View.VISIBLE);
        }else{
            headTitle.setVisibility(View.INVISIBLE);
        }
    }
}

}
