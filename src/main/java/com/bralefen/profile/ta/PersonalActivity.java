/*
 * Shows the profile page of the user whose id comes in the launching intent, with a swipe-refresh
 * sticky layout, a blurred avatar background and a pager of profile tabs. Startup reads the
 * intent, builds the views, then asks a header data loader for the user's data; its listener flips
 * the screen between loading, error and content and binds the loaded author into the top bar,
 * header and follow button. The `requesting` flag allows one header load at a time, and
 * pull-to-refresh, the error view's retry button and several bus events all lead back to that same
 * request path. Follow, notice and blacklist actions only send requests; the screen changes when
 * their results arrive as main-thread bus events.
 */
package com.bralefen.profile.ta;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStripEx;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.ActivityPhotoSourceChoose;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.personal.PersonalMorePopupMenu;
import com.bralefen.profile.ViewPagerViewCatch;
import com.bralefen.profile.loader.PersonalHeaderDataLoader;
import com.bralefen.profile.me.MeDynamicFragment;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.me.PersonalHeaderInfoView;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.profile.views.PersonalHeaderView;
import com.bralefen.profile.views.PersonalInfoViewListenerImpl;
import com.bralefen.profile.views.StickyNavLayout;
import com.bralefen.share.PersonalShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.listview.header.RefreshHeaderMum4CustomSwipeLayout;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseFragmentActivity implements
        View.OnClickListener, NetWorkBean.NetWorkObserver, ViewPagerViewCatch {
    private static final String TAG = "PersonalActivity";
    /**
     * Public constant kept alongside the private flag values; `flag` itself is read from the
     * intent in onCreate.
     */
    public final static int MODE_DEFAULT = 1;
    private ViewGroup sixinContainer;
    private ViewGroup guanzhuContainer;
    private View contentLayout;
    protected ViewLoading loadingView;
    protected ViewError errorView;
    private PersonalWorksFragment worksFragment;//作品tab
    private PersonalProfileFragment profileFragment; //资料tab
    private MeDynamicFragment dynamicFragment;//动态tab
    private PersonalTopBarView topBarView;
    private CustomSwipeRefreshLayout swipeLayout;
    private ViewPager viewPager;
    private PersonalPagerAdapter pagerAdapter;
    /**
     * Sum of three dimension resources, set in initViews. It sets the blurred background's height
     * and is the divisor for that background's pull-down scale.
     */
    private int headerHeight;
    private PersonalHeaderInfoView headerInfoView;
    private PersonalHeaderViewListenerImpl headerViewListener;
    private TextView guanzhuBtn;
    /**
     * Null until the first successful header load. Click handlers, menus and the bus handler check
     * it before using author data.
     */
    private AuchorBean author;
    private StickyNavLayout stickyNavLayout;
    private PersonalHeaderDataLoader headerDataLoader;
    /**
     * True while a header load is in flight. requestHeaderData sets it and both loader callbacks
     * clear it, so repeated refresh or retry triggers during a load are ignored.
     */
    private boolean requesting = false;
    private PersonalMorePopupMenu morePopupMenu;
    private CustomDialogNew blacklistDialog;
    private SimpleDraweeView avatarBg;
    /**
     * True when the shown uid equals the logged-in user's id. It decides avatar tap behavior, the
     * top bar's share or more action, and whether the bottom action bar is hidden.
     */
    boolean isMe = false;
    /**
     * Last percent reported by the sticky layout, saved so onLoaded can reapply it to the top bar
     * after binding the author.
     */
    private float scrollProgress = 0;
    private TextView sixinBtn;
    private String fromSource;
    /**
     * Set only when a "from" extra is present and the deep link manager recognizes it;
     * onBackPressed reads it.
     */
    private boolean fromDeepLink = false;
    PersonalShareMenu shareMenu;
    private static final int FLAG_NONE = 0;
    private static final int REQUEST_AVATAR_CROP = 1001;
    /**
     * Copied from the "flag" intent extra, defaulting to FLAG_NONE when the extra is absent.
     */
    private int flag = FLAG_NONE;

    /**
     * Puts the uid, source and flag extras that onCreate reads. FLAG_ACTIVITY_NEW_TASK is added so
     * a context that is not an Activity can also start this screen.
     */
    public static void start(Context context, String uid, String from, int flag) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userid", uid);
        intent.putExtra("from", from);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFragment() {
        if (pagerAdapter != null && viewPager != null) {
            return pagerAdapter.getItem(viewPager.getCurrentItem());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Bottom bar clicks do nothing until header data has loaded, because both handlers need
        // the author.
        if (author == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.guanzhu_container:
                headerViewListener.onFollowClick(author, v);
                break;

            case R.id.sixin_container:
                headerViewListener.onMessageClick(author, v);
                break;
        }

    }

    private String uid;
    private NetWorkBean netWorkBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for network state changes here; onDestroy unregisters through unregister2.
        NetworkStateManager.getInstance().register3(this);
        setContentView(R.layout.activity_personal_layout);

        try {
            if (getIntent() != null) {
                // This local shadows the uid field, which is copied from it only after the
                // emptiness check below.
                String uid = getIntent().getStringExtra("userid");
                if (getIntent().hasExtra("from")) {
                    fromSource = getIntent().getStringExtra("from");
                    if (BaseDeepLinkManager.isDeepLinkFrom(fromSource)) {
                        fromDeepLink = true;
                    } else {
                        fromDeepLink = false;
                    }
                }
                flag = getIntent().getIntExtra("flag", FLAG_NONE);
                // The entry analytics event carries the source only when a non-empty "from" extra
                // was given.
                if (TextUtils.isEmpty(fromSource)) {
                    EventAgentWrapper.onEvent(this, "enter_personal_page");
                } else {
                    EventAgentWrapper.onEvent(this, "enter_personal_page", "from", fromSource);
                }
                // With no user id there is nothing to load, so the activity finishes and returns
                // before initData builds views or starts a request.
                if (TextUtils.isEmpty(uid)) {
                    finish();
                    return;
                }
                this.uid = uid;
            }
        } catch (Exception e) {
        }

        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the deep link's caller only for a deep-link cold launch where the main screen has
        // not started. Otherwise normal back handling applies.
        if (fromDeepLink && BaseDeepLinkManager.isDeepLinkLaunch() && !BaseDeepLinkManager.isMainLaunched() && mBaseActivityManager != null) {
            mBaseActivityManager.returnToCaller();
        } else {
            super.onBackPressed();
        }
    }

    private void initData() {
        // isMe has to be known before initViews, which uses it to set up the top bar, the avatar
        // tap and the bottom bar.
        isMe = TextUtils.equals(this.uid, UserUtils.getUserId());
        initViews();
        loadHeaderData();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);

        loadingView = (ViewLoading)findViewById(R.id.loading_view);
        // Fills the loading view with opaque white so the content behind it does not show while
        // the first load runs.
        loadingView.setBackgroundColor(0XFFFFFFFF);

        errorView = (ViewError)findViewById(R.id.error_view);
        bindErrorView(errorView);

        topBarView = (PersonalTopBarView) findViewById(R.id.personal_topbar_view);
        topBarView.setIsMe(isMe);
        topBarView.shareButton.setOnClickListener(clickListener);
        topBarView.setmBackDrawable(R.drawable.fanhui_peng);
        // The top bar starts at full progress and empty. onLoaded later binds the author,
        // reapplies the real scrollProgress and clears the empty state.
        topBarView.setScrollProgress(1);
        topBarView.setEmpty(true);

        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);
        // Stick-state and scroll-percent callbacks drive load-more on the current tab, the top
        // bar's progress and whether swipe refresh is active.
        stickyNavLayout.setOnStickStateChangeListener(
                stickStateListener);

        swipeLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeLayout);

        RefreshHeaderMum4CustomSwipeLayout customHeadView = new
                RefreshHeaderMum4CustomSwipeLayout(this);
        swipeLayout.setCustomHeadview(customHeadView);

        //控制刷新类型
        swipeLayout.b(false);
        swipeLayout.setRefreshMode(2);
        swipeLayout.setEnableRefreshingReturnToHeaderTop(true);

        //设置回调函数
        swipeLayout.setOnTargetOffsetTopChangeListener(targetOffsetListener);
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(refreshListener);

        Resources res = getResources();
        // Example: tab title 40px, top bar 50px and info area 200px give headerHeight 290, which
        // becomes both the blurred background's height and the divisor in the pull-down scale.
        headerHeight =
                res.getDimensionPixelSize(R.dimen.personal_tab_title_height) +
                        res.getDimensionPixelSize(R.dimen.top_bar_height) +
                        res.getDimensionPixelOffset(R.dimen.personal_info_height);
        avatarBg = (SimpleDraweeView) findViewById(R.id.avatar_bg_blur);
        avatarBg.getLayoutParams().height = headerHeight;

        viewPager = (NoScrollViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // Keeps up to two pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(2);

        ArrayList<BaseFragment>  fragments = createFragments();
        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is the profile tab, the only fragment createFragments adds.
        viewPager.setCurrentItem(0);

        headerInfoView = (PersonalHeaderInfoView) findViewById(R.id.personal_info_view);
        headerInfoView.setLivingVisible(!isMe);
        headerInfoView.setTextColor(-1694498817L);
        headerViewListener = new PersonalHeaderViewListenerImpl(this);
        // On your own profile a tap opens photo selection with cropping, whose result
        // onActivityResult handles under REQUEST_AVATAR_CROP. On someone else's profile it opens
        // the large avatar, but only after the author has loaded.
        headerInfoView.getAvatarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMe) {
                    Intent intent = new Intent(PersonalActivity.this, ActivityPhotoSourceChoose.class);
                    intent.putExtra("crop", true);
                    startActivityForResult(intent, REQUEST_AVATAR_CROP);
                }
                else if (author != null) {
                    Intent intent = new Intent(PersonalActivity.this, PersonalBigAvatarActivity.class);
                    intent.putExtra("imgUrl", author.avatar_l);
                    startActivity(intent);
                }
            }
        });

        sixinBtn = (TextView) findViewById(R.id.sixin_btn);
        guanzhuBtn = (TextView) findViewById(R.id.guanzhu_btn);
        sixinContainer = (ViewGroup) findViewById(R.id.sixin_container);
        sixinContainer.setOnClickListener(this);

        guanzhuContainer = (ViewGroup) findViewById(R.id.guanzhu_container);
        guanzhuContainer.setOnClickListener(this);

        // Besides hiding the bottom action bar, the swipe layout's bottom margin is set to zero so
        // the content fills the freed space. The cast is guarded because only margin-type layout
        // params carry a bottom margin.
        if(isMe) { // 是本人不显示底部的菜单
            findViewById(R.id.bottom_action_bar).setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = swipeLayout.getLayoutParams();
            if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.bottomMargin = 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored. Each failed check below logs the
        // reason, shows the same upload-failure toast and stops.
        if (REQUEST_AVATAR_CROP == requestCode && resultCode == RESULT_OK) {
            if (data == null) {
                LogManager.getInstance().e("modify avator data is null");
                ToastUtils.showToast(this, StringUtils.getString(R.string.avator_upload_fail));
                return;
            }
            String filePath = data.getStringExtra("file");
            if (TextUtils.isEmpty(filePath)) {
                LogManager.getInstance().e("modify avator filePath is null");
                ToastUtils.showToast(this, StringUtils.getString(R.string.avator_upload_fail));
                return;
            }
            LogManager.getInstance().e("modify avator filePath =" + filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                LogManager.getInstance().e("modify avator file is not exist");
                ToastUtils.showToast(this, StringUtils.getString(R.string.avator_upload_fail));
                return;
            }
            // The picked file is decoded here with 1 passed as the sample argument. The decoded
            // bitmap is used only in the zero-length branch below.
            Bitmap bitmap = LowMemoryBitmapUtils.decodeFileSampled(filePath,1);
            LogManager.getInstance().e("modify avator file length = " + file.length());
            // If the file exists but reports zero length, the decoded bitmap is saved as a JPEG at
            // quality 100 to a temp path. That temp file is uploaded only if the save produced
            // bytes; otherwise nothing is uploaded and no toast appears.
            if (file.length() == 0) {
                String path = FileUtils.getTempFilePath(BaseApplication.getContext());
                File tempFile = new File(path);
                if (BitmapUtils.saveBitmap(bitmap, tempFile, 100, false, Bitmap.CompressFormat.JPEG)) {
                    LivingLog.d("liuwei", "tempFile--length==" + tempFile.length());
                    LogManager.getInstance().e("modify avator tempFile---length="+tempFile.length());
                }
                if (tempFile.length() > 0) {
                    uploadAvatar(tempFile);
                    LogManager.getInstance().e("modify avator tempFile---uploading");
                    LivingLog.d("liuwei","tempFile--uploading");
                }
                return;
            }
            uploadAvatar(file);
        }
    }

    private void uploadAvatar(File file) {
        if (file == null) {
            return;
        }
        UploadS3Manager manager = new UploadS3Manager();
        // Progress callbacks are ignored. Only success and failure affect state or show anything.
        manager.upload(file, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onProgress(long sended, long total) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                LivingLog.e("UploadS3Manager",
                        String.format("UploadS3Manager.UploadS3Task response.size:" + task.getResponses().size()));
                // On success the first response is taken as the new avatar: it is stored locally
                // through UserUtils and sent to the server as the "avatar" field of a JSON object.
                // No toast is shown on success.
                if (task != null && task.getResponses() != null && task.getResponses().size() > 0) {
                    try {
                        UserUtils.setAvatar(task.getResponses().get(0));
                        LogManager.getInstance().e("modify avator upload success");
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("avatar", task.getResponses().get(0));
                        UserNetHelper.modifyUserInfo(jsonobject.toString(), null);
                    } catch (JSONException e) {
                        LivingLog.d(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onFailed(int errorNo) {
                LivingLog.e("UploadS3Manager", "onFailed");
                ToastUtils.showToast(PersonalActivity.this, StringUtils.getString(R.string.avator_upload_fail));
                return;
            }
        });
    }

    /**
     * Builds the pager's page list. It holds only the profile tab, which gets the uid in its "uid"
     * argument, and the field keeps a reference so the ChangeMakingsTag handler can reload it.
     */
    private ArrayList<BaseFragment> createFragments() {
        ArrayList<BaseFragment>  fragments = new ArrayList<>();

        Bundle profileArgs = new Bundle();
        profileArgs.putString("uid", uid);
        profileFragment = PersonalProfileFragment.newInstance(profileArgs);
        fragments.add(profileFragment);//资料
        return fragments;
    }


    protected void bindErrorView(ViewError errorView){
         // Retry shows the loading view before requesting again. If a request is still in flight,
         // requestHeaderData returns at once and the loading view stays until that request's
         // callback.
         errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showLoadingView();
                 requestHeaderData();
             }
         });
    }

    /**
     * The show methods below keep exactly one of the loading, error and content views visible.
     */
    protected  void showErrorView(){
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

    }

    protected void showLoadingView(){
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void showContentView(){
        contentLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void loadHeaderData() {
        // The loader is created once, here, with the listener that receives both success and
        // failure. requestHeaderData does nothing while this field is null.
        headerDataLoader = new PersonalHeaderDataLoader(uid, headerDataListener);
        showLoadingView();
        requestHeaderData();
    }

    private void requestHeaderData() {
        // The flag is set only after load() is called, so it stays false when no loader exists.
        if (requesting) {
            return;
        }
        if (headerDataLoader != null) {
            headerDataLoader.load();
            requesting = true;
        }
    }

    private void reloadData() {
        // isMe is recomputed because a login change can arrive through the bus handler, and the
        // top bar is updated to match. Unlike initViews, the avatar tap and bottom bar are not
        // rebuilt here.
        isMe = TextUtils.equals(this.uid, UserUtils.getUserId());
        if(topBarView != null) {
            topBarView.setIsMe(isMe);
        }
        requestHeaderData();
        refreshFragments();
    }

    private void refreshFragments() {
        // For each page position, instantiateItem supplies the pager's fragment and refreshData is
        // called on the ones that implement MeFragmentListener.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, i);
            if (fragment instanceof MeFragmentListener) {
                ((MeFragmentListener) fragment).refreshData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the network observer added in onCreate. The event bus is unregistered only
        // if registered, because unregistering an unregistered subscriber is not allowed.
        NetworkStateManager.getInstance().unregister2(this);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }


    private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {
        @Override
        public void a(int postion) {
            if (postion == viewPager.getCurrentItem()) {
                Fragment fragmentTmp = (Fragment) pagerAdapter.instantiateItem(viewPager, postion);
                if(fragmentTmp instanceof MeFragmentListener) {
                    ((MeFragmentListener) fragmentTmp).scrollToTop();
                }
            }
            else {
                if(stickyNavLayout.getScrollPercent() < 1f) {
                    Fragment fragmentTmp = (Fragment) pagerAdapter.instantiateItem(viewPager, postion);
                    if(fragmentTmp instanceof MeFragmentListener) {
                        ((MeFragmentListener) fragmentTmp).scrollToTop();
                    }
                }
                viewPager.setCurrentItem(postion);
            }
        }
    };

    private CustomSwipeRefreshLayout.OnTargetOffsetTopChangeListener targetOffsetListener = new CustomSwipeRefreshLayout.OnTargetOffsetTopChangeListener() {
        // Only pull-downs (offset 0 or more) scale the background, and it grows by twice the
        // offset as a share of headerHeight. With headerHeight 300 and offset 75, 75*2 is computed
        // as an int (150), divided by 300f gives 0.5, plus 1 is scale 1.5.
        @Override
        public void a(int offset) {
            if(offset >= 0) {
                float scale = offset * 2 / (0f + headerHeight) + 1;
                avatarBg.setScaleX(scale);
                avatarBg.setScaleY(scale);
                avatarBg.requestLayout();
            }
        }
    };

    private CustomSwipeRefreshLayout.OnRefreshListener refreshListener = new CustomSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void a() {
            // A pull refresh reloads the header and asks every MeFragmentListener tab to refresh.
            // The spinner stops in stopRefresh, which both loader callbacks call.
            reloadData();
        }
    };

    private StickyNavLayout.onStickStateChangeListener stickStateListener
            = new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void onStickStateChanged(boolean b) {
            // Forwards the stick state to the current tab as whether it may load more.
            Fragment fragmentTmp = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if(fragmentTmp instanceof MeFragmentListener) {
                ((MeFragmentListener) fragmentTmp).setLoadMoreEnabled(b);
            }
        }

        @Override
        public void onScrollPercentChanged(float percent) {
            // Saved so onLoaded can reapply the progress to the top bar after it binds the author.
            scrollProgress = percent;
            if(topBarView != null) {
                topBarView.setScrollProgress(percent);
            }
            // Swipe refresh is enabled, and its listener attached, only when the percent is
            // exactly 0. Any other value both disables the layout and removes the listener, so a
            // pull cannot start a reload.
            if(percent == 0) {
                swipeLayout.setEnabled(true);
                swipeLayout.setOnRefreshListener(refreshListener);
            }
            else {
                swipeLayout.setEnabled(false);
                swipeLayout.setOnRefreshListener(null);
            }
                //如果当前tab是动态
            if(viewPager.getCurrentItem() == 0 && dynamicFragment != null) {
                if(percent > 0.1f) {
                    dynamicFragment.setUserVisible(true);
                }
                else {
                    dynamicFragment.setUserVisible(false);
                }
            }
            if(dynamicFragment != null) {
                if(percent > 0.1f) {
                    dynamicFragment.setLoadingWrap(false);
                }
                else {
                    dynamicFragment.setLoadingWrap(true);
                }
            }

            if(worksFragment != null) {
                if(percent > 0.1f) {
                    worksFragment.setWrapContent(false);
                }
                else {
                    worksFragment.setWrapContent(true);
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            LivingLog.d("liuwei", "onPageScrolled-position=" + position);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            LivingLog.d("liuwei", "onPageSelected-position=" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            LivingLog.d("liuwei", "onPageScrollStateChanged-state=" + state);
            if(swipeLayout != null) {
                swipeLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE && stickyNavLayout.getScrollPercent() == 0);
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (stickyNavLayout.getScrollPercent() < 1f) {
                    Fragment fragmentTmp = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    if (fragmentTmp instanceof MeFragmentListener) {
                        ((MeFragmentListener) fragmentTmp).scrollToTop();
                    }
                }
            }
        }
    };

    private PersonalHeaderDataLoader.LoadPersonalHeaderDataListener
            headerDataListener = new PersonalHeaderDataLoader.LoadPersonalHeaderDataListener() {
        @Override
        public void onLoaded(AuchorBean author) {
            // Callbacks arriving after finish() are dropped; `requesting` is not cleared then.
            if(isFinishing()) {
                return;
            }
            // The in-flight flag and the refresh spinner are cleared, and content is shown, before
            // the null check. A null author leaves the screen as content with the earlier author,
            // if any, still bound.
            requesting = false;
            stopRefresh();
            showContentView();
            if (author == null) {
                return;
            }
            PersonalActivity.this.author = author;
            if(topBarView != null) {
                topBarView.bindAuthor(PersonalActivity.this.author);
                topBarView.setScrollProgress(scrollProgress);
                topBarView.setEmpty(false);
            }

            if (headerInfoView != null) {
                headerInfoView.updateAuthor(author);
            }
            // The follow button's selected state and text both come from author.followed. The
            // follow and unfollow bus events later update the same button the same way.
            guanzhuBtn.setSelected(author.followed);//更新按钮关注状态

            if (author.followed) {//更新按钮关注状态
                guanzhuBtn.setText(R.string.followed);
            } else {//更新按钮关注状态
                guanzhuBtn.setText(R.string.follow);
            }

            if (stickyNavLayout != null) {
                // Asks the sticky layout to refresh its header once the header views hold the new
                // author.
                stickyNavLayout.refreshHeader();
            }
            String avatarUrl = PersonalActivity.this.author.avatar_l;
            FrescoImageLoader.getInstance().loadBlurred(avatarBg, avatarUrl);

            // The works count string is parsed with 0 as the fallback. Only positive counts reach
            // the adapter, so a 0 or unparsable value never clears an earlier count.
            int works = NumberUtils.parseInt(author.works, 0);
            if (works > 0) {
                pagerAdapter.setProductionCount(works);
            }
        }

        @Override
        public void onLoadFailed() {
            if(isFinishing()) {
                return;
            }
            requesting = false;
            stopRefresh();
            // The error view replaces the screen only when nothing has ever loaded. After a failed
            // refresh the earlier author's content stays visible.
            if(author == null) {
                showErrorView();
            }
        }
    };

    class PersonalHeaderViewListenerImpl extends PersonalInfoViewListenerImpl implements PersonalHeaderView.Listener {

        public PersonalHeaderViewListenerImpl(Context context) {
            super(context);
        }

        @Override
        public boolean onFollowClick(AuchorBean author, View view) {
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
                return false;
            }
            if(author.followed){
                UserNetHelper.unfollow(author.getUid());
            }else{
                UserNetHelper.follow(author.getUid(),"0");
            }
            return true;
        }

        @Override
        public void onMessageClick(AuchorBean author, View view) {
            final PersonalActivity ctx = PersonalActivity.this;
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(ctx);
                return;
            }else {
                if(PersonalActivity.this.author!=null) {
                    Intent intent = new Intent(ctx, ImChatActivity.class);
                    intent.putExtra("mAuchorBean", (java.io.Serializable) CreateAuthorBeanHelper.buildAuchorBeanForImChatView(PersonalActivity.this.author));
                    intent.putExtra("showType", 0);
                    ctx.startActivity(intent);
                    EventAgentWrapper.onEvent(ctx,"personal_message_click");
                    EventAgentWrapper.onEnterMessagePage(ctx, "personal_page");
                }
            }
        }
    }

    private PersonalMorePopupMenu.ButtonMoreListener moreMenuListener = new PersonalMorePopupMenu.ButtonMoreListener() {
        @Override
        public void onClickReport() {
            reportUser();
            EventAgentWrapper.onEvent(PersonalActivity.this,"personal_accuse_click");
        }

        private void reportUser(){
            final PersonalActivity ctx = PersonalActivity.this;
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
                return;
            }
            ReportDialog dialog = new ReportDialog(ctx, uid);
            dialog.show();
        }

        @Override
        public void onClickShare() {
            showShareMenu();
        }

        @Override
        public void onClickDeFriend() {
            // The blacklist analytics events are sent after the login check passes, before
            // toggleBlacklist decides between removing and confirming.
            final PersonalActivity ctx = PersonalActivity.this;
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
                return;
            }

            EventAgentWrapper.onRecordAddBlacklist(ctx, UserUtils.getUserId(),uid);
            EventAgentWrapper.onEvent(ctx,"personal_ban_click");
            toggleBlacklist();
        }

        @Override
        public void onClickSettingStartLive() {
            // Sends the opposite of the current notice flag, "N" when it is on and "Y" when it is
            // off. The local flag changes only when the type 32 result event arrives.
            if (author != null) {
                String notice = author.notice ? "N" : "Y";
                UserHttpManager.getInstance().setLiveNotice(author.uid, notice, null);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // The top bar's share button shows the share menu directly on your own profile and the
            // more menu on anyone else's.
            switch (id){
                case R.id.topbar_share_iv:
                    if(isMe) {
                        showShareMenu();
                    }
                    else {
                        showMoreMenu(v);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private void stopRefresh() {
        // b() runs only while c() reports true, so calling this when no refresh is in progress
        // does nothing.
        if (swipeLayout != null && swipeLayout.c()) {
            swipeLayout.b();
        }
    }

    private void showMoreMenu(View anchor) {
        // The menu is created once per activity with the uid. Its followed and notice flags are
        // refreshed from the author on every show, once the author exists.
        if (morePopupMenu == null) {
            morePopupMenu = new PersonalMorePopupMenu(uid);
        }
        if (author != null) {
            morePopupMenu.setFlags(author.followed, author.notice);
        }
        morePopupMenu.show(this, anchor, moreMenuListener);
        EventAgentWrapper.onEvent(this, "personal_more_click");
    }

    private void showShareMenu() {
        if (shareMenu == null) {
            shareMenu = new PersonalShareMenu(this, uid);
        }
        // Until the author loads, the share uses an empty nickname and avatar with a null author.
        // The share link is H5UrlConstants.SHARE_URL formatted with the uid.
        String nickname = "";
        String avatar = "";
        if (author != null) {
            nickname = author.getVerifiedName();
            avatar = author.avatar;
        }

        shareMenu.setShareFrom(true, 3);
        shareMenu.setShareContent(uid, String.format(H5UrlConstants.SHARE_URL, uid),
                PersonalShareMenu.defaultShareTitle, PersonalShareMenu.defaultShareDesc,
                avatar,false, uid, nickname,
                "", author);

        shareMenu.setStatInfo(uid, "personal_page", "profile");
        EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "personal_page");

        shareMenu.show2();
    }

    private void toggleBlacklist() {
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(this);
            return;
        }

        // An already blacklisted user is removed at once with no dialog. Adding one needs
        // confirmation in the dialog.
        if (BlackManager.getInstance().isBlacked(uid)) {
            BlackManager.getInstance().removeBlack(uid);
        } else {
            showBlacklistDialog();
        }
    }

    private void showBlacklistDialog() {
        // The dialog is skipped when the activity isn't visible, and replaced by a toast when
        // there is no network.
        if(!isActivityVisible()) {
            return;
        }
        if(!HttpUtils.isNetworkAvailable(PersonalActivity.this)) {
            ToastUtils.showToast(this, this.getString(R.string.network_disabled));
            return;
        }
        if(blacklistDialog == null) {
            blacklistDialog = new CustomDialogNew(PersonalActivity.this);
            blacklistDialog.setContentText(StringUtils.getString(R.string.profile_blacklist_tip));
            blacklistDialog.setTitleText(StringUtils.getString(R.string.profile_comfirm_blacklist));
        }
        // The dialog is created lazily and reused. Its Trigger callback clears the field, so the
        // next call builds a fresh dialog.
        blacklistDialog.show();
        blacklistDialog.setDismissListener(
                new CustomDialogNew.DismissListener() {
                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void onCLickOk() {
                        // Only the OK button adds the uid to the blacklist. Cancel does nothing,
                        // and the outcome comes back as a type 28 bus event.
                        BlackManager.getInstance().addBlack(uid);
                    }

                    @Override
                    public void Trigger(Object object) {
                        blacklistDialog = null;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean result) {
        if(isFinishing()) {
            return;
        }
        // Every result is ignored until an author with a uid has loaded, and none of these
        // branches check result.uid against this page except the follow and unfollow cases.
        if (author == null || author.uid == null || result == null) {
            return;
        }
        switch (result.type) {
            case 3://关注
                // A follow result is applied only when it is for the shown author. On success the
                // header count, button and followed flag are updated only if headerInfoView
                // exists; failures toast the server's errmsg, or a generic message when it is
                // empty.
                if (author.uid.equals(result.mUserId)) {
                    if (result.errno == 0) {
                        if (headerInfoView != null) {
                            headerInfoView.onFollowed();//更新关注数量
                            guanzhuBtn.setSelected(true);//更新按钮关注状态
                            guanzhuBtn.setText(R.string.followed);
                            author.followed = true;//更新按钮关注状态
                            ToastUtils.showToast(this,R.string.toast_focus_success);
                        }
                    } else {
                        if (TextUtils.isEmpty(result.errmsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), result.errmsg);
                        }
                    }
                }
                break;
            case 4://取消关注
                // Mirrors the follow case for unfollow: the same uid match, and the same
                // headerInfoView guard around the state changes.
                if (author.uid.equals(result.mUserId)) {
                    if (result.errno == 0) {
                        if (headerInfoView != null) {
                            headerInfoView.onUnfollowed();//更新取消关注数量
                            guanzhuBtn.setSelected(false);//更新按钮关注状态
                            guanzhuBtn.setText(R.string.follow);
                            author.followed = false;//更新按钮关注状态
                            ToastUtils.showToast(this,R.string.toast_focus_cancel_success);
                        }
                    } else {
                        if (TextUtils.isEmpty(result.errmsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), result.errmsg);
                        }
                    }
                }
                break;
            case 32:
                if (author != null) {
                    // The notice flag becomes true only when result.notice is exactly "Y". It is
                    // set before errno is checked, so a failed result still updates it.
                    author.notice = TextUtils.equals("Y", result.notice);
                }
                if (result.errno != 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.
                            operate_success));
                }
                break;
            case 6:
            case 36:
                // These two types reload the header and refresh the tabs, but do not recompute
                // isMe the way reloadData does.
                requestHeaderData();
                refreshFragments();
                break;
            case 1:
            case 15:
                // These types point the loader at the current uid again and go through reloadData,
                // which also recomputes isMe for a possible change of logged-in user.
                if (headerDataLoader != null && !TextUtils.isEmpty(uid)) {
                    headerDataLoader.setUserId(uid);
                    reloadData();
                }
                break;
            case 28://设置黑名单
                // A blacklist result is ignored entirely while isStop is set, so neither a toast
                // nor a reload happens.
                if(isStop) {
                    return;
                }
                if (result.errno == 0) {
                    ToastUtils.showToast(this,
                            StringUtils.getString(R.string.profile_blacklist_success));
                    reloadData();
                } else {
                    ToastUtils.showToast(this,
                            TextUtils.isEmpty(result.errmsg) ?
                                    StringUtils.getString(R.string.profile_blacklist_fail)
                                    : result.errmsg);
                }
                break;
            default:
                break;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeMakingsTag event) {
        // Only a tag change for the user shown here reloads the profile tab.
        if (TextUtils.equals(uid, event.uid) && profileFragment != null) {
            profileFragment.loadProfile();
        }
    }


    public String getUid() {
        return uid;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final NetWorkBean event){
        // Keeps the latest network event so getNetWorkBean, declared by ViewPagerViewCatch, can
        // hand it out. It stays null until the first event arrives.
        netWorkBean = event;
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }

    private PersonalWorksFragment.OnWorkCountChange workCountListener = new PersonalWorksFragment.OnWorkCountChange() {
        @Override
        public void onCountChanged(int count) {
            // Updates the production count on the adapter, guarded because the adapter exists only
            // after initViews.
            if(pagerAdapter != null) {
                pagerAdapter.setProductionCount(count);
            }
        }
    };
}
