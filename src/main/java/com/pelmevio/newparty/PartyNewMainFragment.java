/*
 * Runs the party home screen: a pager of party pages built from a fixed one-entry category list, a
 * scrolling notice view bound to two channels, an activity widget refreshed by a timer, and
 * buttons for check-in, search, a header jump and entering the user's personal chat room. initView
 * wires every view and listener and creates the pager adapter, which reports each page's header
 * back so the jump button shows only when that header has a jump target. The chat-room button
 * checks the network and the record-audio permission; enterMyChatRoom then fetches the room info
 * and either starts watching the room or turns the server's error code into a toast or a dialog.
 * Show and hide callbacks bind and unbind the notice view, pass the hidden state to the current
 * page and log start and end events. initData loads the user's profile, which the real-name dialog
 * reads.
 */
package com.pelmevio.newparty;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.dialog.H5Dialog;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.bean.AuthorChatRoomInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.user.bind.LoginBindMobileActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.yuewan.bean.MineUserInfoBean;
import com.bralefen.yuewan.chatpager.SearchPageAct;
import com.bralefen.yuewan.minepage.auth.AuthIdentityAct;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.party.bean.PartyCategoryBean;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.view.WidgetActivityView;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * View fields stay null until initView runs, so lifecycle methods that can run earlier check the
 * notice view and adapter before using them.
 */
public class PartyNewMainFragment extends BaseFragmentNew {
    /**
     * Used as the tag for every HLog line written by the chat-room request.
     */
    public static final String LOG_TAG = "PartyMainFragment";
    public static final String FIND_MAIN_FRAGMENT = "find_main_fragment";

    private ViewPagerFixed viewPager;
    private View searchView;
    private RollNoticeView rollNoticeView;
    private PartyNewPagerViewpagerAdapter pagerAdapter;
    private WidgetActivityView widgetActivityView;
    private ImageView jumpImage;
    private ImageView checkinImage;
    private ImageView chatRoomImage;
    private PermissionManager permissionManager;
    private Disposable timerDisposable;
    private CustomDialogNew voiceDialog;
    /**
     * Passed to rollNoticeView.bindView each time the notice view is bound: on creation, on resume
     * and when the fragment is shown again.
     */
    private String[] channels = {"channel.party", "world"};
    /**
     * Set only by a profile response whose errno is 0, and null until then. showRealNameDialog
     * reads it to decide whether to open the identity screen.
     */
    private MineUserInfoBean mineUserInfo;
    private PartyNewMainFragmentlistener listener;

    /**
     * Attaches an empty arguments bundle, so the fragment needs no parameters.
     */
    public static PartyNewMainFragment newInstance() {
        Bundle bundle = new Bundle();
        PartyNewMainFragment fragment = new PartyNewMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.iy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionManager = new PermissionManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds only while the fragment is visible and the notice view exists. The first bind
        // happens in initView.
        if (isVisible() && rollNoticeView != null) {
            rollNoticeView.bindView(channels);
        }

        // The start time is in whole seconds because integer division drops the milliseconds, so
        // 1234567890 ms is sent as "1234567".
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("uid", UserUtils.getUid());
        eventMap.put("start", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(getContext(), "huazhinew_party", eventMap);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible() && rollNoticeView != null) {
            rollNoticeView.unBindView();
        }
    }

    /**
     * Handles show and hide through fragment transactions. Showing binds the notice view and logs
     * a "start" key, and hiding unbinds it and logs an "end" key under the same event name, so a
     * hide/show pair brackets the time the screen was shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (rollNoticeView != null) {
                rollNoticeView.bindView(channels);
            }
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("uid", UserUtils.getUid());
            eventMap.put("start", String.valueOf(System.currentTimeMillis() / 1000));
            EventAgentWrapper.onEvent(getContext(), "huazhinew_party", eventMap);
        } else {
            if (rollNoticeView != null) {
                rollNoticeView.unBindView();
            }

            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("uid", UserUtils.getUid());
            eventMap.put("end", String.valueOf(System.currentTimeMillis() / 1000));
            EventAgentWrapper.onEvent(getContext(), "huazhinew_party", eventMap);
        }
    }

    @Override
    public void initView(View mView) {
        checkinImage = mView.findViewById(R.id.OG);
        jumpImage = mView.findViewById(R.id.Js);
        // The jump button starts hidden. onHeaderSelected shows it once the current page's header
        // carries jump_data.
        jumpImage.setVisibility(View.GONE);
        chatRoomImage = mView.findViewById(R.id.hM);
        checkinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click logs the check-in event with from=party, then opens the sign-in URL
                // in a new H5Dialog.
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), "huazhinew_checkin", "from", "party");
                String url = UserUtils.getSignInUrl();
                H5Dialog dialog = new H5Dialog(getContext());
                dialog.setUrl(url);
                dialog.show();
            }
        });
        jumpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null checks run down the whole chain, so the jump happens only when the
                // adapter, its current page, that page's header and the header's jump_data all
                // exist. Otherwise the click does nothing.
                if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null
                        && pagerAdapter.getCurrentFragment().getHeaderBean() != null) {
                    PartyHeaderBean partyHeaderBean = pagerAdapter.getCurrentFragment().getHeaderBean();
                    if (partyHeaderBean != null && partyHeaderBean.jump_data != null) {
                        CommonJumpUtils.getInstance().jump(getContext(), partyHeaderBean.jump_data);
                    }
                }
            }
        });
        chatRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first, so an offline user gets only a toast, with no
                // dialog and no request.
                if (!HttpUtils.isNetworkAvailable(AppEnv.getAppContext())) {
                    ToastUtils.showToastRes(mContext, R.string.jO);
                    return;
                }
                // Without RECORD_AUDIO the user first confirms in the voice dialog, which then
                // requests the permission. With it, the room request is sent at once.
                if (!permissionManager.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    showVoiceDialog();
                } else {
                    enterMyChatRoom();
                }
            }
        });


        widgetActivityView = mView.findViewById(R.id.DP);
        // The manager adds the notice view into the fragment's root view, so the root must be a
        // ViewGroup for this cast to succeed.
        rollNoticeView = RollNoticeManager.getInstance().addRollNoticeView(getContext(), (ViewGroup) mView);
        rollNoticeView.bindView(channels);
        viewPager = (ViewPagerFixed) mView.findViewById(R.id.DN);
        searchView = mView.findViewById(R.id.nl);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchPageAct.startToActivity(getContext(), SearchPageAct.class);
            }
        });
        viewPager.enableSlide(true);
        // Keeps up to three pages on each side of the current one alive; with the single category
        // built below there is only one page.
        viewPager.setOffscreenPageLimit(3);

        // refresh the activity widget every minute
        if (timerDisposable == null) {
            // A delay of 0 makes the first tick fire at once and later ticks every 60 seconds.
            // observeOn moves the widget update to the main thread. The disposable is kept so
            // onDestroy can stop the timer, and the null check stops a second timer from starting
            // if initView runs again.
            timerDisposable = Observable.interval(0, 60, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (widgetActivityView != null) {
                                widgetActivityView.updateWidgetViewData("home", "", "", "");
                            }
                        }
                    });
        }

        // The pager gets a fixed list with one category whose id is "1", built locally rather than
        // fetched.
        List<PartyCategoryBean> categories = new ArrayList<>();

        PartyCategoryBean temp1 = new PartyCategoryBean();
        temp1.id = "1";
        temp1.name = "交友";
        categories.add(temp1);

        pagerAdapter = new PartyNewPagerViewpagerAdapter(getChildFragmentManager(), categories, 0);
        // The adapter reports the header of the selected page here. A missing header or missing
        // jump_data hides the jump button, and anything else shows it.
        pagerAdapter.setPageFragmentListener(new PartyNewPagerViewpagerAdapter.OnPageFragmentListener() {
            @Override
            public void onHeaderSelected(PartyHeaderBean partyHeaderBean) {
                if (partyHeaderBean == null || partyHeaderBean.jump_data == null) {
                    jumpImage.setVisibility(View.GONE);
                } else {
                    jumpImage.setVisibility(View.VISIBLE);
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds the dialog once and reuses it on later clicks. The OK handler checks the permission
     * again before requesting it, since it may have been granted after the dialog was built.
     */
    private void showVoiceDialog() {
        if (voiceDialog == null) {
            voiceDialog = new CustomDialogNew(getContext());
            voiceDialog.setMessageText("您正在创建个人聊天室开启语音之旅，是否继续？");
            voiceDialog.setOkText("继续");
            voiceDialog.setCancelText("取消");
            voiceDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    voiceDialog.dismiss();
                    if (!permissionManager.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        // On success the user enters the room. On failure nothing happens, and the
                        // dialog is already dismissed.
                        new PermissionManager().requestAudioPermission(getContext(), new PermissionManager.PermissionRequstCallBack() {
                            @Override
                            public void onSuccess() {
                                enterMyChatRoom();
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    } else {
                        enterMyChatRoom();
                    }
                }

                @Override
                public void Trigger(Object object) {

                }

                @Override
                public void onClickCancel() {
                    voiceDialog.dismiss();
                }
            });
        }

        voiceDialog.show();
    }

    private void enterMyChatRoom() {
        // The loading indicator shown here is dismissed in both onResponse and onFailure, so every
        // finished request clears it.
        showLoading();
        HttpClient.enqueue(new ModelRequest(HttpConstant.PersonalChatRoom.userChatRoomUrl, new ModelRequestListener<AuthorChatRoomInfo>() {

            @Override
            public void onAsyncResponse(AuthorChatRoomInfo response) {

            }

            @Override
            public void onResponse(AuthorChatRoomInfo response) {
                dismissLoading();

                // A null response and a response with an empty liveid are both treated as failure:
                // one toast, plus a log line that tells the two cases apart.
                if (response == null || TextUtils.isEmpty(response.liveid)) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), "获取我的直播间信息失败");
                    if (response == null) {
                        HLog.log(LOG_TAG, "requestMyRoomInfo error, response is null");
                    } else {
                        HLog.log(LOG_TAG, "requestMyRoomInfo error, response != null");
                    }
                    return;
                }


                // The feed is built from the response alone: relateid comes from liveid and image
                // from cover.
                LiveFeed liveFeed = new LiveFeed();
                liveFeed.relateid = response.liveid;
                liveFeed.image = response.cover;
                liveFeed.isPRoom = true; // the personal chat room is a party room
                // from_page is passed through from the response, and every other argument is
                // fixed.
                WatchesListActivity.WatchIntent.startWatch(getContext(), liveFeed, response.from_page, 0, "",
                        0, "", true, 0, "", false, false, true);
            }

            @Override
            public void onFailure(HttpError error, int httpCode, String message, AuthorChatRoomInfo response) {

                // The indicator is dismissed and the HTTP code and message are logged first. With
                // a null response the method ends here, and the user sees no toast.
                dismissLoading();
                HLog.log(LOG_TAG, "requestMyRoomInfo error, errno:" + httpCode + ", msg:" + message);

                if (response == null) {
                    return;
                }
                // The server errno is recorded as an event before the branches below act on it.
                EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_personalroom_code", "code", String.valueOf(response.errno));
                // 1005 and 1195 show the server message or a fallback text. 1199 opens the
                // real-name dialog, 1198 the login-bind dialog and 1716 the bind-mobile dialog.
                // 1196 and 1197 show the message or an internal-test fallback. Any other code
                // shows the message, or a fallback built from httpCode, so httpCode 500 with an
                // empty message shows "500错误，暂时不可使用哦~".
                if (response.errno == 1005) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), TextUtils.isEmpty(message) ? "uid参数错误" : message);
                } else if (response.errno == 1199) {
                    showRealNameDialog();
                } else if (response.errno == 1198) {
                    showLoginBindDialog();
                } else if (response.errno == 1716) {
                    showBindMobileDialog();
                } else if (response.errno == 1195) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), TextUtils.isEmpty(message) ? "uid参数错误" : message);
                } else if (response.errno == 1196 || response.errno == 1197) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), TextUtils.isEmpty(message) ? "功能内测中，暂时不可使用哦~" : message);
                } else {
                    ToastUtils.showToastText(AppEnv.getAppContext(), TextUtils.isEmpty(message) ? httpCode + "错误，暂时不可使用哦~" : message);
                }
            }
        }));
    }

    /**
     * Builds a new dialog on every call. OK opens the identity screen only when the profile has
     * loaded and isIscert() is false, so before requestMineInfo succeeds the OK click opens
     * nothing.
     */
    private void showRealNameDialog() {
        CustomDialogV2 customDialogV2 = new CustomDialogV2(mContext);
        customDialogV2.setTitleText("您需要先进行实名认证");
        customDialogV2.setMessageText(null);
        customDialogV2.setCancelText(StringUtils.getFormattedString(R.string.bu));
        customDialogV2.setOkText(StringUtils.getFormattedString(R.string.bW));
        customDialogV2.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void onCLickOk() {
                if (mineUserInfo != null && !mineUserInfo.isIscert()) {
                    AuthIdentityAct.startToActivity();
                }
            }

            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onClickCancel() {

            }
        });

        customDialogV2.show();
    }

    /**
     * Called from initData. Only a response with errno 0 replaces mineUserInfo, so an error
     * response or a failure keeps whatever value was there before.
     */
    private void requestMineInfo() {
        HttpNetHelper.getMeInfo(new ModelRequestListener<MineUserInfoBean>() {
            @Override
            public void onAsyncResponse(MineUserInfoBean response) {

            }

            @Override
            public void onResponse(MineUserInfoBean response) {
                dismissLoading();
                if (response != null && response.errno == 0) {
                    mineUserInfo = response;
                }
            }

            @Override
            public void onFailure(HttpError error, int httpCode, String message, MineUserInfoBean response) {
                dismissLoading();
            }
        });
    }

    /**
     * Builds a new dialog on every call. OK starts BindMobileActivity with the extra hide="true",
     * using the fragment's startActivityForResult with request code 100.
     */
    private void showBindMobileDialog() {
        CustomDialogV2 customDialogV2 = new CustomDialogV2(mContext);
        customDialogV2.setTitleText("您需要先完善个人资料");
        customDialogV2.setMessageText(null);
        customDialogV2.setCancelText(StringUtils.getFormattedString(R.string.bu));
        customDialogV2.setOkText(StringUtils.getFormattedString(R.string.bX));
        customDialogV2.setDismissListener(new CustomDialogV2.DismissListener() {

            @Override
            public void onCLickOk() {
                Intent intent = new Intent(getContext(), BindMobileActivity.class);
                intent.putExtra("hide", "true");
                startActivityForResult(intent, 100);
            }

            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onClickCancel() {

            }
        });

        customDialogV2.show();
    }

    /**
     * Builds a new dialog on every call. OK passes two preference flags, each defaulting to false,
     * plus fixed source and from strings, to LoginBindMobileActivity.
     */
    private void showLoginBindDialog() {
        CustomDialogV2 customDialogV2 = new CustomDialogV2(mContext);
        customDialogV2.setTitleText("您需要先完善个人资料");
        customDialogV2.setMessageText(null);
        customDialogV2.setCancelText(StringUtils.getFormattedString(R.string.bu));
        customDialogV2.setOkText(StringUtils.getFormattedString(R.string.bX));
        customDialogV2.setDismissListener(new CustomDialogV2.DismissListener() {

            @Override
            public void onCLickOk() {
                final Intent intent = new Intent(getContext(), LoginBindMobileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("forced", PreferenceManager.getBoolean("is_forced", false));
                bundle.putBoolean("isshow", PreferenceManager.getBoolean("is_show", false));
                bundle.putString("source", "thirdLogin");
                bundle.putString("from", "from_live");
                intent.putExtras(bundle);
                // The same bundle goes into the intent extras and is also passed as the options
                // argument of startActivity.
                getContext().startActivity(intent, bundle);

            }

            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onClickCancel() {

            }
        });

        customDialogV2.show();
    }

    @Override
    public void initData() {
        // Data loading here covers only the user profile; the pager's category is built in
        // initView.
        requestMineInfo();
    }

    @Override
    public Object loadingPagerHostView() {
        return mView.findViewById(R.id.xe);
    }

    @Override
    public void loadingData() {
        super.loadingData();
    }

    /**
     * Passes false to the current page's onHiddenChanged, so the page acts as if it had just been
     * shown. onInvisible below passes true in the same way.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHiddenChanged(false);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHiddenChanged(true);
        }
    }

    /**
     * Returns quietly if the view or the adapter's categories are not ready. Otherwise it selects
     * page 0 and asks that page's fragment to open the tab for keywordId.
     */
    public void setKeyword(String keyWord,String keywordId) {
        if (viewPager == null) {
            return;
        }

        if (pagerAdapter == null || pagerAdapter.getCategories() == null
                || pagerAdapter.getCategories().size() == 0) {
            //数据还没获取过来
            return;
        }

        //跳转到第一页
        viewPager.setCurrentItem(0);
        // getFragment(0) can return null when that page has not been created yet. The tab target
        // is then not set.
        PartyNewPageFragment fragment = pagerAdapter.getFragment(0);
        if (fragment != null) {
            fragment.setTargetTab(keywordId);
        }
    }

    public void setListener(PartyNewMainFragmentlistener listener) {
        this.listener = listener;
    }

    /**
     * Callback type held by the listener field and set through setListener.
     */
    public interface PartyNewMainFragmentlistener {
        public void onAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the widget timer. The null check covers a destroy that happens before
        // initView has started the timer.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }
}
