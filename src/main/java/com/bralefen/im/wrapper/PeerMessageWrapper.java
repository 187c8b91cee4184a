/*
 * Takes peer IM pushes off the push event bus, decodes their JSON and routes each one by its
 * numeric "type". A message can be stored as a notice through the notify providers and the message
 * database, saved as a chat message, reposted as a typed bean on the push, IM or user bus, or
 * shown as a system notification. The path is: registerEventBus, then onPeerImMessage keeps beans
 * of type 2, then parsePeerMessage fills a PushBean, unzips "extends", records statistics and
 * drops the message when logged out or expired, and finally one switch case runs. The save helpers
 * re-parse the JSON text that parsePeerMessage rebuilt with the unzipped "extends". The two
 * notification objects are created on first use and kept in fields.
 */
package com.bralefen.im.wrapper;

import android.text.TextUtils;

import com.engine.logfile.DirAndUploadUtils;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.bar.message.BarH5Message;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.db.MessageDbManager;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRRoomMicRemoveBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCollectBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCommonMessage;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomSubscribeBean;
import com.bralefen.env.AppEnv;
import com.bralefen.h5Dialog.H5DialogManager;
import com.bralefen.h5Dialog.PRoomH5Bean;
import com.bralefen.im.bean.PeerImBean;
import com.bralefen.im.bean.UnZipMsgUtils;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.imchat.newVersion.eventbean.UpdateHomePagerBannerBean;
import com.bralefen.imchat.newVersion.message.NotifyMessage;
import com.bralefen.imchat.newVersion.message.OfficialNotifyMessage;
import com.bralefen.imchat.newVersion.message.PraiseMessage;
import com.bralefen.imchat.newVersion.message.SecretaryNotifyMessage;
import com.bralefen.imchat.newVersion.message.SheetMessage;
import com.bralefen.imchat.newVersion.message.SubscribeMessage;
import com.bralefen.imchat.newVersion.message.WishSendMessage;
import com.bralefen.imchat.newVersion.message.WishSetMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageProvider;
import com.bralefen.imchat.utils.JhUtil;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.AppUserBanBean;
import com.bralefen.push.bean.AppUserPraiseBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushHeadlineUpdateBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushSecrateBean;
import com.bralefen.push.bean.PushUserContrlBean;
import com.bralefen.push.bean.PushUserLevelBean;
import com.bralefen.push.bean.WarningPopBean;
import com.bralefen.push.core.PushMsgConstant;
import com.bralefen.push.core.PushStatistic;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotification;
import com.bralefen.push.notification.PushNotificationNew;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.UserStateBean;
import com.bralefen.yuewan.message.chat.group.Bean.GroupMessageBean;
import com.bralefen.yuewan.message.chat.group.ChatCommonEvent;
import com.bralefen.yuewan.message.chat.message.CommonMessage;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.worldNotice.WorldData;
import com.bralefen.yuewan.worldNotice.WorldNoticeBean;
import com.fentavex.noble.NoblePushBean;
import com.fentavex.piaoping.PiaoPingPushBean;
import com.pelmevio.privacy.ReceiveMsgBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be registered with registerEventBus before it receives anything, and unregistered with
 * unregisterEventBus to stop. The two notification fields are its only per-instance state.
 */
public class PeerMessageWrapper {
  public static final String LOCAL_TIME_DIFF_KEY = "LocalTimeDiff";
  /**
   * Tag shared by the HLog and LivingLog calls below, so every trace of a peer message can be
   * found under one name.
   */
  private static final String LOG_TAG = "IM_TAG_MSG";

  /**
   * Created on the first showPushNotification call and reused after that. It shows BasePushMessage
   * beans for follow, official and secretary pushes when the app is in the background.
   */
  private PushNotification pushNotification;

  /**
   * Created on the first showPushInfoNotification call and reused after that. It only sends
   * notifications built from the "push_info" block of a message.
   */
  private PushNotificationNew pushNotificationNew;

  public PeerMessageWrapper() {

  }

  /**
   * The isRegistered check makes a second call do nothing, because greenrobot EventBus throws when
   * the same subscriber is registered twice.
   */
  public void registerEventBus() {
    if (!EventBusManager.getInstance().getPushBus().isRegistered(this)) {
      EventBusManager.getInstance().getPushBus().register(this);
    }
  }

  /**
   * Unregisters only when registered, so calling this without a prior registerEventBus does
   * nothing.
   */
  public void unregisterEventBus() {
    if (EventBusManager.getInstance().getPushBus().isRegistered(this)) {
      EventBusManager.getInstance().getPushBus().unregister(this);
    }
  }

  /**
   * POSTING mode runs this on the thread that posted the bean, so all parsing, database writes and
   * bus posts below run on that thread. Beans whose type is not 2 are ignored.
   */
  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.POSTING)
  public void onPeerImMessage(PeerImBean bean) {
    if (bean.type == 2) {
      parsePeerMessage(bean);
    }
  }

  /**
   * Returns nothing. Its effects are the posts, saves and notifications picked by the message
   * type. Any exception inside the try ends handling for this message, but saves or posts that
   * already ran are not undone.
   */
  private void parsePeerMessage(PeerImBean bean) {
    String jsontext = bean.content;
    long generateTime = bean.sendTime;
    // Read once, before parsing. It decides whether types 1/27, 25/26/28/118 and 226 also raise a
    // system notification.
    boolean isBackground = BaseApplication.getInstance().isBackground();
    // Empty content stops here, before any statistics are recorded.
    if (TextUtils.isEmpty(jsontext)) {
      return;
    }

    // Collects the top-level fields. Each switch case assigns a concrete bean to mBasePushMessage
    // before pushBean.parse(extendsObj), so the parse has a target to fill.
    PushBean pushBean = new PushBean();
    try {
      JSONObject jsonObject = new JSONObject(jsontext);
      int type = jsonObject.optInt("type");
      pushBean.mType = type;
      pushBean.mTraceid = jsonObject.optString("traceid");
      pushBean.mText = jsonObject.optString("text");
      pushBean.mTime = jsonObject.optLong("time");
      pushBean.mUserid = jsonObject.optString("userid");
      // When unzipping yields an object, it replaces "extends" in jsonObject and jsontext is
      // re-serialized. Both the save helpers that re-parse jsontext and showPushInfoNotification,
      // which receives jsonObject, then see the unzipped form. When it is null, jsontext keeps its
      // original text.
      JSONObject extendsObj = UnZipMsgUtils.unzip(jsonObject.optJSONObject("extends"));
      if (extendsObj != null) {
        jsonObject.put("extends", extendsObj);
        jsontext = jsonObject.toString();
      }
      // "expire" is in seconds and becomes milliseconds. With no extends object the offset is 0,
      // which turns off the expiry check below.
      pushBean.server_expire_offset = extendsObj != null ? extendsObj.optLong("expire") * 1000 : 0;
      // "time" is in seconds; e.g. time 1000 gives generateT 1,000,000 ms.
      long generateT = pushBean.mTime * 1000;
      // Statistics are recorded before the login check, so pushes are counted even when the user
      // is logged out.
      EventAgentWrapper.onReceiveNotification(BaseApplication.getContext(), pushBean.mType, pushBean.mTraceid);
      PushStatistic.onPushBeanEvent(pushBean, BaseApplication.getContext());
      if (!UserUtils.isLogin()) {
        return;
      }
      HLog.log(LOG_TAG, String.format("peer--type: %d, time: %d, trace id: %s",
          type, pushBean.mTime, pushBean.mTraceid));
      // Expiry rule: drop only when an offset exists and generate time plus offset is earlier than
      // the local receive time. Example: time 1000 s gives 1,000,000 ms, expire 60 gives 60,000
      // ms, and localTime 1,070,000 leads to 1,060,000 < 1,070,000, so the message is dropped. A
      // localTime of 1,050,000 keeps it.
      if (pushBean.server_expire_offset + generateT < bean.localTime && pushBean.server_expire_offset > 0) {
        HLog.log(LOG_TAG, String.format("pass peer expire offset: %d, generate time: %d, client time: %d, type: %d", pushBean.server_expire_offset, generateT, bean.localTime, type));
        return;
      }
      // Most cases return. The cases that break (39/44, 233, 234, 67, 257 and default) reach the
      // end of the try, where nothing else runs, so for them break acts like return.
      switch (type) {
        // Follow pushes are always stored as subscribe notices. Only in the background is a
        // PushFollowingBean with the fixed following title filled and shown.
        case 1:
        case 27: {
          saveSubscribeNotifyMessage(type, jsontext);
          if (isBackground) {
            pushBean.mBasePushMessage = new PushFollowingBean();
            pushBean.mBasePushMessage.mTitle = PushMsgConstant.FOLLOWING_TITLE;
            pushBean.parse(extendsObj);
            showPushNotification(pushBean.mBasePushMessage);
          }
          return;
        }
        // Level beans go to the push bus, which is the same bus this class subscribes on.
        case 36: {
          pushBean.mBasePushMessage = new PushUserLevelBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        // Official notices. saveOfficialNotifyMessage applies the version and OS filter and raises
        // the background notification itself.
        case 25:
        case 26:
        case 28:
        case 118: {
          saveOfficialNotifyMessage(pushBean, isBackground, type, jsontext);
        }
        return;
        // All of these room link types share PRoomLinkBean; the bean receives the full extends
        // object.
        case 163:
        case 164:
        case 165:
        case 166:
        case 167:
        case 168:
        case 170:
        case 172: {
          pushBean.mBasePushMessage = new PRoomLinkBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
        }
        return;

        // Type 254 posts a warning bean on the IM bus and then falls through into case 250 on
        // purpose, so the same extends object is also handled as an H5 message.
        case 254:
          pushBean.mBasePushMessage = new WarningPopBean();
          pushBean.parse(extendsObj);
          EventBusManager.getInstance().getImBus().post(pushBean.mBasePushMessage);
          // 继续按H5消息处理
        case 250: {
          LivingLog.e(H5DialogManager.TAG, "TYPE_LIVE_H5: " + jsontext);
          // With "new_ver" true the H5 dialog is shown directly. Otherwise a PRoomH5Message is
          // posted on the push bus for its subscribers to handle.
          if (extendsObj.optBoolean("new_ver")) {
            PRoomH5Bean h5Bean = new PRoomH5Bean();
            h5Bean.parse(extendsObj);
            H5DialogManager.getInstance().show(h5Bean);
          } else {
            pushBean.mBasePushMessage = new PRoomH5Message();
            pushBean.parse(extendsObj);
            postPushMessage(pushBean.mBasePushMessage);
          }
        }
        return;
        // Private messages. saveSixinMessage runs its own checks on receiver, type, duplicate
        // trace id and sender before anything is saved.
        case 39:
        case 44: {
          if (!UserUtils.isLogin()) {
            return;
          }
          saveSixinMessage(jsontext);

        }
        break;
        // The extends object is converted by Gson into GroupMessageBean and wrapped. A null
        // result, or a message the user sent themselves (isSelf), is not reposted.
        case 252: {
          if (!UserUtils.isLogin()) {
            return;
          }
          CommonMessage groupMessage = CommonMessage.obtainMessage(new Gson()
              .fromJson(extendsObj.toString(), GroupMessageBean.class));
          if (groupMessage != null && !groupMessage.isSelf()) {
            ChatCommonEvent refreshEvent = new ChatCommonEvent();
            refreshEvent.refreshEvent = groupMessage;
            EventBusManager.getInstance().getImBus().post(refreshEvent);
          }
          return;
        }
        // Saves a message the current user sent as an outgoing chat record.
        case 309: {
          saveChatReceiveMessage(jsontext);
        }
        return;
        // Marks the "live" gift cache as needing a refresh, then tries a push_info notification.
        case 251: {
          GiftManagerCache.getInstance().setNeedRefresh("live", true);
          showPushInfoNotification(jsonObject);
          return;
        }
        // The secretary notice is always stored first. The PushSecrateBean with its fixed title is
        // only filled and shown in the background.
        case 226: {
          saveSecretaryNotifyMessage(type, jsontext);
          pushBean.mBasePushMessage = new PushSecrateBean();
          pushBean.mBasePushMessage.mTitle = "星语助理";
          if (isBackground) {
            pushBean.parse(extendsObj);
            showPushNotification(pushBean.mBasePushMessage);
          }
        }
        return;
        // Wish-set notice; stored with conversation type 21.
        case 310: {
          saveWishSetNotifyMessage(jsontext);
        }
        return;
        // Wish-send notice; stored with conversation type 22.
        case 311: {
          saveWishSendNotifyMessage(jsontext);
        }
        return;
        // The headline bean goes to the IM bus, not the push bus.
        case 253: {//更新头条
          pushBean.mBasePushMessage = new PushHeadlineUpdateBean();
          pushBean.parse(extendsObj);
          EventBusManager.getInstance().getImBus().post(pushBean.mBasePushMessage);
        }
        return;

        // Both user control types share PushUserContrlBean and go to the push bus.
        case 246:
        case 247:
          pushBean.mBasePushMessage = new PushUserContrlBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;

        // Missing "msg_id" or "headline_id" keys give empty strings from optString, so the event
        // is still posted with empty ids.
        case 256:   // 删除消息
          String msgid = extendsObj.optString("msg_id");
          String headline_id = extendsObj.optString("headline_id");
          ChatCommonEvent chatCommonEvent = new ChatCommonEvent();
          chatCommonEvent.removeId = msgid;
          chatCommonEvent.headline_id = headline_id;
          EventBusManager.getInstance().getImBus().post(chatCommonEvent);
          return;

        // World broadcasts are not stored as notices. saveWorldMessage hands them to the roll
        // notice manager.
        case 239:  //世界播报
          saveWorldMessage(jsontext);
          return;

        // Carries no data from the message; the event only tells the home page that its banner
        // needs updating.
        case 232: {
          UpdateHomePagerBannerBean bannerBean = new UpdateHomePagerBannerBean();
          bannerBean.setNeedUpdate(true);
          EventBusManager.getInstance().getImBus().post(bannerBean);
          return;
        }
        // Only writes 1 to the preference key; other code has to read that key.
        case 233: //打开rtc日志开关
          PreferenceCacheManager.putInt("key_watches_rtc_log_debug_switch_506", 1);
          break;
        // Uploads logs tagged with the current user id.
        case 234: //上传日志
          DirAndUploadUtils.getInstance().upload(UserUtils.getUserId());
          break;
        // Each of the room bean cases below follows the same steps: pick the bean class, parse
        // extends into it, and post it to the push bus.
        case 235: {
          pushBean.mBasePushMessage = new PRoomCardBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        case 238: {
          pushBean.mBasePushMessage = new PRoomCollectBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        case 237: {
          pushBean.mBasePushMessage = new PRoomSubscribeBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        case 175: {
          pushBean.mBasePushMessage = new PRRoomMicRemoveBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        case 260: {
          pushBean.mBasePushMessage = new PRoomCommonMessage();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        case 261: {
          pushBean.mBasePushMessage = new PRoomH5Message();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        }
        // Bar H5 message, posted to the push bus.
        case 104:
          pushBean.mBasePushMessage = new BarH5Message();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        // Active-dialog bean, posted to the push bus.
        case 178:
          pushBean.mBasePushMessage = new PushActiveDialogBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        // Sheet messages are saved, which also posts an IM event, and then go through the
        // push_info notification path.
        case 227:
        case 228:
        case 229:
        case 231:
          saveSheetMessage(type, jsontext);
          showPushInfoNotification(jsonObject);
          return;

        // Punishment message. The inner "type" defaults to 0, and so do reason and duration, which
        // stay empty, when extends is absent.
        case 67: {
          String reason = "";
          String duration = "";
          int punType = 0;
          if (null != extendsObj) {
            punType = extendsObj.optInt("type", 0);
            reason = extendsObj.optString("reason");
            duration = extendsObj.optString("duration");
          }
          switch (punType) {
            // Example: reason "spam" and duration "1d" give errmsg "spam#1d". With an empty reason
            // errmsg is left unset. data is set only when auto-unforbidden is true and a userid is
            // present.
            case 0: {
              UserStateBean stateBean = new UserStateBean(34);
              stateBean.errno = 1105;
              if (!TextUtils.isEmpty(reason)) {
                stateBean.errmsg = reason + "#" + duration;
              }
              boolean isDeleteForbidden = extendsObj != null && extendsObj.optBoolean("is_auto_unforbidden", false);
              String useridDelete = extendsObj != null ? extendsObj.optString("userid") : "";
              if (isDeleteForbidden && !TextUtils.isEmpty(useridDelete)) {
                JSONObject object = new JSONObject();
                object.put("is_auto_unforbidden", isDeleteForbidden);
                object.put("userid", useridDelete);
                stateBean.data = object.toString();
              }
              EventBusManager.getInstance().getUserBus().post(stateBean);
            }
            break;
            // Inner type 1 posts a UserBean with code 41, and inner type 2 one with code 42. Any
            // other inner type posts nothing.
            case 1: {
              UserBean userBean = new UserBean(41);

              if (!TextUtils.isEmpty(reason)) {
                userBean.errmsg = reason;
              }
              EventBusManager.getInstance().getUserBus().post(userBean);
            }
            break;
            case 2: {
              UserBean userBean = new UserBean(42);
              if (!TextUtils.isEmpty(reason)) {
                userBean.errmsg = reason;
              }
              EventBusManager.getInstance().getUserBus().post(userBean);
            }
            break;
          }
        }
        break;

        // Praise notice; stored with conversation type 20 unless the praise came from the user
        // themselves.
        case 257:
          savePraiseNotifyMessage(jsontext);
          break;
        // Noble bean, posted to the push bus.
        case 304:
          pushBean.mBasePushMessage = new NoblePushBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;

        // The ban bean goes to the IM bus.
        case 262:
          pushBean.mBasePushMessage = new AppUserBanBean();
          pushBean.parse(extendsObj);
          EventBusManager.getInstance().getImBus().post(pushBean.mBasePushMessage);
          return;

        // Both types share PiaoPingPushBean and go to the push bus.
        case 269:
        case 271:
          pushBean.mBasePushMessage = new PiaoPingPushBean();
          pushBean.parse(extendsObj);
          postPushMessage(pushBean.mBasePushMessage);
          return;
        // The praise bean goes to the IM bus.
        case 265:
          pushBean.mBasePushMessage = new AppUserPraiseBean();
          pushBean.parse(extendsObj);
          EventBusManager.getInstance().getImBus().post(pushBean.mBasePushMessage);
          return;

        // Any unlisted type only reaches the push_info notification, which does nothing unless
        // extends holds "push_info" with need_push true.
        default:
          showPushInfoNotification(jsonObject);
          break;
      }
    } catch (Exception e) {
      HLog.log(LOG_TAG, "peer parse error, " + e.getMessage());
    }

  }

  /**
   * Creates the notification helper on first use with the application context, then hands it the
   * bean that pushBean.parse filled.
   */
  private void showPushNotification(BasePushMessage msg) {
    if (pushNotification == null) {
      pushNotification = new PushNotification(BaseApplication.getContext());
    }
    pushNotification.showPushMessage(msg);
  }

  /**
   * Builds a PushBeanNew from extends.push_info plus the sender fields in extends. If extends or
   * push_info is missing, getJSONObject throws, the error is logged and nothing is shown. The
   * helper object is still created before that happens.
   */
  private void showPushInfoNotification(JSONObject jsonObj) {
    if (pushNotificationNew == null) {
      pushNotificationNew = new PushNotificationNew(BaseApplication.getContext());
    }
    PushBeanNew pushBean = new PushBeanNew();
    try {
      JSONObject extendsObj = jsonObj.getJSONObject("extends");
      JSONObject push_infoObj = extendsObj.getJSONObject("push_info");
      // Each field is copied only when its key exists; absent keys leave the PushBeanNew defaults
      // in place.
      if (push_infoObj.has("type")) {
        pushBean.type = push_infoObj.getInt("type");
      }
      if (push_infoObj.has("headline")) {
        pushBean.title = push_infoObj.getString("headline");
      }
      if (push_infoObj.has("text")) {
        pushBean.text = push_infoObj.getString("text");
      }
      if (push_infoObj.has("need_push")) {
        pushBean.needPush = push_infoObj.getBoolean("need_push");
      }
      if (push_infoObj.has("push_ext")) {
        pushBean.action = push_infoObj.getString("push_ext");
      }
      if (extendsObj.has("userid")) {
        pushBean.userId = extendsObj.getString("userid");
      }
      if (extendsObj.has("avatar")) {
        pushBean.url = extendsObj.getString("avatar");
      }
      if (extendsObj.has("nickname")) {
        pushBean.nickname = extendsObj.getString("nickname");
      }
      // Nothing is sent unless need_push was present and true, or PushBeanNew defaults needPush to
      // true.
      if (pushBean.needPush) {
        pushNotificationNew.sendLivingNotification(pushBean);
      }
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "notify error, " + e.getMessage());
    }

  }

  /**
   * Posts to the same push bus this instance registers on.
   */
  private void postPushMessage(BasePushMessage msg) {
    EventBusManager.getInstance().getPushBus().post(msg);
  }

  /**
   * Re-parses the text and does nothing when extends has no "payload". A non-empty "noticeIdList"
   * yields one notice per id, all sharing the same payload. Otherwise a single notice uses
   * "noticeId", which is an empty string when that key is absent.
   */
  private void saveWorldMessage(String jsontext) {
    try {
      LivingLog.e(LOG_TAG, "saveWorldMessage");
      JSONObject root = new JSONObject(jsontext);
      JSONObject extendsObj = root.getJSONObject("extends");
      if (extendsObj.has("payload")) {
        JSONObject payload = extendsObj.getJSONObject("payload");
        JSONArray noticeIdList = payload.optJSONArray("noticeIdList");
        String noticeId = payload.optString("noticeId");
        if (noticeIdList != null && noticeIdList.length() > 0) {
          for (int i = 0; i < noticeIdList.length(); i++) {
            String id = noticeIdList.getString(i);
            saveWorldNotice(extendsObj, id, payload);
            LivingLog.e(LOG_TAG, "processWorldBeanItemList id: " + id);
          }
        } else {
          saveWorldNotice(extendsObj, noticeId, payload);
          LivingLog.e(LOG_TAG, "processWorldBeanItem id: " + noticeId);
        }
      }

    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveWorldMessage error" + e.getMessage());
    }
  }

  /**
   * Copies the payload into a WorldNoticeBean. "duration" is in seconds and becomes milliseconds
   * (5 gives 5000), while "expire" and "generate_time" are stored unchanged. The notice is queued
   * only if it passes the level check at the end.
   */
  private void saveWorldNotice(JSONObject extendsObj, String id, JSONObject payload) {
    WorldNoticeBean bean = new WorldNoticeBean();
    bean.type = extendsObj.optString("type");

    bean.style = payload.optString("style");
    bean.sub_style = payload.optString("sub_style");
    // showLevel is assigned only when present; otherwise the WorldNoticeBean default decides the
    // level check below.
    if (payload.has("showLevel")) {
      bean.showLevel = payload.optInt("showLevel");
    }
    bean.position = payload.optString("position");

    bean.noticeId = id;
    bean.content = payload.optString("content");
    bean.notice_outer = payload.optString("notice_outer");
    bean.notice_in_room = payload.optString("notice_in_room");
    bean.liveid = payload.optString("liveid");
    bean.giftIcon = payload.optString("gift_icon");
    bean.userIcon = payload.optString("avatar");
    bean.delayDuration = payload.optInt("duration") * 1000;
    bean.invalideTime = payload.optLong("expire");
    bean.generateTime = payload.optLong("generate_time");
    bean.giftAnimJson = payload.optString("gift_property");
    if (extendsObj.has("jump_data")) {
      // optString on an object value returns its JSON text, which Gson then parses into
      // BaseJumpData.
      Gson gson = new GsonBuilder().create();
      bean.jump_data = gson.fromJson(extendsObj.optString("jump_data"), BaseJumpData.class);
    }
    if (extendsObj.has("world_data")) {
      Gson gson = new GsonBuilder().create();
      bean.worldData = gson.fromJson(extendsObj.optString("world_data"), WorldData.class);
    }

    // Example: showLevel 10 and user level 7 means the notice is skipped, while level 12 means it
    // is queued. A showLevel of -1 or lower skips the check entirely.
    if (bean.showLevel > -1 && UserUtils.getLevel() < bean.showLevel) {//根据自己的等级判断本条世界播报是否向自己展示
      return;
    }
    RollNoticeManager.getInstance().putData(bean);
  }

  /**
   * Posts the SheetMessage as an IMMessageEvent for all four sheet types. Then only 227, 229 and
   * 228 map to logic types 17, 18 and 19 and update the notify summary with the root "text". Type
   * 231 returns right after the event.
   */
  private void saveSheetMessage(int type, String jsontext) {
    try {
      JSONObject root = new JSONObject(jsontext);
      SheetMessage attachment = new SheetMessage();
      String content = "";
      if (root.has("text")) {
        content = root.getString("text");
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      if (extendsObj.has("type")) {
        attachment.type = extendsObj.getString("type");
      }

      if (extendsObj.has("skill_name")) {
        attachment.skillName = extendsObj.getString("skill_name");
      }

      if (extendsObj.has("skill_cover")) {
        attachment.skillCover = extendsObj.getString("skill_cover");
      }

      if (extendsObj.has("disp_id")) {
        attachment.dispId = extendsObj.getString("disp_id");
      }

      if (extendsObj.has("order_id")) {
        attachment.orderId = extendsObj.getString("order_id");
      }

      if (extendsObj.has("order_num_hint")) {
        attachment.orderNumHint = extendsObj.getString("order_num_hint");
      }

      if (extendsObj.has("order_status")) {
        attachment.orderStatus = extendsObj.getString("order_status");
      }

      // micro_time is used as-is. Otherwise time in seconds is multiplied by 1000, e.g. 1700 gives
      // 1,700,000.
      if (root.has("micro_time")) {
        attachment.time = root.getLong("micro_time");
      } else if (root.has("time")) {
        attachment.time = root.getLong("time") * 1000;
      }

      // The event is posted before logicType is assigned below, so subscribers that run during
      // this post see logicType as it was before assignment.
      IMMessageEvent event = new IMMessageEvent();
      event.message = attachment;
      EventBusManager.getInstance().getImBus().post(event);

      if (type == 227) {
        attachment.logicType = 17;
      } else if (type == 229) {
        attachment.logicType = 18;
      } else if (type == 228) {
        attachment.logicType = 19;
      } else {
        return;
      }
      NotifyInfoProvider.getInstance().updateNotifyInfo(attachment.logicType, content, attachment.time);
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveSheetMessage error, " + e.getMessage());
    }
  }

  /**
   * Only types 25, 26, 28 and 118 create a message, with conversation type 14. After the filter,
   * the message is written to the notify info, the notify stream and the database in that order.
   * In the background a PushOfficialBean titled with the sender nickname is also shown.
   */
  private void saveOfficialNotifyMessage(PushBean pushBean, boolean isBackground, int pushType, String jsontext) {
    try {
      JSONObject root = new JSONObject(jsontext);
      OfficialNotifyMessage msg = null;
      boolean isChecked = false;
      switch (pushType) {
        case 25:
        case 26:
        case 28:
        case 118: {
          msg = new OfficialNotifyMessage();
          msg.conversationType = 14;
          isChecked = true;
        }
        break;
      }
      // Any other type leaves msg null and returns without saving.
      if (msg == null || !isChecked) {
        return;
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      if (extendsObj.has("title")) {
        msg.title = extendsObj.getString("title");
      }

      if (extendsObj.has("contents")) {
        msg.content = extendsObj.getString("contents");
      }

      // micro_time is used as-is. Otherwise time in seconds is multiplied by 1000.
      if (root.has("micro_time")) {
        msg.mTime = root.getLong("micro_time");
      } else if (root.has("time")) {
        msg.mTime = root.getLong("time") * 1000;
      }
      msg.selfId = UserUtils.getUserId();
      if (extendsObj.has("img_info")) {
        JSONObject imgObj = extendsObj.getJSONObject("img_info");
        msg.img = imgObj.optString("url");
        msg.img_width = imgObj.optInt("width");
        msg.img_height = imgObj.optInt("height");
      }
      // getString throws when uid, nickname or avatar is missing. That aborts the whole message
      // through the JSONException catch, before anything is saved.
      if (extendsObj.has("sender")) {
        JSONObject senderObj = extendsObj.getJSONObject("sender");
        msg.sendUid = senderObj.getString("uid");
        msg.sendUserName = senderObj.getString("nickname");
        msg.sendUserIcon = senderObj.getString("avatar");
      }
      if (extendsObj.has("jump_data")) {
        msg.jump_json_data = extendsObj.optString("jump_data");
        Gson gson = new GsonBuilder().create();
        msg.jump_data = gson.fromJson(msg.jump_json_data, BaseJumpData.class);
      }
      //外层filter，按android版本范围和os过滤
      if (extendsObj.has("filter")) {
        JSONObject filterObj = extendsObj.getJSONObject("filter");
        if (filterObj.has("android_min_ver") && filterObj.has("android_max_ver")) {
          long minVersion = filterObj.optLong("android_min_ver");
          long maxVersion = filterObj.optLong("android_max_ver");
          long currentVersion = AppEnv.getVersionCode();
          if (currentVersion < minVersion || currentVersion > maxVersion) {
            return;
          }
        }
        if (filterObj.has("os")) {
          JSONArray osArray = filterObj.optJSONArray("os");
          if (osArray != null) {
            boolean isOs = false;
            for (int i = 0; i < osArray.length(); i++) {
              if ("android".equalsIgnoreCase(osArray.getString(i))) {
                isOs = true;
                break;
              }
            }
            if (!isOs) {
              return;
            }
          }
        }
      }
      // The summary is updated, the message is published and then persisted; all three run only
      // after the filter has passed.
      NotifyInfoProvider.getInstance().updateOfficialNotifyInfo(msg);
      NotifyMessageProvider.getInstance().postMessage(msg);
      MessageDbManager.getInstance().saveNotifyMessage(msg);
      pushBean.mBasePushMessage = new PushOfficialBean();
      // sendUserName is null here when extends had no "sender" object.
      pushBean.mBasePushMessage.mTitle = msg.sendUserName;
      if (isBackground) {
        pushBean.parse(extendsObj);
        showPushNotification(pushBean.mBasePushMessage);
      }
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveOfficalNotifyMessage error, " + e.getMessage());
    }
  }

  /**
   * Only type 226 creates a SecretaryNotifyMessage, with conversation type 15. The notify summary
   * uses the root "text", while the stored content comes from extends "contents".
   */
  private void saveSecretaryNotifyMessage(int type, String jsontext) {
    try {
      JSONObject root = new JSONObject(jsontext);
      NotifyMessage msg = null;
      boolean isChecked = false;
      switch (type) {
        case 226: {
          msg = new SecretaryNotifyMessage();
          msg.conversationType = 15;
          isChecked = true;
        }
        break;
      }
      if (msg == null || !isChecked) {
        return;
      }
      String typesCondi = "";
      if (root.has("text")) {
        typesCondi = root.getString("text");
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      if (extendsObj.has("title")) {
        msg.title = extendsObj.getString("title");
      }
      if (extendsObj.has("contents")) {
        msg.content = extendsObj.getString("contents");
      }
      if (root.has("micro_time")) {
        msg.mTime = root.getLong("micro_time");
      } else if (root.has("time")) {
        msg.mTime = root.getLong("time") * 1000;
      }
      // Drops messages whose content is empty or ends with the fixed suffix. The check runs before
      // selfId is set, so nothing is saved for them.
      if (TextUtils.isEmpty(msg.content) || msg.content.endsWith("（快快升级至最新版体验完整私信功能~）")) {
        return;
      }
      msg.selfId = UserUtils.getUserId();
      NotifyInfoProvider.getInstance().updateNotifyInfo(msg.conversationType, typesCondi, msg.mTime);
      NotifyMessageProvider.getInstance().postMessage(msg);
      MessageDbManager.getInstance().saveNotifyMessage(msg);
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveSecreateNotifyMessage error, " + e.getMessage());
    }
  }

  /**
   * Builds a praise notice with conversation type 20 from root text and time and from the extends
   * "user" and "moment" objects. It is saved only when the praising user is not the current user.
   */
  private void savePraiseNotifyMessage(String jsontext) {
    try {
      LivingLog.e(LOG_TAG, jsontext);
      JSONObject root = new JSONObject(jsontext);
      PraiseMessage msg = new PraiseMessage();
      msg.conversationType = 20;
      if (root.has("text")) {
        msg.content = root.getString("text");
      }
      if (root.has("micro_time")) {
        msg.mTime = root.getLong("micro_time");
      } else if (root.has("time")) {
        msg.mTime = root.getLong("time") * 1000;
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      JSONObject userObj = extendsObj.optJSONObject("user");
      JSONObject momentObj = extendsObj.optJSONObject("moment");
      if (userObj.has("uid")) {
        msg.praise_user_id = userObj.getString("uid");
      }
      if (userObj.has("nickname")) {
        msg.praise_nick_name = userObj.getString("nickname");
      }
      if (userObj.has("avatar")) {
        msg.praise_avatar = userObj.getString("avatar");
      }
      if (userObj.has("level")) {
        msg.praise_user_type = userObj.getString("level");
      }
      if (momentObj.has("id")) {
        msg.moment_id = momentObj.getString("id");
      }
      if (momentObj.has("image")) {
        msg.moment_image = momentObj.getString("image");
      }
      msg.selfId = UserUtils.getUserId();
      // A praise from the current user is not shown or stored.
      if (TextUtils.equals(msg.selfId, msg.praise_user_id)) {
        return;
      }
      NotifyInfoProvider.getInstance().updateNotifyInfo(msg.conversationType, msg.content, msg.mTime);
      NotifyMessageProvider.getInstance().postMessage(msg);
      MessageDbManager.getInstance().saveNotifyMessage(msg);
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveSubscribeNotifyMessage error, " + e.getMessage());
    }
  }

  /**
   * Wish-set notice with conversation type 21. The user fields are copied when present, and
   * is_mystery defaults to 0. The same three sinks are used as for other notices.
   */
  private void saveWishSetNotifyMessage(String jsontext) {
    try {
      LivingLog.e(LOG_TAG, jsontext);
      JSONObject root = new JSONObject(jsontext);
      WishSetMessage msg = new WishSetMessage();
      msg.conversationType = 21;
      if (root.has("text")) {
        msg.content = root.getString("text");
      }
      if (root.has("micro_time")) {
        msg.mTime = root.getLong("micro_time");
      } else if (root.has("time")) {
        msg.mTime = root.getLong("time") * 1000;
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      JSONObject userObj = extendsObj.optJSONObject("user");
      if (userObj.has("uid")) {
        msg.user_id = userObj.getString("uid");
      }
      if (userObj.has("nickname")) {
        msg.nick_name = userObj.getString("nickname");
      }
      if (userObj.has("avatar")) {
        msg.avatar = userObj.getString("avatar");
      }
      if (userObj.has("level")) {
        msg.user_type = userObj.getString("level");
      }
      msg.is_mystery = userObj.optInt("is_mystery");
      msg.selfId = UserUtils.getUserId();
      NotifyInfoProvider.getInstance().updateNotifyInfo(msg.conversationType, msg.content, msg.mTime);
      NotifyMessageProvider.getInstance().postMessage(msg);
      MessageDbManager.getInstance().saveNotifyMessage(msg);
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveWishSetNotifyMessage error, " + e.getMessage());
    }
  }

  /**
   * Wish-send notice with conversation type 22. It is parsed and stored exactly like the wish-set
   * notice.
   */
  private void saveWishSendNotifyMessage(String jsontext) {
    try {
      LivingLog.e(LOG_TAG, jsontext);
      JSONObject root = new JSONObject(jsontext);
      WishSendMessage msg = new WishSendMessage();
      msg.conversationType = 22;
      if (root.has("text")) {
        msg.content = root.getString("text");
      }
      if (root.has("micro_time")) {
        msg.mTime = root.getLong("micro_time");
      } else if (root.has("time")) {
        msg.mTime = root.getLong("time") * 1000;
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      JSONObject userObj = extendsObj.optJSONObject("user");
      if (userObj.has("uid")) {
        msg.user_id = userObj.getString("uid");
      }
      if (userObj.has("nickname")) {
        msg.nick_name = userObj.getString("nickname");
      }
      if (userObj.has("avatar")) {
        msg.avatar = userObj.getString("avatar");
      }
      if (userObj.has("level")) {
        msg.user_type = userObj.getString("level");
      }
      msg.is_mystery = userObj.optInt("is_mystery");
      msg.selfId = UserUtils.getUserId();
      NotifyInfoProvider.getInstance().updateNotifyInfo(msg.conversationType, msg.content, msg.mTime);
      NotifyMessageProvider.getInstance().postMessage(msg);
      MessageDbManager.getInstance().saveNotifyMessage(msg);
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveWishSendNotifyMessage error, " + e.getMessage());
    }
  }


  /**
   * Follow notice with conversation type 16. The follower fields are read directly from extends.
   */
  private void saveSubscribeNotifyMessage(int pushType, String jsontext) {
    try {
      JSONObject root = new JSONObject(jsontext);
      SubscribeMessage msg = new SubscribeMessage();
      msg.conversationType = 16;
      if (root.has("text")) {
        msg.content = root.getString("text");
      }
      if (root.has("micro_time")) {
        msg.mTime = root.getLong("micro_time");
      } else if (root.has("time")) {
        msg.mTime = root.getLong("time") * 1000;
      }
      JSONObject extendsObj = root.getJSONObject("extends");
      if (extendsObj.has("userid")) {
        msg.fan_user_id = extendsObj.getString("userid");
      }
      if (extendsObj.has("nickname")) {
        msg.fan_nick_name = extendsObj.getString("nickname");
      }
      if (extendsObj.has("avatar")) {
        msg.fan_avatar = extendsObj.getString("avatar");
      }
      if (extendsObj.has("level")) {
        msg.fan_user_type = extendsObj.getString("level");
      }
      msg.selfId = UserUtils.getUserId();
      NotifyInfoProvider.getInstance().updateNotifyInfo(msg.conversationType, msg.content, msg.mTime);
      NotifyMessageProvider.getInstance().postMessage(msg);
      MessageDbManager.getInstance().saveNotifyMessage(msg);
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveSubscribeNotifyMessage error, " + e.getMessage());
    }
  }

  /**
   * Records a message the current user sent elsewhere. The receiver is first stored as
   * conversation user info so the conversation has a name and avatar, then an outgoing, read
   * message of type 1 and status 1 is saved under the current user. Only JSONException is caught
   * here; other failures reach the catch in parsePeerMessage.
   */
  private void saveChatReceiveMessage(String jsontext) {

    try {
      JSONObject root = new JSONObject(jsontext);
      // optString returns the extends object as JSON text, which JSONUtils maps onto
      // ReceiveMsgBean.ListBean.
      String extendString = root.optString("extends");
      ReceiveMsgBean.ListBean bean = JSONUtils.fromJson(extendString, ReceiveMsgBean.ListBean.class);

      //先设置会话信息
      UserBase base = new UserBase();
      base.setNickname(bean.receiver_nickname);
      base.setUid(bean.receiver_uid);
      base.setAvatar(bean.receiver_avatar);
      ConversationInfoProvider.getInstance().updateUser(base);

      MessageBean msg = new MessageBean();

      //先标记已读

      msg.setRead(true);

      msg.setAvatar(bean.receiver_avatar);
      msg.setUsername(bean.receiver_nickname);
      msg.setUid(bean.receiver_uid);
      msg.setContent(bean.content);
      msg.setOutgoing(true);
      msg.setType(1);
      msg.setStatus(1);
      //所有权
      msg.setOwner(UserUtils.getUserId());
      msg.setRead(true);

      long serverTime = ImApi.getInstance().getServerTime();
      // The trace id is the MD5 of "chatapp" followed by the server time.
      String traceId = MD5Util.md5String("chatapp" + String.valueOf(serverTime));

      msg.setDate(serverTime);
      // A new MessageBean is checked for a seqid; when it has none, the seqid becomes
      // userId|serverTime. Example: user "42" at server time 1000 gives "42|1000".
      if (TextUtils.isEmpty(msg.getSeqid())) {
        msg.setSeqid(UserUtils.getUserId() + "|" + serverTime);
      }
      msg.setTraceid(traceId);
      XMessage xMessage = XMessage.fromMessageBean(msg,true);
      ChatInfoProvider.getInstance().saveMessage(xMessage);
    } catch (JSONException e) {
      e.printStackTrace();
    }


  }

  /**
   * Returns the saved bean, or null when the message is rejected or fails to parse; the caller in
   * parsePeerMessage ignores the result. It rejects the message when the receiver is not the
   * current user, when the type is not 39 or 44, or when JhUtil reports the trace id as a
   * duplicate. Otherwise the nested "text" JSON and the extends fields, which are required through
   * getString, become an incoming chat message.
   */
  private MessageBean saveSixinMessage(String jsontext) {
    long start = System.currentTimeMillis();
    try {
      JSONObject root = new JSONObject(jsontext);
      String receiveuid = root.getString("userid");
      // 接收方就是自己,否则抛弃这条信息
      if (!TextUtils.equals(UserUtils.getUserId(), receiveuid)) {
        return null;
      }
      int type = root.getInt("type");
      if (type != 39 && type != 44) {
        return null;
      }
      long time = root.getLong("time") * 1000;
      String traceid = root.getString("traceid");

      if (JhUtil.isDuplicate(traceid)) {
        return null;
      }
      // The root "text" is itself a JSON string holding the message type, its text and the two url
      // fields.
      JSONObject msgText = new JSONObject(root.getString("text"));
      int msgtype = msgText.getInt("type");
      String text = msgText.getString("text");
      String userAvatar = msgText.getString("url1");
      String userVerified = msgText.getString("url2");
      JSONObject exts = root.getJSONObject("extends");
      String messageid = exts.getString("messageid");
      String sendUserID = exts.getString("userid");
      String avatar = exts.getString("avatar");
      String nickname = exts.getString("nickname");
      boolean isanchor = exts.optBoolean("is_anchor", false);
      boolean isMystery = false;
      // The sender counts as mystery when its noble privilege map has an entry under key "12".
      NewNobleBean nobleInfo = JSONUtils.parse(NewNobleBean.class, exts.optString("new_noble"));
      if (nobleInfo != null && nobleInfo.my_privilege != null
          && nobleInfo.my_privilege.get("12") != null) {
        isMystery = true;
      }
      // Type 44 messages are kept only when the sender id equals this fixed id.
      if (type == 44
          && !"26398756".equals(sendUserID)) {
        return null;
      }
      // An empty longText is passed, so non-media types get an empty textjson.
      MessageBean bean = buildMessageBean(sendUserID, text, msgtype, userAvatar, userVerified, messageid, traceid,
          exts.optString("seqid"), time, "", "",  nickname);
      bean.setAvatar(avatar);
      bean.setIsAnchor(isanchor);
      bean.isMystery = isMystery;
      HLog.log(LOG_TAG, "saveSx--uid:"+bean.getUid()+",text:"+text+",cost:"+(System.currentTimeMillis() - start)+" ms");
      HLog.log(LOG_TAG, "saveSx--json:"+jsontext);
      XMessage message = XMessage.fromMessageBean(bean,false);
      ChatInfoProvider.getInstance().saveMessage(message);
      return bean;
    } catch (JSONException e) {
      HLog.log(LOG_TAG, "saveSixinMessage error, " + e.getMessage());
    }
    return null;
  }

  /**
   * Maps the message type to display content. Type 10 uses the "content" field of the JSON text,
   * or the empty-text placeholder when that field is blank or unreadable. Types 5 and 6 use the
   * picture and audio placeholders. In those three cases the raw text is kept as textjson; any
   * other type shows the text directly. The result is always incoming and unread and is owned by
   * the current user.
   */
  private MessageBean buildMessageBean(String uid, String text, int type,
      String userAvatar, String userVerified, String messageid,
      String traceid, String seqid, long time, String longText,
      String husername, String username) {
    MessageBean message = new MessageBean();

    switch (type) {
      case 10: // 文本是json，取其中的content
        String content = extractTextContent(text);
        if (TextUtils.isEmpty(content)) {
          message.setContent(ImConst.EMPTY_TEXT_CONTENT);
        } else {
          message.setContent(content);
        }
        message.setTextjson(text);
        break;
      case 5:
        message.setContent(ImConst.PIC_CONTENT);
        message.setTextjson(text);
        break;
      case 6:
        message.setContent(ImConst.AUDIO_CONTENT);
        message.setTextjson(text);
        break;
      default:
        message.setContent(text);
        message.setTextjson(longText);
        break;
    }

    message.setUid(uid);
    message.setDate(time);
    message.setType(type);

    message.setUrl1(userAvatar);
    message.setUrl2(userVerified);

    message.setOutgoing(false); // 别人发过来的
    message.setRead(false);     // 初始化都没读过
    message.setMessageid(messageid);
    message.setTraceid(traceid);
    message.setSeqid(seqid);
    message.setUsername(username);
    //所有权
    message.setOwner(UserUtils.getUserId());
    return message;
  }

  /**
   * Returns "content" from the JSON text, or an empty string when the text does not parse or has
   * no such key.
   */
  private String extractTextContent(String text) {
    try {
      return new JSONObject(text).optString("content");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

}
