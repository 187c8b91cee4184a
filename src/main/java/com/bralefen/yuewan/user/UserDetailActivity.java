/*
 * Shows a user profile page, for another user or for the viewer, with a media banner, a header, a
 * tab pager and a chat/follow bar, all filled from one AuchorBean fetched by user id. start() puts
 * the id and an optional source into the intent. onCreate or onNewIntent reads them, builds the
 * views, and sets isMe by comparing the id with the logged-in user's id. loadData posts the
 * request, and modelRequestListener stores the reply in mAuchorBean and calls refreshData and
 * refreshBannerContent, which redraw the page from that bean. Later EventBus events, guard-dialog
 * callbacks, retries and pull-to-refresh either patch the stored bean and redraw, or fetch it
 * again.
 */
package com.bralefen.yuewan.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseAppCompatActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.MediaBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.UserSkillBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.dialog.popup.world.WorldDialogMgr;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.personal.PersonalMorePopupMenu;
import com.bralefen.profile.loader.AuchorBeanParser;
import com.bralefen.share.PersonalShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.user.banner.TopBannerHolder;
import com.bralefen.yuewan.user.edit.UserEditActivity;
import com.bralefen.yuewan.user.edit.UserEditEvent;
import com.bralefen.yuewan.user.skill.UserSkillListFragment;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;
import com.bralefen.yuewan.widget.ScrollTabHolder;
import com.pelmevio.guard.dialog.GuardDialogManager;
import com.pelmevio.newdynamic.DynamicNewListFragment;
import com.lidroid.xutils.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.samlss.broccoli.Broccoli;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most views are looked up in initView, so any method that touches them relies on onCreate having
 * run initView first.
 */
public class UserDetailActivity extends BaseAppCompatActivity {
    private SimpleDraweeView title_bg_ic;;
    private SimpleDraweeView title_avator_ic;
    private TextView title_user_name_tv;
    private ViewGroup title_info_layout;
    private ViewGroup title_layout;
    private ScrollTabHolder scrollTabLayout;
    /**
     * Index of the selected pager page. onPageSelect keeps it, onNewIntent resets it to 0, and it
     * is reselected after each successful load. It is a position, not a tab identity, so when
     * refreshData drops a tab the same index can point at a different page.
     */
    private int curTab;
    private TopBannerHolder userBannerHolder;
    private UserDetailHeaderHolder userDetailHeaderHolder;
    private LinearLayout bottomLayout;
    private DynamicNewListFragment userDetailFragment;
    private TextView sixinView,followView;
    private BannerEventView banner_event_layout;
    private RollNoticeView mRollNoticeView;
    private ImageView mBackView,moreBtn;
    /**
     * Channel list handed to the roll notice view in onResume, only when the page was opened from
     * the mine page.
     */
    private String[] channel_mode = { "channel.mine" };
    private TextView user_info_tab;
    private PersonalMorePopupMenu mMoreMenu;
    PersonalShareMenu mPersonalShareMenu;
    /**
     * Compared with mFrom in onResume and onPause to decide whether the roll notice view is bound
     * and unbound.
     */
    public static final String FROM_MINE_PAGE = "from_mine_page";
    /**
     * Id of the profile owner, read from the "userid" extra. An empty or missing value makes
     * onCreate and onNewIntent finish the activity before anything loads.
     */
    private String mUserId="";
    private String mFrom="";
    /**
     * True when mUserId equals the logged-in user's id. It picks the more-button icons, hides the
     * bottom bar, and makes the more button open the edit screen instead of the popup menu.
     */
    boolean isMe=false;
    private TextView mErroTip,mErroRetry;
    private View error_layout,mLine;
    protected LoadingDialog mLoadingDialog;
    /**
     * Last profile returned by the server, null until the first successful load. Event handlers
     * change it in place and call refreshData, so what the page shows always comes from this bean.
     */
    private AuchorBean mAuchorBean;
    private GuardDialogManager mGuardDialogManager=null;
    private UserInfoFragment mUserInfoFragment;
    private UserSkillListFragment skillFragment;
    private CustomDialogNew mBlackDialog;
    Broccoli broccoli = new Broccoli();
    private boolean firstLoad = true;
    /**
     * Opens the profile with an empty source, so the entry event is logged without a "from"
     * attribute.
     */
    public static void start(Context context,String uid) {
        start(context, uid, "");
    }

    /**
     * Requires a logged-in user. Otherwise the login screen is opened through context cast to
     * Activity, and the profile is not started. FLAG_ACTIVITY_NEW_TASK is added only for
     * non-Activity contexts, because starting an activity from such a context needs a new task.
     */
    public static void start(Context context,String uid, String from) {
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) context);
            return;
        }
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("userid", uid);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Repeats the onCreate setup for a new user id on an existing instance: it rereads the extras,
     * logs the entry, resets the tab to the first page, recomputes isMe and builds a new guard
     * manager. Unlike onCreate it calls loadData itself, and onResume, which runs after it, loads
     * again. When intent is null the previous mUserId and mFrom stay in place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            mUserId=intent.getStringExtra("userid");
            mFrom=intent.getStringExtra("from");
            if (TextUtils.isEmpty(mFrom)) {
                EventAgentWrapper.onEvent(this, "enter_personal_page");
            } else {
                EventAgentWrapper.onEvent(this, "enter_personal_page", "from", mFrom);
            }
        }
        if(TextUtils.isEmpty(mUserId)){
            finish();
            return;
        }
        curTab=0;
        if(mUserId.equals(UserUtils.getUserId())){
            isMe=true;
            moreBtn.setImageResource(R.drawable.qL);
        }else{
            isMe=false;
            moreBtn.setImageResource(R.drawable.Gc);
        }
        userDetailHeaderHolder.updateControlBtn(isMe);
        if(isMe){
            ViewUtils.hideView(bottomLayout);
        }else{
            ViewUtils.showView(bottomLayout);
        }
        // The profile is reloaded when a guard dialog is created and again when it is destroyed.
        mGuardDialogManager=new GuardDialogManager(this);
        mGuardDialogManager.setListener(new GuardDialogManager.OnGuardDialogManagerListener() {
            @Override
            public void onCreate() {
                loadData();
            }

            @Override
            public void onDestroy() {
                loadData();
            }
        });
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check is needed because EventBus throws when the same subscriber registers twice.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.kU);
        // initData runs first so that mUserId is already set when getFragments builds the dynamic
        // list with it.
        initData();
        initView();
        // The finish comes after initView, so the layout is built even for an empty id. The isMe
        // branch below needs moreBtn and the header holder from initView.
        if(TextUtils.isEmpty(mUserId)){
            finish();
            return;
        }
        if(mUserId.equals(UserUtils.getUserId())){
            isMe=true;
            moreBtn.setImageResource(R.drawable.qL);
        }else{
            isMe=false;
            moreBtn.setImageResource(R.drawable.Gc);
        }
        // userDetailHeaderHolder is assigned only inside getTopHeaderView, so this call relies on
        // the tab holder having built its header during initView.
        userDetailHeaderHolder.updateControlBtn(isMe);
        if(isMe){
            ViewUtils.hideView(bottomLayout);
        }else{
            ViewUtils.showView(bottomLayout);
        }
        // There is no loadData here; the first fetch comes from onResume.
        mGuardDialogManager=new GuardDialogManager(this);
        mGuardDialogManager.setListener(new GuardDialogManager.OnGuardDialogManagerListener() {
            @Override
            public void onCreate() {
                loadData();
            }

            @Override
            public void onDestroy() {
                loadData();
            }
        });
    }


    /**
     * Logs the entry to the personal page, adding the source as a "from" attribute only when one
     * was given.
     */
    private void initData() {
        if(getIntent()!=null){
            mUserId=getIntent().getStringExtra("userid");
            mFrom=getIntent().getStringExtra("from");
            if (TextUtils.isEmpty(mFrom)) {
                EventAgentWrapper.onEvent(this, "enter_personal_page");
            } else {
                EventAgentWrapper.onEvent(this, "enter_personal_page", "from", mFrom);
            }

        }
    }

    /**
     * Sends two analytics events, scrolls the page back to the header, then opens the guard dialog
     * for the profile owner. A tap from the button opens the open dialog; any other tap opens the
     * info dialog. It reads the avatar from mAuchorBean, which is set only after a successful
     * load.
     */
    private void clickGuard(boolean isFromBtnIn){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mineID", UserUtils.getUserId());
        hashMap.put("otherID", mUserId);
        EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_profile_guard", hashMap);
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pelmevio_guard_entrance_click", "source", "person");
        //滑动到最顶端
        if (scrollTabLayout != null && scrollTabLayout.myScrollView != null) {
            scrollTabLayout.myScrollView.jumpToHeaderIcon(DisplayUtils.dip2px(240));
        }
        if(isFromBtnIn){
            if (mGuardDialogManager != null){
                mGuardDialogManager.showOpenDialog(mUserId,mAuchorBean.getAvatarM(), "", false);
            }
        }else{
            if (mGuardDialogManager != null){
                mGuardDialogManager.showInfoDialog(mUserId,mAuchorBean.getAvatarM(), "");
            }
        }
    }
    /**
     * Finds the views and wires the click handlers. It then builds the tab holder with its header
     * and three starting fragments, then the banner holder. The chat and follow handlers, and the
     * more button on one's own page, do nothing until mAuchorBean has loaded.
     */
    private void initView() {
        bottomLayout=findViewById(R.id.eE);
        sixinView = findViewById(R.id.OP);
        followView = findViewById(R.id.nP);
        sixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuchorBean != null) {
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_privatechat");
                    MessageChatActivity.start(UserDetailActivity.this, mAuchorBean.uid, mAuchorBean.nickname, mAuchorBean.avatar);
                }
            }
        });

        // Sends a follow or unfollow request based on the cached followed flag. The button is not
        // changed here. It changes only in refreshData, which onUserEvent runs when an event of
        // type 3 or 4 for this user arrives.
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuchorBean != null) {
                        if (mAuchorBean.followed){
                            UserNetHelper.cancelFollow(mAuchorBean.getUid());
                        } else {
                            UserNetHelper.follow(mAuchorBean.getUid(), "0");
                        }
                }
            }
        });

        mLine = findViewById(R.id.Wm);
        mBackView = findViewById(R.id.dg);
        moreBtn = findViewById(R.id.zY);
        user_info_tab=findViewById(R.id.Wn);
        title_user_name_tv = findViewById(R.id.SF);
        title_info_layout=findViewById(R.id.SA);
        title_avator_ic=findViewById(R.id.Sr);
        title_layout=findViewById(R.id.SB);
        title_bg_ic=findViewById(R.id.St);
        error_layout=findViewById(R.id.mA);
        mErroTip=error_layout.findViewById(R.id.UQ);
        mErroRetry=error_layout.findViewById(R.id.UR);
        // Retry fetches again. The error layout stays visible until a response succeeds, because
        // only onResponse hides it.
        mErroRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Sets Fresco's focus point to the top centre (x 0.5, y 0), so a cropped image keeps its
        // top edge in view.
        if(title_bg_ic.getHierarchy()!=null){
            PointF mPointF = new PointF(0.5f, 0f);
            title_bg_ic.getHierarchy().setActualImageFocusPoint(mPointF);
        }

        // An empty listener makes the title bar clickable, so taps on it are consumed instead of
        // reaching the scrolling content beneath.
        title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the title background scrolls back to the header. scrollTabLayout is read at
        // click time, and it is assigned just below.
        title_bg_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTabLayout.myScrollView.jumpToHeader();
            }
        });
        // The title info stays hidden until the first scroll event, which shows it.
        ViewUtils.hideView(title_info_layout);
        // The anonymous holder supplies the tab titles, the fragments and the header view, and
        // turns the scroll position into title-bar styling.
        scrollTabLayout = new ScrollTabHolder() {
            @Override
            protected String[] getTabTitles() {
                return new String[]{"资料", "动态","技能"};
            }

            // Builds the three starting fragments and keeps them in fields. refreshData later
            // reuses these same instances and may leave some out of the tab list.
            @Override
            protected List<Fragment> getFragments() {
                List<Fragment> fragments = new ArrayList<>();
                mUserInfoFragment =new UserInfoFragment();
                mUserInfoFragment.setOnUserInfoClickListener(new UserInfoFragment.UserInfoClickListener() {
                    @Override
                    public void onClickGuard(boolean fromBtnIn) {
                        clickGuard(fromBtnIn);
                    }

                    @Override
                    public void onUpdateWishGift() {
                        loadData();
                    }
                });
                fragments.add(mUserInfoFragment);
                userDetailFragment = DynamicNewListFragment.newInstanceWithUid("user", String.valueOf(mUserId));
                fragments.add(userDetailFragment);
                skillFragment = new UserSkillListFragment();
                fragments.add(skillFragment);
                return fragments;
            }

            @Override
            public void onPageSelect(int position) {
                // Remembers the position so onResponse can reselect it after the tabs are rebuilt.
                curTab=position;
                Log.i("uda", "UserDetailActivity onPageSelect" + position);
            }

            @Override
            public void onRefreshEvent() {
                // Pull-to-refresh reloads. Every path through loadData and the listener ends in
                // refreshComplete, unless the activity is finishing.
                loadData();
            }

            @Override
            protected View getTopHeaderView(ViewGroup parent) {
                // Creates the header holder. Its getY callback supplies mScollY, the scroll
                // distance at which the title fade ends.
                userDetailHeaderHolder = new UserDetailHeaderHolder();
                userDetailHeaderHolder.setListener(new UserDetailHeaderHolder.OnUserDetailListener() {
                    @Override
                    public void getY(int y) {
                        mScollY=y;
                    }
                });
                userDetailHeaderHolder.bindView(LayoutInflater.from(UserDetailActivity.this).
                        inflate(userDetailHeaderHolder.getLayoutId(), parent, false));
                userDetailHeaderHolder.onCreate(0);
                return userDetailHeaderHolder.getView();
            }

            // Scroll threshold reported by the header. At or beyond it the formula is skipped and
            // the title bar stays fully opaque.
            private int mScollY;
            @Override
            protected void onScrollEvent(int y, boolean scrollToTop) {
                super.onScrollEvent(y, scrollToTop);
                float mAlpha = 255;
                if (scrollToTop) {
                    if(isMe){
                        moreBtn.setImageResource(R.drawable.qM);
                    }else{
                        moreBtn.setImageResource(R.drawable.Gd);
                    }
                    mBackView.setImageResource(R.drawable.kU);
                    title_layout.setBackgroundColor(getResources().getColor(R.color.gw));
                    title_user_name_tv.setTextColor(getResources().getColor(R.color.ar));
                    mLine.setVisibility(View.VISIBLE);
                    userBannerHolder.onPause();

                } else {
                    // 根据滑动距离计算标题栏透明度
                    if (y < (mScollY)) {
                        // Worked example with dip2px(44) = 132 and mScollY = 1500. y = 1000 gives
                        // 1000 − 750 + 132 = 382. Dividing by 1500 − 900 + 132 = 732 gives about
                        // 0.52, and times 255 about 133. y = 600 gives −18, which is clamped to 0.
                        // y ≥ 1500 skips the formula, so alpha stays 255.
                        mAlpha = (float) (y - 750) + (float) DisplayUtils.dip2px(44);
                        if (mAlpha > 0) {
                            mAlpha = mAlpha / ((float) (mScollY - 900 + DisplayUtils.dip2px(44)));
                            mAlpha *= 255;
                        } else {
                            mAlpha = 0;
                        }
                        // Clamped because Color.argb takes the alpha as one byte; a larger value
                        // would spill into the other bits.
                        if (mAlpha >= 255) {
                            mAlpha = 255;
                        }
                    }
                    mLine.setVisibility(View.INVISIBLE);
                    // The drawable background set here stays only while alpha is at most 1. Above
                    // that it is replaced by white with the computed alpha.
                    title_layout.setBackgroundResource(R.drawable.qF);
                    title_user_name_tv.setTextColor(Color.argb((int) mAlpha, 51, 51, 51));
                    mBackView.setAlpha(255);
                    // At near-zero alpha the icons use the same set as when the page opens (bk,
                    // and qL or Gc). Otherwise they use the same set as the scrolled-to-top state.
                    if (mAlpha <= 1.0f) {
                        mBackView.setImageResource(R.drawable.bk);
                        if(moreBtn.getVisibility()==View.VISIBLE){
                            moreBtn.setAlpha(255);
                            if(isMe){
                                moreBtn.setImageResource(R.drawable.qL);
                            }else{
                                moreBtn.setImageResource(R.drawable.Gc);
                            }
                        }
                    } else {
                        title_layout.setBackgroundColor(Color.argb((int) mAlpha, 255, 255, 255));
                        mBackView.setImageResource(R.drawable.kU);
                        if(moreBtn.getVisibility()==View.VISIBLE){
                            moreBtn.setAlpha(255);
                            if(isMe){
                                moreBtn.setImageResource(R.drawable.qM);
                            }else{
                                moreBtn.setImageResource(R.drawable.Gd);
                            }
                        }
                    }
                    userBannerHolder.onResume();
                }
                ViewUtils.showView(title_info_layout);
            }

        };
        // The holder is bound to its root view and created before initViewPagerFragment fills the
        // pager. curTab is still 0 at this point.
        scrollTabLayout.bindView(findViewById(R.id.LS));
        scrollTabLayout.onCreate(0);
        scrollTabLayout.setStartPosition(0);
        scrollTabLayout.initViewPagerFragment(getSupportFragmentManager());
        scrollTabLayout.viewPager.setCurrentItem(curTab);
        findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // On one's own profile this opens the edit screen with the loaded bean. For other users it
        // shows the report, share and block menu.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMe){
                    if (mAuchorBean != null) {
                        EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_mine_setup");
                        UserEditActivity.start(UserDetailActivity.this, UserUtils.getUserId(), mAuchorBean);
                    }
                }else{
                    showMorePopupMenu(v);
                }
            }
        });

        // Banner holder. Each page change loads the current item's image into the title
        // background: the thumbnail for a video, the path for a picture.
        userBannerHolder = new TopBannerHolder() {

            @Override
            protected void onPageSelectEvent(int position) {
                super.onPageSelectEvent(position);
                LocalMediaData mediaData = userBannerHolder.getData(position);
                if(mediaData!=null){
                    if(mediaData.isVideo()){
                        FrescoImageLoader.getInstance().loadImage(title_bg_ic,mediaData.thumb);
                    }else{
                        FrescoImageLoader.getInstance().loadImage(title_bg_ic,mediaData.path);
                    }
                }
            }

        };
        userBannerHolder.bindView(findViewById(R.id.VS));
        userBannerHolder.onCreate(0);
        broccoli.a(this,R.id.Wx,R.id.Wp,R.id.kf,
                R.id.Wh,R.id.Wi);
        broccoli.c();
    }

    /**
     * Creates the loading dialog on first use and shows it unless it is already showing.
     */
    public void showLoading(){
        if(mLoadingDialog==null){
            mLoadingDialog=new LoadingDialog(this);

        }
        if(mLoadingDialog!=null&&!mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }
    /**
     * Skips dismissal once the activity is finishing or, from API 17 where isDestroyed exists,
     * destroyed. This way no dialog is touched on a window that is going away.
     */
    public void dismissLoading() {
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed())
                    return;
            }
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * When NetworkUtils.b(this) is false, shows the network error, stops the loading and refresh
     * indicators and sends nothing. Otherwise it posts the user-info request for mUserId with the
     * gift wall, guard, constellation and gift-wish flags set, and the parsed AuchorBean goes to
     * modelRequestListener. Calls are not merged, so each trigger sends its own request.
     */
    private void loadData() {
        if (!NetworkUtils.b(this)){
            showNetErro();
            dismissLoading();
            scrollTabLayout.refreshComplete();
            return;
        }
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("uid", mUserId);
        parameter.put("liveid", String.valueOf(1));
        parameter.put("return_gift_wall","true");
        parameter.put("return_guard","true");
        parameter.put("return_constellation","true");
        parameter.put("page_position", "person");
        parameter.put("need_gift_wish", "1");
        ModelAdapterRequest authorRequest = new ModelAdapterRequest<AuchorBean>(1, HttpConstant.AreaController.userInfoUrl);
        authorRequest.setParser(new AuchorBeanParser());
        authorRequest.setPostParameters(parameter);
        authorRequest.setListener(modelRequestListener);
        HttpClient.addRequest(authorRequest);
    }

    /**
     * Network-error state with the retry button visible, so the user can call loadData again. The
     * bounds are set from the drawable's minimum size because setCompoundDrawables, unlike the
     * WithIntrinsicBounds variant, draws nothing without bounds.
     */
    private void showNetErro(){
        Drawable drawable = getResources().getDrawable(R.drawable.lx);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mErroTip.setCompoundDrawables(null, drawable, null, null);
        mErroTip.setText(getString(R.string.qW));
        mErroRetry.setVisibility(View.VISIBLE);
        ViewUtils.showView(error_layout);
    }

    /**
     * Used for error codes 1103 and 1105. It is the same layout as the network error, but the more
     * button is hidden and retry is made INVISIBLE, so retry still keeps its space and no further
     * action is offered.
     */
    private void showNoExistErro(){
        ViewUtils.hideView(moreBtn);
        Drawable drawable = getResources().getDrawable(R.drawable.lA);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mErroTip.setCompoundDrawables(null, drawable, null, null);
        mErroTip.setText(getString(R.string.kx));
        mErroRetry.setVisibility(View.INVISIBLE);
        ViewUtils.showView(error_layout);
    }

    /**
     * Redraws the page from mAuchorBean and returns at once when no profile is loaded or the
     * activity is finishing. It rebuilds the tab list, then updates the header, follow bar, banner
     * state, each fragment's data and the avatar border.
     */
    private void refreshData(){
        if(mAuchorBean==null||isFinishing()){
            return;
        }
        if (userDetailHeaderHolder != null && userDetailHeaderHolder.mShenjianPlayItemView != null) {
            // The voice player is shown only when the profile has a non-empty audio url. Otherwise
            // it is hidden and any playback is stopped.
            if (mAuchorBean != null
                    && mAuchorBean.audio != null
                    && !TextUtils.isEmpty(mAuchorBean.audio.audio_url)) {
                userDetailHeaderHolder.mShenjianPlayItemView.setVisibility(View.VISIBLE);
                userDetailHeaderHolder.mShenjianPlayItemView.bindData(mAuchorBean);
            } else {
                userDetailHeaderHolder.mShenjianPlayItemView.setVisibility(View.GONE);
                userDetailHeaderHolder.mShenjianPlayItemView.stopPlay();
            }
        }
        // Titles and fragments are built as parallel lists. The info tab is always first. The
        // dynamic tab is added only when show_moment_list is true, and the skill tab only when
        // skills is non-empty. Example: show_moment_list false with two skills gives two tabs,
        // info and skills, so skills sits at position 1.
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        titles.add("资料");
        if(mUserInfoFragment==null){
            mUserInfoFragment =new UserInfoFragment();
            mUserInfoFragment.setOnUserInfoClickListener(new UserInfoFragment.UserInfoClickListener() {
                @Override
                public void onClickGuard(boolean fromBtnIn) {
                    clickGuard(fromBtnIn);
                }

                @Override
                public void onUpdateWishGift() {
                    loadData();
                }
            });
        }
        fragments.add(mUserInfoFragment);
        if(mAuchorBean.show_moment_list) {
            titles.add("动态");
            if(userDetailFragment==null){
                userDetailFragment = DynamicNewListFragment.newInstanceWithUid("user", String.valueOf(mUserId));
            }
            // The existing dynamic fragment is reused and given the current mUserId, which
            // onNewIntent may have changed.
            userDetailFragment.setUid(String.valueOf(mUserId));
            fragments.add(userDetailFragment);
        }
        if(mAuchorBean.skills!=null&&mAuchorBean.skills.size()>0){
            titles.add("技能");
            if(skillFragment==null){
                skillFragment=new UserSkillListFragment();
            }
            fragments.add(skillFragment);
        }
        scrollTabLayout.refreshFragment(titles, fragments, getSupportFragmentManager());
        userDetailHeaderHolder.updateData(mAuchorBean);
        if (!isMe) {
            ViewUtils.showView(bottomLayout);
            // A followed user gets the button without an icon and the followed background. Others
            // get the follow icon on the left. The text colour is the same in both cases.
            if(mAuchorBean.followed){
                followView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followView.setText("已关注");
                followView.setTextColor(Color.parseColor("#FF151F24"));
                followView.setBackgroundResource(R.drawable.dP);
            }else{
                followView.setText("关注");
                followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qN, 0, 0, 0);
                followView.setTextColor(Color.parseColor("#FF151F24"));
                followView.setBackgroundResource(R.drawable.dQ);
            }
        }else{
            ViewUtils.hideView(bottomLayout);
        }
        userBannerHolder.updatePersonState(mAuchorBean);
        if (userDetailFragment != null) {
            userDetailFragment.refreshData();
        }

        // Writes the owner's uid into every skill before the list is passed to the skill fragment.
        if (mAuchorBean != null && mAuchorBean.skills != null && !mAuchorBean.skills.isEmpty()) {
            for (UserSkillBean bean : mAuchorBean.skills) {
                bean.uid = mAuchorBean.uid;
            }
        }
        if (skillFragment != null) {
            skillFragment.refreshData(mAuchorBean.skills);
        }
        if(mUserInfoFragment!=null){
            mUserInfoFragment.setData(mAuchorBean,mAuchorBean.gift_wall);
        }

        // The border views on the banner appear only when my_privilege has an entry under key "8"
        // with a non-empty icon. Every other case, including a missing new_noble, hides both
        // views.
        if (mAuchorBean != null && mAuchorBean.new_noble != null &&
                mAuchorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean bean = mAuchorBean.new_noble.my_privilege.get("8");
            if (bean != null && !TextUtils.isEmpty(bean.icon)) {
                FrescoImageLoader.getInstance().loadImage(userBannerHolder.borderView, bean.icon);
                userBannerHolder.borderView.setVisibility(View.VISIBLE);
                userBannerHolder.bordeBgView.setVisibility(View.VISIBLE);
            } else {
                userBannerHolder.borderView.setVisibility(View.GONE);
                userBannerHolder.bordeBgView.setVisibility(View.GONE);
            }
        } else {
            userBannerHolder.borderView.setVisibility(View.GONE);
            userBannerHolder.bordeBgView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner. The roll notice is unbound only for the mine-page entry, which is the
        // case that bound it in onResume.
        userBannerHolder.onPause();
        if (mRollNoticeView != null && FROM_MINE_PAGE.equals(mFrom)) {
            mRollNoticeView.unBindView();
        }
    }


    @Override
    protected void onResume() {
        // Fetches the profile on every resume. This is also the first load after onCreate, and it
        // picks up changes made on screens opened from here. The banner plays only while the
        // header is still in view. Then the world dialog manager fetches for the "person"
        // position.
        super.onResume();
        if (mRollNoticeView != null && FROM_MINE_PAGE.equals(mFrom)) {
            mRollNoticeView.bindView(channel_mode);
        }
        loadData();
        if (scrollTabLayout.hasScrolledHeader()) {
            userBannerHolder.onPause();
        } else {
            userBannerHolder.onResume();
        }
        WorldDialogMgr.create().fetchData(UserDetailActivity.this, "person", null);
    }

    /**
     * Receives the loadData result. onAsyncResponse is empty, so all the work happens in
     * onResponse and onFailure.
     */
    private ModelRequestListener<AuchorBean> modelRequestListener = new ModelRequestListener<AuchorBean>() {
        @Override
        public void onAsyncResponse(AuchorBean response) {
        }

        // Ignores replies once the activity is finishing. Stores the bean, redraws the tabs and
        // data before the banner and title, ends the refresh, and passes the avatar and nickname
        // to the conversation info provider. It then hides any error view and reselects curTab on
        // the rebuilt tab list.
        @Override
        public void onResponse(AuchorBean response) {
            if (isFinishing())
                return;
            broccoli.a();
            dismissLoading();
            mAuchorBean = response;
            refreshData();
            refreshBannerContent();
            scrollTabLayout.refreshComplete();
            ConversationInfoProvider.getInstance().updateUserInfo(mAuchorBean.uid, mAuchorBean.avatar, mAuchorBean.nickname);
            if (firstLoad) {
                firstLoad = false;
            }
            ViewUtils.hideView(error_layout);
            if(scrollTabLayout!=null){
                scrollTabLayout.viewPager.setCurrentItem(curTab);
            }
        }

        @Override
        public void onFailure(HttpError error, int errorNo, String errString, AuchorBean response) {
            if (isFinishing())
                return;
            dismissLoading();
            scrollTabLayout.refreshComplete();
            if(errorNo==1103||errorNo==1105){
                showNoExistErro();
            }else{
                showNetErro();
            }
        }
    };

    /**
     * Converts each server media item to LocalMediaData for the banner, so a null medias list
     * gives an empty banner. It also fills the collapsed title with the large avatar and the
     * nickname. It reads mAuchorBean without a null check, so the bean must already be set.
     */
    private void refreshBannerContent(){
        List<LocalMediaData> mediaBeanList = new ArrayList<>();
        if (mAuchorBean.medias != null) {
            for (MediaBean item : mAuchorBean.medias) {
                mediaBeanList.add(LocalMediaData.fromNet(item));
            }
        }
        userBannerHolder.setBannerContent(mediaBeanList);
        FrescoImageLoader.getInstance().loadRoundedImage(title_avator_ic,mAuchorBean.avatar_l);
        title_user_name_tv.setText(mAuchorBean.nickname);
    }

    @Override
    public void onDestroy() {
        if (userDetailHeaderHolder != null) {
            userDetailHeaderHolder.mShenjianPlayItemView.stopPlay();
        }
        if (mGuardDialogManager != null){
            mGuardDialogManager.release();
            mGuardDialogManager=null;
        }
        if(modelRequestListener!=null){
            modelRequestListener=null;
        }
        if(mUserInfoFragment!=null){
            mUserInfoFragment.onDestroy();
        }
        super.onDestroy();
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserImageEvent(UserEditEvent event) {
        if (event.refreshImages != null && mAuchorBean != null) {
            mAuchorBean.medias = event.refreshImages;
            for(MediaBean bean:event.refreshImages){
                if("avatar".equals(bean.cate)){
                    mAuchorBean.avatar=bean.url;
                    mAuchorBean.avatar_l=bean.url;
                    mAuchorBean.avatar_m=bean.url;
                }
            }
            refreshBannerContent();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserBean event) {
        if (event!=null&&mAuchorBean!=null) {
            if (event.errno == 0) {
                if(isMe){
                    mAuchorBean.gender = UserUtils.getGender();
                    mAuchorBean.birthday = UserUtils.getBirthday();
                    mAuchorBean.location= UserUtils.getLocation();
                    mAuchorBean.signature = UserUtils.getSignature();
                    mAuchorBean.nickname = UserUtils.getNickname();
                }else{
                    if (mUserId.equals(event.mUserId)) {
                        if(event.type == 3){
                            mAuchorBean.followed=true;
                        }else if(event.type == 4){
                            mAuchorBean.followed=false;
                            mAuchorBean.isfriend=false;
                        }
                    }
                }
                refreshData();
            }
        }
    }

    /**
     * 展示更多弹窗（举报，分享，拉黑）
     * @param view 弹窗锚点
     */
    private void showMorePopupMenu(View view) {
        // The menu is built once with the current id and then reused. Its follow and notice flags
        // are refreshed from the bean each time it is shown.
        if (mMoreMenu == null) {
            mMoreMenu = new PersonalMorePopupMenu(mUserId);
        }
        if(mAuchorBean!=null){
            mMoreMenu.setFlags(mAuchorBean.followed,mAuchorBean.notice);
        }
        mMoreMenu.show(this, view, buttonMoreListener);
        EventAgentWrapper.onEvent(this, "personal_more_click");
    }

    /**
     * 更多弹窗（举报，分享，拉黑）回调接口
     */
    private PersonalMorePopupMenu.ButtonMoreListener buttonMoreListener = new PersonalMorePopupMenu.ButtonMoreListener() {
        @Override
        public void onClickReport() {
            gotoReportActivity();
            EventAgentWrapper.onEvent(UserDetailActivity.this, "personal_accuse_click");
        }

        @Override
        public void onClickShare() {
            showSharePopupMenu();
        }

        @Override
        public void onClickDeFriend() {
            // Login is checked here and again in doDeFriendAction.
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(UserDetailActivity.this);
                return;
            }
            EventAgentWrapper.onRecordAddBlacklist(UserDetailActivity.this, UserUtils.getUserId(), mUserId);
            EventAgentWrapper.onEvent(UserDetailActivity.this, "personal_ban_click");
            doDeFriendAction();
        }

        // Sends the opposite of the current notice flag: "N" when notice is on, "Y" when it is
        // off. The cached flag is not changed here, so the menu shows the new state only after a
        // reload updates mAuchorBean.
        @Override
        public void onClickSettingStartLive() {
            if (mAuchorBean != null) {
                String notify = "Y";
                if (mAuchorBean.notice) {
                    notify = "N";
                }
                UserHttpManager.getInstance().setLiveNotice(mAuchorBean.uid, notify, null);
            }
        }

        private void gotoReportActivity(){
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(UserDetailActivity.this);
                return;
            }
            new ReportDialog(UserDetailActivity.this, mUserId).show();
        }
    };

    /**
     * 分享弹窗展示及点击事件
     */
    private void showSharePopupMenu() {
        // Shares with an empty name and avatar if no profile has loaded. The link comes from
        // getUserSite.
        if (mPersonalShareMenu == null) {
            mPersonalShareMenu = new PersonalShareMenu(this, mUserId);
        }
        String verifiedName = "";
        String avatar = "";
        if(mAuchorBean != null) {
            verifiedName = mAuchorBean.getVerifiedName();
            avatar = mAuchorBean.avatar;
        }
        mPersonalShareMenu.setShareFrom(true,3);
        mPersonalShareMenu.setShareContent(mUserId, getUserSite(mUserId), PersonalShareMenu.defaultShareTitle,PersonalShareMenu.defaultShareDesc,
                avatar,false,mUserId,verifiedName,"",mAuchorBean);
        mPersonalShareMenu.setStatInfo(mUserId,"personal_page", "profile");
        EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "personal_page");
        mPersonalShareMenu.show2();
    }

    /**
     * 获取个人分享地址
     * @param userId 用户ID
     * @return 个人地址
     */
    public static String getUserSite(String userId) {
        // String.format puts the user id into the SHARE_URL template. A template with more
        // placeholders than this one argument would throw.
        return String.format(H5UrlConstants.SHARE_URL, userId);
    }

    /**
     * 拉黑按钮实现
     */
    private void doDeFriendAction(){
        // A user who is already blacklisted gets a confirm dialog whose OK removes them. Anyone
        // else goes to the add-to-blacklist dialog.
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(UserDetailActivity.this);
            return;
        }
        if (BlackManager.getInstance().isBlack(mUserId)){
            TipDialogBuilder.with(UserDetailActivity.this)
                    .setTitle("确定要将该用户移除黑名单？")
                    .setContent("")
                    .setPositiveText(StringUtils.getString(R.string.ra, new Object[0]))
                    .setNegativeText(StringUtils.getString(R.string.qZ, new Object[0]))
                    .setListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            BlackManager.getInstance().removeBlack(mUserId);
                        }
                        @Override
                        public void Trigger(Object type) {
                        }

                        @Override
                        public void onClickCancel() {
                        }

                        @Override
                        public void onBackPressed() {
                        }
                    }).build().show();
        }else {
            showBlackDialog();
        }
    }

    /**
     * 展示拉黑弹窗
     */
    private void showBlackDialog(){
        // Does nothing after destruction, and shows a toast instead of the dialog when offline.
        if (isDestroy) {
            return;
        }
        if (!HttpUtils.isNetworkConnected(UserDetailActivity.this)) {
            ToastUtils.showToast(UserDetailActivity.this, getString(R.string.jO));
            return;
        }
        // The dialog is built on first use and then reused. Its Trigger callback clears the field,
        // so the next call builds a fresh dialog. The dismiss listener is set again after each
        // show, and only OK adds mUserId to the blacklist.
        if (mBlackDialog == null) {
            mBlackDialog = new CustomDialogNew(UserDetailActivity.this);
            mBlackDialog.setTitleText(StringUtils.getString(R.string.mw, new Object[0]));
            mBlackDialog.setContentText(StringUtils.getString(R.string.mx, new Object[0]));
        }
        mBlackDialog.show();
        mBlackDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                BlackManager.getInstance().addBlack(mUserId);
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object arg) {
                mBlackDialog = null;
            }

        });
    }
}
