/*
 * Sends the three network requests behind the skill authorization fragment: loading the existing
 * authorization info, loading the attribute catalogue, and posting the application. Each method
 * reads its ids and form state straight from the bound fragment's public fields, enqueues a
 * ModelRequest on HttpClient, and reports back through one of three callback interfaces. A
 * successful submit writes the returned user_skill_id into the fragment, so a later requestData
 * asks for the record that was just created. requestAttr parses the raw JSON array in an RxUtils
 * work step and delivers the finished list in its main step.
 */
package com.bralefen.yuewan.minepage.authorize.util;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.minepage.authorize.UserServeAuthorizeFragment;
import com.bralefen.yuewan.minepage.authorize.bean.AuthAttrBean;
import com.bralefen.yuewan.minepage.authorize.bean.AuthResponseBean;
import com.bralefen.yuewan.reserve.bean.AuthInfoBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class UserServeAuthorizeHelper {
    /**
     * Source of every request parameter (skill_id, user_skill_id, recordHolder, the introduction
     * text and the label getters), read at the moment each request is built.
     */
    private UserServeAuthorizeFragment context;

    /**
     * Plain factory: each call builds a new helper, with nothing cached or shared between helpers.
     */
    public static UserServeAuthorizeHelper bind(UserServeAuthorizeFragment fragment) {
        return new UserServeAuthorizeHelper(fragment);
    }

    public UserServeAuthorizeHelper(UserServeAuthorizeFragment fragment) {
        context = fragment;
    }


    /**
     * 请求认证信息
     *
     * @param result callback
     */
    public void requestData(final AuthResult result) {
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.skillAuthInfoUrl, new ModelRequestListener<AuthInfoBean>() {
            @Override
            public void onResponse(AuthInfoBean response) {
                // A null parsed body counts as a failure, so onSuccess is only ever given a
                // non-null AuthInfoBean.
                if (response != null) {
                    result.onSuccess(response);
                } else {
                    result.onFail();
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, AuthInfoBean response) {
                result.onFail();
            }

            @Override
            public void onAsyncResponse(AuthInfoBean response) {

            }
        });
        // user_skill_id is whatever the fragment holds now, including a value stored by a
        // successful submitSkillAuth.
        request.addGetParameter(Constants.HttpParam.Key.USER_SKILL_ID, String.valueOf(context.user_skill_id));
        HttpClient.enqueue(request);
    }

    /**
     * 请求标签类目
     *
     * @param result callback
     */
    public void requestAttr(final AttrResult result) {
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.skillAuthAttrUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(final BaseBean response) {
                RxUtils.execute(new RxUtils.Work<List<AuthAttrBean>>() {
                    @Override
                    public List<AuthAttrBean> get() {
                        List<AuthAttrBean> attlist = new ArrayList<>();
                        // A null response or empty data string still reaches onSuccess, with an
                        // empty list rather than onFail; the body "[]" gives the same empty list.
                        if (response != null && !TextUtils.isEmpty(response.data)) {
                            JsonParser jp = new JsonParser();
                            // data must be a JSON array; Gson's getAsJsonArray throws if the
                            // parsed value is an object or primitive.
                            JsonArray array = jp.parse(response.data).getAsJsonArray();
                            for (JsonElement e : array) {
                                AuthAttrBean attrBean = JSONUtils.fromJson(e, AuthAttrBean.class);
                                // Elements for which fromJson returns null are dropped, so the
                                // list can be shorter than the array.
                                if (attrBean != null) {
                                    attlist.add(attrBean);
                                }
                            }
                        }
                        return attlist;
                    }
                }, new RxUtils.Main<List<AuthAttrBean>>() {
                    @Override
                    public void doOnMain(List<AuthAttrBean> param) {
                        result.onSuccess(param);
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, BaseBean response) {
                result.onFail();
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
        });
        request.addGetParameter(Constants.HttpParam.Key.SKILL_ID, String.valueOf(context.skill_id));
        HttpClient.enqueue(request);
    }

    /**
     * 上传申请资料
     */
    public void submitSkillAuth(final Result result) {
        ModelRequest request = new ModelRequest<>(1, HttpConstant.Play.skillAuthUrl, new ModelRequestListener<AuthResponseBean>() {
            @Override
            public void onResponse(AuthResponseBean response) {
                // Success needs a body and errno 0; a body with errno 3 goes to onFail with the
                // server's errmsg, and only a null body uses the fixed fallback text.
                if (response != null && response.errno == 0) {
                    // Stored as text, so the next requestData sends this id, e.g. user_skill_id 57
                    // becomes "57".
                    context.user_skill_id = String.valueOf(response.user_skill_id);
                    result.onSuccess();
                } else {
                    result.onFail(response != null ? response.errmsg : "确认完成订单失败");
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, AuthResponseBean response) {
                // Transport-level failures pass the network layer's msg through unchanged, which
                // may differ from a server errmsg.
                result.onFail(msg);
            }

            @Override
            public void onAsyncResponse(AuthResponseBean response) {

            }
        });
        request.addPostParameter(Constants.HttpParam.Key.SKILL_ID, String.valueOf(context.skill_id));
        // Each media kind is optional: only the ones present are serialized with
        // LocalMediaData.toJson, and absent ones are left out of the request entirely instead of
        // being sent empty.
        if (context.recordHolder.getImageData() != null) {
            request.addPostParameter("image", LocalMediaData.toJson(context.recordHolder.getImageData()));
        }
        if (context.recordHolder.getRecordData() != null) {
            request.addPostParameter("voice", LocalMediaData.toJson(context.recordHolder.getRecordData()));
        }
        if (context.recordHolder.getVideoVerifyData() != null) {
            request.addPostParameter("video", LocalMediaData.toJson(context.recordHolder.getVideoVerifyData()));
        }
        // content is always sent; a missing view, null text or zero-length text all become "".
        request.addPostParameter("content",
                ((context.auth_introduce_content == null || context.auth_introduce_content.getText() == null
                        || context.auth_introduce_content.getText().length() <= 0) ? "" : context.auth_introduce_content.getText().toString()));
        // Skill labels go under attr_value_id and hobby labels under label_value_id, in whatever
        // format the fragment's getters return.
        request.addPostParameter("attr_value_id", context.getSkillLabels());
        request.addPostParameter("label_value_id", context.getHobbyLabels());
        HttpClient.enqueue(request);
    }

    /**
     * Callback for requestData; onFail carries no detail because both null bodies and transport
     * errors map to it.
     */
    public interface AuthResult {
        void onSuccess(AuthInfoBean data);

        void onFail();
    }

    /**
     * Callback for submitSkillAuth; onFail receives either the server errmsg, the fallback text,
     * or the transport msg.
     */
    public interface Result {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Callback for requestAttr; onSuccess may receive an empty list.
     */
    public interface AttrResult {
        void onSuccess(List<AuthAttrBean> data);

        void onFail();
    }
}
