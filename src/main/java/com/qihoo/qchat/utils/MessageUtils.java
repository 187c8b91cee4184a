/*
 * Converts chat messages between server protocol records, typed message bodies, and the strings
 * used for display, storage and sending. getMessage turns a Qchat.Msg into a Message. It uses
 * convertMsgType to pick the body type, parses the JSON content for each type, and calls parseFrom
 * to attach the sender profile. getMessageContent, getMessageContentToSend and
 * getMessageContentBinToSend go the other way, and genMessageBody rebuilds a body from stored
 * content. compare, saveLastMsgIds and getLastMsgIds keep the latest private, group and system ids
 * in preferences under a per-user key. The other helpers decide whether a message is stored,
 * unread, or an @ of the user, and handle the burst click-count extension.
 */
package com.qihoo.qchat.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.bralefen.env.AppEnv;
import com.qihoo.qchat.R;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.UnknownMessageBody;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchat.thumbnails.ImageCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名称 MessageUtils
 * @类描述 消息辅助工具类
 *
 */
public class MessageUtils {

  /**
   * JSON key that genMessageExt writes and parseMessageExt reads for the burst click count, so
   * both sides must use the same value.
   */
  private static final String MSG_EXT_BURST_CLICK = "click";

  /**
   * Suffix appended to the current user id by getLastMsgIdsKey, so each user's saved ids sit under
   * a separate key.
   */
  private static String   preLastMsgIdsKey="_lastMsgIds";

  //获取最近消息的简介
  public static String getLastMsgBrief(final Message msg){
    Contact from = msg.getFrom();
    String prefix = "";
    // Only received messages get the "nickname:" prefix; if reading the sender throws, for example
    // because it is null, the prefix stays empty.
    if(msg.getDirect() == Message.Direct.RECEIVE){
      try {
        prefix=from.getNickname()+":";
      }catch (Throwable e){}
    }
    Message.Type type = msg.getType();

    // Notices are returned without the sender prefix, even when received.
    if(Message.Type.NOTICE == type){
      NoticeMessageBody _body=(NoticeMessageBody)msg.getBody();
      return _body.getMessage();
    }
    if(Message.Type.TXT == type){
      TextMessageBody txtBody=(TextMessageBody)msg.getBody();
      return prefix+txtBody.getMessage();

    }else if(Message.Type.IMAGE == type){
      return prefix+AppEnv.getContext().getResources().getString(R.string.utils_pictrue_unit);

    }else if(Message.Type.AT == type){
      AtMessageBody bodyAt=null;
      String content="";
      try {
        bodyAt=(AtMessageBody)msg.getBody();
        if(bodyAt!=null) {
          if(bodyAt.isAtAll()){
            // For an @all message, replaceFirst removes the first match of the localized
            // all-people text from the body before the prefix is added.
            content=prefix+bodyAt.getMessage().replaceFirst(AppEnv.getContext().getResources().getString(R.string.utils_all_people),"");
          }else if(bodyAt.isAtMe()){
            content=prefix+bodyAt.getMessage();
          }else{
            content=prefix+bodyAt.getMessage();
          }
        }
      }catch (Throwable e){}
      // If the body is null or not an AtMessageBody, content stays empty and an empty brief is
      // returned.
      return content;

    }else if(Message.Type.BURST == type){
      // Burst and unknown-type messages show fixed localized text with no sender prefix.
      return AppEnv.getContext().getResources().getString(R.string.qchat_let_him_takepicture);
    }else  if(Message.Type.UNKONWN == type) {
      return AppEnv.getContext().getResources().getString(R.string.qchat_unkonw_message_type);
    }
    // Any other type gives an empty brief.
    return "";
  }

  /**
   * Rebuilds a body from a stored content string. The burst body ignores the content and starts
   * from "". A type not listed returns null, so callers must check the result.
   */
  public static MessageBody genMessageBody(final Message.Type type,final String content){
    if(Message.Type.TXT == type){
      return new TextMessageBody(content);

    }else if(Message.Type.NOTICE == type){
      return new NoticeMessageBody(content);

    }else if(Message.Type.IMAGE == type){
      return new ImageMessageBody(content);

    }else if(Message.Type.AT == type){
      return new AtMessageBody(content);

    }else if(Message.Type.BURST == type){
      return new BurstMessageBody("");
    }else if(Message.Type.UNKONWN == type){
      return new UnknownMessageBody(content);
    }
    return null;
  }

  /**
   * 获取msgbody的具体内容
   * @param msgType
   * @param msgBody
   * @return
   */
  public static String getMessageContent(final Message.Type msgType,final MessageBody msgBody){
    // Image and unknown bodies are serialized to JSON, and the other listed types return their
    // message text. Any other type falls back to msgBody.toString(), so it needs a non-null body.
    if(Message.Type.TXT == msgType){
      return ((TextMessageBody)msgBody).getMessage();

    }else if(Message.Type.NOTICE == msgType){
      return ((NoticeMessageBody)msgBody).getMessage();

    }else if(Message.Type.IMAGE == msgType){
      return ((ImageMessageBody)msgBody).toJson();

    }else if(Message.Type.AT == msgType){
      return ((AtMessageBody) msgBody).getMessage();

    }else if(Message.Type.BURST == msgType){
      return ((TextMessageBody) msgBody).getMessage();
    }else if(Message.Type.UNKONWN == msgType){
      return ((UnknownMessageBody)msgBody).toJson();
    }
    return msgBody.toString();
  }


  /**
   * Differs from getMessageContent in two ways: images use toSendJson for the outgoing form, and
   * every type after AT, burst and unknown included, is sent as the body's toString, or "" when
   * the body is null.
   */
  public static String getMessageContentToSend(final Message.Type msgType,final MessageBody msgBody){
    if(Message.Type.TXT == msgType){
      return ((TextMessageBody)msgBody).getMessage();

    }else if(Message.Type.NOTICE == msgType){
      return ((NoticeMessageBody)msgBody).getMessage();

    }else if(Message.Type.IMAGE == msgType){
        return ((ImageMessageBody)msgBody).toSendJson();

    }else if(Message.Type.AT == msgType){
      return ((AtMessageBody) msgBody).getMessage();

    }else{
      if(msgBody==null)
        return "";
      else
    	return msgBody.toString();
    }
  }

  /**
   * 获取图片缩略图byte并采用base64编码
   * @param msgType
   * @param msgBody
   * @return
   */
  public static String getMessageContentBinToSend(final Message.Type msgType,final MessageBody msgBody){
    // Returns "" for any type but image. It also returns "" when the tiny thumbnail can't be read
    // or encoded, because every error is swallowed.
    String  contentbin="";
    try {
      if(Message.Type.IMAGE == msgType){
        ImageMessageBody _body=(ImageMessageBody)msgBody;
        File file=new File(_body.getTinyPath());
        // Base64.DEFAULT wraps the encoded text with line breaks.
        contentbin= Base64.encodeToString(CommonUtils.getFileBytes(_body.getTinyPath()),Base64.DEFAULT);
      }
    }catch (Throwable e){}
    return contentbin;
  }

  /**
   * Maps one server record to a local Message, and the order of steps matters. The conversation id
   * is set by the chat-type and direction branches before the body is built, because image and
   * unknown bodies use it to choose their thumbnail cache path. Status is always SUCCESS.
   */
  public static Message getMessage(final Qchat.Msg msg,final Message.ChatType chatType){
    Message message = new Message();
    message.setMsgTime(msg.sendTime);
    message.setStatus(Message.Status.SUCCESS);
    message.setTraceId(msg.traceId);
    Message.Type type = convertMsgType(msg.msgType);
    message.setType(type);
    long from = CommonUtils.str2long(msg.senderId);
    long to = CommonUtils.str2long(msg.receiverId);
    Contact contact = new Contact();


    // In a group chat, the group is both recipient and conversation, and groupMsgId is the server
    // id. In a one-to-one chat, msgId is used and the conversation is chosen by direction below.
    // Any other chatType leaves recipient and server id unset.
    if(Message.ChatType.GroupChat == chatType){
      message.setChatType(Message.ChatType.GroupChat);
      contact.setId(msg.groupId);
      message.setTo(contact);
      message.setMsgSvrId(msg.groupMsgId);
      message.setConversationId(msg.groupId);
    }else if(Message.ChatType.Chat == chatType){
      message.setChatType(Message.ChatType.Chat);
      contact.setId(to);
      message.setTo(contact);
      message.setMsgSvrId(msg.msgId);
    }


    // Example: with my id 10, sender 10 and receiver 20 give SEND, READ and conversation 20.
    // Sender 20 and receiver 10 give RECEIVE, UNREAD and conversation 20.
    if(QChatAgent.getInstance().getUserId().equals(msg.senderId)){
       message.setDirect(Message.Direct.SEND);
       message.setReadType(Message.ReadType.READ);

      if(Message.ChatType.Chat == chatType){
          message.setConversationId(to);
      }
    }else{
       message.setDirect(Message.Direct.RECEIVE);
       message.setReadType(Message.ReadType.UNREAD);

      if(Message.ChatType.Chat == chatType){
          message.setConversationId(from);
      }
    }

    BizUser bizUser = null;
    // Image, text and @ content is JSON carrying both the payload and a "user" object; bizUser
    // keeps the sender profile parsed from it.
    if(Message.Type.IMAGE == type ){
      //此处都放jsonobject中存储
      String content = null;
      try {
        // If the JSON or "img_url" is missing, content stays null, but an image body is still
        // added.
        JSONObject jsonObject = new JSONObject(msg.content);
        content = jsonObject.getString("img_url");
        bizUser = parseFrom(jsonObject);
      }catch(Throwable e){}

      ImageMessageBody imageMessageBody = new ImageMessageBody(content);
      // The thumbnail bytes arrive inline and are written asynchronously to a per-conversation
      // cache path. Only outgoing messages also record that path as their local tiny path.
      if (msg.contentBin != null && msg.contentBin.length > 0){
        String path = ImageCacheManager.genTinyImageCachePath(GlobalConfig.appContext,message.getConversationId());
        imageMessageBody.setTinyPath(path);
        if (Message.Direct.SEND == message.getDirect()) {
          imageMessageBody.setTinyLocalPath(path);
        }
        ImageCacheManager.asyncSaveTinyImage(path,msg.contentBin);
      }
      message.addBody(imageMessageBody);
    }else if(Message.Type.TXT == type ){
      // 内容存放在json中
      String content = null;
      try {
        JSONObject jsonObject = new JSONObject(msg.content);
        // If parsing fails, content stays null and a text body is still added. If only the user
        // parse fails, content is set and bizUser stays null.
        content = jsonObject.getString("content");
        bizUser = parseFrom(jsonObject);
      }catch (Throwable e){}
      message.addBody(new TextMessageBody(content));
    }else if(Message.Type.NOTICE == type){
      // The notice keeps the raw content. If "data" is missing, the action is already set but the
      // data is not.
      NoticeMessageBody noticeMessageBody = new NoticeMessageBody(msg.content);
      try{
        JSONObject noticeObj = new JSONObject(msg.content);
        noticeMessageBody.setAction(noticeObj.optInt("action"));
        noticeMessageBody.setData(noticeObj.getJSONObject("data"));
      }catch (Throwable e){}

      message.addBody(noticeMessageBody);
    }else if(Message.Type.AT == type){
      // A parse failure here adds no body at all, because addBody sits inside the try.
      try {
        JSONObject jsonObject = new JSONObject(msg.content);
        String content = jsonObject.getString("content");
        AtMessageBody atMessageBody = new AtMessageBody(content);
        List<Long> userids = new ArrayList<>();
        JSONArray userIdsArray = jsonObject.optJSONArray("target_userids");
        if(userIdsArray != null){
          // Any array whose text contains "all" marks the message as @all. Otherwise each entry is
          // read as a long: [12,34] gives ids 12 and 34, and a non-numeric entry aborts the whole
          // body.
          if(userIdsArray.toString().contains("all")){
            atMessageBody.setAtAll();
          }else{
            int len = userIdsArray.length();
            for(int i=0; i < len; i++){
              userids.add(userIdsArray.getLong(i));
            }
            atMessageBody.setAtUserIds(userids);
          }
        }
        message.addBody(atMessageBody);
        bizUser = parseFrom(jsonObject);

      }catch( Throwable e){}

    }else if (Message.Type.BURST == type){
      // Burst messages are marked read whatever their direction.
      message.setReadType(Message.ReadType.READ);
      BurstMessageBody burstMessageBody = new BurstMessageBody(msg.content);
      message.addBody(burstMessageBody);
    }else if (Message.Type.UNKONWN == type){
      // The raw protocol type is kept next to UNKONWN. The binary content is saved to the
      // thumbnail cache path, as an image thumbnail would be.
      message.setOriginType(msg.msgType);
      String path = ImageCacheManager.genTinyImageCachePath(GlobalConfig.appContext,message.getConversationId());
      ImageCacheManager.asyncSaveTinyImage(path,msg.contentBin);
      message.addBody(new UnknownMessageBody(msg.content,path));
    }

    // The sender id always comes from senderId, overriding any user_id parsed from JSON. With no
    // parsed profile, a bare BizUser holding only the id is used.
    if(bizUser!=null){
      bizUser.setId(from);
      message.setFrom(bizUser);
    }else{
       bizUser = new BizUser();
      bizUser.setId(from);
      message.setFrom(bizUser);
    }

    return message;

  }

  /**
   * user_id and name are required, and a missing one throws JSONException to the caller. avatar
   * and extends are optional, and extends is kept raw only when it is non-empty.
   */
  private static BizUser parseFrom(JSONObject jsonObject) throws JSONException {


    BizUser bizUser = new BizUser();
    JSONObject userObj = jsonObject.getJSONObject("user");
    bizUser.setId(CommonUtils.str2long(userObj.getString("user_id")));
    bizUser.setNickname(userObj.getString("name"));
    bizUser.setAvatar(userObj.optString("avatar"));
    String extends_ = userObj.optString("extends");
    if(!TextUtils.isEmpty(extends_)){
      BizUserExtInfo userExtInfo = new BizUserExtInfo();
      userExtInfo.setOriginJsonStr(extends_);
      bizUser.setUserExtInfo(userExtInfo);
    }
    return bizUser;
  }

  /**
   * 比较本地数据库最大的消息id集合与接口返回的消息id集合是否一致，不一致时保存接口返回的集合
   * @param dbMsgIds：本地数据库最大的消息id集合
   * @param lastMsgIds：服务器接口返回的最新消息id集合
   * @return 两者都不为空且三个id都相等时返回true，否则返回false
   */
  public static boolean compare(Qchat.MsgIds dbMsgIds,Qchat.MsgIds lastMsgIds){
    // Returns true only when both sets are present and all three ids match. On a mismatch the
    // server set is saved for getLastMsgIds; null input returns false and saves nothing.
    boolean isnew=false;
    if(dbMsgIds==null||lastMsgIds==null)
      return false;
    if(dbMsgIds.private_==lastMsgIds.private_&&dbMsgIds.group==lastMsgIds.group&&dbMsgIds.system==lastMsgIds.system)
       isnew=true;
    if(!isnew)
      saveLastMsgIds(lastMsgIds);
    return isnew;
  }

  /**
   * 获取SharedPreferences保存的最新消息ids的key
   * @return
   */
  private static String getLastMsgIdsKey(){
    // Example: user id 42 gives the key "42_lastMsgIds".
    return QChatAgent.getInstance().getUserId()+preLastMsgIdsKey;
  }
  /**
   * 保存最新消息ids
   * @param lastMsgIds
   */
  public static void saveLastMsgIds(Qchat.MsgIds lastMsgIds){
    // The ids are stored as JSON with keys private, system and group. SPUtils picks the current
    // user's preference file, so the value is scoped both by file and by key.
    if(lastMsgIds==null) return;
    JSONObject jsonObject=new JSONObject();
    try {
      jsonObject.put("private",lastMsgIds.private_);
      jsonObject.put("system",lastMsgIds.system);
      jsonObject.put("group",lastMsgIds.group);
      // On a JSONException the error is only printed and nothing is saved.
      SPUtils.setString(GlobalConfig.appContext,getLastMsgIdsKey(),jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取最新消息ids
   * @return
   */
  public static Qchat.MsgIds getLastMsgIds(){
    // With nothing stored, a fresh MsgIds with default fields is returned. Malformed JSON or a
    // missing key returns null instead, so callers must handle both results.
    String data=SPUtils.getString(GlobalConfig.appContext,getLastMsgIdsKey(),"");
    if(TextUtils.isEmpty(data)){
      return new Qchat.MsgIds();
    }
    Qchat.MsgIds msgIds=null;
    try {
      msgIds=new Qchat.MsgIds();
      JSONObject jsonObject=new JSONObject(data);
      msgIds.private_=jsonObject.getLong("private");
      msgIds.system=jsonObject.getLong("system");
      msgIds.group=jsonObject.getLong("group");
    } catch (JSONException e) {
      e.printStackTrace();
      msgIds=null;
    }
    return msgIds;
  }
  /**
   * 是否允许保存的数据库
   * @param message
   * @return
   */
  public static boolean canSaveDBMsg(Message message){
    if(message==null)
      return false;
    // Every non-notice message is stored.
    if(Message.Type.NOTICE != message.getType())
      return true;
    try {
      NoticeMessageBody _body=(NoticeMessageBody)message.getBody();
      // Examples: action 105 is not stored, action 103 is stored only if isToMe, and action 100 is
      // stored. Any exception, such as a wrong body type or a null action, means not stored.
      int tmp=_body.getAction().getValue();
      // action 104~109 不入库，103 仅在发给自己时入库
      if(104<=tmp&&tmp<=109) {
        return false;
      }else if(103==tmp){
        return _body.isToMe();
      }
      return true;
    }catch (Throwable e){
      return false;
    }
  }
  /**
   * 转换消息类型
   * @param msgType
   * @return
   */
  public static Message.Type convertMsgType(final int msgType){
    // Compares the protocol int with each type's value; any value not listed maps to UNKONWN.
    if(Message.Type.TXT.getValue() == msgType){
      return Message.Type.TXT;
    }else if(Message.Type.IMAGE.getValue() == msgType){
      return Message.Type.IMAGE;
    }else if(Message.Type.NOTICE.getValue() == msgType){
      return Message.Type.NOTICE;
    }else if(Message.Type.AT.getValue() == msgType){
      return Message.Type.AT;
    }else if(Message.Type.BURST.getValue() == msgType){
      return Message.Type.BURST;
    }else {
      return  Message.Type.UNKONWN;
    }
  }

  // 保存消息的扩展字段，用于阅后即焚等
  public static String genMessageExt(final Message message){
    // Only burst messages get an ext, so a click count of 2 gives {"click":2}. Other types, or a
    // failure, return null.
    if(Message.Type.BURST == message.getType()){
      JSONObject jsonObject = new JSONObject();
      try {
        BurstMessageBody ext = (BurstMessageBody)message.getBody();
        jsonObject.put(MSG_EXT_BURST_CLICK, ext.getClickCount());
        return jsonObject.toString();
      }catch (Throwable e){}
    }
    return null;
  }

  public static void parseMessageExt(final Message message,final String ext){
    // Reverse of genMessageExt. A null, malformed or key-less ext leaves the click count
    // unchanged.
    if(Message.Type.BURST == message.getType()){
      try {
        BurstMessageBody burstMessageBody = (BurstMessageBody)message.getBody();
        JSONObject jsonObject = new JSONObject(ext);
        burstMessageBody.setClickCount(jsonObject.getInt(MSG_EXT_BURST_CLICK));
      }catch(Throwable e){}
    }
  }

  public static boolean isUnreadMsg(final Message msg){
    // Unread means stored as UNREAD and received; outgoing messages never count.
    if(Message.ReadType.UNREAD != msg.getReadType()){
      return false;
    }

    if(Message.Direct.RECEIVE == msg.getDirect()) {
      return true;
    }

    return false;
  }

  public static boolean isAtMeMsg(final Message msg,final long myId){
    // An @ counts as mine only if it is unread, sent by someone other than myId, and its body
    // reports isAtMe. A missing sender or body returns false.
    if(Message.ReadType.UNREAD != msg.getReadType()){
      return false;
    }

    if(Message.Type.AT != msg.getType()){
      return false;
    }
    Contact contact = msg.getFrom();
    if(contact == null || contact.getId() == myId){
      return false;
    }
    AtMessageBody atMessageBody = (AtMessageBody)msg.getBody();
    if(atMessageBody == null ){
      return false;
    }
    return atMessageBody.isAtMe();
  }
}
