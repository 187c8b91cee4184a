/*
 * Shows the signed-in user's own profile page. It fetches the user's info over HTTP, fills the
 * counters, age badge, ID, avatar, frames, privilege badges and skill cards from it, and sends
 * taps on its entries to other screens or H5 pages. The profile is fetched again from initData,
 * from onLazyInitView once initData has run, from onResume when this fragment is MainActivity's
 * current one, and on each update event that updateUserInfo posts on the event bus.
 * mMineUserInfoBean keeps the last successful response, and the follow, copy and identity actions
 * depend on it. The two room entries first pass a permission step, then request room info and open
 * a room, or show a toast or dialog chosen by the server's error code.
 */
package com.bralefen.yuewan.minepage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.dialog.H5Dialog;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.SettingActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.me.MeFunctionItemView;
import com.bralefen.profile.me.MeLiveRoomItemView;
import com.bralefen.proom.ProomLiveActivity;
import com.bralefen.proom.bean.AuthorChatRoomInfo;
import com.bralefen.proom.bean.AuthorRoomInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.user.bind.LoginBindMobileActivity;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.adapter.CardViewAdapter;
import com.bralefen.yuewan.bean.MineUserInfoBean;
import com.bralefen.yuewan.bean.eventmessage.UserInfoUpdateMessage;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.bralefen.yuewan.minepage.auth.AuthIdentityAct;
import com.bralefen.yuewan.minepage.follow.UserFollowOrFansFragment;
import com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeCategoryFragment;
import com.bralefen.yuewan.reserve.ServeOrderListFragment;
import com.bralefen.yuewan.reserve.ServeServiceListFragment;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.view.cardview.CardSlidePanel;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;
import com.pelmevio.pretend.PretendActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that most entries share the one onClick switch keyed by view
 * id. The wallet, level, noble and sign-in entries use their own anonymous listeners instead.
 */
public class MineFragment extends BaseFragmentNew implements View.OnClickListener {

    public final static String FRAGMENT_TAG = "mine_tag_fragment";
    private SimpleDraweeView nobilityView;
    private SimpleDraweeView seatBoxView;
    private SimpleDraweeView guardView;
    private LinearLayout qianbaoView;
    private LinearLayout dengjiView;
    private LinearLayout nobleView;
    /**
     * Hidden in initView. setUserInfo shows it only when getBeautiful_number returns a non-empty
     * value other than "0".
     */
    private ImageView lhImgView;
    private ImageView signView;

    private RollNoticeView mRollNoticeView;
    private SimpleDraweeView mCardSv;
    private TextView mFansNumber;
    private TextView mFollowingNumberTv;
    private TextView mCollectNumberTv;
    private TextView mAgeTv;
    private TextView mNameTv;
    private TextView mUserIdTv;
    private UserLevelViewNew mUserLevelViewNew;
    private SimpleDraweeView mUserImgSdv;
    private MeFunctionItemView mUserOrder;
    private MeLiveRoomItemView mLiveRoomView;
    private LinearLayout mUserInfoLl;
    private TextView mAuthState;
    private MeFunctionItemView mAcceptRecords;
    private TextView mAddSkillTv;
    private MeFunctionItemView mApplySkillMv;
    private MeFunctionItemView mMeAuth;
    private TextView mPaste;
    /**
     * Holds the last response whose errno was 0 and stays null until the first such response.
     * Every click path and dialog that reads it checks for null first, so taps made before loading
     * finishes do nothing or take the not-loaded branch.
     */
    private MineUserInfoBean mMineUserInfoBean;
    /**
     * Created lazily on the first showJoinDialog call and reused afterwards, so its texts and
     * listener are set only once.
     */
    private CustomDialogNew dialog;
    /**
     * Used only for the RECORD_AUDIO hasPermission checks. Each permission request creates its own
     * local PermissionManager instead.
     */
    private PermissionManager permissionManager;
    private CardSlidePanel mSlidePanel;
    private CardViewAdapter mCardViewAdapter;
    /**
     * Set at the end of initData so that onLazyInitView does not trigger a second fetch before
     * initData has run.
     */
    private boolean isFinishInitView;
    private MineFragmentListener mineFragmentListener;

    /**
     * Channel list passed to the rolling notice view on every bind, from initView, onResume and
     * onHiddenChanged.
     */
    private String[] channel_mode = {"channel.mine"};

    /**
     * Factory that attaches the given bundle as the fragment's arguments before returning it.
     */
    public static MineFragment newInstance(Bundle bd) {
        MineFragment f = new MineFragment();
        f.setArguments(bd);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.eD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that onClick and showJoinDialog have an instance for their
        // permission checks.
        permissionManager = new PermissionManager();
    }

    @Override
    public void initView(View view) {
        lhImgView = (ImageView) view.findViewById(R.id.yZ);
        // Starts hidden. Only a non-"0" beautiful number in setUserInfo makes it visible.
        lhImgView.setVisibility(View.GONE);
        seatBoxView = view.findViewById(R.id.zy);
        nobilityView = view.findViewById(R.id.zc);
        guardView = view.findViewById(R.id.yX);
        qianbaoView = view.findViewById(R.id.IX);
        dengjiView = view.findViewById(R.id.jX);
        nobleView = view.findViewById(R.id.AV);
        // Logs two analytics events, the first carrying the uid and the second tagged as coming
        // from this page, then opens AccountBalanceActivityNew.
        qianbaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uid", UserUtils.getUid());
                EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_wallet", hashMap);
                EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_checkin", "from", "mine");
                Intent intent = new Intent(getContext(), AccountBalanceActivityNew.class);
                startActivity(intent);
            }
        });

        dengjiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uid", UserUtils.getUid());
                EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_level", hashMap);
                // Opens the level H5 page in-app with sharing off, the top bar hidden and the
                // translate flag set.
                JumpUtils.H5Inner.open(H5UrlConstants.USER_LEVEL_URL).setShare(false).setHideTopbar(true).setTranslate(true).launch();
            }
        });
        nobleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uid", UserUtils.getUid());
                EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_noble", hashMap);
                // Opens the noble H5 page with sharing off and both the back button and the top
                // bar hidden.
                JumpUtils.H5Inner.open(H5UrlConstants.PATRICIAN_URL).setShare(false).setHideBack(true).setHideTopbar(true).launch();
            }
        });

        nobilityView = view.findViewById(R.id.zc);
        guardView = view.findViewById(R.id.yX);
        signView = view.findViewById(R.id.zE);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the sign-in page URL from UserUtils into an H5Dialog over this page
                // instead of opening a new screen.
                String signInUrl = UserUtils.getSignInUrl();

                H5Dialog h5Dialog = new H5Dialog(getContext());
                h5Dialog.setUrl(signInUrl);

                h5Dialog.show();
            }
        });

        // The fragment's root view is cast to ViewGroup so the manager can add the notice view
        // into it. This means the layout's root must be a ViewGroup.
        mRollNoticeView = RollNoticeManager.getInstance().addRollNoticeView(getContext(), (ViewGroup) view);
        mRollNoticeView.bindView(channel_mode);

        mUserInfoLl = view.findViewById(R.id.zk);
        mMeAuth = view.findViewById(R.id.zf);
        // Looks up R.id.OD inside mMeAuth, while mAddSkillTv below looks up the same id inside
        // mApplySkillMv. Each lookup therefore gets the child of its own item view.
        mAuthState = mMeAuth.findViewById(R.id.OD);
        mUserLevelViewNew = view.findViewById(R.id.zt);
        mCardSv = view.findViewById(R.id.zm);
        mFollowingNumberTv = view.findViewById(R.id.zp);
        mUserIdTv = view.findViewById(R.id.zs);
        mAgeTv = view.findViewById(R.id.EP);
        mNameTv = view.findViewById(R.id.zu);
        mUserImgSdv = view.findViewById(R.id.zx);
        mSlidePanel = view.findViewById(R.id.zD);
        mUserOrder = view.findViewById(R.id.zv);
        mApplySkillMv = view.findViewById(R.id.zB);
        mFansNumber = view.findViewById(R.id.zn);
        mCollectNumberTv = view.findViewById(R.id.zj);
        mAddSkillTv = mApplySkillMv.findViewById(R.id.OD);
        mPaste = view.findViewById(R.id.zw);
        mLiveRoomView = view.findViewById(R.id.za);
        mLiveRoomView.setOnClickListener(this);

        mPaste.setOnClickListener(this);
        // setTextSize(float) takes scaled pixels. The view stays invisible until setUserInfo gives
        // it text and makes it visible.
        mAddSkillTv.setTextSize(12);
        mAddSkillTv.setVisibility(View.INVISIBLE);
        // The adapter starts with no data. setUserInfo feeds it the skill list when the panel is
        // shown.
        mCardViewAdapter = new CardViewAdapter(null);
        mSlidePanel.setAdapter(mCardViewAdapter);
        mMeAuth.setOnClickListener(this);
        mAcceptRecords = view.findViewById(R.id.ze);
        mAcceptRecords.setOnClickListener(this);
        mUserOrder.setOnClickListener(this);
        mApplySkillMv.setOnClickListener(this);
        // These ids all go to the shared onClick switch below.
        view.findViewById(R.id.zi).setOnClickListener(this);
        view.findViewById(R.id.zg).setOnClickListener(this);
        (view.findViewById(R.id.zq)).setOnClickListener(this);
        (view.findViewById(R.id.zo)).setOnClickListener(this);
        view.findViewById(R.id.zr).setOnClickListener(this);
        view.findViewById(R.id.zA).setOnClickListener(this);
        view.findViewById(R.id.zl).setOnClickListener(this);
        view.findViewById(R.id.zh).setOnClickListener(this);

        mSlidePanel.setCardSwitchListener(new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(int index) {

            }

            @Override
            public void onCardVanish(int index, int type) {

            }
        });


    }

    @Override
    public void initData() {
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice. The subscription is removed in onDestroy.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        requestGetMeInfo();
        isFinishInitView = true;
    }

    @Override
    protected void onLazyInitView() {
        super.onLazyInitView();
        // Skips the first lazy init, which comes before initData. Later lazy inits refetch the
        // profile.
        if (isFinishInitView) {
            setForceLoad(true);
            requestGetMeInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on resume only while this fragment is MainActivity's current tab, so a hidden
        // tab makes no request.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).currentFragment == this) {
            requestGetMeInfo();
        }
        // The notice view is bound only while the fragment is visible, matching the unbind in
        // onPause.
        if (isVisible() && mRollNoticeView != null) {
            mRollNoticeView.bindView(channel_mode);
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", UserUtils.getUid());
        // Start time in whole seconds. For example, 5,999 ms gives "5". It pairs with the "end"
        // entry that onPause logs under the same event name.
        hashMap.put("start", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(getContext(), "huazhinew_mine", hashMap);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible() && mRollNoticeView != null) {
            mRollNoticeView.unBindView();
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", UserUtils.getUid());
        hashMap.put("end", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(getContext(), "huazhinew_mine", hashMap);

    }

    /**
     * Showing or hiding a fragment does not call onResume or onPause, so the same bind/unbind and
     * start/end logging is repeated here for tab switches.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mRollNoticeView != null) {
                mRollNoticeView.bindView(channel_mode);
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("uid", UserUtils.getUid());
            hashMap.put("start", String.valueOf(System.currentTimeMillis() / 1000));
            EventAgentWrapper.onEvent(getContext(), "huazhinew_mine", hashMap);
        } else {
            if (mRollNoticeView != null) {
                mRollNoticeView.unBindView();
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("uid", UserUtils.getUid());
            hashMap.put("end", String.valueOf(System.currentTimeMillis() / 1000));
            EventAgentWrapper.onEvent(getContext(), "huazhinew_mine", hashMap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zi:
                LiveCollectActivity.start(getActivity());
                break;
            case R.id.zr: {
                // Opens the service H5 page built by StringUtils.buildServiceUrl with argument 0,
                // with sharing off.
                JumpUtils.H5Inner.open(StringUtils.buildServiceUrl(0)).setShare(false).launch();
                break;
            }
            case R.id.zv: {
                ServeOrderListFragment.newInstance();
                break;
            }
            // Private chat room entry. It logs two analytics events, then checks the network
            // before any permission or dialog step, so offline taps show only the no-network
            // toast.
            case R.id.zh: {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("uid", UserUtils.getUid());
                EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_privateroom", hashMap);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pelmevio_personalroom_click");
                if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
                    ToastUtils.showToastById(mContext, R.string.jO);
                    return;
                }
                // 没有录音权限时先弹出确认框
                if (!permissionManager.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    showJoinDialog();
                } else {
                    requestMyChatRoomInfo();
                }
                break;
            }
            case R.id.zl: {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("uid", UserUtils.getUid());
                EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_dress", hashMap);
                PretendActivity.start(mContext);

                break;
            }
            // zo passes true and zq passes false to UserFollowOrFansFragment.newInstance. Both do
            // nothing until the profile has loaded.
            case R.id.zo: {
                if (mMineUserInfoBean != null) {
                    UserFollowOrFansFragment.newInstance(mMineUserInfoBean.getUid(), true);
                }
                break;
            }
            case R.id.zq: {
                if (mMineUserInfoBean != null) {
                    UserFollowOrFansFragment.newInstance(mMineUserInfoBean.getUid(), false);
                }
                break;
            }
            case R.id.zg: {
                UserDetailActivity.start(getActivity(), UserUtils.getUid(), "from_mine_page");
                break;

            }
            case R.id.ze: {
                ServeServiceListFragment.newInstance();
                break;

            }
            // Two independent checks. Uncertified users, or a profile not yet loaded, start
            // AuthIdentityAct, and the skill check still runs afterwards. Take a null profile with
            // UserUtils.isShowAddSkill true: identity is started and the toast is shown too. Only
            // a loaded profile with isIs_anchor true reaches ServeCategoryFragment.newInstance(2).
            case R.id.zB: {
                if (mMineUserInfoBean == null || !mMineUserInfoBean.isIscert()) {
                    AuthIdentityAct.startToActivity();
                }
                if ((mMineUserInfoBean != null && mMineUserInfoBean.isShow_add_skill()) || UserUtils.isShowAddSkill()) {
                    if (mMineUserInfoBean == null || !mMineUserInfoBean.isIs_anchor()) {
                        ToastUtils.showToast(v.getContext(), getString(R.string.jk));
                        return;
                    }
                    ServeCategoryFragment.newInstance(2);
                }
                break;
            }
            case R.id.zw: {
                // 有靓号时复制靓号，否则复制 uid
                if (mMineUserInfoBean != null && !TextUtils.isEmpty(mMineUserInfoBean.getBeautiful_number()) && !TextUtils.equals("0", mMineUserInfoBean.getBeautiful_number())) {
                    UserUtils.copyToClipboard(mMineUserInfoBean.getBeautiful_number(), "复制成功");
                } else if (mMineUserInfoBean != null && !TextUtils.isEmpty(mMineUserInfoBean.getUid())) {
                    UserUtils.copyToClipboard(mMineUserInfoBean.getUid(), "复制成功");
                }
                break;
            }
            case R.id.zA: {
                // Opens the settings screen.
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            }
            case R.id.zf: {
                // Unlike zB, this starts identity verification only when the profile has loaded
                // and is uncertified. A null profile does nothing.
                if (mMineUserInfoBean != null && !mMineUserInfoBean.isIscert()) {
                    AuthIdentityAct.startToActivity();
                }
                break;
            }
            case R.id.za: {
                // On a granted request it fetches the anchor room info. onFail is empty, so a
                // denied request leaves the tap with no visible result.
                PermissionManager permissionManager = new PermissionManager();
                permissionManager.requestPermissions(getContext(), new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        requestMyRoomInfo();
                    }

                    @Override
                    public void onFail() {
                    }
                });
                break;
            }
        }
    }


    /**
     * Confirmation shown before the chat room flow when RECORD_AUDIO is missing. OK re-checks the
     * permission, since it may have been granted while the dialog was open. It then requests the
     * permission if still missing, and otherwise fetches the room directly. Cancel only dismisses.
     */
    private void showJoinDialog() {
        if (dialog == null) {
            dialog = new CustomDialogNew(getContext());
            dialog.setMessageText("您正在创建个人聊天室开启语音之旅，是否继续？");
            dialog.setOkText("继续");
            dialog.setCancelText("取消");
            dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    dialog.dismiss();
                    if (!permissionManager.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        // This local instance shadows the field. The field is used only for the
                        // check on the line above.
                        PermissionManager permissionManager = new PermissionManager();
                        permissionManager.requestPermissions(getContext(), new PermissionManager.PermissionRequstCallBack() {
                            @Override
                            public void onSuccess() {
                                requestMyChatRoomInfo();
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                    } else {
                        requestMyChatRoomInfo();
                    }
                }

                @Override
                public void Trigger(Object state) {

                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Shows loading, then enqueues the anchor room request. Both onResponse and onFailure dismiss
     * the loading indicator first, so every outcome clears it.
     */
    private void requestMyRoomInfo() {
        showLoading();
        String url = HttpConstant.LIVE.anchorRoomInfoUrl;
        ModelRequest request = new ModelRequest(url, new ModelRequestListener<AuthorRoomInfo>() {
            @Override
            public void onAsyncResponse(AuthorRoomInfo response) {

            }

            @Override
            public void onResponse(AuthorRoomInfo response) {
                MineFragment.this.dismissLoading();
                // A response without tags is handled the same way as a null response: one toast,
                // then a log line that says which of the two cases happened.
                if (response == null || !response.hasTags()) {
                    ToastUtils.showToast(AppEnv.getContext(), "获取我的直播间信息失败");
                    if (response == null) {
                        HLog.log("BaseFragment", "requestMyRoomInfo error, response is null");
                    } else {
                        HLog.log("BaseFragment", "requestMyRoomInfo error, has tag:" + response.hasTags());
                    }
                } else {
                    // 直播中且最小化的正是本房间时回到该直播间；房间被下线时提示；其余情况进入我的直播间
                    if (response.prinfo != null) {
                        if (response.prinfo.isLiving() && WatchesMinimizeManager.Companion.getInstance().getInfo() != null) {
                            LiveFeed feed = WatchesMinimizeManager.Companion.getInstance().getInfo().getLiveFeed();
                            if (feed != null && !TextUtils.isEmpty(feed.publicroom)) {
                                if (TextUtils.equals(feed.publicroom, response.prinfo.prid)) {
                                    String liveId = WatchesMinimizeManager.Companion.getInstance().getLiveId();
                                    WatchesListActivity.WatchIntent.startWithLiveId(getContext(), liveId, "", true, false);
                                    return;
                                }
                            }
                        } else if (response.prinfo.isOffline()) {
                            ToastUtils.showToast(AppEnv.getContext(), "您的房间已被下线，有疑问可联系家族长");
                            return;
                        }
                    }
                    // Reached when prinfo is null, when the room is live but the minimized feed is
                    // missing or belongs to another room, or when the room is neither live nor
                    // offline.
                    ProomLiveActivity.start(getContext(), response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, AuthorRoomInfo response) {
                MineFragment.this.dismissLoading();
                // Prefers the server's message and falls back to the fixed failure text when the
                // message is empty.
                ToastUtils.showToast(AppEnv.getContext(), !TextUtils.isEmpty(msg) ? msg : "获取我的直播间信息失败!");
                HLog.log("BaseFragment", "requestMyRoomInfo error, errno:" + errCode + ", msg:" + msg);
            }
        });
        HttpClient.enqueue(request);
    }

    /**
     * Fetches the profile through HttpNetHelper. Only errno 0 replaces mMineUserInfoBean and
     * redraws the views. Any other errno, or a failure, keeps the previous profile and views.
     */
    private void requestGetMeInfo() {
        HttpNetHelper.getMeInfo(new ModelRequestListener<MineUserInfoBean>() {
            @Override
            public void onAsyncResponse(MineUserInfoBean response) {

            }

            @Override
            public void onResponse(MineUserInfoBean response) {
                MineFragment.this.dismissLoading();
                if (response.errno == 0) {
                    mMineUserInfoBean = response;
                    setUserInfo(mMineUserInfoBean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, MineUserInfoBean response) {
                MineFragment.this.dismissLoading();
            }
        });
    }

    /**
     * The one caller passes the field itself, so the parameter and this.mMineUserInfoBean are the
     * same object. Nothing is drawn while the field is null.
     */
    private void setUserInfo(MineUserInfoBean mMineUserInfoBean) {
        if (this.mMineUserInfoBean != null) {
            // Empty counter strings are shown as "0".
            mFansNumber.setText(TextUtils.isEmpty(this.mMineUserInfoBean.getFollowers()) ? "0" : this.mMineUserInfoBean.getFollowers());
            mFollowingNumberTv.setText(TextUtils.isEmpty(this.mMineUserInfoBean.getFollowings()) ? "0" : this.mMineUserInfoBean.getFollowings());
            mCollectNumberTv.setText(TextUtils.isEmpty(this.mMineUserInfoBean.getCollects()) ? "0" : this.mMineUserInfoBean.getCollects());

            // With a gender set, the first background and icon pair is applied and then replaced
            // by the second pair when gender equals "F". Age text is shown only from 18 up. For
            // example, age 17 gives "" and age 18 gives "18".
            if (!TextUtils.isEmpty(mMineUserInfoBean.getGender())) {
                mAgeTv.setBackgroundResource(R.drawable.Dn);
                mAgeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qq, 0, 0, 0);
                if (TextUtils.equals(mMineUserInfoBean.getGender(), "F")) {
                    mAgeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc, 0, 0, 0);
                    mAgeTv.setBackgroundResource(R.drawable.Ds);
                }
                if (mMineUserInfoBean.getAge() >= 18) {
                    mAgeTv.setText(mMineUserInfoBean.getAge() + "");
                } else {
                    mAgeTv.setText("");
                }

            } else {
                // Without a gender there is no icon. Ages 18 and up keep the badge background,
                // while younger ages get a plain color background and no text.
                if (mMineUserInfoBean.getAge() >= 18) {
                    mAgeTv.setText(mMineUserInfoBean.getAge() + "");
                    mAgeTv.setBackgroundResource(R.drawable.Dn);
                } else {
                    mAgeTv.setText("");
                    mAgeTv.setBackgroundResource(R.color.fF);
                }

                mAgeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }

            // The copy entry is shown only after a profile has loaded, which is when onClick can
            // find a number or uid to copy.
            mPaste.setVisibility(View.VISIBLE);

            // Certified users always see the auth state text. The skill title and text switch on
            // isIs_skill_auth.
            if (mMineUserInfoBean.isIscert()) {
                mMeAuth.setVisibility(View.VISIBLE);
                mAuthState.setVisibility(View.VISIBLE);
                mAuthState.setText(getString(R.string.jl));
                if (mMineUserInfoBean.isIs_skill_auth()) {
                    mApplySkillMv.setTitle(getString(R.string.jn));
                    mAddSkillTv.setText(getString(R.string.jo));

                } else {
                    mApplySkillMv.setTitle(getString(R.string.jp));
                    mAddSkillTv.setText(getString(R.string.jq));
                }
                // When the add-skill flag is set, the skill item is shown and the auth item
                // hidden, overriding the VISIBLE set above.
                if (mMineUserInfoBean.isShow_add_skill()) {
                    mApplySkillMv.setVisibility(View.VISIBLE);
                    mMeAuth.setVisibility(View.GONE);
                } else {
                    mApplySkillMv.setVisibility(View.GONE);
                }
                mAddSkillTv.setVisibility(View.VISIBLE);
                // The card panel is shown only when the add-skill flag is set and the skill list
                // is non-null and non-empty. Otherwise it is hidden and the adapter keeps its old
                // data.
                if (!mMineUserInfoBean.isShow_add_skill() || mMineUserInfoBean.getSkills() == null || mMineUserInfoBean.getSkills().size() <= 0) {
                    mSlidePanel.setVisibility(View.GONE);
                } else {
                    mSlidePanel.setVisibility(View.VISIBLE);
                    mCardViewAdapter.setNewData(mMineUserInfoBean.getSkills());

                }
            } else {
                // Uncertified users see the auth item with blank state text, and both skill views
                // are hidden.
                mMeAuth.setVisibility(View.VISIBLE);
                mAuthState.setText("");
                mApplySkillMv.setVisibility(View.GONE);
                mSlidePanel.setVisibility(View.GONE);
                mAddSkillTv.setText(getString(R.string.jj));
                mAddSkillTv.setVisibility(View.VISIBLE);
            }
            // The accept-records entry follows the add-skill flag whether or not the user is
            // certified.
            if (mMineUserInfoBean.isShow_add_skill()) {
                mAcceptRecords.setVisibility(View.VISIBLE);
            } else {
                mAcceptRecords.setVisibility(View.GONE);
            }
            // Uses the same non-empty, non-"0" rule as the copy action. A beautiful number is
            // shown bold and colored, with the icon. Otherwise a uid of "123" is shown as "ID:123"
            // in normal weight.
            if (mMineUserInfoBean != null && !TextUtils.isEmpty(mMineUserInfoBean.getBeautiful_number()) && !TextUtils.equals("0", mMineUserInfoBean.getBeautiful_number())) {
                mUserIdTv.setText(mMineUserInfoBean.getBeautiful_number());
                lhImgView.setVisibility(View.VISIBLE);
                mUserIdTv.setTextColor(Color.parseColor("#FFFE481E"));
                mUserIdTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                lhImgView.setVisibility(View.GONE);
                mUserIdTv.setText("ID:" + mMineUserInfoBean.getUid());
                mUserIdTv.setTextColor(Color.parseColor("#999999"));
                mUserIdTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // A null or empty nickname becomes "".
            mNameTv.setText(TextUtils.isEmpty(mMineUserInfoBean.getNickname()) ? "" : mMineUserInfoBean.getNickname());
            FrescoImageLoader.getInstance().loadRoundedImage(mUserImgSdv, mMineUserInfoBean.getAvatar());
            // Loads the seat box frame from its URL, or the bundled default drawable when the URL
            // is empty.
            if (!TextUtils.isEmpty(mMineUserInfoBean.new_seat_box_url)) {
                FrescoImageLoader.getInstance().loadImage(seatBoxView, mMineUserInfoBean.new_seat_box_url);
            } else {
                FrescoImageLoader.getInstance().loadResourceId(seatBoxView, R.drawable.Fj);
            }

            mUserLevelViewNew.setLevel(mMineUserInfoBean.getLevel());
            // The designation card is drawn through AppResLocalMgr together with its hash, and the
            // view is hidden when there is no card.
            if (!TextUtils.isEmpty(mMineUserInfoBean.getDesignation_card())) {
                mCardSv.setVisibility(View.VISIBLE);
                AppResLocalMgr.getInstance().displayDesignationView(mCardSv, mMineUserInfoBean.getDesignation_card(), mMineUserInfoBean.getDesignation_card_hash());
            } else {
                mCardSv.setVisibility(View.GONE);
            }
            NewNobleBean new_noble = mMineUserInfoBean.new_noble;

            // Resets the name shader and hides the badge before applying privileges, so visuals
            // from an earlier refresh do not stay after the privileges change.
            mNameTv.getPaint().setShader(null);
            nobilityView.setVisibility(View.GONE);
            if (new_noble != null && new_noble.my_privilege != null) {
                // The entry under key "1" shows the badge only when it has a non-empty icon. The
                // entry under key "9" needs only to be present to apply the name gradient.
                NewNobleBean.PrivilegeBean xxPrivilege = new_noble.my_privilege.get("1");
                if (xxPrivilege != null && !TextUtils.isEmpty(xxPrivilege.icon)) {
                    FrescoImageLoader.getInstance().loadImage(nobilityView, xxPrivilege.icon);
                    nobilityView.setVisibility(View.VISIBLE);
                }
                NewNobleBean.PrivilegeBean privilege9 = new_noble.my_privilege.get("9");
                if (privilege9 != null) {
                    int[] colors = new int[3];
                    colors[0] = Color.parseColor("#FFF6A70C");
                    colors[1] = Color.parseColor("#FFFF7611");
                    colors[2] = Color.parseColor("#FFFF4B4B");
                    float[] position = new float[3];
                    position[0] = 0;
                    position[1] = 0.5f;
                    position[2] = 1.0f;

                    // The gradient spans text size times character count. For example, 40 px text
                    // with 5 characters gives 0 to 200 px, with stops at 0, 0.5 and 1. CLAMP
                    // repeats the end colors past that width.
                    LinearGradient shader = new LinearGradient(0, 0, mNameTv.getPaint().getTextSize() * (mNameTv.getText().length()), 0, colors, position, Shader.TileMode.CLAMP);
                    mNameTv.getPaint().setShader(shader);
                }
            }
            if (!TextUtils.isEmpty(mMineUserInfoBean.getGuard_icon())) {
                FrescoImageLoader.getInstance().loadImage(guardView, mMineUserInfoBean.getGuard_icon());
                guardView.setVisibility(View.VISIBLE);

            } else {
                guardView.setVisibility(View.GONE);
            }
            // Stores the designation card in UserUtils, so the stored value follows each
            // successful refresh, including an empty one.
            UserUtils.setDesignationCard(mMineUserInfoBean.getDesignation_card());
            mMineUserInfoBean.isShow_create_room();
            // Hidden on every successful refresh, whatever the response contains.
            mLiveRoomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK triggers a refresh. It goes through
        // updateUserInfo's bus event, which returns to onEventMainThread.
        if (1001 == requestCode && resultCode == Activity.RESULT_OK) {
            updateUserInfo();
        }
    }

    /**
     * Runs on the main thread. It refetches only when the update flag is set and isViewValid
     * reports true, since the subscription outlives the view until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateMessage event) {
        if (event.isUpdateUserInfo()) {
            if (isViewValid()) {
                requestGetMeInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in initData.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    /**
     * Static so any caller can trigger a refresh. Every registered MineFragment receives the event
     * and refetches.
     */
    public static void updateUserInfo() {
        UserInfoUpdateMessage userInfoUpdateMessage = new UserInfoUpdateMessage();
        userInfoUpdateMessage.setUpdateUserInfo(true);
        EventBusManager.getInstance().getBus().post(userInfoUpdateMessage);
    }

    /**
     * Builds a new dialog on each call. OK opens identity verification only when the profile has
     * loaded and is uncertified, and Cancel does nothing.
     */
    private void showVerfyDialog() {
        final CustomDialogV2 dialogV2 = new CustomDialogV2(mContext);
        dialogV2.setTitleText("您需要先进行实名认证");
        dialogV2.setMessageText(null);
        dialogV2.setCancelText(StringUtils.getFormattedString(R.string.bu));
        dialogV2.setOkText(StringUtils.getFormattedString(R.string.bW));
        dialogV2.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void Trigger(Object state) {

            }

            @Override
            public void onCLickOk() {
                if (mMineUserInfoBean != null && !mMineUserInfoBean.isIscert()) {
                    AuthIdentityAct.startToActivity();
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialogV2.show();
    }

    /**
     * OK opens BindMobileActivity with the "hide" extra set to "true", using request code 100.
     */
    private void showPerfectDialog() {
        final CustomDialogV2 dialogV2 = new CustomDialogV2(mContext);
        dialogV2.setTitleText("您需要先完善个人资料");
        dialogV2.setMessageText(null);
        dialogV2.setCancelText(StringUtils.getFormattedString(R.string.bu));
        dialogV2.setOkText(StringUtils.getFormattedString(R.string.bX));
        dialogV2.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void Trigger(Object state) {

            }

            @Override
            public void onCLickOk() {
                Intent intent = new Intent(getContext(), BindMobileActivity.class);
                intent.putExtra("hide", "true");
                startActivityForResult(intent, 100);

            }

            @Override
            public void onClickCancel() {

            }
        });
        dialogV2.show();
    }

    /**
     * OK opens LoginBindMobileActivity. The forced and show flags are read from preferences with a
     * default of false. The same bundle is passed as extras and as the start options.
     */
    private void showMinePerfectDialog() {
        final CustomDialogV2 dialogV2 = new CustomDialogV2(mContext);
        dialogV2.setTitleText("您需要先完善个人资料");
        dialogV2.setMessageText(null);
        dialogV2.setCancelText(StringUtils.getFormattedString(R.string.bu));
        dialogV2.setOkText(StringUtils.getFormattedString(R.string.bX));
        dialogV2.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void Trigger(Object state) {

            }

            @Override
            public void onCLickOk() {
                Intent intent = new Intent(getContext(), LoginBindMobileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("forced", PreferenceManager.getBoolean("is_forced", false));
                bundle.putBoolean("isshow", PreferenceManager.getBoolean("is_show", false));
                bundle.putString("source", "thirdLogin");
                bundle.putString("from", "from_live");
                intent.putExtras(bundle);
                getContext().startActivity(intent, bundle);
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialogV2.show();
    }

    /**
     * Shows loading and enqueues the personal chat room request. Both callbacks dismiss loading
     * first.
     */
    private void requestMyChatRoomInfo() {
        showLoading();
        String url = HttpConstant.PersonalChatRoom.userChatRoomUrl;
        ModelRequest request = new ModelRequest(url, new ModelRequestListener<AuthorChatRoomInfo>() {
            @Override
            public void onAsyncResponse(AuthorChatRoomInfo response) {

            }

            @Override
            public void onResponse(AuthorChatRoomInfo response) {
                MineFragment.this.dismissLoading();
                // An empty liveid is treated as a failure, as a null response is.
                if (response == null || TextUtils.isEmpty(response.liveid)) {
                    ToastUtils.showToast(AppEnv.getContext(), "获取我的直播间信息失败");
                    if (response == null) {
                        HLog.log("BaseFragment", "requestMyRoomInfo error, response is null");
                    } else {
                        HLog.log("BaseFragment", "requestMyRoomInfo error, response != null");
                    }
                } else {
                    // Wraps the returned live id and cover in a new LiveFeed so
                    // WatchesListActivity can open the room from a feed.
                    LiveFeed liveFeed = new LiveFeed();
                    liveFeed.relateid = response.liveid;
                    liveFeed.image = response.cover;
                    liveFeed.isPRoom = true; // the personal chat room is a party room
                    WatchesListActivity.WatchIntent.startWithFeed(getContext(), liveFeed, response.from_page, 0, "", 0, "", true, 0, "", false, false, true);

                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, AuthorChatRoomInfo response) {
                // The user sees something only when the failure carries a response body. A null
                // response is just logged.
                MineFragment.this.dismissLoading();
                HLog.log("BaseFragment", "requestMyRoomInfo error, errno:" + errCode + ", msg:" + msg);
                if (response != null) {
                    // Records the server errno in analytics before any toast or dialog is chosen.
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pelmevio_personalroom_code", "code", String.valueOf(response.errno));
                    if (response.errno == 1005) {
                        ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(msg) ? "uid参数错误" : msg);
                    } else if (response.errno == 1199) {
                        //您需要实名认证
                        showVerfyDialog();
                    } else if (response.errno == 1198) {
                        //完善个人资料
                        showMinePerfectDialog();
                    } else if (response.errno == 1716) {
                        //您需要先完善个人资料
                        showPerfectDialog();
                    } else if (response.errno == 1195) {
                        //uid参数错误
                        ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(msg) ? "uid参数错误" : msg);
                    } else if (response.errno == 1196 || response.errno == 1197) {
                        //功能内测中，暂时不可使用哦~
                        ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(msg) ? "功能内测中，暂时不可使用哦~" : msg);
                    } else {
                        // Unmatched codes fall back to errCode rather than errno. For example,
                        // errno 2000 with errCode 500 and an empty msg gives a toast that starts
                        // with "500".
                        ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(msg) ? errCode + "错误，暂时不可使用哦~" : msg);
                    }
                }
            }
        });
        HttpClient.enqueue(request);
    }

    public void setMineFragmentListener(MineFragmentListener mineFragmentListener) {
        this.mineFragmentListener = mineFragmentListener;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    public interface MineFragmentListener {
        public void onPersonRoom();
    }
}
