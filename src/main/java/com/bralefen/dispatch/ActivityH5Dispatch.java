/*
 * Routes an incoming deep-link URI to a matching screen and then closes itself, keeping its own
 * window hidden. onCreate splits the URI path into an action segment and a method segment.
 * checkPermissionAndDispatch requests base permissions, plus live permissions for "startlive", and
 * calls dispatchUri only when they are granted. dispatchUri handles only the "goto" action and
 * branches on the method: most branches start their target and finish on the spot, while the rest
 * fall through to startActivityWithExtra, which starts a class if a branch chose one and then
 * finishes. For channel deep links on goto/live, handleDeepLinkLive stores the jump settings in
 * static fields of BaseDeepLinkManager before opening the main screen or the jump center.
 */
package com.bralefen.dispatch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.env.AppEnv;
import com.bralefen.main.MainActivity;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.FastPaymentActivity;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.pelmevio.pretend.PretendActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Routing activity with no visible UI: nearly every path ends in finish, either directly, from a
 * permission or dialog callback, from onActivityResult, or through one of the start helpers.
 */
public class ActivityH5Dispatch extends BaseFragmentActivity {

    /**
     * Log tag for the LivingLog and HLog calls in this class.
     */
    private final String simpleName = ActivityH5Dispatch.class.getSimpleName();

    /**
     * Request code passed to startActivityWithExtra at the end of dispatchUri.
     */
    private final int requestCode = 34;

    /**
     * Set to an empty string each time a "goto" URI is dispatched.
     */
    String dispatchValue;
    /**
     * Raw "amount" query parameter of a wallet URI; startActivityWithExtra adds it as the
     * "payment_act_amount_type" extra when it is non-empty.
     */
    private String amount;
    /**
     * "from" query parameter of the URI being dispatched; startActivityWithExtra attaches it as
     * the "from" extra, and the live dialog's OK handler and startUserDetail pass it on.
     */
    private String fromSource;

    /**
     * Created on the first dispatch and then reused, so the nested live-permission request runs on
     * the same manager as the base request.
     */
    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onCreate", true);
        super.onCreate(savedInstanceState);

        // Hides the window, so the user sees no screen of its own while permission prompts and
        // routing run.
        setVisible(false);

        try {
            String data = getIntent().getDataString();
            LivingLog.e(simpleName, "data = " + data);
            Uri dataUri = Uri.parse(data);
            if (dataUri == null) {
                finish();
                ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onCreate", false);
                return;
            }

            String path = dataUri.getPath();
            if (TextUtils.isEmpty(path)) {
                finish();
                ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onCreate", false);
                return;
            }

            // A path with a leading slash splits into an empty first element, so "/goto/live"
            // becomes ["", "goto", "live"]: index 1 is the action and index 2 is the method. A
            // path such as "/goto" yields only two elements and is rejected below.
            String[] splitedString = path.split("/");
            if (splitedString.length <= 2) {
                finish();
                ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onCreate", false);
                return;
            }
            checkPermissionAndDispatch(splitedString[1], splitedString[2], dataUri);
        } catch (Exception e) {
            // Any exception while reading or parsing the intent data is logged, and the activity
            // finishes instead of staying open with a hidden window.
            LivingLog.e(simpleName, e.toString());
            finish();
        }
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onCreate", false);
    }

    public static final String TAG = "ActivityH5Dispatch";

    /**
     * Dispatch runs only after the base permission request succeeds, and the "startlive" method
     * must also be granted live permissions first. A refusal at either step finishes the activity
     * without navigating anywhere.
     */
    private void checkPermissionAndDispatch(final String action, final String method, final Uri uri) {
        HLog.log("dispatch", action + " - " + method + " - " + (uri != null ? uri.toString() : "uri is null"));
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        permissionManager.requestBasePermissions(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                if (TextUtils.equals(method, "startlive")) {
                    permissionManager.requestLivePermissions(ActivityH5Dispatch.this, new PermissionManager.PermissionRequstCallBack() {
                        @Override
                        public void onSuccess() {
                            dispatchUri(action, method, uri);
                        }

                        @Override
                        public void onFail() {
                            finish();
                        }
                    });
                } else {
                    dispatchUri(action, method, uri);
                }
            }

            @Override
            public void onFail() {
                finish();
            }
        });
    }

    /**
     * Routes one parsed URI, and any action other than "goto" just finishes. Branches that return
     * have already started their target and finished. Branches that drop out of the if-chain reach
     * startActivityWithExtra, which starts cls only when a branch set it. These are newLive,
     * dynamicJump, live without a liveid, inner when the app task is in the foreground,
     * lotteryrecordsbyuser, club, profile, and any unmatched method.
     */
    private void dispatchUri(final String action, final String method, final Uri uri) {
        // Stored before branching so that startActivityWithExtra and the live dialog's OK handler
        // can forward it.
        fromSource = uri.getQueryParameter("from");
        EventAgentWrapper.onUriJump(this, uri);
        if (TextUtils.equals(action, "goto")) {
            dispatchValue = "";
            // Hands the "url" parameter to an ACTION_VIEW intent, so whichever installed app
            // handles that URL opens it.
            if (TextUtils.equals(method, "openSafari")) {
                final String url = uri.getQueryParameter("url");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                finish();
                return;
            }

            // Only the "inner" branch sets cls; dispatchTarget and targetValue become the single
            // key/value extra attached at the end.
            Class cls = null;
            String dispatchTarget = null;
            String targetValue = null;
            if (TextUtils.equals(method, "newLive")) {
                String liveid = uri.getQueryParameter("liveid");
                String anchorname = uri.getQueryParameter("anchorname");
                String from = uri.getQueryParameter("join_from");
                String anchorid = uri.getQueryParameter("anchorid");
                String boxId = uri.getQueryParameter("boxid");
                ActivityJumpCenter.jumpToWatchWithExtras(this, liveid, from, anchorname, "", anchorid, boxId);
                finish();
                dispatchTarget = null;
                targetValue = null;
            } else if (TextUtils.equals(method, "dynamicJump")) {
                // The event and the jump both read jump_data from the cached me bean, so both must
                // run before the cache is set to null two lines below.
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_qudao_click", "landing", UserUtils.getCachedMe().jump_data.type);
                CommonJumpUtils.getInstance().jump(this, UserUtils.getCachedMe().jump_data);
                UserUtils.setCachedMe((AuchorMeBean) null);
                finish();
                dispatchTarget = null;
                targetValue = null;
            } else if (TextUtils.equals(method, "live")) {
                // Channel deep links are handled entirely by handleDeepLinkLive; when it returns
                // true it has already opened a screen.
                if (handleDeepLinkLive(action, method, uri)) {
                    finish();
                    return;
                }
                String isvr = uri.getQueryParameter("isvr");
                String vrtype = uri.getQueryParameter("vrtype");
                final String uid = uri.getQueryParameter("liveid");
                String res = uri.getQueryParameter("isTranslucent");
                // A VR live (isvr equal to "1") is not opened: the toast helper shows a message
                // and finishes the activity.
                if (!TextUtils.isEmpty(isvr) && TextUtils.equals(isvr, "1")) {
                    showVrUnsupportedToast(true, uid, vrtype, uri.getQueryParameter("userid"));
                    return;
                } else {
                    if (!TextUtils.isEmpty(uid)) {
                        // If a dialog is shown, this activity stays open and the listener decides
                        // what happens: OK starts the watch screen with the third flag true, while
                        // cancel and back just finish. If no dialog is needed, the watch screen
                        // starts straight away with that flag false.
                        boolean showDialogSuc = WatchesListActivity.showDialogIfNeeded(this, uid,
                                new WatchesListActivity.DismissListener(uid) {
                                    @Override
                                    public void Trigger(Object obj) {
                                    }

                                    @Override
                                    public void onCLickOk() {
                                        WatchesListActivity.WatchIntent.start(ActivityH5Dispatch.this, uid, fromSource, true, false);
                                        finish();
                                    }

                                    @Override
                                    public void onClickCancel() {
                                        finish();
                                    }

                                    @Override
                                    public void onBackPressed() {
                                        finish();
                                    }
                                });
                        if (showDialogSuc) {
                            return;
                        }
                        WatchesListActivity.WatchIntent.start(this, uid, fromSource, false, false);
                        finish();
                        return;
                    } else {
                        // With no liveid nothing is launched: cls is still null, so the final
                        // startActivityWithExtra only calls finish again.
                        finish();
                        dispatchTarget = "playtid";
                        targetValue = uid;
                    }
                }
            } else if (TextUtils.equals(method, "pushSuggest")) {
                String fullPushSuggestString = uri.toString();
                String[] splitStr = fullPushSuggestString.split("\\?");
                if (splitStr.length < 2 || TextUtils.isEmpty(splitStr[1])) {
                    finish();
                    return;
                }
                ActivityJumpCenter.startJumpCenter(this, splitStr[1]);
                finish();
                return;
            } else if (TextUtils.equals(method, "wallet")) {
                // A screentype of "half" opens the payment dialog with the amount. Any other
                // screentype, or none, opens the full payment screen with the userid and from
                // extras.
                String screentype = uri.getQueryParameter("screentype");
                this.amount = uri.getQueryParameter("amount");
                if (TextUtils.equals(screentype, "half")) {
                    PaymentDialogActivity.start(this, null, this.amount);
                    finish();
                    return;
                } else {
                    Intent intent = new Intent(this, PaymentActivity.class);
                    intent.putExtra("userid", uri.getQueryParameter("userid"));
                    intent.putExtra("from", uri.getQueryParameter("from"));
                    startActivity(intent);
                    finish();
                    return;
                }
            } else if (TextUtils.equals(method, "inner")) {
                cls = ActivityH5Inner.class;
                String internalURL = uri.getQueryParameter("url");
                String userid = uri.getQueryParameter("authorId");
                String liveid = uri.getQueryParameter("liveId");
                String gift = uri.getQueryParameter("gift");
                String roomId = uri.getQueryParameter("roomId");
                if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(liveid)) {
                    internalURL = JumpUtils.H5Inner.buildUrl(internalURL, userid, liveid, gift, roomId);
                }
                final String key = "URL";
                // The "URL" extra comes from JumpUtils.H5Inner.buildUrl applied to the url
                // together with the author, live, gift and room parameters.
                final String value = JumpUtils.H5Inner.buildUrl(internalURL, userid, liveid, gift, roomId);

                try {
                    // If the app task is not already in front, MainActivity is placed beneath the
                    // inner page, so backing out of the page lands on the main screen. If this
                    // check throws, the exception is ignored and the code falls through to the
                    // in-task start below.
                    if (!isAppTaskInForeground()) {
                        Intent intent = new Intent(this, ActivityH5Inner.class);
                        intent.putExtra(key, value);
                        Intent switchIntent = new MainActivity.MainIntent().build(this);
                        TaskStackBuilder.create(this)
                                .addNextIntent(switchIntent)
                                .addNextIntent(intent)
                                .startActivities();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                }

                dispatchTarget = key;
                targetValue = value;
            } else if (TextUtils.equals(method, "half_inner")) {
                String internalURL = uri.getQueryParameter("url");
                String userid = uri.getQueryParameter("authorId");
                String liveid = uri.getQueryParameter("liveId");
                String gift = uri.getQueryParameter("gift");
                String roomId = uri.getQueryParameter("roomId");
                if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(liveid)) {
                    internalURL = JumpUtils.H5Inner.buildUrl(internalURL, userid, liveid, gift, roomId);
                }
                // The sheet ratio defaults to 0.5. A missing or non-numeric "ratio" makes
                // parseFloat throw, and the catch swallows it, so "0.7" gives 0.7 while "abc" or
                // no parameter keeps 0.5.
                String ratioStr = uri.getQueryParameter("ratio");
                float ratio = 0.5f;
                try {
                    ratio = Float.parseFloat(ratioStr);
                } catch (Exception e) {
                }
                JumpUtils.SubscriptH5Inner.openSubscript(internalURL)
                        .setHalfScreen(true)
                        .setRatio(ratio)
                        .setWidth(DisplayUtils.getScreenWidth())
                        .setAuthorId(userid)
                        .setLiveId(liveid)
                        .showTitleBar(false)
                        .setOutsideCancelable(true)
                        .setBgTransparent(true)
                        .start(this);
                finish();
                return;
            } else if (TextUtils.equals(method, "vr_yishi") || TextUtils.equals(method, "vr_shuidi")) {
                // The toast is guarded so that a failure while building or showing it still
                // reaches finish.
                try {
                    ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.kb));
                } catch (Exception e) {
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "focuse") || TextUtils.equals(method, "focus")) {
                Intent intent = new MainActivity.MainIntent()
                        .setTabIndex(String.valueOf(3))
                        .build(this);
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "square")) {
                MainActivity.MainIntent mainIntent = new MainActivity.MainIntent();
                String category = uri.getQueryParameter("category");
                // The category "focus" selects tab index 3, the same index the focus method uses.
                // Any other category, including none, selects tab index 8 and passes the category
                // along.
                if ("focus".equals(category)) {
                    mainIntent.setTabIndex(String.valueOf(3));
                } else {
                    mainIntent.setTabIndex(String.valueOf(8))
                            .setCategory(category);
                }
                Intent intent = mainIntent.build(this);
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "purchase")) {
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("from", uri.getQueryParameter("from"));
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "videolist")) {
                String tag = uri.getQueryParameter("tag");
                ActivityJumpUtils.jumpVideoFeedActivity(this, tag);
                finish();
                return;
            } else if (TextUtils.equals(method, "videoloop")) {
                String typeStr = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(typeStr)) {
                    finish();
                    return;
                }
                int type = Integer.parseInt(typeStr);
                finish();
                return;
            } else if (TextUtils.equals(method, "usercert")) {
                finish();
                return;
            } else if (TextUtils.equals(method, "lotteryrecordsbyuser")) {
                // Opens a message chat using the userid, nickname and avatar parameters, then
                // falls through to startActivityWithExtra with cls null, which only finishes.
                String recorduserid = uri.getQueryParameter("userid");
                String avatar = uri.getQueryParameter("avatar");
                String nickname = uri.getQueryParameter("nickname");
                AuchorBean bean = new AuchorBean();
                bean.uid = recorduserid;
                bean.avatar = avatar;
                bean.nickname = nickname;
                MessageChatActivity.start(this, recorduserid, nickname, avatar);
                finish();
            } else if (TextUtils.equals(method, "use_item")) {
                String itemId = uri.getQueryParameter("item_id");
                String usetype = uri.getQueryParameter("use_type");
                String schema = uri.getQueryParameter("use_schema");
                String usefrom = uri.getQueryParameter("use_from");
                // If item_id or use_type is missing or not a number, its parse throws, the catch
                // swallows it, and the field keeps the value BackpackItem gave it. The item is
                // then used with the use_from source, and both beans are logged.
                BackpackItem backpackItem = new BackpackItem();
                try {
                    backpackItem.item_id = Long.parseLong(itemId);
                } catch (Exception e) {
                }
                try {
                    backpackItem.use_type = Integer.parseInt(usetype);
                } catch (Exception e) {
                }
                backpackItem.use_schema = schema;
                BackpackUseBean backpackUseBean = new BackpackUseBean();
                backpackUseBean.useFrom = usefrom;
                BackpackManager.useItem(backpackUseBean, backpackItem);
                HLog.log(simpleName, "ActivityH5Dispatch--use_item--backpackUseBean:" + backpackUseBean.toString() + ",backpackItem:" + backpackItem.toString());
                finish();
                return;
            } else if (TextUtils.equals(method, "pushmain")) {
                Intent intent = new MainActivity.MainIntent().build(this);
                // Sends the string "true", not a boolean, as the "selectSquareTab" extra.
                intent.putExtra("selectSquareTab", "true");
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "fastPay")) {
                String pricePointId = uri.getQueryParameter("ts_id");
                String amount = uri.getQueryParameter("price");
                String from = uri.getQueryParameter("from");
                FastPaymentActivity.startFastPayment(this, pricePointId, amount, from);
                finish();
                return;
            } else if (TextUtils.equals(method, "club")) {
                String anchorId = uri.getQueryParameter("anchorId");
            } else if (TextUtils.equals(method, "login")) {
                ActivityJumpUtils.jumpLoginActivity(this);
                finish();
                return;
            } else if (TextUtils.equals(method, "pretend")) {
                // The pretend screen needs a logged-in user; without one, the login screen opens
                // instead and the URI is dropped.
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                } else {
                    PretendActivity.startWithUri(this, uri);
                    finish();
                    return;
                }
            } else if (TextUtils.equals(method, "tourist")) {
                // Posts a CloseActivityH5InnerEvent on the event bus for its subscribers to
                // handle.
                EventBusManager.getInstance().getBus().post(new CloseActivityH5InnerEvent());
                finish();
                return;
            } else if (TextUtils.equals(method, "profile")) {
                // Opens the detail page for the "userid" parameter, then falls through to
                // startActivityWithExtra with cls null, which only finishes.
                String anchor_id = uri.getQueryParameter("userid");
                UserDetailActivity.start(this, anchor_id);
                finish();
            }
            LivingLog.e(simpleName, "action = " + action);
            LivingLog.e(simpleName, "method = " + method);
            LivingLog.e(simpleName, "value = " + targetValue);
            // Shared last step for every branch that did not return.
            startActivityWithExtra(cls, dispatchTarget, targetValue, requestCode);
        } else {
            finish();
        }
    }

    /**
     * 处理来自渠道的 goto/live 跳转，按 type 打开对应页面
     */
    private boolean handleDeepLinkLive(final String action, final String method, final Uri uri) {
        // Returns true only when the lowercased "from" is a deep-link source and the URI is
        // goto/live; a screen has then been opened, and the caller finishes. The type parameter
        // picks the destination: 1 opens the jump center and needs a userid, 2 opens the live tab,
        // 3 and 4 open other main-screen tabs, and anything else becomes 2.
        String from = uri.getQueryParameter("from");
        if (!TextUtils.isEmpty(from)) {
            from = from.toLowerCase();
        }
        if (BaseDeepLinkManager.isDeepLinkSource(from)) {
            if (TextUtils.equals(action, "goto") && TextUtils.equals(method, "live")) {
                String channel = uri.getQueryParameter("channel");
                String userId = uri.getQueryParameter("userid");
                String backUrl = uri.getQueryParameter("backurl");
                String type = uri.getQueryParameter("type");
                // Worked cases: no type keeps 2, and "3" gives 3. "abc" throws, is logged, and
                // keeps 2 with backurl unchanged. "1" with no userid, or an out-of-range value
                // such as "7", falls back to 2 and clears backurl.
                int liveType = 2;
                try {
                    if (!TextUtils.isEmpty(type)) {
                        liveType = Integer.parseInt(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (liveType == 1 && TextUtils.isEmpty(userId)) {
                    liveType = 2;
                    backUrl = "";
                }
                if (liveType > 4 || liveType < 1) {
                    liveType = 2;
                    backUrl = "";
                }

                // The switch below reads jumpType back from BaseDeepLinkManager, so these
                // assignments must come first; the values stay in the static fields after this
                // activity finishes.
                BaseDeepLinkManager.backUrl = backUrl;
                BaseDeepLinkManager.from = from;
                BaseDeepLinkManager.channel = channel;
                BaseDeepLinkManager.jumpType = liveType;

                // from and channel may be null here, while backurl and userid are turned into
                // empty strings when missing.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("from", from);
                params.put("channel", channel);
                params.put("backurl", TextUtils.isEmpty(backUrl) ? "" : backUrl);
                params.put("userid", TextUtils.isEmpty(userId) ? "" : userId);
                switch (BaseDeepLinkManager.jumpType) {
                    case 1:
                        startJumpCenterWithParams(params);
                        break;
                    case 2://直播tab
                        startMainWithParams(params, "live");
                        break;
                    case 3://精选tab
                        startMainWithParams(params, "tag_jingxuan");
                        break;
                    case 4://跳舞tab
                        startMainWithParams(params, "tag_\u8df3\u821e");
                        break;
                    default://直播tab
                        startMainWithParams(params, "live");
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 跳转到mainactivity
     */
    private void startMainWithParams(HashMap<String, String> map, String tag) {
        // Opens MainActivity at tab index 8 with the given category, copies each non-null map
        // entry as a string extra, then finishes.
        Intent intent = new MainActivity.MainIntent()
                .setCategory(tag)
                .setTabIndex(String.valueOf(8))
                .build(this);
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry != null) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * 以MainActivity为底栈打开ActivityJumpCenter
     */
    private void startJumpCenterWithParams(HashMap<String, String> map) {
        // Puts the same extras on both intents and builds a stack with MainActivity beneath
        // ActivityJumpCenter, so back returns to the main screen. Unlike startMainWithParams it
        // does not finish; the caller of handleDeepLinkLive does that.
        Intent intent = new Intent(this, ActivityJumpCenter.class);
        Intent switchIntent = new MainActivity.MainIntent().build(this);
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry != null) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                    switchIntent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }
        TaskStackBuilder.create(this).addNextIntent(switchIntent).addNextIntent(intent).startActivities();
    }

    /**
     * Looks only at the topmost task, via getRunningTasks(1). Returns true when that task's base
     * activity belongs to this package and the task holds more than one activity. It returns false
     * when the task holds only one activity, when the top task's base activity is from another
     * package, or when the list is empty.
     */
    private boolean isAppTaskInForeground() {
        boolean inForegroundStatus = true;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo appProcess : appProcesses) {
            if (getPackageName().equalsIgnoreCase(appProcess.baseActivity.getPackageName())) {
                int length = appProcess.numActivities;
                if (length <= 1)
                    inForegroundStatus = false;
                return inForegroundStatus;
            }
        }
        return false;
    }

    /**
     * Any result from an activity started for a result closes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * Adds the key/value extra only when both are non-empty, and adds from and amount when they
     * are set. When cls is null nothing is started, but the activity still finishes.
     */
    private void startActivityWithExtra(Class cls, String key, String value, int reqCode) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
            if (!TextUtils.isEmpty(fromSource)) {
                intent.putExtra("from", fromSource);
            }
            if (!TextUtils.isEmpty(amount)) {
                intent.putExtra("payment_act_amount_type", amount);
            }
            startActivity(intent);
        }
        finish();
    }

    /**
     * Copies each non-null map entry as a string extra, starts cls if it is set, and finishes in
     * every case.
     */
    private void startActivityWithMap(Class cls, HashMap<String, String> map, int reqCode) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (null != map) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (entry != null) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            }
            startActivity(intent);
        }
        finish();
    }

    private void noOpDispatch(String action, String method, String key, String value, int reqCode) {

    }

    /**
     * Starts cls for a result with one int extra when key is non-empty; onActivityResult then
     * finishes this activity.
     */
    private void startActivityForResultWithInt(Class cls, String key, int value, int reqCode) {
        Intent intent = new Intent(this, cls);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(key, value);
        }
        startActivityForResult(intent, reqCode);
    }

    /**
     * Casts each map entry's key and value to String, puts them as extras, and starts cls for a
     * result; map must not be null, since its entries are iterated without a check.
     */
    private void startActivityForResultWithMap(Class cls, Map<String, String> map, int reqCode) {
        Intent intent = new Intent(this, cls);
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            intent.putExtra(key, value);
        }
        startActivityForResult(intent, reqCode);
    }

    /**
     * Puts the parcelable under key when key is non-empty, always sets the boolean extra
     * "ActivityH5Dispatch" to true, and starts cls for a result.
     */
    private void startActivityForResultWithParcelable(Class cls, String key, Parcelable value, int reqCode) {
        Intent intent = new Intent(this, cls);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(key, value);
        }
        intent.putExtra("ActivityH5Dispatch", true);
        startActivityForResult(intent, reqCode);
    }

    private boolean shouldSkipDispatch(final String action, final String method, final Uri uri) {
        return false;
    }

    /**
     * Shows the toast and then finishes; an exception while building or showing the toast is
     * swallowed, so finish still runs.
     */
    private void showVrUnsupportedToast(boolean jumpToWatches, final String liveid, final String vrType, final String authorId) {
        try {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.kb));
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * Opens the user detail page with fromSource passed as its source, then finishes.
     */
    private void startUserDetail(String anchor_id, int reqCode) {
        UserDetailActivity.start(this, anchor_id, fromSource);
        finish();
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.dispatch.ActivityH5Dispatch", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
