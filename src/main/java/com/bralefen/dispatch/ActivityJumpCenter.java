/*
 * A transit screen that reads its launch extras, shows a looping loading animation and then sends
 * the user to a live room, a replay, a user page or back out of the app. On each start it requests
 * permissions and, once granted, picks one route from the "from" extra and from whether a push
 * suggest param, playId or userId is present. Each route fetches data through HttpClient, such as
 * a suggest feed that yields a playId or a skill-detail room lookup, before opening the watch
 * screen. Static helpers let other screens open the watch screen directly, and each one first lets
 * WatchesListActivity.showDismissDialogIfNeeded intercept with a dialog. The fields filled in
 * onCreate are the shared state, and playId can be overwritten by a network response before
 * requestPlayInfo or the watch screen reads it.
 */
package com.bralefen.dispatch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.LiveSuggestBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.welcome.video.CheckUserIsLivingResult;
import com.bralefen.welcome.video.CheckUserIsLivingUseCase;
import com.bralefen.welcome.video.WelcomeVideoFragment;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中转页：根据启动参数请求数据后跳转到直播间或用户页
 */
public class ActivityJumpCenter extends BaseActivity {
    /**
     * The extra is copied into from only when present, so a launch without it leaves from null.
     */
    public static final String FROM_EXTRA_KEY = "from";
    /**
     * When from equals this value, the permission callback routes to requestAnchorRoom;
     * launchSkillDetail also passes it to the watch screen as its source label.
     */
    public static final String SKILL_DETAIL_TYPE = "skill_detail";
    public static final String PUSH_NOTIFICATION_SOURCE = "PushNotification";

    /**
     * Created lazily on the first start and reused on every later start.
     */
    private PermissionManager permissionManager;
    private static final String LOG_TAG="ActivityJumpCenter_TAG";
    private String translucent;
    /**
     * When true and userId is non-empty, a replay result is replaced by the first feed from
     * requestRepostFeed.
     */
    private boolean isPacket=false;
    private String extraFlag;
    private String userId;
    private String from;
    /**
     * Starts as the "playtid" extra, but requestSuggestFeed and requestAnchorRoom overwrite it
     * with the id from their responses.
     */
    private String playId;
    private String worldGift;
    private String subTag;
    private String tjDot;
    private ImageView loadingView;
    private boolean fromMain;
    /**
     * A raw query string appended after "?" to the suggest URL; a non-empty value outranks the
     * deep-link and skill detail routes.
     */
    private String pushSuggestParam;
    private String anchorName;
    private String skillName;

    /**
     * Passed unchanged to the watch screen and defaults to 0 when the "jumpmain" extra is absent.
     */
    private int jumpMain=0;

    /**
     * If showDismissDialogIfNeeded returns true, the dialog owns the choice and only its OK button
     * starts the watch screen, with the fourth argument forced to true. Otherwise the screen
     * starts at once, and that argument is true only when context is a MainActivity.
     */
    public static void launchSkillDetail(final Context context, final String anchorId, final String anchorName, final String skillName) {
        if (WatchesListActivity.showDismissDialogIfNeeded(context, anchorId, new WatchesListActivity.DismissListener(anchorId) {
            @Override
            public void onCLickOk() {
                WatchesListActivity.WatchIntent.start(context, anchorId, "", true, false, SKILL_DETAIL_TYPE, anchorName, skillName);
            }

            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClickCancel() {
            }
        })) {
            return;
        }
        WatchesListActivity.WatchIntent.start(context, anchorId, "", context instanceof MainActivity, false, SKILL_DETAIL_TYPE, anchorName, skillName);
    }

    /**
     * Fills worldGift with "", and the chain then adds an empty anchorName and an empty extraFlag
     * before reaching jumpToWatchWithExtras.
     */
    public static void jumpWithDefaults(final Context context, final String playId, final String from, final String userId) {
        ActivityJumpCenter.jumpWithSecondExtra(context, playId, from, userId,"");
    }

    /**
     * Skips the worldGift step by passing "" straight to jumpWithAllExtras.
     */
    public static void jumpWithExtras(final Context context, final String playId, final String from, final String userId, final String anchorName) {
        ActivityJumpCenter.jumpWithAllExtras(context, playId, from, userId, "", anchorName);
    }


    public static void jumpWithSecondExtra(final Context context, final String playId, final String from, final String userId, final String worldGift) {
        ActivityJumpCenter.jumpWithAllExtras(context, playId, from, userId, worldGift,"");
    }

    public static void jumpWithAllExtras(final Context context, final String playId, final String from, final String userId, final String worldGift,final String anchorName) {
        ActivityJumpCenter.jumpToWatchWithExtras(context, playId, from, userId, worldGift, anchorName, "");
    }

    /**
     * relateId is the playId handed to the dialog check and to the watch screen; worldGift,
     * anchorName and extraFlag go through untouched, and empty strings fill the unused slots.
     */
    public static  void jumpToWatchWithExtras(final Context context, final String relateId, final String from,
                                                    final String userId, final String worldGift, final String anchorName, final String extraFlag){
        final String playId = relateId;
        if (WatchesListActivity.showDismissDialogIfNeeded(context, playId, new WatchesListActivity.DismissListener(playId) {
            @Override
            public void onCLickOk() {
                WatchesListActivity.WatchIntent.start(context, playId, "", true, false, from,userId,"",worldGift,anchorName,extraFlag);
            }

            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClickCancel() {
            }
        })) {
            return;
        }
        WatchesListActivity.WatchIntent.start(context, playId, "", context instanceof MainActivity, false, from,userId,"",worldGift,anchorName,extraFlag);
    }

    /**
     * Same as jumpToLiveWithSource with an empty from.
     */
    public static void jumpWithSource(final Context context, final String playId, final String source) {
        ActivityJumpCenter.jumpToLiveWithSource(context, playId, source, "");
    }


    /**
     * source fills the watch screen's second argument, the slot the other helpers pass as "".
     */
    public static void jumpToLiveWithSource(final Context context, final String relateId, final String source,
                                                  final String from){
        final String playId =  relateId;
        if (WatchesListActivity.showDismissDialogIfNeeded(context, playId, new WatchesListActivity.DismissListener(playId) {
            @Override
            public void onCLickOk() {
                WatchesListActivity.WatchIntent.start(context, playId, source, true, false, "","","","",from);
            }

            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClickCancel() {
            }
        })) {
            return;
        }
        WatchesListActivity.WatchIntent.start(context, playId, source, context instanceof MainActivity, false, "","","","",from);
    }

    /**
     * Both the dialog path and the direct path pass true for the fourth argument, and dot takes
     * the slot where jumpToLiveWithSource passes source.
     */
    public static void jumpToWatchDirect(final Context context, final String source,final String relateId,final String dot){

        final String playId = relateId;
        if(WatchesListActivity.showDismissDialogIfNeeded(context, playId, new WatchesListActivity.DismissListener(playId) {
            @Override
            public void onCLickOk() {
                WatchesListActivity.WatchIntent.start(context, playId, dot,true,false);
            }

            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClickCancel() {
            }
        })){
            return;
        }
        WatchesListActivity.WatchIntent.start(context,playId,dot,true,false);
    }

    public static void startJumpCenter(Context context,String pushSuggestParam){
        context.startActivity(createJumpIntent(context,pushSuggestParam));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start this screen. Only
     * the suggest param is set, so when it is non-empty the permission callback routes to
     * requestSuggestFeed.
     */
    public static Intent createJumpIntent(Context context,String pushSuggestParam){
        Intent intent=new Intent(context,ActivityJumpCenter.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushSuggestParam",pushSuggestParam);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onCreate", true);
        super.onCreate(savedInstanceState);
        LivingLog.e(LOG_TAG, "==>onCreate");
        try {

            // An exception while reading stops the reads: fields not yet assigned keep their
            // defaults, and onCreate still goes on.
            translucent=getIntent().getStringExtra("isTranslucent");
            subTag=getIntent().getStringExtra("subtag");
            playId=getIntent().getStringExtra("playtid");
            anchorName=getIntent().getStringExtra("auchorName");
            skillName=getIntent().getStringExtra("skillName");
            userId=getIntent().getStringExtra("userid");
            if (getIntent().hasExtra(FROM_EXTRA_KEY)) {
                from = getIntent().getStringExtra(FROM_EXTRA_KEY);
            }
            isPacket=getIntent().getBooleanExtra("isPacket",false);
            worldGift=getIntent().getStringExtra("wolrd_gift");
            jumpMain=getIntent().getIntExtra("jumpmain",0);
            tjDot=getIntent().getStringExtra("tjdot");
            fromMain=getIntent().getBooleanExtra("fromMain",false);
            if(getIntent().hasExtra("pushSuggestParam")){
                pushSuggestParam=getIntent().getStringExtra("pushSuggestParam");
                LivingLog.d("fxj1115","pushSuggestParam:"+pushSuggestParam);
            }

        } catch (Exception e) {

        }
        // The layout has to be inflated here, before findViewById looks up the loading image
        // below.
        setContentView(R.layout.activity_jump_center);
        // A launch with nothing to route leaves at once. For example, from "push" with no playtid
        // and no suggest param exits. A finish inside onCreate also makes Android skip onStart, so
        // no permission request or dispatch follows.
        if (!BaseDeepLinkManager.isDeepLinkSource(from) && !TextUtils.equals(from, WelcomeVideoFragment.PAGE_NAME) && !TextUtils.equals(from, "p2p") && TextUtils.isEmpty(playId) && TextUtils.isEmpty(pushSuggestParam) && !TextUtils.equals(from, SKILL_DETAIL_TYPE)) {
            exitToPreviousTask();
        }
        loadingView = (ImageView) findViewById(R.id.loading_image);
        // The drawable is cast to AnimationDrawable on the next line, so this resource has to be
        // an animation list or the cast throws.
        loadingView.setImageResource(R.drawable.loading_animation);
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimation.start();
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onCreate", false);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back first relaunches the app when this screen is alone in its task, so the
        // user does not land in an empty task.
        exitToPreviousTask();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onResume", true);
        super.onResume();
        LivingLog.e(LOG_TAG, "onResume==>");
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onResume", false);
    }
    /**
     * Started in onCreate; stopped and set to null in onDestroy.
     */
    private AnimationDrawable loadingAnimation ;

    /**
     * Clearing the drawable before hiding the view also detaches the animation from the view.
     */
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setImageDrawable(null);
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loadingAnimation) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        hideLoadingView();
    }

    /**
     * Runs from onStart, so every start, including a return from the background, re-requests
     * permissions and dispatches again. The manager is created once and then reused. Order decides
     * precedence: "p2p" first, then a push suggest param, then a deep-link source or the welcome
     * video's author, then skill detail, and finally a plain playId.
     */
    private void checkPermissionAndJump(){
        if(permissionManager==null){
            permissionManager=new PermissionManager();
        }
        permissionManager.requestPermissions(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                if (TextUtils.equals(from, "p2p")) {
                    handleP2p();
                } else if(!TextUtils.isEmpty(pushSuggestParam)){
                    requestSuggestFeed();
                }else if(BaseDeepLinkManager.isDeepLinkSource(from) || TextUtils.equals(from, WelcomeVideoFragment.PAGE_NAME)){
                    // This route is driven by userId rather than playId.
                    jumpToLiveById();
                }else if(TextUtils.equals(from, SKILL_DETAIL_TYPE)) {
                    requestAnchorRoom();
                } else {
                    // This branch also catches an empty or unknown from. When playId is empty
                    // there, requestPlayInfo sends nothing and the screen stays open.
                    requestPlayInfo();
                }
            }

            @Override
            public void onFail() {
                // Denied permissions exit the same way as a back press.
                ActivityJumpCenter.this.exitToPreviousTask();
            }
        });
    }

    /**
     * Asks CheckUserIsLivingUseCase whether userId is live. A failure or a non-live result opens
     * the user's detail page, and a live result opens the live room. Every branch then finishes
     * this screen.
     */
    private void jumpToLiveById() {
        new CheckUserIsLivingUseCase().run(userId, new Function1<Either<? extends Failure, CheckUserIsLivingResult>, Unit>() {
            @Override
            public Unit invoke(Either<? extends Failure, CheckUserIsLivingResult> either) {
                either.fold(new Function1<Failure, Object>() {
                    @Override
                    public Object invoke(Failure failure) {
                        openUserDetail(userId);
                        finish();
                        return null;
                    }
                }, new Function1<CheckUserIsLivingResult, Object>() {
                    @Override
                    public Object invoke(CheckUserIsLivingResult checkUserIsLivingResult) {
                        if (checkUserIsLivingResult.isLiving()) {
                            // The live room's source is BaseDeepLinkManager.deepLinkFrom when this
                            // launch came from a deep link, and "video_guide" otherwise.
                            if(BaseDeepLinkManager.isDeepLinkLaunch()) {
                                ActivityJumpUtils.jumpLiveActivity(ActivityJumpCenter.this, checkUserIsLivingResult.getFeed(), BaseDeepLinkManager.deepLinkFrom, "", -1,null);
                            }else{
                                ActivityJumpUtils.jumpLiveActivity(ActivityJumpCenter.this, checkUserIsLivingResult.getFeed(), "video_guide", "", -1,null);
                            }
                        } else {
                            openUserDetail(userId);
                        }
                        finish();
                        return null;
                    }
                });
                return null;
            }
        });

    }

    /**
     * Resolves the class to a component and returns true if it is the base activity of any of the
     * first 10 running tasks. A class that does not resolve gives false.
     */
    private boolean isActivityRunning(Class<?> activityClass){
        Intent intent = new Intent(this, activityClass);
        ComponentName componentName = intent.resolveActivity(this.getPackageManager());
        if(componentName!=null) {
            ActivityManager am = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(10)) {
                if (taskInfo.baseActivity.equals(componentName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onStart", true);
        LivingLog.e(LOG_TAG, "onStart==>");
        checkPermissionAndJump();
        super.onStart();
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onStart", false);
    }

    /**
     * The response's liveid replaces playId and is then looked up through requestPlayInfo. A null
     * body is dropped without finishing, and a network failure exits as a back press would.
     */
    private void requestSuggestFeed(){
        // pushSuggestParam is appended as is, so it has to be an already encoded query such as
        // a=1&b=2.
        HttpClient.enqueue(new ModelRequest(HttpConstant.FEED.suggestUrl+"?"+pushSuggestParam,new ModelRequestListener<LiveSuggestBean>() {

            @Override
            public void onAsyncResponse(LiveSuggestBean liveSuggestBean) {
                LivingLog.d("fxj1115","onAsyncResponse");

            }

            @Override
            public void onResponse(LiveSuggestBean liveSuggestBean) {
                // A response that arrives after the screen began finishing must not start any
                // navigation.
                if (isFinishing()) {
                    return;
                }
                if(liveSuggestBean==null){
                    return;
                }
                LivingLog.d("fxj1115","onResponse--response="+liveSuggestBean);
                playId=liveSuggestBean.liveid;
                requestPlayInfo();

            }

            public void onFailure(HttpError httpError, int errno, String error,LiveSuggestBean liveSuggestBean) {
                LivingLog.d("fxj1115","onFailure");
                exitToPreviousTask();
            }
        }));
    }

    /**
     * Sends userId as anchor_id and reads "relateid" from the JSON string in base.data into
     * playId. It then opens the watch screen with the anchorName and skillName extras and the
     * fromMain flag.
     */
    private void requestAnchorRoom() {
        ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean datas) {
            }

            @Override
            public void onResponse(BaseBean base) {
                if (isFinishing()) {
                    return;
                }
                if (base != null) {
                    try {
                        JSONObject datajson = new JSONObject(base.data);
                        playId = datajson.getString("relateid");
                        // When a dialog is shown, the method returns without finishing, so this
                        // screen stays beneath the dialog until OK starts the watch screen.
                        if (WatchesListActivity.showDismissDialogIfNeeded(ActivityJumpCenter.this, playId, new WatchesListActivity.DismissListener(playId) {
                            @Override
                            public void onCLickOk() {
                                WatchesListActivity.WatchIntent.start(ActivityJumpCenter.this, playId, "", fromMain, false, from, anchorName, skillName);
                            }

                            @Override
                            public void Trigger(Object o) {
                            }

                            @Override
                            public void onBackPressed() {
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        })) {
                            return;
                        }
                        WatchesListActivity.WatchIntent.start(ActivityJumpCenter.this, playId, "", fromMain, false, from, anchorName, skillName);
                        finishJump();
                        return;
                    } catch (JSONException e) {
                       LivingLog.logError(LOG_TAG, "getAutoLiveData parse error!", e);
                    }
                }
                ActivityJumpCenter.this.finish();
                hideLoadingView();
            }


            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean buData) {
                ActivityJumpCenter.this.finish();
                hideLoadingView();
                // The server's message is preferred, and the fixed text is shown only when errmsg
                // is empty.
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(getApplicationContext(), errmsg);
                } else {
                    ToastUtils.showToastText(getApplicationContext(), "网络请求失败，再试一下吧～");
                }
            }

        };
        ModelRequest request = new ModelRequest(0, HttpConstant.Proom.roomFromSkillDetailUrl, requestListener);
        request.addGetParameter("anchor_id", userId);
        HttpClient.enqueue(request);
    }


    /**
     * Does the same feed lookup as requestPlayInfo, but an empty playId finishes at once, and a
     * failure only shows a toast and closes without opening the user page.
     */
    private void requestFocusFeed(){
        if(TextUtils.isEmpty(playId)){
            finish();
            hideLoadingView();
            return;
        }
        ModelRequestListener<BaseFocusFeed> feedFocusRequestListener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onAsyncResponse(BaseFocusFeed baseFocusFeed) {
            }

            @Override
            public void onResponse(BaseFocusFeed baseFeed) {
                if (isFinishing()) {
                    return;
                }
                if (baseFeed == null) {
                    return;
                }
                if(baseFeed instanceof LiveFeed){
                    LiveFeed feed = (LiveFeed) baseFeed;
                    if (TextUtils.isEmpty(feed.tjdot)) {
                        feed.tjdot = tjDot;
                    }
                    if(feed.isVR()){
                        ToastUtils.showToastText(ActivityJumpCenter.this,StringUtils.getFormattedString(R.string.vr_not_supported));
                        finish();
                        return ;
                    }
                    LivingLog.e(LOG_TAG, "startGetLiveById success");
                    jumpToLiveRoom(feed);
                }else if(baseFeed instanceof ReplayFeed){
                    ReplayFeed feed = (ReplayFeed) baseFeed;
                    if (isPacket && !TextUtils.isEmpty(userId)) {
                        requestRepostFeed();
                        return;
                    }
                    handleReplayFeed(feed);
                }
            }


            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseFocusFeed liveEnd) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(getApplicationContext(), errmsg);
                }
                LivingLog.e(LOG_TAG, "startGetLiveById fail, code: " + errno);
                finish();
                hideLoadingView();
            }


        };
        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.feedInfoUrl, feedFocusRequestListener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid",playId);
        request.addGetParameter("privacy", "Y");
        HttpClient.enqueue(request);
    }

    /**
     * Requests feed info for playId with privacy=Y and lets FocusFeedParser build the result. A
     * null result, or one that is neither LiveFeed nor ReplayFeed, is ignored and the screen stays
     * open.
     */
    public void requestPlayInfo() {
        if (TextUtils.isEmpty(playId)) {
            return;

        }
        ModelRequestListener<BaseFocusFeed> feedFocusRequestListener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onAsyncResponse(BaseFocusFeed baseFocusFeed) {
            }

            @Override
            public void onResponse(BaseFocusFeed baseFeed) {
                if (isFinishing()) {
                    return;
                }
                if (baseFeed == null) {
                    return;
                }
                if(baseFeed instanceof LiveFeed){
                    LiveFeed feed = (LiveFeed) baseFeed;
                    // The feed's own tjdot wins, and the "tjdot" extra fills it only when the feed
                    // has none.
                    if (TextUtils.isEmpty(feed.tjdot)) {
                        feed.tjdot = tjDot;
                    }
                    // VR feeds cannot be opened from here, so the user gets a toast and the screen
                    // closes.
                    if(feed.isVR()){
                        ToastUtils.showToastText(ActivityJumpCenter.this,StringUtils.getFormattedString(R.string.vr_not_supported));
                        finish();
                        return ;
                    }
                    LivingLog.e(LOG_TAG, "StartGetPlayInfo success");
                    jumpToLiveRoom(feed);
                }else if(baseFeed instanceof ReplayFeed){
                    ReplayFeed feed = (ReplayFeed) baseFeed;
                    // For a packet launch with a known user, the replay is swapped for the user's
                    // first repost feed.
                    if (isPacket && !TextUtils.isEmpty(userId)) {
                        requestRepostFeed();
                        return;
                    }
                    handleReplayFeed(feed);
                }
            }


            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseFocusFeed liveEnd) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(ActivityJumpCenter.this, errmsg);
                }
                LivingLog.e(LOG_TAG, "StartGetPlayInfo fail, code: " + errno);
                // On failure the user page is the fallback, but only when userId is known.
                if(!TextUtils.isEmpty(userId)){
                    openUserDetail(userId);
                }
                finish();
            }


        };
        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.feedInfoUrl, feedFocusRequestListener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid",playId);
        request.addGetParameter("privacy", "Y");
        HttpClient.enqueue(request);
    }


    /**
     * A replay counts as playable only with a non-empty m3u8. In that case the integer 2 is posted
     * on the event bus (the live path posts 1) and the screen closes; otherwise a
     * video_unavailable toast is shown.
     */
    private void handleReplayFeed(ReplayFeed feed){
        if(feed==null){
            return;
        }
        if(feed.isVR()){
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.vr_not_supported));
            finishJump();
            return;
        }
        if (!TextUtils.isEmpty(feed.m3u8)) {
            EventBusManager.getInstance().getBus().post(2);
            closeOnReplay(feed);
        } else {
            ToastUtils.showToastText(ActivityJumpCenter.this, StringUtils.getFormattedString(R.string.video_unavailable));
            finishJump();
        }
    }

    /**
     * POSTs uid, repost=Y, num=1 and privacy=Y to the user feeds URL. Only the first returned feed
     * is used, and only if it is a LiveFeed; an empty list, another type or a failure shows
     * video_unavailable and finishes.
     */
    public void requestRepostFeed(){
        ModelRequestListener<FocusData> feedRepostRequestListener = new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData liveRepostFeed) {
            }

            @Override
            public void onResponse(FocusData liveRepostFeed) {
                if (isFinishing()) {
                    return;
                }
                if (liveRepostFeed != null && liveRepostFeed.feeds != null && liveRepostFeed.feeds.size() > 0) {
                    final BaseFeed feedBase = liveRepostFeed.feeds.get(0);
                    if (feedBase != null && feedBase instanceof LiveFeed) {
                        jumpToLiveRoom((LiveFeed) feedBase);
                        return;
                    }
                }
                ToastUtils.showToastText(ActivityJumpCenter.this, StringUtils.getFormattedString(R.string.video_unavailable));
                finish();
            }


            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData liveEnd) {
                ToastUtils.showToastText(ActivityJumpCenter.this, StringUtils.getFormattedString(R.string.video_unavailable));
                finish();
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("repost", "Y");
        // Both callers reach this only after checking that userId is non-empty.
        params.put("uid", String.valueOf(userId));
        params.put("num", String.valueOf(1));
        params.put("privacy","Y");
        final ModelAdapterRequest<FocusData> request = new ModelAdapterRequest(1, HttpConstant.FEED.userFeedsUrl, feedRepostRequestListener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(params);
        HttpClient.enqueue(request);
    }

    /**
     * Posts 1 on the event bus and starts the watch screen with worldGift, jumpMain, subTag and
     * fromMain passed through, then closes.
     */
    private void jumpToLiveRoom(LiveFeed feed){
        EventBusManager.getInstance().getBus().post(1);
        String from_tmp = Events.VideoFrom.NOTIFICATION.name();
        // For example, a null or empty from sends "NOTIFICATION", the enum constant's name, as the
        // source.
        if (!TextUtils.isEmpty(from)) {
            from_tmp = from;
        }
        WatchesListActivity.WatchIntent.start(ActivityJumpCenter.this, feed, from_tmp, 0, "", 0, worldGift, true,jumpMain,subTag,false,false,fromMain);
        finishJump();
    }

    /**
     * Most routes end here.
     */
    private void finishJump() {
        finish();
    }

    /**
     * Checks the top running task. If its root and top activity share a class and it holds fewer
     * than 2 activities, this screen is alone, so the package's launch intent is started with
     * CLEAR_TASK. In every case this screen then finishes.
     */
    public void exitToPreviousTask() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (null != activityManager) {
            final ComponentName rootActivityName = activityManager.getRunningTasks(1).get(0).baseActivity;
            final ComponentName topActivityName = activityManager.getRunningTasks(1).get(0).topActivity;
            if (null != rootActivityName && null != topActivityName
                    && rootActivityName.getClassName().equals(topActivityName.getClassName()) // root 与top的是同一个activity
                    && activityManager.getRunningTasks(1).get(0).numActivities< 2) { // task的栈内只有一个activity
                // This can be null if the package declares no launcher entry; then the screen only
                // finishes.
                Intent resumeIntent = getPackageManager().getLaunchIntentForPackage(topActivityName.getPackageName());
                if (null != resumeIntent) {
                    resumeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(resumeIntent);
                }
            }
        }
        finishJump();
    }


    /**
     * from travels along as the user page's source.
     */
    private void openUserDetail(String userId){
        UserDetailActivity.start(this,userId,from);
    }

    /**
     * Only finishes this screen.
     */
    private void closeOnReplay(ReplayFeed feed) {
         finishJump();
    }

    private void handleP2p() {

    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.dispatch.ActivityJumpCenter", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
