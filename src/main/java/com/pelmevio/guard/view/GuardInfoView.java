/*
 * Loads one user's guard list over HTTP and shows the total count, the viewer's own guard status,
 * a scrollable list of guards, or an empty or error panel. bind stores the uid, room id and source
 * and starts the first request. Each reply is stored in guardInfo and drawn by updateView.
 * Pull-to-refresh and the retry button send the same request again. The loading flag, set by
 * showLoading and cleared by hideLoading, makes the help and open clicks do nothing while a
 * request runs. Opening, guarding and a finished stop are passed to an OnGuardInfoListener set by
 * the host.
 */
package com.pelmevio.guard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.pelmevio.guard.holder.GuardInfoHolder;
import com.pelmevio.guard.info.GuardListInfo;
import com.lidroid.xutils.BaseBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class GuardInfoView extends RelativeLayout {

    private static final String TAG = "GuardInfoView";

    private BlackBGViewLoading loadingView = null;

    private TextView totalCountView = null;
    private ImageView avatarView = null;
    private SimpleDraweeView avatarImage = null;
    private TextView nicknameView = null;
    private TextView expireView = null;
    private TextView guardButton = null;// 开通按钮
    private ImageView stopButton = null;
    private ImageView helpButton = null;
    private RelativeLayout guardStatusLayout = null;

    /**
     * True from showLoading until hideLoading; only the help and open click handlers check it, so
     * the guard, retry and stop buttons still respond while a request runs.
     */
    private boolean loading = false;

    /**
     * These three are set only by bind; guardUid is posted as guard_uid by both requests, and all
     * three are handed back through onGuardClick, so they are null if bind was never called.
     */
    private String guardUid = null;
    private String guardSource = null;
    private String guardRoomId = null;

    /**
     * Holds the last list reply, or null after a failed request; updateView and both dialogs read
     * it, so null means the error panel is shown and neither dialog opens.
     */
    private GuardListInfo guardInfo = null;

    private RelativeLayout openLayout = null;// 开通布局
    private TextView listTitleView = null;
    private RelativeLayout contentLayout = null;//内容布局
    private RelativeLayout emptyLayout = null;// 空布局
    private TextView retryButton = null;// 重试按钮
    private TextView emptyText = null;

    private RecyclerView recyclerView;
    private HeaderEasyAdapter adapter;

    private SmartRefreshLayout refreshLayout = null;
    private AbsRefreshHeader refreshHeader;

    /**
     * Shared by the protect and stop dialogs; a dialog still showing is dismissed before a new one
     * takes its place, so opening one closes the other first.
     */
    CustomDialogV2 dialog = null;

    private OnGuardInfoListener listener = null;

    public GuardInfoView(Context context) {
        this(context, null);
    }

    public GuardInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initViews(context);
    }

    /**
     * Must be called before any request, because requestGuardInfo posts guardUid; passing true
     * shows the full-screen loading view instead of the pull-to-refresh header.
     */
    public void bind(String uid, String roomId, String source) {
        this.guardUid = uid;
        this.guardRoomId = roomId;
        this.guardSource = source;
        this.requestGuardInfo(true);
    }

    private void initViews(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below search this view's own tree.
        LayoutInflater.from(context).inflate(R.layout.fr, this);

        this.totalCountView = (TextView) this.findViewById(R.id.qg);
        this.avatarView = (ImageView) this.findViewById(R.id.rU);
        this.avatarImage = (SimpleDraweeView) this.findViewById(R.id.We);
        this.nicknameView = (TextView) this.findViewById(R.id.RJ);

        // Bounds of 15dp square are set by hand because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, uses the bounds the drawable already has; the icon is drawn
        // to the right of the nickname.
        Drawable gradeDrawable = getResources().getDrawable(R.drawable.kd);
        gradeDrawable.setBounds(0, 0, DisplayUtils.dip2px(15.0F), DisplayUtils.dip2px(15.0F));
        nicknameView.setCompoundDrawables(null, null, gradeDrawable, null);

        this.expireView = (TextView) this.findViewById(R.id.qc);
        this.guardButton = (TextView) this.findViewById(R.id.RP);
        this.stopButton = (ImageView) this.findViewById(R.id.rS);
        this.helpButton = (ImageView) this.findViewById(R.id.rU);

        this.guardStatusLayout = (RelativeLayout) this.findViewById(R.id.Ke);

        this.openLayout = (RelativeLayout) this.findViewById(R.id.Kl);
        this.contentLayout = (RelativeLayout)findViewById(R.id.Ki);
        this.emptyLayout = (RelativeLayout) this.findViewById(R.id.mA);
        this.retryButton = (TextView) this.findViewById(R.id.UR);
        this.emptyText = (TextView) this.findViewById(R.id.UQ);
        this.listTitleView = (TextView) this.findViewById(R.id.RC);

        // The header is kept in a field because onRefresh and finishRefresh move its animation
        // states by hand.
        this.refreshHeader = (AbsRefreshHeader) this.findViewById(R.id.Qv);
        this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.LS);
        refreshLayout.o(false);
        refreshLayout.j(false);
        refreshLayout.c(0);

        // bindListeners runs last because it uses refreshLayout and refreshHeader, which are
        // looked up above, without checking them for null.
        this.initRecyclerView();
        this.bindListeners();
    }

    private void initRecyclerView() {
        // The null check means a second call does nothing, so the adapter and layout manager are
        // created only once.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.vU);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
            recyclerView.setLayoutManager(linearLayoutManager);
            List<GuardListInfo.ListBean> list = new ArrayList<GuardListInfo.ListBean>();
            // The adapter starts with an empty list, and every row gets a new GuardInfoHolder
            // whatever its position; updateView later replaces the items with guardInfo.list.
            adapter = new HeaderEasyAdapter<GuardListInfo.ListBean>(getContext(), list) {
                @Override
                protected ItemViewHolder getViewHolder(int position) {
                    return new GuardInfoHolder();
                }
            };
            adapter.setItems(list);
            recyclerView.setAdapter(adapter);
        }
    }

    private void bindListeners() {
        if (this.helpButton != null) {
            this.helpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loading) {
                        return;
                    }

                    openGuardHelp();
                }
            });
        }

        if (this.openLayout != null) {
            this.openLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loading) {
                        return;
                    }

                    if (listener != null) {
                        listener.onOpenClick();
                    }
                }
            });
        }

        // This handler does not check loading; it passes the bound uid, room id and source to the
        // listener.
        if (this.guardButton != null) {
            this.guardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onGuardClick(guardUid, guardRoomId, guardSource);
                    }
                }
            });
        }

        // Passing true brings back the full-screen loading view, which matches the error panel
        // this button appears on.
        if (this.retryButton != null) {
            this.retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestGuardInfo(true);
                }
            });
        }
        // A pull passes false, so only the header animation shows; finishRefresh ends it whether
        // the request succeeds or fails.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshHeader.action_normal_to_refresh();
                requestGuardInfo(false);
            }
        });
    }

    /**
     * Redraws from guardInfo alone and runs after every reply. If guardInfo is non-null it shows
     * the content panel with the count, the viewer's own status and the list. If it is null it
     * hides the content and shows the error text with the retry button.
     */
    private void updateView() {
        if (this.guardInfo != null) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            {
                // String concatenation turns the total into a String, so setText can never read it
                // as a resource id.
                totalCountView.setText("" + guardInfo.total + "");

                // The own-status block shows only when guard_status is 1; its avatar comes from
                // UserUtils.getAvatar, while the nickname and expiry come from the reply. The stop
                // click is attached only on this path, and showStopDialog checks the status again.
                if (this.guardInfo != null && this.guardInfo.info != null && this.guardInfo.info.guard_status == 1) {
                    this.guardStatusLayout.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadRoundedImage(this.avatarImage, UserUtils.getAvatar());
                    this.nicknameView.setText(this.guardInfo.info.nickname);
                    this.expireView.setText(this.guardInfo.info.guard_expire);
                    this.stopButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showStopDialog();
                        }
                    });
                } else {
                    this.guardStatusLayout.setVisibility(View.GONE);
                }
                // A non-null list goes to the adapter even when it is empty, so rows from an
                // earlier reply are replaced. For example, a list of size 0 clears the rows, shows
                // the empty panel with its icon, and hides both the retry button and the list
                // title. A null list reaches the else branch and does not touch the adapter.
                if (guardInfo.list != null) {
                    adapter.setItems(guardInfo.list);
                    adapter.notifyDataSetChanged();
                    if (guardInfo.list.size() > 0) {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        if (listTitleView != null) {
                            listTitleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (emptyText != null) {
                            emptyText.setText("");
                            // The icon is placed above the text, using its minimum width and
                            // height as bounds, because setCompoundDrawables draws with the bounds
                            // that are already set.
                            Drawable dralwerec = getResources().getDrawable(R.drawable.zE);
                            dralwerec.setBounds(0, 0, dralwerec.getMinimumWidth(), dralwerec.getMinimumHeight());
                            emptyText.setCompoundDrawables(null, dralwerec, null, null);
                        }
                        if (retryButton != null) {
                            retryButton.setVisibility(View.GONE);
                        }
                        if (listTitleView != null) {
                            listTitleView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (emptyText != null) {
                        emptyText.setText("");
                        Drawable dralwerec = getResources().getDrawable(R.drawable.zE);
                        dralwerec.setBounds(0, 0, dralwerec.getMinimumWidth(), dralwerec.getMinimumHeight());
                        emptyText.setCompoundDrawables(null, dralwerec, null, null);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    if (listTitleView != null) {
                        listTitleView.setVisibility(View.GONE);
                    }
                }
            }
        } else {

            // On failure the content is hidden and the retry button is shown; tapping it calls
            // requestGuardInfo(true).
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (emptyText != null) {
                emptyText.setText("啊哦，网络开小差了，请刷新再试");
                Drawable dralwerec = getResources().getDrawable(R.drawable.lx);
                dralwerec.setBounds(0, 0, dralwerec.getMinimumWidth(), dralwerec.getMinimumHeight());
                emptyText.setCompoundDrawables(null, dralwerec, null, null);
            }
            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
            }
        }

        // This replaces the help listener set in bindListeners with one that behaves the same,
        // because a View holds only one click listener.
        if (this.helpButton != null) {
            this.helpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loading) {
                        return;
                    }
                    openGuardHelp();
                }
            });
        }

    }

    /**
     * When isFirst is true the full-screen loading view is shown; a pull relies on the header
     * instead. onAsyncResponse is empty, so all work happens in onResponse or onFailure. Both of
     * these hide loading, finish the refresh, set guardInfo and redraw.
     */
    private void requestGuardInfo(final boolean isFirst) {
        if (isFirst) {
            showLoading();
        }
        final ModelRequest request = new ModelRequest(1, HttpConstant.Guard.listUrl, new ModelRequestListener<GuardListInfo>() {
            @Override
            public void onAsyncResponse(GuardListInfo response) {

            }

            @Override
            public void onResponse(GuardListInfo response) {

                hideLoading();
                finishRefresh();
                guardInfo = response;
                updateView();
                // Runs after updateView so it reads the new guardInfo; it opens a dialog only when
                // guard_status is 2.
                showProtectDialog();
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, GuardListInfo response) {
                hideLoading();
                finishRefresh();
                // The toast uses the server message first, then a string resource when the network
                // is down, and otherwise an errno text. In that last branch message is already
                // empty, so for errno 500 the toast reads "500错误，暂时不可使用哦~".
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnv.getContext(), message);
                } else if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
                    ToastUtils.showToastRes(AppEnv.getContext(),R.string.jO);
                } else {
                    ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(message) ? errno + "错误，暂时不可使用哦~" : message);
                }
                // Clearing guardInfo means a failed refresh replaces the content on screen with
                // the error panel instead of keeping the earlier data.
                guardInfo = null;
                updateView();
            }
        });
        request.addPostParameter("guard_uid", this.guardUid);
        HttpClient.enqueue(request);
    }

    /**
     * Called after both outcomes of every list request, including ones started by bind or retry
     * rather than by a pull.
     */
    private void finishRefresh() {
        refreshLayout.g();
        refreshHeader.action_refresh_to_success();
    }

    /**
     * Posts guard_uid to the destroy URL behind the loading view. On success it only calls
     * onStopSuccess and does not fetch or redraw the list, so the host decides what happens next.
     * On failure it shows the same toast choice as the list request and leaves guardInfo
     * unchanged.
     */
    private void requestStopGuard() {
        showLoading();

        final ModelRequest request = new ModelRequest(1, HttpConstant.Guard.destroyUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                hideLoading();
                if (null != listener) {
                    listener.onStopSuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                hideLoading();

                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnv.getContext(), message);
                } else if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
                    ToastUtils.showToastRes(AppEnv.getContext(),R.string.jO);
                } else {
                    ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(message) ? errno + "错误，暂时不可使用哦~" : message);
                }
            }
        });
        request.addPostParameter("guard_uid", this.guardUid);
        HttpClient.enqueue(request);
    }

    /**
     * Opens the guard introduction page in the in-app web view with sharing turned off.
     */
    private void openGuardHelp() {
        JumpUtils.H5Inner jumpH5 = JumpUtils.H5Inner.open(HttpConstant.Guard.introduceUrl);
        jumpH5.setShare(false).launch();
    }

    /**
     * Shows the protect prompt only when guard_status is 2, with protect_content from the reply as
     * its text. OK calls onGuardClick with the bound ids. Cancel closes the dialog and then calls
     * onOpenClick.
     */
    private void showProtectDialog() {
        if (guardInfo == null || guardInfo.info == null) {
            return;
        }

        if (guardInfo.info.guard_status != 2) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomDialogV2(getContext());
        dialog.setTitle("");
        dialog.setContent(guardInfo.info.protect_content);

        dialog.setConfirmText("");
        dialog.setCancelText("");
        dialog.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void Trigger(Object obj) {

            }
            @Override
            public void onCLickOk() {
                if (listener != null) {
                    listener.onGuardClick(guardUid, guardRoomId, guardSource);
                }
            }

            @Override
            public void onClickCancel() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onOpenClick();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the stop confirmation only when guard_status is 1. OK logs an event, starts
     * requestStopGuard and closes the dialog. Cancel only closes it.
     */
    private void showStopDialog() {
        if (guardInfo == null || guardInfo.info == null) {
            return;
        }

        if (guardInfo.info.guard_status != 1) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomDialogV2(getContext());
        dialog.setTitle("");
        dialog.setContent("放弃守护后将损失所有守护等级及权益，开通/续费的花费将不予退还。");
        dialog.setConfirmText("");
        dialog.setCancelText("");
        dialog.setButtonBackgrounds(R.drawable.gv,R.drawable.gr);

        dialog.setButtonTextColors(Color.parseColor(""),Color.parseColor(""));
        dialog.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onCLickOk() {
                // The event is logged before the request is sent, so it counts confirmations, not
                // successful stops.
                EventAgentWrapper.onEvent(AppEnvLite.getAppContext(),"pelmevio_guard_stop");

                requestStopGuard();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickCancel() {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * The loading view is looked up on the first call and kept in a field; hideLoading only hides
     * it if a lookup has already found it.
     */
    private void showLoading() {
        this.loading = true;

        if (this.loadingView == null) {
            this.loadingView = (BlackBGViewLoading) this.findViewById(R.id.xz);
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        this.loading = false;

        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener may be null or replaced at any time; every call site in this view checks it for
     * null first.
     */
    public void setOnGuardInfoListener(OnGuardInfoListener listener) {
        this.listener = listener;
    }

    public interface OnGuardInfoListener {
        public void onOpenClick();

        public void onGuardClick(String uid, String roomId, String source);

        public void onStopSuccess();
    }
}
