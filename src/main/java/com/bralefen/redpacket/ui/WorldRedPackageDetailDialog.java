/*
 * Full-screen dialog that shows one world red packet: the sender's avatar, name and comment, a
 * grab result passed in with it, and a paged list of everyone who received the packet. The
 * constructor only builds the adapter; onCreate, which runs when the dialog is first shown, sizes
 * the window and looks up the views, so bindData must be called after that. bindData fills the
 * header and loadDetail fetches the first page, and each footer pull calls loadDetail again with
 * the offset the previous page returned. The share button hands a text and the item to an outside
 * listener.
 */
package com.bralefen.redpacket.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.redpacket.request.user.RpUserBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.qihoo.utils.NetworkUtils;

public class WorldRedPackageDetailDialog extends Dialog implements DialogInterface,
        RefreshAbsListView.OnRefreshListener {

    private Context context = null;

    private WorldRedpackageDetailAdapter adapter = null;

    private SimpleDraweeView userIcon = null;
    private TextView userName = null;
    private TextView commentText = null;
    private TextView userStatus = null;
    private TextView amountText = null;
    private TextView beansLabel = null;
    private SimpleDraweeView luckIcon = null;
    private TextView luckTitle = null;
    private TextView shareButton = null;
    private TextView listTitle = null;
    private RefreshListView listView = null;
    private TopBarView topBar = null;

    private View headerView = null;

    /**
     * Paging cursor sent with each detail request; it starts empty and is replaced by the offset
     * of each accepted page, so a failed request leaves it unchanged and the next footer pull asks
     * for the same page.
     */
    private String offset = "";

    private WorldRedPacketItemBean redPacketItem;

    /**
     * Grab result given to bindData; it may be null, which the header and the share text treat as
     * nothing received.
     */
    private Receiver receiver = null;

    private WorldRedPackageDialog.OnShareClickListener shareListener = null;

    private ProgressDialog progressDialog = null;

    private ObjectAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window as not needing to interact with the input method, so it can sit over
        // the soft keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.world_redpackage_dialog_detail_layout);
        android.view.WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // Setting both dimensions to MATCH_PARENT makes the dialog cover the whole screen instead
        // of wrapping its content.
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initViews();
    }
    public WorldRedPackageDetailDialog(Context context) {
        super(context, R.style.dialog_tran);
        this.context = context;
        adapter = new WorldRedpackageDetailAdapter(this.context);
    }

    /**
     * Requests one page of receivers for redPacketItem's sender and ts_id at the current offset,
     * so redPacketItem must already be set by bindData. showProgress is true only for the first
     * load from bindData; footer pulls rely on the list's own footer indicator.
     */
    private void loadDetail(final boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        WorldRedPackageManager.getInstance().requestRedPacketDetail(offset, redPacketItem.sender, redPacketItem.ts_id, new WorldRedPackageManager.WorldRedpacketDetailCallBack() {
            @Override
            public void onSuccess(RpUserBean rpUserBean) {
                hideProgress();
                // A reply without senderinfo is ignored and leaves offset and the list as they
                // were. Otherwise the page is appended and the offset advanced, and more decides
                // whether the footer may load again; e.g. more false disables the footer and shows
                // its no-more state.
                if (rpUserBean != null && rpUserBean.senderinfo != null) {
                    WorldRedPackageDetailDialog.this.offset = rpUserBean.offset;
                    adapter.addReceivers(rpUserBean.receivers);
                    listView.setFooterRefreshFinish();
                    if (rpUserBean.more) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                // Ends both indicators so the user can pull the footer again, which retries with
                // the unchanged offset.
                hideProgress();
                listView.setFooterRefreshFinish();
            }

        });
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.world_rpkg_topbar);
        topBar.leftButton.setTextColor(Color.parseColor("#fddcac"));
        topBar.leftButton.setText(context.getResources().getString(
                R.string.world_rpkg_close));
        topBar.rightButton.setVisibility(View.GONE);
        topBar.leftButton.setCompoundDrawables(null, null, null, null);
        topBar.titleView.setTextColor(Color.parseColor("#fddcac"));
        topBar.titleView.setText(context
                .getResources().getString(R.string.world_rpkg_detail_title));
        topBar.setBackgroundColor(Color.parseColor("#D74E42"));
        // The header is inflated on its own and added to the list, so the sender details scroll
        // together with the receivers.
        headerView = RelativeLayout.inflate(context,
                R.layout.world_redpackage_dialog_detail_head_layout, null);
        listView = (RefreshListView) findViewById(R.id.world_rpkg_listview);
        userIcon = (SimpleDraweeView) headerView
                .findViewById(R.id.world_rpkg_user_icon);
        userName = (TextView) headerView.findViewById(R.id.world_rpkg_user_name);
        commentText = (TextView) headerView.findViewById(R.id.world_rpkg_user_txt);
        userStatus = (TextView) headerView
                .findViewById(R.id.world_rpkg_user_status);
        amountText = (TextView) headerView
                .findViewById(R.id.world_rpkg_user_getbeans);
        beansLabel = (TextView) headerView
                .findViewById(R.id.world_rpkg_user_getbeans_text);
        luckTitle = (TextView) headerView
                .findViewById(R.id.world_rpkg_user_star);
        shareButton = (TextView) headerView.findViewById(R.id.world_rpkg_share);
        listTitle = (TextView) headerView
                .findViewById(R.id.world_rpkg_listview_title);
        luckIcon = (SimpleDraweeView) headerView
                .findViewById(R.id.world_rpkg_user_star_img);

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Only footer loading is used: header pull is off, and onFooterRefresh below pages through
        // the receivers.
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(true);
        listView.setOnRefreshListener(this);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click only shows a toast, and no share text is built.
                if (!NetworkUtils
                        .isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            BaseApplication
                                    .getContext()
                                    .getResources()
                                    .getString(
                                            R.string.world_rpkg_tip_noline));
                    return;
                }
                if (shareListener != null) {
                    // This check looks only at whether receiver is non-null, while bindData also
                    // needs a positive amount; the with-money format fills in receiver.amount
                    // exactly as given.
                    if (receiver != null) {
                        String shareText = String
                                .format(getContext()
                                                .getResources()
                                                .getString(
                                                        R.string.world_rpkg_sharetxt_withmoney),
                                        receiver.amount);
                        shareListener.onShareClicked(shareText, redPacketItem);
                    } else {
                        String shareText = getContext()
                                .getResources()
                                .getString(R.string.world_rpkg_sharetxt_nomoney);
                        shareListener.onShareClicked(shareText, redPacketItem);
                    }
                }
            }
        });
        // The back key closes the dialog, but a tap outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Acts only while showing, so repeated calls are harmless; a running animator is cancelled
     * first so it does not keep running after the window is gone.
     */
    public void dismissDialog() {
        if (isShowing()) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel by adding 0.5
     * before truncating; e.g. 3 dp at density 1.5 gives 4.5, then 5.
     */
    private int dpToPx(Context context, float dps) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, context.getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * Header refresh is turned off in initViews, so nothing has to happen here.
     */
    @Override
    public void onHeaderRefresh() {
        // 不动
    }

    @Override
    public void onFooterRefresh() {
        loadDetail(false);
    }

    /**
     * Does nothing for a null item. Otherwise it keeps both arguments for loadDetail and the share
     * button, fills the header, and starts the first page load with the progress dialog. The total
     * line shows redPacketItem.amount divided by 10000.
     */
    public void bindData(WorldRedPacketItemBean item, Receiver hbItem) {
        if (item == null) {
            return;
        }
        this.receiver = hbItem;
        this.redPacketItem = item;
        listTitle
                .setText(String.format(
                        getContext().getResources().getString(
                                R.string.world_rpkg_detail_bean_all),
                        redPacketItem.amount / 10000 + ""));
        if (redPacketItem.senderinfo != null) {
            FrescoImageLoader.getInstance().loadImage(userIcon, redPacketItem.senderinfo.avatar);
            userName.setText(redPacketItem.senderinfo.getVerifiedName());
        }
        commentText.setText(redPacketItem.comment);
        // receiver.amount must be a decimal integer string for Integer.parseInt. Only a positive
        // amount shows the amount, labels, luck views and the share label; a null receiver or an
        // amount of 0 hides them and shows the world_rpkg_cant_share text.
        if (receiver != null && Integer.parseInt(receiver.amount) > 0) {
            userStatus.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.VISIBLE);
            beansLabel.setVisibility(View.VISIBLE);
            shareButton
                    .setText(getContext().getResources().getString(
                            R.string.world_rpkg_detail_share));
            amountText.setText(receiver.amount);
            // The luck title and icon are shown independently, each only when its own string is
            // non-empty.
            if (!TextUtils.isEmpty(receiver.luck_title)) {
                luckTitle.setVisibility(View.VISIBLE);
                luckTitle.setText(receiver.luck_title);
            } else {
                luckTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(receiver.luck_icon)) {
                luckIcon.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(luckIcon, receiver.luck_icon);
            } else {
                luckIcon.setVisibility(View.GONE);
            }
        } else {
            userStatus.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
            beansLabel.setVisibility(View.GONE);
            luckIcon.setVisibility(View.GONE);
            luckTitle.setVisibility(View.GONE);
            shareButton
                    .setText(getContext().getResources().getString(
                            R.string.world_rpkg_cant_share));
        }
        loadDetail(true);
    }

    public void setShareClickListener(WorldRedPackageDialog.OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }


    /**
     * The progress dialog is created once, on first use, and reused by later loads; hideProgress
     * does nothing if it was never created.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.showProgress();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hideProgress();
        }
    }
}
