/*
 * Turns push JSON strings into PushBean records keyed by the integer "type" field, then sends each
 * to event buses, dialog managers, local stores (preferences, message database, notify providers)
 * or the status-bar notification. There is one shared instance from getInstance. Its constructor
 * connects PushMsgTogether, so messages it releases later can be shown, and PushMsgIM, whose
 * strings are passed back into onMessageArrived. onMessageArrived drops expired messages and then
 * switches on type. Some cases finish the job and return; others pick a bean and break to a shared
 * tail that parses, applies type gates, records statistics, posts to the push bus and shows a
 * notification. userId is refreshed for each message and copied into the records the handle*
 * helpers build.
 */
package com.bralefen.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.DirAndUploadUtils;
import com.engine.logfile.HLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.db.MessageDbManager;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRRoomMicRemoveBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCollectBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomMicNumBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomSubscribeBean;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.imchat.newVersion.eventbean.UpdateHomePagerBannerBean;
import com.bralefen.imchat.newVersion.message.NotifyMessage;
import com.bralefen.imchat.newVersion.message.OfficialNotifyMessage;
import com.bralefen.imchat.newVersion.message.SecretaryNotifyMessage;
import com.bralefen.imchat.newVersion.message.SheetMessage;
import com.bralefen.imchat.newVersion.message.SubscribeMessage;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageProvider;
import com.bralefen.main.activedialog.ActiveDialogManager;
import com.bralefen.main.anchorlevel.AnchorLevelDialogManager;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.shareawards.ShareAwardsDialogManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAnchorLevelUpBean;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushHjTaiPositionBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushMissionFinishedBean;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.push.bean.PushSecrateBean;
import com.bralefen.push.bean.PushShareNoticeBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushStickerBean;
import com.bralefen.push.bean.PushTaskProgressBean;
import com.bralefen.push.bean.PushUserLevelBean;
import com.bralefen.push.bean.RewardPushMessageBean;
import com.bralefen.push.core.PushMsgConstant;
import com.bralefen.push.core.PushMsgIM;
import com.bralefen.push.core.PushMsgTogether;
import com.bralefen.push.core.PushStatistic;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotification;
import com.bralefen.push.notification.PushNotificationNew;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.UserStateBean;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.worldNotice.WorldNoticeBean;
import com.huajiaostates.BralefenStats;
import com.prinono.zego.bean.LiveFollowRemindBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理客户端推送的message消息，进行解析并将可用的消息入库并同时通知通知栏显示
 */
public class PushMessage {

	private final String tag = PushMessage.class.getSimpleName();
	/**
	 * Kept for the life of the singleton and used for notifications, statistics, image prefetch
	 * and the stats user id, so it is the context passed to the first getInstance call.
	 */
	private Context context;
	private DbManager dbManager;
	/**
	 * Created lazily, either in the PushMsgTogether callback or in showNotification, whichever
	 * runs first.
	 */
	private PushNotification pushNotification;
	private PushNotificationNew pushNotificationNew;
	private PushMsgTogether pushMsgTogether;
	/**
	 * Overwritten at the start of every onMessageArrived; the official, secretary and subscribe
	 * helpers read it as selfId, so they see the id of the message being handled.
	 */
	private String userId;
	private String emptyText = "";
	private PushMsgIM pushMsgIM;
	
	
	/**
	 * Set once under the class lock in getInstance and never cleared.
	 */
	private static PushMessage instance;
	
	private PushMessage(Context mContext) {
		this.context = mContext;
		dbManager = DbManager.getInstance();
		// Runs before any message arrives, because the constructor only runs on the first
		// getInstance call.
		dbManager.createTable(PushBean.class);

		pushMsgTogether=PushMsgTogether.getInstance();
		pushMsgTogether.start();
		// PushMsgTogether calls back with messages it chose to show outside showNotification, so
		// the notification object may not exist yet and is created here too.
		pushMsgTogether.setCallback(new PushMsgTogether.TogetherNotificationCallback() {
			@Override
			public void onNotify(BasePushMessage pushMessage) {
				if(null==pushNotification){
					pushNotification=new PushNotification(PushMessage.this.context);
				}
				pushNotification.showPushMessage(pushMessage);
			}
		});

		pushMsgIM=PushMsgIM.getInstance();
		pushMsgIM.setCallback(new PushMsgIM.PushMsgIMCallback() {
			@Override
			public void onMessage(String message) {
				// IM-channel strings carry no server sent time, so 0 is passed. With a sent time
				// of 0, the expiry test "expire + time < sent" cannot pass for non-negative
				// values, so these messages are never dropped as expired.
				PushMessage.this.onMessageArrived(message,0);
			}
		});
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the context argument of
	 * later calls is ignored.
	 */
	public static synchronized PushMessage getInstance(Context context){
		if(instance==null){
			instance=new PushMessage(context);
		}
		return instance;
	}

	/**
	 * 解析一条推送消息并分发
	 *
	 * @param message 推送的json内容
	 * @param server_sent_time 服务端发送时间（毫秒）
	 */
	public void onMessageArrived(String message,long server_sent_time) {
		// Read before parsing; for several types it decides whether a status-bar notification is
		// shown or only in-app state is updated.
		boolean background = BaseApplication.getInstance().isBackground();
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// A one-character id such as "0" fails the length check below and is replaced by the guest
		// uid, so statistics and selfId always get an id of at least two characters or the guest
		// id.
		userId = String.valueOf(UserUtils.getUserId());
		if (TextUtils.isEmpty(userId) || userId.length() < 2) {
			userId = YoukeHelper.getGuestUid();
		}
		BralefenStats.setUserId(context, userId);
		PushBean pushBean = new PushBean();
		int msgType = 0;
		// Any exception inside this block is caught at its end, and execution then carries on into
		// the statistics and notification steps after it with whatever fields were set by then.
		try {
			JSONObject topJsonObject = new JSONObject(message);
			msgType = topJsonObject.optInt("type");
			pushBean.mType = msgType;
			pushBean.mTraceid = topJsonObject.optString("traceid");
			pushBean.mText = topJsonObject.optString("text");
			pushBean.mTime = topJsonObject.optLong("time");
			pushBean.mUserid = topJsonObject.optString("userid");
			String logMsg = String.format("PushMessage--onMessageArrived--type: %d, time: %d, trace id: %s", msgType, pushBean.mTime, pushBean.mTraceid);
			HLog.log(tag, logMsg);

			// Most types parse this "extends" object into their bean, but a few (39/44, 83/85)
			// parse the top-level object instead.
			JSONObject jsonObject = topJsonObject.optJSONObject("extends");

			// "expire" is in seconds and "time" is also in seconds (scaled on the next lines),
			// while the sent time is in milliseconds.
			pushBean.server_expire_offset = jsonObject.optLong("expire") * 1000;
			pushBean.server_sent_time = server_sent_time;
			long gen_time = pushBean.mTime * 1000;
			// Example: time 1000 gives 1,000,000 ms and expire 60 gives 60,000 ms. A sent time of
			// 1,070,000 exceeds the sum 1,060,000, so the message is dropped. A missing or zero
			// expire skips this check entirely.
			if (pushBean.server_expire_offset + gen_time < pushBean.server_sent_time && pushBean.server_expire_offset > 0) {
				logMsg = String.format("push message expire offset: %d, generate time: %d, sent time: %d, type: %d, pass", pushBean.server_expire_offset, gen_time, pushBean.server_sent_time, msgType);
				HLog.log("expire_test_tag", logMsg);
				LivingLog.log("expire_test_tag", logMsg);
				return;
			}
			// Cases that return are handled completely inside the switch. Cases that break
			// continue to the shared tail below, which parses "extends" into the chosen bean and
			// may notify. Cases that leave mBasePushMessage null end at the null check in that
			// tail.
			switch (msgType) {
				case 1://粉丝数量变更
					if (!UserUtils.isLogin()) {
						return;
					}
					// Follower pushes always go to the subscribe store; the status-bar
					// notification is only shown when the app is in the background.
					pushBean.mBasePushMessage = new PushFollowerBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					handleSubscribeMessage(msgType,message);
					if (background) {
						pushBean.parse(jsonObject);
						showNotification(pushBean.mBasePushMessage);
					}
					return;
				// Differs from types 2 and 6 only in its title; all three are later kept off the
				// push bus and only notified.
				case 21:
					pushBean.mBasePushMessage = new PushLiveBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.FOLLOWEE_LIVE_TITLE;
					break;
				case 6:
				case 2:
					pushBean.mBasePushMessage = new PushLiveBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					break;
				case 22:
				case 23:
					pushBean.mBasePushMessage = new PushNotificationBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					break;
				// Storage, page update and background notification for these four types all happen
				// inside handleOfficialMessage, so the shared tail (statistics, bus post) does not
				// run for them.
				case 28:
				case 118:
				case 26:
				case 25:
					if (!UserUtils.isLogin()) {
						return;
					}
					handleOfficialMessage(pushBean,background,msgType,message);
					return;
				case 27:
					if (!UserUtils.isLogin()) {
						return;
					}
					pushBean.mBasePushMessage = new PushFollowingBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					handleSubscribeMessage(msgType,message);
					pushBean.parse(jsonObject);
					if (background) {
						pushBean.parse(jsonObject);
						showNotification(pushBean.mBasePushMessage);
					}

					return;
				case 32:
					// No title is set for this bean, unlike the neighbouring cases.
					pushBean.mBasePushMessage = new PushSimuBean();
					break;
				case 24:
					pushBean.mBasePushMessage = new PushCommentBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					break;
				case 36:
					// Only posted to the push bus; this type never reaches the notification path.
					pushBean.mBasePushMessage = new PushUserLevelBean();
					pushBean.parse(jsonObject);
					postMessageEvent(pushBean.mBasePushMessage);
					return;
				case 39:
				case 44: {
					if (!UserUtils.isLogin()) {
						return;
					}
					// The "text" field is itself a JSON string whose inner type picks the display
					// text. A null result (unparsable text or an inner type with no mapping) drops
					// the message.
					String msg = parseMessageText(pushBean.mText);
					if (msg == null) {
						return;
					}
					int msg_sx_type = parseMessageType(pushBean.mText);
					pushBean.mText = msg;
					pushBean.mBasePushMessage = new PushMessageBean();
					((PushMessageBean) pushBean.mBasePushMessage).sxType = msg_sx_type;
					if (background) {
						// Parses the top-level object rather than "extends", and only in the
						// background, so in the foreground nothing but the login check and text
						// parsing happens.
						pushBean.parse(topJsonObject);
						// The time set by parse is scaled down by 1000 before the notification is
						// built.
						pushBean.mBasePushMessage.mTime = pushBean.mBasePushMessage.mTime / 1000;
						// Example: with 3 unread messages from this sender, the text is prefixed
						// with R.string.nt formatted with "3". With 0 or 1 unread, the text is
						// left unchanged.
						int unread = ConversationInfoProvider.getInstance().getUnreadCount(1, pushBean.mUserid);
						if (unread > 1) {
							pushBean.mText = StringUtils.getString(R.string.nt, new Object[]{String.valueOf(unread)})
									+ pushBean.mText;
							pushBean.mBasePushMessage.mText = pushBean.mText;
						}
						showNotification(pushBean.mBasePushMessage);
					}
					return;
				}
				case 67: {
					if (jsonObject != null) {
						// The "type" inside "extends" picks one of three login-bus events; any
						// other value posts nothing.
						int forbidType = jsonObject.optInt("type", 0);
						String reason = jsonObject.optString("reason");
						String duration = jsonObject.optString("duration");
						switch (forbidType) {
							case 0:
								UserStateBean userStateBean = new UserStateBean(34);
								userStateBean.errno = 1105;
								if (!TextUtils.isEmpty(reason)) {
									// Example: reason "spam" with duration "7d" gives "spam#7d".
									// An empty reason leaves errmsg unset even when a duration is
									// present.
									userStateBean.errmsg = reason + "#" + duration;
								}
								boolean isAutoSealingOff = jsonObject.optBoolean("is_auto_unforbidden", false);
								// This local shadows the userId field, so the id set at the top of
								// the method is untouched.
								String userId = jsonObject.optString("userid");
								// The data JSON is attached only when the auto-unforbidden flag is
								// true and a user id is present.
								if (isAutoSealingOff&&!TextUtils.isEmpty(userId)) {
									JSONObject data = new JSONObject();
									data.put("is_auto_unforbidden", isAutoSealingOff);
									data.put("userid", userId);
									userStateBean.data = data.toString();
								}
								EventBusManager.getInstance().getLoginBus().post(userStateBean);
								break;
							case 1://重新登录
								UserBean reloginEvent = new UserBean(41);
								if (!TextUtils.isEmpty(reason)) {
									reloginEvent.errmsg = reason;
								}
								EventBusManager.getInstance().getLoginBus().post(reloginEvent);
								break;
							case 2://换绑手机
								UserBean bindingEvent = new UserBean(42);
								if (!TextUtils.isEmpty(reason)) {
									bindingEvent.errmsg = reason;
								}
								EventBusManager.getInstance().getLoginBus().post(bindingEvent);
								break;
						}
					}
					return;
				}
				case 60:
					pushBean.mBasePushMessage = new PushPrivilegeBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					break;
				case 93:
					pushBean.mBasePushMessage = new PushTaskProgressBean();
					// Parsed before the checks below. Progress type 2 and type 3 copy their
					// counters into UserUtils before posting; other progress types are only
					// posted.
					pushBean.parse(jsonObject);
					if (pushBean.mBasePushMessage != null
							&& pushBean.mBasePushMessage instanceof PushTaskProgressBean) {
						PushTaskProgressBean taskProgressBean = (PushTaskProgressBean) pushBean.mBasePushMessage;
						if (2 == taskProgressBean.type) {
							UserUtils.setOpenAuthorTaskFinish(taskProgressBean.finish);
							UserUtils.setOpenAuthorTaskLimit(taskProgressBean.limit);
						} else if (3 == taskProgressBean.type) {
							UserUtils.setSunTaskLimit(taskProgressBean.limit);
							UserUtils.setSunTaskFinish(taskProgressBean.finish);
							UserUtils.setSunTaskSun(taskProgressBean.sun);
						}
					}
					postMessageEvent(pushBean.mBasePushMessage);
					return;
				case 52://区域屏蔽
					pushBean.mBasePushMessage = new PushAreaControllerBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					break;
				case 83:
				case 85:
					// Shown without checking background or login, and it records the receive event
					// itself because it returns before the shared statistics call.
					pushBean.mBasePushMessage = new PushWeakUpBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					pushBean.parse(topJsonObject);
					showNotification(pushBean.mBasePushMessage);
					EventAgentWrapper.onReceiveNotification(context, pushBean.mType, pushBean.mTraceid);
					return;
				case 126:
					pushBean.mBasePushMessage = new PushStickerBean();
					// Set explicitly so shouldNotify's self-sent type list can match it.
					pushBean.mBasePushMessage.mType = 126;
					break;
				case 233:
					// The actions for 233, 234 and 251 run here. They leave mBasePushMessage null,
					// so the shared tail exits at the null check after parsing, with no statistics
					// and no notification.
					PreferenceCacheManager.putInt("key_watches_rtc_log_debug_switch_506", 1);
					break;
				case 234:
					DirAndUploadUtils.getInstance().upload(UserUtils.getUserId());
					break;
				case 117:
					LiveFollowRemindBean liveFollowRemindBean = new LiveFollowRemindBean();
					// Posted directly with liveTs 1; no PushBean processing follows.
					liveFollowRemindBean.liveTs = 1;
					EventBusManager.getInstance().getPushBus().post(liveFollowRemindBean);
					return;
				case 63:
					// Type 63 is later kept off the push bus and is allowed through shouldNotify
					// even when self-sent.
					pushBean.mBasePushMessage = new PushShareNoticeBean();

					break;
				case 156:
					// Types 156 and 183 are handed to ActiveDialogManager in the shared tail after
					// parsing.
					pushBean.mBasePushMessage = new PushActiveDialogBean();
					break;
				case 183:
					pushBean.mBasePushMessage = new PushActiveDialogBean();
					break;
				case 201:
					pushBean.mBasePushMessage = new PushShareAwardsDialogBean();
					break;
				case 147:
					pushBean.mBasePushMessage = new PushUrgentBean();
					break;
				case 162:
					LivingLog.log("atom_debug","TYPE_PUBLIC_ROOM_MIC_DOWN_PREPARE");
					pushBean.mBasePushMessage = new BasePushMessage();
					break;
				// These eight types share one bean and continue to the shared tail, so they are
				// both posted to the push bus and offered to showNotification.
				case 163:
				case 164:
				case 165:
				case 166:
				case 167:
				case 168:
				case 170:
				case 172:
					pushBean.mBasePushMessage = new PRoomLinkBean();
					break;
				case 173:
					pushBean.mBasePushMessage = new PRoomMicNumBean();
					break;
				case 175:
					pushBean.mBasePushMessage = new PRRoomMicRemoveBean();
					break;
				case 235:
					// These room types are only posted to the push bus after parsing; they never
					// reach the notification path.
					pushBean.mBasePushMessage = new PRoomCardBean();
					pushBean.parse(jsonObject);
					postMessageEvent(pushBean.mBasePushMessage);
					return;
				case 250:
					pushBean.mBasePushMessage = new PRoomH5Message();
					pushBean.parse(jsonObject);
					postMessageEvent(pushBean.mBasePushMessage);
					return;
				case 237:
					pushBean.mBasePushMessage = new PRoomSubscribeBean();
					pushBean.parse(jsonObject);
					postMessageEvent(pushBean.mBasePushMessage);
					return;
				case 238:
					pushBean.mBasePushMessage = new PRoomCollectBean();
					pushBean.parse(jsonObject);
					postMessageEvent(pushBean.mBasePushMessage);
					return;
				case 178:
					pushBean.mBasePushMessage = new PushActiveDialogBean();
					break;
				// Tells the task views, then goes on to the shared path, so a notification can
				// still follow.
				case 158: //推送任务已完成
					// mission_id is read only for the logs; the task event carries just the
					// task-list type.
					pushBean.mBasePushMessage = new PushMissionFinishedBean();
					int mission_id = jsonObject.optInt("mission_id");
					EventBusManager.getInstance().getMainBus().post(new TaskEventBean(TaskEventBean.getTYPE_MY_TASK()));

					LivingLog.d("TYPE_MISSION_FINISHED","收到任务已完成消息,mission_id="+ mission_id );
					HLog.log(tag,"收到任务已完成消息,mission_id="+ mission_id );
					break;
				case 232:
					// Only asks the banner to clear; it returns before any statistics or
					// notification.
					UpdateHomePagerBannerBean updateHomePagerBannerBean=new UpdateHomePagerBannerBean();
					updateHomePagerBannerBean.setClear(true);
					EventBusManager.getInstance().getMainBus().post(updateHomePagerBannerBean);
					return;
				case 251:
					GiftManagerCache.getInstance().refreshGiftList("live", false);
					break;
				case 150:
					pushBean.mBasePushMessage = new PushHjTaiPositionBean();
					break;
				case 151:
					pushBean.mBasePushMessage = new BasePushMessage();
					break;
				case 213:
					pushBean.mBasePushMessage = new PushAnchorLevelUpBean();
					break;
				case 226:
					if (!UserUtils.isLogin()) {
						return;
					}
					// The subscribe-style flow: the secretary store is always updated, and the
					// notification is shown only in the background.
					pushBean.mBasePushMessage = new PushSecrateBean();
					pushBean.mBasePushMessage.mTitle = "星语小助手";
					handleSecretaryMessage(msgType, message);
					if (background) {
						pushBean.parse(jsonObject);
						showNotification(pushBean.mBasePushMessage);
					}
					return;
				case 227:
				case 228:
				case 229:
				case 231:
					// Handled entirely by handleSheetMessage, which posts to the main bus and may
					// send the new-style notification itself.
					handleSheetMessage(msgType, message);
					return;
				case 301:
				case 302:
				case 303:
					Log.i("message", message);
					if (!UserUtils.isLogin()) {
						return;
					}
					pushBean.mBasePushMessage = new RewardPushMessageBean();
					pushBean.mBasePushMessage.mTitle = PushMsgConstant.defaultTitle;
					break;
				case 239:
					// Only stored in the roll-notice queue; no notification or statistics.
					saveWorldMessage(message);
					return;
				case 246:
				case 247:
					// With no break, control reaches default, which leaves this bean in place.
					// Types not listed keep a null bean and end at the null check below.
					pushBean.mBasePushMessage = new BasePushMessage();
				default:
					break;
			}
			// Fills the chosen bean from "extends". For types that set no bean, this still runs
			// and the tail ends at the null check.
			pushBean.parse(jsonObject);
			// The dialog bean is handed to the UI thread, and the tail then continues, so the same
			// message is also posted to the push bus and offered as a notification.
			if ((pushBean.mType == 156 || pushBean.mType == 183) && pushBean.mBasePushMessage instanceof PushActiveDialogBean) {
				if (pushBean.mType == 183) {
					if(!UserUtils.isLogin()){ return;}
					String version = AppEnv.getVersionName();
					PushActiveDialogBean activeDialogBean = (PushActiveDialogBean) pushBean.mBasePushMessage;
					// Compared part by part as numbers, so "1.10.0" is above "1.9.0". A missing
					// client_version shows the dialog with no version check.
					if (!TextUtils.isEmpty(activeDialogBean.client_version)) {
						// Returns when the running version is older than the one the push
						// requires, so older clients drop the whole message, including statistics
						// and notification.
						if (ChatPushSupport.compareVersion(version, activeDialogBean.client_version) < 0) {
							return;
						}
					}
				}
				// Type 183 goes to the dialog manager as a repeat push, kept to show again. Type 156
				// shows once.
				boolean showImmediately = pushBean.mType == 183;
				PushActiveDialogBean dialogBean = (PushActiveDialogBean) pushBean.mBasePushMessage;
				// Dialog managers show UI, so the call is posted to the main thread; dialogBean
				// and showImmediately are effectively final for the anonymous class.
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActiveDialogManager.getInstance().handlePush(dialogBean, showImmediately);
					}
				});

			}
			if (pushBean.mType == 201 && pushBean.mBasePushMessage instanceof PushShareAwardsDialogBean) {
				// Unlike 156, this dialog type and 213 below need a logged-in user, and otherwise
				// end the message here.
				if(!UserUtils.isLogin()){ return;}
				PushShareAwardsDialogBean awardsBean = (PushShareAwardsDialogBean) pushBean.mBasePushMessage;
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareAwardsDialogManager.getInstance().handlePush(awardsBean);
					}
				});
			}
			if (pushBean.mType == 213 && pushBean.mBasePushMessage instanceof PushAnchorLevelUpBean) {
				if(!UserUtils.isLogin()){ return;}
				 PushAnchorLevelUpBean anchorBean = (PushAnchorLevelUpBean) pushBean.mBasePushMessage;
				 // The charm-linked flag is only ever set to true here, never cleared.
				 if (anchorBean.charm_linked) {
                     UserUtils.setCharmLinked(true);
                 }
				 //只处理不低于本地等级的推送
				if (anchorBean.charmlevel>=UserUtils.getCharmLevel()) {
					// Example: with a local level of 5, a push of 5 or 6 is stored, posted and
					// shown as a dialog. A push of 4 skips this block, but the message still
					// continues to the notification steps below.
					UserUtils.setCharmLevel(anchorBean.charmlevel);
					EventBusManager.getInstance().getPushBus().post(anchorBean);
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AnchorLevelDialogManager.Companion.getInstance().handlePush(anchorBean);
						}
					});

				}

			}
			if(pushBean.mType==26
					&&pushBean.mBasePushMessage!=null&&pushBean.mBasePushMessage instanceof PushOfficialBean){
				PushOfficialBean pushOfficialBean = (PushOfficialBean) pushBean.mBasePushMessage;
				if(TextUtils.isEmpty(pushOfficialBean.contents)
						||pushOfficialBean.contents.endsWith("\uff08\u5feb\u5feb\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u4f53\u9a8c\u5b8c\u6574\u79c1\u4fe1\u529f\u80fd~\uff09")){
					return;
				}
			}
			// Only a non-null bean that shouldNotify accepts goes on. Null beans (233, 234, 251,
			// unlisted types), blacklisted senders and most self-sent types end here.
			if (pushBean.mBasePushMessage!=null&&shouldNotify(pushBean.mBasePushMessage)) {
			}else{
				LivingLog.log(tag,"官方推送私信--------黑名单或者自己的不进行任何提示");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Statistics are recorded only for messages that got past the gate above, or after an
		// exception in the parsing block.
		EventAgentWrapper.onReceiveNotification(context, pushBean.mType, pushBean.mTraceid);
		PushStatistic.onPushBeanEvent(pushBean,context);
		if (pushBean.mType == 36) {
			return;
		}
		// Live types 2, 6 and 21 and type 63 are not posted to the push bus; they only reach the
		// status bar.
		if(pushBean.mType!=2
				&&pushBean.mType!=6
				&&pushBean.mType!=21
				&&pushBean.mBasePushMessage!=null
				&&pushBean.mType!=63){
			postMessageEvent(pushBean.mBasePushMessage);
		}
		if(pushBean.mType==26
				&&pushBean.mBasePushMessage!=null&&pushBean.mBasePushMessage instanceof PushOfficialBean){
			PushOfficialBean pushOfficialBean = (PushOfficialBean) pushBean.mBasePushMessage;
			if(pushOfficialBean.silence){
				return;
			}
		}
		// Still subject to the push-blocked flag and PushMsgTogether inside showNotification, and
		// shown regardless of background state.
		showNotification(pushBean.mBasePushMessage);
	}

	/**
	 * 缓存最新的一条推送消息
	 * @param bean
	 * @param className
	 */
	private void saveRecentMessage(String key,PushBean bean,Class className){
		// Example: key "k" keeps its timestamp under "krecentlyTime". A message with a time equal
		// to or older than the stored one is ignored, so only the newest is cached.
		String timeKey=key+"recentlyTime";
		long recentlyTime= PreferenceManager.getLong(timeKey,0);
		if(bean.mTime>recentlyTime){
			// Serialized with the given class, so Gson writes the fields of that type.
			PreferenceManager.putString(key,new Gson().toJson(bean.mBasePushMessage,className));
			PreferenceManager.putLong(timeKey,bean.mTime);
		}
	}

	/**
	 * Returns false for a blacklisted sender. For a self-sent message, types 32, 63 and 36 pass
	 * straight through, only the listed types in the inner check return true, and any other type
	 * returns false. TextUtils.equals treats two nulls as equal, so a bean with neither sender nor
	 * self id counts as self-sent. Example: a self-sent type 24 gives false; a self-sent type 165
	 * gives true.
	 */
	public boolean shouldNotify(BasePushMessage pushMessage){
		String blackApplyId=pushMessage.sendUserId;
		if(BlackManager.getInstance().isBlack(blackApplyId)){//黑名单内的不显示通知
			return false;
		}
		if(TextUtils.equals(pushMessage.sendUserId,pushMessage.selfId)//自己发的消息只对部分类型显示通知
				&&pushMessage.mType!=32
				&&pushMessage.mType!=63
				&&pushMessage.mType!=36){
			if(pushMessage.mType!=126
					&&pushMessage.mType!=158
					&&pushMessage.mType!=165
					&&pushMessage.mType!=166
					&&pushMessage.mType!=170
					&&pushMessage.mType!=168
					&&pushMessage.mType!=167
					&&pushMessage.mType!=163
					&&pushMessage.mType!=164
					&&pushMessage.mType!=173
					&&pushMessage.mType!=162
					&&pushMessage.mType!=175
					&&pushMessage.mType!=178
					&&pushMessage.mType!=104
					&&pushMessage.mType!=219
					&&pushMessage.mType!=302
					&&pushMessage.mType!=301
					&&pushMessage.mType!=303
					){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}

	/**
	 * Returns 0 when the text is not JSON or has no "type", which becomes the bean's sxType.
	 */
	private int parseMessageType(String message) {
		int msg_sx_type = 0;
		try {
			JSONObject jsonobj = new JSONObject(message);
			if (jsonobj.has("type")) {
				msg_sx_type = jsonobj.getInt("type");
			}
		} catch (Exception e) {

		}
		return msg_sx_type;
	}

	/**
	 * Example: {"type":1,"text":"hi"} returns "hi", type 2 returns string na, and type 7 returns
	 * null. "text" is read for every inner type, so a type-2 payload without "text" throws and
	 * returns null.
	 */
	private String parseMessageText(String message) {
		int msg_sx_type = 0;
		String msg = "";
		try {
			JSONObject jsonobj = new JSONObject(message);
			if (jsonobj.has("type")) {
				msg_sx_type = jsonobj.getInt("type");
				msg = jsonobj.getString("text");
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		if (msg_sx_type == 1) {
			return msg;
		} else if (msg_sx_type == 2) {
			return StringUtils.getString(R.string.na, new Object[0]);
		} else if (msg_sx_type == 3) {
			return StringUtils.getString(R.string.ni, new Object[0]);
		} else if (msg_sx_type == 4) {
			return StringUtils.getString(R.string.ng, new Object[0]);
		} else if (msg_sx_type == 5) {
			return StringUtils.getString(R.string.nj, new Object[0]);
		} else if (msg_sx_type == 6) {
			return StringUtils.getString(R.string.nf, new Object[0]);
		} else if (msg_sx_type == 9) {
			return StringUtils.getString(R.string.ne, new Object[0]);
		} else if (msg_sx_type == 20 || msg_sx_type == 101) {
			return "你收到了一条提示消息";
		}
		return null;
	}

	/**
	 * The notification is created lazily, then gated in order: isPushBlocked first, then
	 * pushMsgTogether.handlePushMessage decides whether it is shown now.
	 */
	private void showNotification(BasePushMessage pushMessage) {
		// Created before the block check, so it exists even when this call shows nothing.
		if(null==pushNotification){
			pushNotification=new PushNotification(context);
		}
		if(UserUtils.isPushBlocked()){
			return;
		}
		// false means nothing is shown here; the constructor's callback is the other way
		// PushMsgTogether gets a message shown.
		if(pushMsgTogether.handlePushMessage(pushMessage)){
			pushNotification.showPushMessage(pushMessage);
		}
	}

	/**
	 * Reads "extends.push_info". A missing "extends" or "push_info" throws and is caught, so
	 * nothing is shown. Unlike showNotification, the block check runs before lazy creation.
	 */
	private void showNewNotification(JSONObject jsonObject,Object pushBean){
		if(UserUtils.isPushBlocked()){
			return;
		}
		if(null==pushNotificationNew){
			pushNotificationNew=new PushNotificationNew(context);
		}
		PushBeanNew pushBeanNew=new PushBeanNew();
		pushBeanNew.extra=pushBean;
		try {
			JSONObject jsonExtend=jsonObject.getJSONObject("extends");
			JSONObject jsonPushInfo=jsonExtend.getJSONObject("push_info");
			if(jsonPushInfo.has("type")){
				pushBeanNew.type=jsonPushInfo.getInt("type");
			}
			if(jsonPushInfo.has("headline")){
				pushBeanNew.title=jsonPushInfo.getString("headline");
			}
			if(jsonPushInfo.has("text")){
				pushBeanNew.text=jsonPushInfo.getString("text");
			}
			if(jsonPushInfo.has("need_push")){
				pushBeanNew.needPush=jsonPushInfo.getBoolean("need_push");
			}
			if(jsonPushInfo.has("push_ext")){
				pushBeanNew.action=jsonPushInfo.getString("push_ext");
			}
			if(jsonExtend.has("userid")){
				pushBeanNew.userId=jsonExtend.getString("userid");
			}
			if(jsonExtend.has("avatar")){
				pushBeanNew.url=jsonExtend.getString("avatar");
			}
			if(jsonExtend.has("nickname")){
				pushBeanNew.nickname=jsonExtend.getString("nickname");
			}
			// Sent only when needPush is true and PushMsgTogether allows the push_info type.
			if(pushBeanNew.needPush){
				if(pushMsgTogether.isTypeAllowed(pushBeanNew.type)){
					pushNotificationNew.sendLivingNotification(pushBeanNew);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every push-bus post in this class goes through here, so bus subscribers receive the bean
	 * subclass chosen in the switch.
	 */
	private void postMessageEvent(BasePushMessage pushMessage){
		EventBusManager.getInstance().getPushBus().post(pushMessage);
	}

	private void preloadImages(String jsonStr){
		if(!TextUtils.isEmpty(jsonStr)){
			LivingLog.log("zs","预加载图片---jsonStr=="+jsonStr);
			try {
				JSONObject json = new JSONObject(jsonStr);
				// Expects "text" as a nested object; a string "text" gives null here and nothing
				// is prefetched.
				JSONObject textJson = json.optJSONObject("text");
				if (textJson == null) {
					return;
				}
				int type = textJson.optInt("type");
				if (type == 3) {// 图片类型的消息
					JSONObject urlJson2 = textJson.optJSONObject("url2");
					if (urlJson2 != null) {
						String original_url = urlJson2.optString("original_url");
						if (!TextUtils.isEmpty(original_url)) {// 有原图
							FrescoImageLoader.getInstance().prefetchToDisk(original_url, context);
							LivingLog.log("zs","预加载原图---original_url=="+original_url);
						}
						String url2 = urlJson2.optString("url2");
						// The thumbnail is prefetched even when "url2" is absent, which gives an
						// empty string, while the original image needs a non-empty url.
						FrescoImageLoader.getInstance().prefetchToDisk(url2, context);
						LivingLog.log("zs","预加载缩略图---url2=="+url2);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收到滚动公告消息后的处理
	 */
	private void saveWorldMessage(String message) {
		try {
			LivingLog.e(tag, "saveWorldMessage");
			JSONObject jsonObject = new JSONObject(message);
			JSONObject jsonExtend = jsonObject.getJSONObject("extends");
			// Without "payload" nothing is queued. A missing "extends" throws and is logged.
			if (jsonExtend.has("payload")) {
				JSONObject payload = jsonExtend.getJSONObject("payload");
				JSONArray payload_noticeIdList = payload.optJSONArray("noticeIdList");
				String payload_noticeId = payload.optString("noticeId");
				// Example: noticeIdList ["a","b"] queues two notices that share every payload
				// field except the id. An empty or missing list falls back to the single
				// "noticeId", which may be an empty string.
				if (payload_noticeIdList != null && payload_noticeIdList.length() > 0) {//一个通知多条全服通知
					for (int i = 0; i < payload_noticeIdList.length(); i++) {
						String noticeIdList = payload_noticeIdList.getString(i);
						processWorldBeanItem(jsonExtend, noticeIdList, payload);
						LivingLog.e(tag, "processWorldBeanItemList id: " + noticeIdList);
					}
				} else {//一个通知一条全服通知
					processWorldBeanItem(jsonExtend, payload_noticeId, payload);
					LivingLog.e(tag, "processWorldBeanItem id: " + payload_noticeId);
				}
			}
		} catch (JSONException e) {
			LivingLog.logException(tag, "saveWorldMessage error", e);
		}
	}

	/**
	 * 处理单个世界通知的数据
	 *
	 * @param jsonExtend
	 * @param noticeId   id
	 */
	private void processWorldBeanItem(JSONObject jsonExtend, String noticeId, JSONObject payload) {
		WorldNoticeBean worldNoticeBean = new WorldNoticeBean();
		// The notice type comes from "extends", while the other fields come from "payload".
		worldNoticeBean.type = jsonExtend.optString("type");
		worldNoticeBean.noticeId = noticeId;
		worldNoticeBean.content = payload.optString("content");
		worldNoticeBean.notice_outer = payload.optString("notice_outer");
		worldNoticeBean.notice_in_room = payload.optString("notice_in_room");
		worldNoticeBean.liveid = payload.optString("liveid");
		worldNoticeBean.giftIcon = payload.optString("gift_icon");
		worldNoticeBean.userIcon = payload.optString("avatar");
		// "duration" is in seconds and becomes milliseconds (5 gives 5000). "expire" and
		// "generate_time" are copied without scaling.
		worldNoticeBean.delayDuration = payload.optInt("duration") * 1000;
		worldNoticeBean.invalideTime = payload.optLong("expire");
		worldNoticeBean.generateTime = payload.optLong("generate_time");
		if (jsonExtend.has("jump_data")) {
			Gson gson = new GsonBuilder().create();
			// Parsed only when "jump_data" is present; otherwise jump_data stays at the bean's
			// default.
			worldNoticeBean.jump_data = gson.fromJson(jsonExtend.optString("jump_data"), BaseJumpData.class);
		}
		RollNoticeManager.getInstance().putData(worldNoticeBean);
	}

	/**
	 * 处理订单类 IM 推送消息
	 *
	 * @param type
	 * @param message
	 */
	private void handleSheetMessage(int type, String message) {
		// A missing "extends" throws before anything is posted, and the exception is swallowed, so
		// the message disappears without a log.
		try {
			JSONObject jsonObject = new JSONObject(message);
			SheetMessage sheetMessage = new SheetMessage();
			String textMsg = "";
			if (jsonObject.has("text")) {
				textMsg = jsonObject.getString("text");
			}
			JSONObject jsonObjectExtends = jsonObject.getJSONObject("extends");
			if (jsonObjectExtends.has("type")) {
				sheetMessage.type = jsonObjectExtends.getString("type");
			}
			if (jsonObjectExtends.has("skill_name")) {
				sheetMessage.skillName = jsonObjectExtends.getString("skill_name");
			}
			if (jsonObjectExtends.has("skill_cover")) {
				sheetMessage.skillCover = jsonObjectExtends.getString("skill_cover");
			}
			if (jsonObjectExtends.has("disp_id")) {
				sheetMessage.dispId = jsonObjectExtends.getString("disp_id");
			}
			if (jsonObjectExtends.has("order_id")) {
				sheetMessage.orderId = jsonObjectExtends.getString("order_id");
			}
			if (jsonObjectExtends.has("order_num_hint")) {
				sheetMessage.orderNumHint = jsonObjectExtends.getString("order_num_hint");
			}
			if (jsonObjectExtends.has("order_status")) {
				sheetMessage.orderStatus = jsonObjectExtends.getString("order_status");
			}
			// "micro_time" is used as-is and wins over "time", which is in seconds and scaled to
			// milliseconds.
			if (jsonObject.has("micro_time")) {
				sheetMessage.time = jsonObject.getLong("micro_time");
			} else if (jsonObject.has("time")) {
				sheetMessage.time = jsonObject.getLong("time") * 1000;
			}
			IMMessageEvent messageEvent = new IMMessageEvent();
			messageEvent.message = sheetMessage;
			// The IM event and the new-style notification go out for all four sheet types before
			// the type check below.
			EventBusManager.getInstance().getMainBus().post(messageEvent);
			BasePushMessage basePushMessage = null;
			showNewNotification(jsonObject, basePushMessage);
			// Mapping: 227 gives logicType 17, 229 gives 18 and 228 gives 19. Type 231 returns
			// here, so its list preview is not updated.
			if (type == 227) {
				sheetMessage.logicType = 17;
			} else if (type == 229) {
				sheetMessage.logicType = 18;
			} else if (type == 228) {
				sheetMessage.logicType = 19;
			} else {
				return;
			}
			NotifyInfoProvider.getInstance().onNotifyMessage(
					sheetMessage.logicType , textMsg, sheetMessage.time);
		} catch (JSONException e) {
		}
	}

	/**
	 * 官方推送的私信
	 *
	 * @param bean
	 * @param background
	 * @param messageType
	 * @param message
	 */
	private void handleOfficialMessage(PushBean bean, boolean background, int messageType, String message) {
		try {
			JSONObject topJsonObject = new JSONObject(message);
			OfficialNotifyMessage officialNotify = null;
			//先解析出来进行入库操作，然后进行通知栏和页面显示的通知
			switch (messageType) {
				case 25:
				case 26:
					officialNotify = new OfficialNotifyMessage();
					officialNotify.conversationType = 14;
					break;
				case 118:
					officialNotify = new OfficialNotifyMessage();
					officialNotify.conversationType = 14;
					break;
				case 28:
					officialNotify = new OfficialNotifyMessage();
					officialNotify.conversationType = 14;
					break;
			}
			if (officialNotify == null) {
				return;
			}
			if (topJsonObject.has("text")) {
				String textMessage = topJsonObject.getString("text");
			}
			JSONObject jsonObjectExtends = topJsonObject.getJSONObject("extends");
			if (jsonObjectExtends.has("title")) {
				officialNotify.title = jsonObjectExtends.getString("title");
			}
			if (jsonObjectExtends.has("contents")) {
				officialNotify.content = jsonObjectExtends.getString("contents");
			}
			if (topJsonObject.has("micro_time")) {
				officialNotify.mTime = topJsonObject.getLong("micro_time");
			} else if (topJsonObject.has("time")) {
				officialNotify.mTime = topJsonObject.getLong("time") * 1000;
			}
			// Type 26 with empty contents, or contents ending in the fixed suffix, is dropped
			// before anything is stored. The same suffix test reappears in the shared tail and in
			// handleSecretaryMessage.
			if (messageType == 26 && (TextUtils.isEmpty(officialNotify.content)
					|| officialNotify.content.endsWith("\uff08\u5feb\u5feb\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u4f53\u9a8c\u5b8c\u6574\u79c1\u4fe1\u529f\u80fd~\uff09"))) {
				return;
			}
			officialNotify.selfId = userId;
			if (jsonObjectExtends.has("img_info")) {
				JSONObject img_info_json = jsonObjectExtends
						.getJSONObject("img_info");
				officialNotify.img = img_info_json.optString("url");
				officialNotify.img_width = img_info_json.optInt("width");
				officialNotify.img_height = img_info_json.optInt("height");
			}
			if (jsonObjectExtends.has("sender")) {
				JSONObject jsonSender = jsonObjectExtends
						.getJSONObject("sender");
				// "uid", "nickname" and "avatar" are read with getString, so a sender object
				// missing any of them throws, and the whole message is silently dropped before
				// storage.
				officialNotify.sendUid = jsonSender.getString("uid");
				officialNotify.sendUserName = jsonSender
						.getString("nickname");
				officialNotify.sendUserIcon = jsonSender
						.getString("avatar");
			}
			if (jsonObjectExtends.has("jump_data")) {
				officialNotify.jump_json_data = jsonObjectExtends.optString("jump_data");
				Gson gson = new GsonBuilder().create();
				officialNotify.jump_data = gson.fromJson(officialNotify.jump_json_data, BaseJumpData.class);
			}
			if (jsonObjectExtends.has("filter")) {//版本过滤处理
				JSONObject filter = jsonObjectExtends.getJSONObject("filter");
				// Both bounds must be present for the range check. Example: min 100 and max 200
				// with version code 250 drop the message; with only one bound, the version is not
				// checked.
				if (filter.has("android_min_ver") && filter.has("android_max_ver")) {
					long min = filter.optLong("android_min_ver");
					long max = filter.optLong("android_max_ver");
					long version = AppEnv.getVersionCode();
					if (version < min || version > max) {
						return;
					}
				}
				// A missing "os" key, or one that is not an array, puts no limit; a present array
				// must contain "android" in any case.
				if (filter.has("os")) {
					JSONArray os = filter.optJSONArray("os");
					if (os != null) {
						boolean isContainAndroid = false;
						for (int i = 0; i < os.length(); i++) {
							if ("android".equalsIgnoreCase(os.getString(i))) {
								isContainAndroid = true;
								break;
							}
						}
						if (!isContainAndroid) {
							return;
						}
					}
				}
			}
			//同步插入最后一条信息，用于列表展示
			NotifyInfoProvider.getInstance().onOfficialMessage(officialNotify);
			//更新通知消息页面,官方通知
			NotifyMessageProvider.getInstance().postMessage(officialNotify);
			MessageDbManager.getInstance().insert(officialNotify);
			LivingLog.log("dev-pushofficial",
					"dbmanager save PushOfficialBean result: 0 type:" + messageType + " time:" + officialNotify.mTime);
			HLog.log(tag, "dbmanager save PushOfficialBean result: 0 type:" + messageType + " time:" + officialNotify.mTime);
			// The notification bean is titled with the sender's nickname, which stays null when
			// there is no "sender". It is shown only in the background, and a silenced type 26 is
			// suppressed.
			bean.mBasePushMessage = new PushOfficialBean();
			bean.mBasePushMessage.mTitle=officialNotify.sendUserName;
			if (background) {
				bean.parse(jsonObjectExtends);
				if (messageType == 26 && bean.mBasePushMessage instanceof PushOfficialBean
						&& ((PushOfficialBean) bean.mBasePushMessage).silence) {
					return;
				}
				showNotification(bean.mBasePushMessage);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 小秘书推送的私信
	 *
	 * @param messageType
	 * @param message
	 */
	private void handleSecretaryMessage(int messageType, String message) {
		try {
			JSONObject topJsonObject = new JSONObject(message);
			NotifyMessage officialNotify = null;
			//先解析出来进行入库操作，然后进行通知栏和页面显示的通知
			if (messageType == 226) {
				officialNotify = new SecretaryNotifyMessage();
				officialNotify.conversationType = 15;
			}
			if (officialNotify == null) {
				return;
			}
			String textMsg = "";
			if (topJsonObject.has("text")) {
				textMsg = topJsonObject.getString("text");
			}
			JSONObject jsonObjectExtends = topJsonObject.getJSONObject("extends");
			if (jsonObjectExtends.has("title")) {
				officialNotify.title = jsonObjectExtends.getString("title");
			}
			if (jsonObjectExtends.has("contents")) {
				officialNotify.content = jsonObjectExtends.getString("contents");
			}
			if (topJsonObject.has("micro_time")) {
				officialNotify.mTime = topJsonObject.getLong("micro_time");
			} else if (topJsonObject.has("time")) {
				officialNotify.mTime = topJsonObject.getLong("time") * 1000;
			}
			// The same suffix filter is applied to type 26 in handleOfficialMessage.
			if (TextUtils.isEmpty(officialNotify.content)
					|| officialNotify.content.endsWith("\uff08\u5feb\u5feb\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u4f53\u9a8c\u5b8c\u6574\u79c1\u4fe1\u529f\u80fd~\uff09")) {
				return;
			}
			officialNotify.selfId = userId;
			//同步插入最后一条信息，用于列表展示
			NotifyInfoProvider.getInstance().onNotifyMessage(officialNotify.conversationType,
					textMsg, officialNotify.mTime);
			//更新通知消息页面
			NotifyMessageProvider.getInstance().postMessage(officialNotify);
			MessageDbManager.getInstance().insert(officialNotify);
			LivingLog.log("dev-pushofficial",
					"dbmanager save PushOfficialBean result: 0 type:" + messageType + " time:" + officialNotify.mTime);
			HLog.log(tag, "dbmanager save PushOfficialBean result: 0 type:" + messageType + " time:" + officialNotify.mTime);
		} catch (JSONException e) {
		}
	}

	/**
	 * 被关注消息
	 *
	 * @param messageType
	 * @param message
	 */
	private void handleSubscribeMessage(int messageType, String message) {
		try {
			JSONObject topJsonObject = new JSONObject(message);
			// Used for both follower types with conversation type 16. Unlike the official path,
			// there is no content or version filter, so every parsable message is stored.
			SubscribeMessage officialNotify = new SubscribeMessage();
			officialNotify.conversationType = 16;
			if (topJsonObject.has("text")) {
				// The record's content is the top-level "text" and is also used as the list
				// preview; it stays unset when "text" is absent.
				officialNotify.content = topJsonObject.getString("text");
			}
			if (topJsonObject.has("micro_time")) {
				officialNotify.mTime = topJsonObject.getLong("micro_time");
			} else if (topJsonObject.has("time")) {
				officialNotify.mTime = topJsonObject.getLong("time") * 1000;
			}
			// A missing "extends" throws after the time fields are read, and nothing is stored.
			JSONObject jsonObjectExtends = topJsonObject.getJSONObject("extends");
			if (jsonObjectExtends.has("userid")) {
				officialNotify.fan_user_id = jsonObjectExtends.getString("userid");
			}
			if (jsonObjectExtends.has("nickname")) {
				officialNotify.fan_nick_name = jsonObjectExtends.getString("nickname");
			}
			if (jsonObjectExtends.has("avatar")) {
				officialNotify.fan_avatar = jsonObjectExtends.getString("avatar");
			}
			if (jsonObjectExtends.has("level")) {
				officialNotify.fan_user_type = jsonObjectExtends.getString("level");
			}
			officialNotify.selfId = userId;
			//同步插入最后一条信息，用于列表展示
			NotifyInfoProvider.getInstance().onNotifyMessage(
					officialNotify.conversationType, officialNotify.content, officialNotify.mTime);
			//更新通知消息页面
			NotifyMessageProvider.getInstance().postMessage(officialNotify);
			MessageDbManager.getInstance().insert(officialNotify);
		} catch (JSONException e) {
		}
	}
}
