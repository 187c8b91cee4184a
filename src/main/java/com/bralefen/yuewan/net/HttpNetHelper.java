/*
 * Builds and enqueues HTTP requests for the app's server endpoints. Each static method creates a
 * ModelRequest, a ModelAdapterRequest or a security-post request against a URL from HttpConstant,
 * attaches its arguments as get, post or security-post parameters, and hands it to
 * HttpClient.enqueue. The caller's listener goes straight into the request, so results come back
 * through that listener; only anchorRecommendSyncPull returns the HttpTask from enqueue. Apart
 * from the wallet-style calls, which first append f=android_new to their URL with
 * HttpUtils.appendQueryParams, and rankRoom, which turns a raw JSON response into a typed list,
 * the methods share no state and need no particular call order.
 */
package com.bralefen.yuewan.net;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.IParser;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.bean.RankRoomBean;

import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static request builders and no fields. Each call builds its own request and enqueues
 * at most one, so the methods can be called in any order and from any caller.
 */
public class HttpNetHelper {
    public static <T extends BaseBean> void skillSearchCondition(String skillId,
                                                    ModelRequestListener<T> modelRequestListener) {
            // The two-argument ModelRequest form is the one this class pairs with addGetParameter.
            // The from value is hard-coded to demand_disp, so callers can't change it.
            ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.skillSearchConditionUrl, modelRequestListener);
            request.addGetParameter("skill_id", skillId);
            request.addGetParameter("from", "demand_disp");
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void demandDisp(String skillId,String disp_condition,
                                                    ModelRequestListener<T> modelRequestListener) {
          // Built with the leading argument 1, the form this class pairs with addPostParameter.
          // Both values are posted as given, with no emptiness check, unlike the optional fields
          // in saveUserSkill.
          ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.demandDispUrl, modelRequestListener);
          request.addPostParameter("skill_id", skillId);
          request.addPostParameter("disp_condition", disp_condition);
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void searchAcceptedList(String demand_id,String except_id,
                                                    ModelRequestListener<T> modelRequestListener) {
            // except_id is added unconditionally next to demand_id, so whatever the caller passes
            // for it is sent as well.
            ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.acceptedDemandListUrl, modelRequestListener);
            request.addGetParameter("demand_id", demand_id);
            request.addGetParameter("except_id", except_id);
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void fastCreateOrder(String user_skill_id,String demand_id,
                                                    ModelRequestListener<T> modelRequestListener) {
          // Only the two ids are posted here, against the five fields that createOrder sends.
          ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.orderFastCreateUrl, modelRequestListener);
          request.addPostParameter("user_skill_id", user_skill_id);
          request.addPostParameter("demand_id", demand_id);
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void payOrder(String order_id,
                                                    ModelRequestListener<T> modelRequestListener) {
          // Posts order_id alone; the type T chosen by the caller's listener is the only thing
          // that shapes how the reply is modeled on this side.
          ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.payOrderUrl, modelRequestListener);
          request.addPostParameter("order_id", order_id);
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void orderPrepear(String skillID,
                                                    ModelRequestListener<T> modelRequestListener) {
            // The argument skillID is sent under the key user_skill_id, the same key that
            // createOrder and fastCreateOrder use.
            ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.orderPrepearUrl, modelRequestListener);
            request.addGetParameter("user_skill_id", skillID);
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void createOrder(String skillId,String serviced_at,String remark,String amount,String times,
                                                    ModelRequestListener<T> modelRequestListener) {
          // All five values arrive as strings. amount and times are neither parsed nor
          // range-checked here, so any formatting or validation has to happen before this call.
          ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.createOrderUrl, modelRequestListener);
          // skillId goes out under user_skill_id, not skill_id as in skillSearchCondition and
          // demandDisp.
          request.addPostParameter("user_skill_id", skillId);
          request.addPostParameter("serviced_at", serviced_at);
          request.addPostParameter("remark", remark);
          request.addPostParameter("amount", amount);
          request.addPostParameter("times", times);
            HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void cancelDemand(String demand_id,
                                                    ModelRequestListener<T> modelRequestListener) {
          ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.cancelDemandUrl, modelRequestListener);
          request.addPostParameter("demand_id", demand_id);
            HttpClient.enqueue(request);
    }
    /**
     * Delegates with an empty index. TextUtils.isEmpty is true for a zero-length string, so the
     * delegated call leaves out num and sends position alone.
     */
    public static <T extends BaseBean> void getBannerList(String position,
                                                    ModelRequestListener<T> modelRequestListener) {
        getBannerList(position,"",modelRequestListener);
    }
    /**
     * num is attached only when index is non-empty (TextUtils.isEmpty is true for null or zero
     * length). For example, index null gives a request with position only, while index "5" adds
     * num=5 before position.
     */
    public static <T extends BaseBean> void getBannerList(String position,String index,
                                         ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.bannerCardsUrl, modelRequestListener);
        if(!TextUtils.isEmpty(index)){
            request.addGetParameter("num", index);
        }
        request.addGetParameter("position", position);
        HttpClient.enqueue(request);
    }

    /**
     * Built as a raw ModelRequest, so T carries no BaseBean bound here and the compiler does not
     * tie the listener's type to the request. No parameters are added.
     */
    public static <T> void getMeInfo(ModelRequestListener<T> listener){
        ModelRequest request = new ModelRequest(1,
                HttpConstant.Login.meUrl, listener);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void skillCate(
            ModelRequestListener<T> modelRequestListener) {
        // Parameterless request on the two-argument form. What the listener receives depends only
        // on the endpoint and the caller's T.
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.skillCateUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }

    /**
     * Parameterless; it differs from monmentCategory only in the URL constant it uses.
     */
    public static <T extends BaseBean> void monmentTab(
            ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.momentTabUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void monmentCategory(
            ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.momentCategoryUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }
    /**
     * page, num and cate_id are all sent unconditionally. Paging here is by page number, whereas
     * homeFindList and the search methods page by an int offset.
     */
    public static <T extends BaseBean> void homeList(String page,String num,String cate_id,
            ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.homeGetListUrl, modelRequestListener);
        request.addGetParameter("page", page);
        request.addGetParameter("num", num);
        request.addGetParameter("cate_id", cate_id);
        HttpClient.enqueue(request);
    }
    /**
     * All five filters are added without emptiness checks, in the order page, num, type,
     * category_id, uid, so a caller has to supply some value for each one.
     */
    public static <T extends BaseBean> void momentList(String page,String num,String type,String category_id,String uid,
            ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.momentListUrl, modelRequestListener);
        request.addGetParameter("page", page);
        request.addGetParameter("num", num);
        request.addGetParameter("type", type);
        request.addGetParameter("category_id", category_id);
        request.addGetParameter("uid", uid);
        HttpClient.enqueue(request);
    }
    /**
     * Uses the LIVE group of constants rather than Play, and posts the single anchor_id field.
     */
    public static <T extends BaseBean> void anchorLinkingInfo(String anchorId,ModelRequestListener<T> listener){
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.LIVE.anchorLinkingInfoUrl, listener);
        request.addPostParameter("anchor_id", anchorId);
        HttpClient.enqueue(request);
    }
    /**
     * Same as momentNewCreate plus category_id, but sent to momentCreateUrl. resource is added
     * before description in both methods.
     */
    public static <T extends BaseBean> void momentCreate(String description,String resource,String category_id,
                                        ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.momentCreateUrl, modelRequestListener);
        request.addPostParameter("resource", resource);
        request.addPostParameter("description", description);
        request.addPostParameter("category_id", category_id);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void momentNewCreate(String description,String resource,
                                         ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.momentNewCreateUrl, modelRequestListener);
        request.addPostParameter("resource", resource);
        request.addPostParameter("description", description);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void getUserSkillSetInfo(String user_skill_id,
                                                     ModelRequestListener<T> modelRequestListener) {
        // Get-style lookup keyed only by user_skill_id.
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.userSkillSetInfoUrl, modelRequestListener);
        request.addGetParameter("user_skill_id", user_skill_id);
        HttpClient.enqueue(request);
    }
    /**
     * user_skill_id is always posted, while price, is_main, acc_disp, label and status are each
     * posted only when non-empty. For example, price "30" with every other optional field null
     * posts just user_skill_id and price.
     */
    public static <T extends BaseBean> void saveUserSkill(String user_skill_id,String price,
                                         String status,String is_main,String acc_disp,String label,
                                         ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.saveUserSkillUrl, modelRequestListener);
        request.addPostParameter("user_skill_id", user_skill_id);
        // An if without braces guards only the single statement after it. Any extra line added
        // beneath it would run unconditionally.
        if(!TextUtils.isEmpty(price))
        request.addPostParameter("price", price);
        if(!TextUtils.isEmpty(is_main))
            request.addPostParameter("is_main", is_main);
        if(!TextUtils.isEmpty(acc_disp))
            request.addPostParameter("acc_disp", acc_disp);
        if(!TextUtils.isEmpty(label))
            request.addPostParameter("label", label);
        // status is checked last, so when present it is the final post parameter added, after
        // label.
        if(!TextUtils.isEmpty(status))
            request.addPostParameter("status", status);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void inDispDemand(
            ModelRequestListener<T> modelRequestListener) {
        // Parameterless get-style request on the Play group.
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.inDispDemandUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void orderDetail(String id,
            ModelRequestListener<T> modelRequestListener) {
        // The order id travels under the bare key id.
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.orderDetailUrl, modelRequestListener);
        request.addGetParameter("id", id);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void demandCanRECSelf(
            ModelRequestListener<T> modelRequestListener) {
        // Parameterless request; recSelfToDemand is the companion call that posts a demand_id to a
        // different Play URL.
        ModelRequest<T> request = new ModelRequest<T>(HttpConstant.Play.demandCanRecSelfUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void recSelfToDemand(String demand_id
            ,ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Play.recSelfToDemandUrl, modelRequestListener);
        request.addPostParameter("demand_id", demand_id);
        HttpClient.enqueue(request);
    }
    /**认证相关*/
    public static <T extends BaseBean> void getAliVerifyToken(String realname, String idcard,
                                             ModelRequestListener<T> modelRequestListener) {
        // realname and idcard go through addPostParameter rather than addSecurityPostParameter,
        // which only the wallet-style calls in this class use.
        ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.Login.aliVerifyTokenUrl, modelRequestListener);
        request.addPostParameter("realname", realname);
        request.addPostParameter("idcard", idcard);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void aliRealNameAuth(
            ModelRequestListener<T> modelRequestListener) {
        // Built with the leading 1 but with no parameters at all.
        ModelRequest<T> request = new ModelRequest<T>(
                1,
                HttpConstant.Login.aliRealNameAuthUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void getBackPackDesc(
            String itemId, String token,
            ModelRequestListener<T> modelRequestListener) {
        // A fresh map holds the single query parameter f=android_new. appendQueryParams merges it
        // into itemDescUrl before the request is built; the same pattern appears in rankRoom,
        // WalletMenus, giftFreeInfo and giftFreeAttain.
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.itemDescUrl, params);

        SecurityPostModelRequest<T> request = new SecurityPostModelRequest<T>(
                url,
                modelRequestListener);
        // These three values go through the security-post path. expire_info is fixed at 1 on every
        // call.
        request.addSecurityPostParameter("item_id", itemId);
        request.addSecurityPostParameter("token", token);
        request.addSecurityPostParameter("expire_info", "1");
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void miniPenDant(
            String groupNum, String position,
            String pgid,String liveid,String authorid,
            ModelRequestListener<T> modelRequestListener) {
        // Built with the leading 0, the form this class pairs with get parameters. position and
        // group_num are always sent, while the three ids that follow are optional.
        ModelRequest<T> request = new ModelRequest<T>(
                0,
                HttpConstant.ACTIVITY.pendantUrl, modelRequestListener);
        request.addGetParameter("position", position);
        request.addGetParameter("group_num", groupNum);
        // pgid is sent under the key prid. A null or empty value drops the parameter instead of
        // sending an empty one; liveid and authorid follow the same rule.
        if (!TextUtils.isEmpty(pgid)) {
            request.addGetParameter("prid", pgid);
        }
        if (!TextUtils.isEmpty(liveid)) {
            request.addGetParameter("liveid", liveid);
        }
        if (!TextUtils.isEmpty(authorid)) {
            request.addGetParameter("authorid", authorid);
        }
        HttpClient.enqueue(request);
    }

    public static <T> void expAndLevel(ModelRequestListener<T> listener){
        // Raw two-argument request against USER.giftPanelUrl with no parameters.
        ModelRequest request = new ModelRequest(HttpConstant.USER.giftPanelUrl, listener);
        HttpClient.enqueue(request);
    }

    public static <T> void userShareLive(String liveid,ModelRequestListener<T> listener){
        // Raw request with the leading 1; only liveid is posted.
        ModelRequest request = new ModelRequest(1, HttpConstant.USER.userShareLiveUrl, listener);
        request.addPostParameter("liveid",liveid);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void getLaunchInfo(
            int installApp,
            ModelRequestListener<T> modelRequestListener) {
        // ignore_sign_in and ignore_new_guide are fixed at 1 on every call. Only app_installed
        // varies: String.valueOf turns installApp 1 into "1" and 0 into "0".
        ModelRequest<T> request = new ModelRequest<T>(
                0,
                HttpConstant.Login.appLaunchUrl, modelRequestListener);
        request.addGetParameter("ignore_sign_in", "1");
        request.addGetParameter("ignore_new_guide", "1");
        request.addGetParameter("app_installed", String.valueOf(installApp));
        HttpClient.enqueue(request);
    }
    /**
     * Convenience overload that fixes the parser to CategoryBean.CategoryBeanParser, the page size
     * to "30" and isCategory to false. getLives("abc", 60, l) therefore sends name=abc, offset=60,
     * num=30, isCategory=0.
     */
    public static void getLives(String prid, int offset, ModelRequestListener<CategoryBean> modelRequestListener) {
        getLives(new CategoryBean.CategoryBeanParser(), prid, offset, "30", false, modelRequestListener);
    }

    /**
     * Uses ModelAdapterRequest, which, unlike the ModelRequest calls here, is given a parser
     * through setParser. T is unbounded, so whatever type the supplied IParser produces is what
     * reaches the listener.
     */
    public static <T> void getLives(IParser<T> parser, String name, int offset, String num, boolean isCategory,
                                             ModelRequestListener<T> modelRequestListener) {
        ModelAdapterRequest<T> request = new ModelAdapterRequest<T>(0,
                HttpConstant.FEED.getLivesUrl, modelRequestListener);
        request.addGetParameter("name", name);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", num);
        // The boolean is mapped to "1" or "0", unlike getHotWords, which sends is_all as "true" or
        // "false".
        request.addGetParameter("isCategory", isCategory ? "1" : "0");
        // The caller's parser is attached after the parameters and before the request is enqueued.
        request.setParser(parser);
        HttpClient.enqueue(request);
    }
    /**
     * Adds cate and tag to the same URL and always installs CategoryBean.CategoryBeanParser
     * whatever T is, so the listener's T has to match what that parser yields. prid is sent under
     * the key name.
     */
    public static <T> void getLives(String prid,String cate,String tag, int offset, String num, boolean isCategory,
                                    ModelRequestListener<T> modelRequestListener) {
        ModelAdapterRequest<T> request = new ModelAdapterRequest<T>(0,
                HttpConstant.FEED.getLivesUrl, modelRequestListener);
        request.addGetParameter("name", prid);
        request.addGetParameter("cate", cate);
        request.addGetParameter("tag", tag);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", num);
        request.addGetParameter("isCategory", isCategory ? "1" : "0");
        request.setParser(new CategoryBean.CategoryBeanParser());
        HttpClient.enqueue(request);
    }
    /**
     * String.valueOf(boolean) sends is_all as the text "true" or "false"; for example, all=true
     * yields is_all=true alongside prid.
     */
    public static <T extends BaseBean> void getHotWords(String prid,boolean all,ModelRequestListener<T> modelRequestListener){
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.FEED.hotWordsUrl, modelRequestListener);
        request.addGetParameter("is_all", String.valueOf(all));
        request.addGetParameter("prid",prid);
        HttpClient.enqueue(request);
    }
    /**
     * Same URL as the overload above, but with neither is_all nor prid attached.
     */
    public static <T extends BaseBean> void getHotWords( ModelRequestListener<T> modelRequestListener){
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.FEED.hotWordsUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void noRegUserSend(String liveid,String content,ModelRequestListener<T> listener){
        // The request is built generically but stored in a raw ModelRequest variable. liveid and
        // content are both posted unconditionally.
        ModelRequest request = new ModelRequest<T>(1, HttpConstant.FEED.noRegUserSendUrl,listener);
        request.addPostParameter("liveid",liveid);
        request.addPostParameter("content",content);
        HttpClient.enqueue(request);
    }
    /**
     * Several wire names differ from the arguments: prid goes as liveid and pname as prname.
     * bg_img and custom_message are posted only when non-empty; every other field, including
     * notice, contents and boss_position, is posted on every call.
     */
    public static <T extends BaseBean> void updateRoomInfo(String prid, String pname, String sub_title, String cover, String bg_img, String notice,
                                          String contents, String custom_message, String boss_position, ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(
                1,HttpConstant.LIVE.updateRoomInfoUrl, modelRequestListener);
        request.addPostParameter("liveid", prid);
        request.addPostParameter("prname", pname);
        request.addPostParameter("cover", cover);
        request.addPostParameter("sub_title", sub_title);
        if (!TextUtils.isEmpty(bg_img)) {
            request.addPostParameter("bg_img", bg_img);
        }
        request.addPostParameter("notice", notice);
        if (!TextUtils.isEmpty(custom_message)) {
            request.addPostParameter("custom_message", custom_message);
        }
        request.addPostParameter("contents", contents);
        request.addPostParameter("boss_position", boss_position);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void getRoomInfo(String prid, ModelRequestListener<T> modelRequestListener) {
        // prid is sent under the key liveid, as in updateRoomInfo.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.LIVE.roomInfoUrl, modelRequestListener);
        request.addGetParameter("liveid", prid);
        HttpClient.enqueue(request);
    }
    ////////////////////////////////搜索///////////////////////////////////////////////////////////////////

    public static <T extends BaseBean> void searchKeyword(String keyword, ModelRequestListener<T> modelRequestListener) {
        // A single keywords value is sent, with no offset or page size, unlike the three search
        // methods below.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.LIVE.searchUrl, modelRequestListener);
        request.addGetParameter("keywords", keyword);
        HttpClient.enqueue(request);
    }

    /**
     * offset is converted with String.valueOf, so 40 is sent as "40", and num is always "20".
     * searchRoom and searchChatRoom use the same three keys against different URLs.
     */
    public static <T extends BaseBean> void searchUser(String keyword, int offset, ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.USER.searchV2UserUrl, modelRequestListener);
        request.addGetParameter("keywords", keyword);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", "20");
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void searchRoom(String keyword, int offset, ModelRequestListener<T> modelRequestListener) {
        // Same shape as searchUser, aimed at LIVE.personalRoomSearchUrl.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.LIVE.personalRoomSearchUrl, modelRequestListener);
        request.addGetParameter("keywords", keyword);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", "20");
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void searchChatRoom(String keyword, int offset, ModelRequestListener<T> modelRequestListener) {
        // Same shape as searchUser, aimed at LIVE.searchV2Url.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.LIVE.searchV2Url, modelRequestListener);
        request.addGetParameter("keywords", keyword);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", "20");
        HttpClient.enqueue(request);
    }

    /**
     * Connects a JSON listener to a typed one. The anonymous JsonRequestListener takes the data
     * field out of the raw JSONObject, parses it with JSONUtils.parseList into RankRoomBean
     * objects and hands that list to the caller's listener.
     */
    public static void rankRoom(String liveId, final ModelRequestListener<List<RankRoomBean>> modelRequestListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.roomTopThreeUrl, params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(
                url,
                new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An exception while reading or parsing is caught and only printed. In
                        // that case, and when data is absent or empty, the caller's listener
                        // receives neither onResponse nor onFailure.
                        try {
                            if (response.has("data")) {
                                // getString yields the data value as text, which parseList then
                                // reads as an array of RankRoomBean through RankRoomBean[].class.
                                String data = response.getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    List<RankRoomBean> list = JSONUtils.parseList(RankRoomBean[].class, data);
                                    modelRequestListener.onResponse(list);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                        // Failures pass error, errno and errmsg through but replace the JSON data
                        // with null, so the caller never sees the raw failure body.
                        modelRequestListener.onFailure(error, errno, errmsg, null);
                    }
                });
        // liveId is sent as roomid through the security-post path.
        request.addSecurityPostParameter("roomid", liveId);
        // This is the only request in the class that calls setRetry(false).
        request.setRetry(false);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void skillDetailAppointment(String user_skill_id,String anchor_id,ModelRequestListener<T> listener){
        // The request is built generically but kept in a raw variable; both ids are posted
        // unconditionally.
        ModelRequest request = new ModelRequest<T>(
                1,HttpConstant.Play.skillAppointmentUrl, listener);
        request.addPostParameter("user_skill_id", user_skill_id);
        request.addPostParameter("anchor_id", anchor_id);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void homeMain(ModelRequestListener<T> listener){
        // Parameterless request on the two-argument form; homeFindHeadLine has the same shape with
        // a different URL.
        ModelRequest<T> request = new ModelRequest<T>( HttpConstant.Play.homeMainUrl, listener);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void homeFindHeadLine(ModelRequestListener<T> listener){
        ModelRequest<T> request = new ModelRequest<T>( HttpConstant.Play.newHeadlineInfoUrl, listener);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void homeFindList(int offset,ModelRequestListener<T> listener){
        // Pages by an int offset converted with String.valueOf, with no page size sent.
        ModelRequest<T> request = new ModelRequest<T>( HttpConstant.Play.homeFindListUrl, listener);
        request.addGetParameter("offset", String.valueOf(offset));
        HttpClient.enqueue(request);
    }


    public static <T> void manageWarn(String liveid,String uid,ModelRequestListener<T> listener){
        // Raw request with the leading 1; liveid and uid are both posted.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.warnUrl, listener);
        request.addPostParameter("liveid", liveid);
        request.addPostParameter("uid", uid);
        HttpClient.enqueue(request);
    }

    public static <T> void managePraise(String liveid,String pgid,String uid,ModelRequestListener<T> listener){
        // pgid is posted under the key prid, after liveid and uid.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.praiseUrl, listener);
        request.addPostParameter("liveid", liveid);
        request.addPostParameter("uid", uid);
        request.addPostParameter("prid", pgid);
        HttpClient.enqueue(request);
    }
    /**
     * Wraps messageId in a one-field JSON object and posts its text as dot_data. For example,
     * messageId "m1" posts dot_data={"message_id":"m1"}.
     */
    public static <T extends BaseBean> void messageDot(String messageId, ModelRequestListener<T> modelRequestListener){
        // Building the JSON can throw, so construction and enqueue share one try. On an exception
        // before enqueue, the message is logged under the http tag, nothing is enqueued and the
        // listener is never called.
        try {
            ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.Login.messageDotUrl, modelRequestListener);
            JSONObject postJson = new JSONObject();
            postJson.put("message_id", messageId);
            request.addPostParameter("dot_data", postJson.toString());
            HttpClient.enqueue(request);
        } catch (Exception e) {
            HLog.log("http","messageDot error: "+e.getMessage());
        }
    }
    public static <T extends BaseBean> void momentShare(String id,ModelRequestListener<T> listener){
        // Posts the single id field to Play.momentShareUrl.
        ModelRequest request = new ModelRequest<T>(1, HttpConstant.Play.momentShareUrl, listener);
        request.addPostParameter("id", id);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void momentSh(String id,ModelRequestListener<T> listener){
        // Builds the same request as momentShare: the same URL and the same single id parameter.
        ModelRequest request = new ModelRequest<T>(1, HttpConstant.Play.momentShareUrl, listener);
        request.addPostParameter("id", id);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void roomSettingGetAll(String liveId, ModelRequestListener<T> listener) {
        // Get-style read with only liveid attached; roomStateSetting writes to a sibling URL.
        ModelRequest request = new ModelRequest<T>(0, HttpConstant.LIVE.roomSettingGetAllUrl, listener);
        request.addGetParameter("liveid", liveId);
        HttpClient.enqueue(request);
    }

    /**
     * The key and value pair travels as get parameters on a leading-0 request, together with
     * liveid, and none of the three is checked for emptiness.
     */
    public static <T extends BaseBean> void roomStateSetting(String liveId,String key,String value, ModelRequestListener<T> listener) {
        ModelRequest request = new ModelRequest<T>(0, HttpConstant.LIVE.roomSettingSetUrl, listener);
        request.addGetParameter("liveid", liveId);
        request.addGetParameter("key", key);
        request.addGetParameter("value", value);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void partyCategory(String abArgs, ModelRequestListener<T> listener) {
        // abArgs is sent under fm_ab_args; radioTabCate uses the same key against a LIVE URL.
        ModelRequest request = new ModelRequest<T>(0, HttpConstant.Party.partyCategoryUrl, listener);
        request.addGetParameter("fm_ab_args", abArgs);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void radioTabCate(String abArgs, ModelRequestListener<T> listener) {
        ModelRequest request = new ModelRequest<T>(0, HttpConstant.LIVE.radioTabCateUrl, listener);
        request.addGetParameter("fm_ab_args", abArgs);
        HttpClient.enqueue(request);
    }
    //system manage
    public static <T extends BaseBean> void systemPermissionManage(String permissions) {
        ModelRequest<T> request = new ModelRequest<T>(1,HttpConstant.Login.systemPermissionUrl, null);
        request.addPostParameter("permissions", permissions);
        HttpClient.enqueue(request);
    }

    /**
     * Takes a JsonRequestListener directly, so the caller gets the raw JSONObject. T is declared
     * but not used in the body, and no security-post parameters are added beyond the f=android_new
     * query.
     */
    public static <T> void WalletMenus(JsonRequestListener modelRequestListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.menusUrl, params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(
                url,
                modelRequestListener);
        HttpClient.enqueue(request);
    }
    ////////////////////////////////S-房间公告///////////////////////////

    public static <T extends BaseBean> void requestRoomNotice(String prid, ModelRequestListener<T> modelRequestListener) {
        // prid is the only parameter.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.RoomNotice.roomNoticeUrl, modelRequestListener);
        request.addGetParameter("prid", prid);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void requestUserJoinRoom(String liveid, String prid, String box_id, ModelRequestListener<T> modelRequestListener) {
        // liveid, prid and box_id are all posted unconditionally.
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.RoomNotice.userJoinRoomUrl, modelRequestListener);
        request.addPostParameter("liveid", liveid);
        request.addPostParameter("prid", prid);
        request.addPostParameter("box_id", box_id);
        HttpClient.enqueue(request);
    }

    //////////////////////////////////E-房间公告///////////////////////////

    public static HttpTask anchorRecommendSyncPull(String key, String type, String id, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(0,
                "https://"+ HttpConstant.syncHost + "/sync/pull",
                listener);
        request.addGetParameter("type", type);
        request.addGetParameter("key", key);
        request.addGetParameter("id", id);
        // userid is read from UserUtils.getUid when the request is built, so it reflects the value
        // at call time. product is fixed.
        request.addGetParameter("userid", UserUtils.getUid());
        request.addGetParameter("product", "hualian");
        return HttpClient.enqueue(request);
    }

    /**
     * The argument names and wire keys cross over: category goes as cate, prid as liveid and
     * roomId as prid.
     */
    public static <T extends BaseBean> void roomRollData(String category, String prid, String roomId, ModelRequestListener<T> modelRequestListener) {
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.LIVE.roomRollDataUrl, modelRequestListener);
        request.addPostParameter("cate", category);
        request.addPostParameter("liveid", prid);
        request.addPostParameter("prid", roomId);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void getCertifyId(
            String realName, String cardNumber, String metaInfo,
            ModelRequestListener<T> modelRequestListener) {
        // realName and cardNumber go out as realname and idcard, the same keys getAliVerifyToken
        // uses; this call adds meta_info.
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.Login.certifyIdUrl, modelRequestListener);
        request.addPostParameter("realname", realName);
        request.addPostParameter("idcard", cardNumber);
        request.addPostParameter("meta_info", metaInfo);
        HttpClient.enqueue(request);
    }

    /**
     * 查询刷脸结果。刷脸SDK调起一次刷脸过程后调起一次，查询刷脸结果。
     *
     * @param certifyId
     * @param sdkRspCode
     * @param modelRequestListener
     * @param <T>
     */
    public static <T extends BaseBean> void authResultQuery(
            String certifyId, String sdkRspCode,
            ModelRequestListener<T> modelRequestListener) {
        // certifyId and sdkRspCode are posted as certify_id and sdk_rsp_code, both
        // unconditionally.
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.Login.authResultQueryUrl, modelRequestListener);
        request.addPostParameter("certify_id", certifyId);
        request.addPostParameter("sdk_rsp_code", sdkRspCode);
        HttpClient.enqueue(request);
    }

    /**
     * Has no parameters, no listener and no return value; the request is enqueued and nothing
     * comes back to the caller.
     */
    public static void adStartApp() {
        ModelRequest request = new ModelRequest(
                HttpConstant.Other.adStartAppUrl, null);
        HttpClient.enqueue(request);
    }
    //判断用户能否恢复
    public static <T extends BaseBean> void canRecover(String uid,
                                      ModelRequestListener<T> modelRequestListener) {
        // Posts uid alone on the leading-1 form.
        ModelRequest<T> request = new ModelRequest<T>(
                1,
                HttpConstant.Login.canRecoverUrl, modelRequestListener);
        request.addPostParameter("uid", uid);
        HttpClient.enqueue(request);
    }
    public static <T extends BaseBean> void getLogoffUserInfo(// 获取注销页面信息
                                             ModelRequestListener<T> modelRequestListener) {
        // Parameterless request with the leading 0.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.Login.destroyUserInfoUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }

    /**
     * Reads texts by position: texts[0] to texts[4] become reason_type, reason_title,
     * reason_detail, verify_mobile and verify_code. At least five values are required; with fewer,
     * the array indexing throws ArrayIndexOutOfBoundsException before anything is enqueued, and
     * any extra values are ignored.
     */
    public static <T extends BaseBean> void userLogoffAccount(// 确认注销用户
                                             ModelRequestListener<T> modelRequestListener, String... texts) {
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.Login.destroyUrl, modelRequestListener);
        request.addPostParameter("reason_type", texts[0]);
        request.addPostParameter("reason_title", texts[1]);
        request.addPostParameter("reason_detail", texts[2]);
        request.addPostParameter("verify_mobile", texts[3]);
        request.addPostParameter("verify_code", texts[4]);
        HttpClient.enqueue(request);
    }
    //恢复已经注销的用户
    public static <T extends BaseBean> void userDestroyRecover(// 恢复用户注销申请
                                              String uid, String mobile, String code,
                                              ModelRequestListener<T> modelRequestListener) {
        // mobile and code are posted as verify_mobile and verify_code, the same keys
        // userLogoffAccount sends, together with uid.
        ModelRequest<T> request = new ModelRequest<T>(
                1,
                HttpConstant.Login.recoverUrl, modelRequestListener);
        request.addPostParameter("uid", uid);
        request.addPostParameter("verify_mobile", mobile);
        request.addPostParameter("verify_code", code);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void userDestroyReasons(// 获取注销原因列表
                                              ModelRequestListener<T> modelRequestListener) {
        // Parameterless request with the leading 0.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.Login.destroyReasonsUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void userDestroyCheck(// 判断用户注销
                                            ModelRequestListener<T> modelRequestListener) {
        // Parameterless request with the leading 0.
        ModelRequest<T> request = new ModelRequest<T>(0, HttpConstant.Login.destroyCheckUrl, modelRequestListener);
        HttpClient.enqueue(request);
    }

    public static <T extends BaseBean> void kolDot(String out_id, String prid, String search_keyword, ModelRequestListener<T> modelRequestListener) {
        // out_id, prid and search_keyword are all posted, with no emptiness check.
        ModelRequest<T> request = new ModelRequest<T>(1, HttpConstant.LIVE.kolDotUrl, modelRequestListener);
        request.addPostParameter("out_id", out_id);
        request.addPostParameter("prid", prid);
        request.addPostParameter("search_keyword", search_keyword);
        HttpClient.enqueue(request);
    }
    /**
     * The argument names do not match the keys: uid is posted as prid, outId as liveid and from as
     * duration.
     */
    public static <T> void downRight(String uid,String outId,String from,ModelRequestListener<T> listener){
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.downRightUrl, listener);
        request.addPostParameter("prid", uid);
        request.addPostParameter("liveid", outId);
        request.addPostParameter("duration", from);
        HttpClient.enqueue(request);
    }
    /**
     * mode travels as type, prId as prid and roomId as liveid.
     */
    public static <T> void hideRoom(String prId, String roomId,String mode, ModelRequestListener<T> listener){
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.hideRoomUrl, listener);
        request.addPostParameter("prid", prId);
        request.addPostParameter("liveid", roomId);
        request.addPostParameter("type", mode);
        HttpClient.enqueue(request);
    }
    /*
    * 取消隐藏房间
    * */
    public static <T> void cancelHideRoom(String prId, String roomId,String mode, ModelRequestListener<T> listener){
        // Same three keys and the same mapping as hideRoom, sent to cancelHideRoomUrl.
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.cancelHideRoomUrl, listener);
        request.addPostParameter("prid", prId);
        request.addPostParameter("liveid", roomId);
        request.addPostParameter("type", mode);
        HttpClient.enqueue(request);
    }
    public static <T> void getRoomHideStatus(String prId, ModelRequestListener<T> listener){
        // Uses the leading-1 form even though it only reads a status; prid is its one parameter.
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.roomHideStatusUrl, listener);
        request.addPostParameter("prid", prId);
        HttpClient.enqueue(request);
    }

    public static <T> void teenagerRoomList(ModelRequestListener<T> listener){
        // Leading-1 request with no parameters.
        ModelRequest request = new ModelRequest(1, HttpConstant.LIVE.teenagerRoomListUrl, listener);
        HttpClient.enqueue(request);
    }

    public static <T> void turnOffTeenMode(String pwd,ModelRequestListener<T> listener){
        // pwd is posted as given.
        ModelRequest request = new ModelRequest(1, HttpConstant.USER.turnOffTeenModeUrl, listener);
        request.addPostParameter("pwd", pwd);
        HttpClient.enqueue(request);
    }


    public static <T> void turnOnTeenMode(String pwd, ModelRequestListener<T> listener){
        // Same shape as turnOffTeenMode, differing only in its URL.
        ModelRequest request = new ModelRequest(1, HttpConstant.USER.turnOnTeenModeUrl, listener);
        request.addPostParameter("pwd", pwd);
        HttpClient.enqueue(request);
    }

    public static <T> void getAVLTime(String pwd, ModelRequestListener<T> listener){
        // Also posts pwd, on the USER group of constants.
        ModelRequest request = new ModelRequest(1, HttpConstant.USER.avlTimeUrl, listener);
        request.addPostParameter("pwd", pwd);
        HttpClient.enqueue(request);
    }

    public static<T> void teenModeDialogCallback(ModelRequestListener<T> listener){
        // Leading-1 request with no parameters.
        ModelRequest request = new ModelRequest(1, HttpConstant.USER.teenModeCallbackUrl, listener);
        HttpClient.enqueue(request);
    }

    public static<T> void getTopTips(ModelRequestListener<T> listener){
        // Leading-0 request with no parameters.
        ModelRequest request = new ModelRequest(0, HttpConstant.FEED.toptipsUrl, listener);
        HttpClient.enqueue(request);
    }

    public static<T> void getRoomDefaultMsg(ModelRequestListener<T> listener){
        // Leading-1 request with no parameters, unlike getTopTips, which uses 0.
        ModelRequest request = new ModelRequest(1, HttpConstant.FEED.defaultMsgUrl, listener);
        HttpClient.enqueue(request);
    }
    public static <T> void getHasPoppedCard(ModelRequestListener<T> listener){
        // Leading-0 request with no parameters on the ACTIVITY group.
        ModelRequest request = new ModelRequest(0, HttpConstant.ACTIVITY.hasPoppedCardUrl, listener);
        HttpClient.enqueue(request);
    }
    /**
     * uid and version are read at call time from UserUtils and AppEnvLite, and platform is fixed
     * to android. freeTk is optional here: it is skipped when null or empty.
     */
    public static <T extends BaseBean> void giftFreeInfo(String roomId,String giftId,String freeTk,ModelRequestListener<T> listener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.freeInfoUrl, params);
        SecurityPostModelRequest<T> request = new SecurityPostModelRequest<T>(
                url,
                listener);
        request.addSecurityPostParameter("uid", UserUtils.getUid());
        request.addSecurityPostParameter("platform", "android");
        request.addSecurityPostParameter("roomId", roomId);
        request.addSecurityPostParameter("giftId", giftId);
        request.addSecurityPostParameter("version", AppEnvLite.getCachedVersionName());
        if (!TextUtils.isEmpty(freeTk)) {
            request.addSecurityPostParameter("freeTk", freeTk);
        }
        HttpClient.enqueue(request);
    }
    /**
     * Sends the same fields as giftFreeInfo, but freeTk comes first and is always added. The
     * argument order (freeTk, giftId, roomId) is the reverse of giftFreeInfo's (roomId, giftId,
     * freeTk), so callers must not swap them.
     */
    public static <T extends BaseBean> void giftFreeAttain(String freeTk,String giftId,String roomId,ModelRequestListener<T> listener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.freeAttainUrl, params);

        SecurityPostModelRequest<T> request = new SecurityPostModelRequest<T>(
                url,
                listener);
        request.addSecurityPostParameter("freeTk", freeTk);
        request.addSecurityPostParameter("uid", UserUtils.getUid());
        request.addSecurityPostParameter("platform", "android");
        request.addSecurityPostParameter("roomId", roomId);
        request.addSecurityPostParameter("giftId", giftId);
        request.addSecurityPostParameter("version", AppEnvLite.getCachedVersionName());
        HttpClient.enqueue(request);
    }
    public static <T> void getAdvertise(ModelRequestListener<T> listener){
        // Refers to HttpConstant by its fully qualified name, the same class the import already
        // names.
        ModelRequest request = new ModelRequest(0, com.bralefen.network.HttpConstant.ACTIVITY.launchAdUrl, listener);
        HttpClient.enqueue(request);
    }
    public static<T> void getCheckMode(ModelRequestListener<T> listener){
        // Leading-0 request with no parameters, on the HOME group of constants.
        ModelRequest request = new ModelRequest(0, HttpConstant.HOME.appACStatusUrl, listener);
        HttpClient.enqueue(request);
    }
    public static<T> void bigBossInfo(String prid,ModelRequestListener<T> listener){
        // prid is the only get parameter.
        ModelRequest request = new ModelRequest(0, HttpConstant.ACTIVITY.bigBossInfoUrl, listener);
        request.addGetParameter("prid",prid);
        HttpClient.enqueue(request);
    }

}
