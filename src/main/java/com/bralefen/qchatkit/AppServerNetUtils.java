/*
 * Sends requests to a group-messaging HTTP server, with one NetAction subclass per endpoint path
 * under /group/. Each action builds its endpoint URL once in its constructor from the shared
 * scheme and host. Its request method maps positional string arguments to named form parameters in
 * a fixed order and hands a new ModelRequest to HttpClient.send. Results come back through that
 * action's ModelRequestListener, which casts them to BaseBean and forwards them to the
 * mActionListener inherited from NetAction. A successful response forwards only its data field,
 * and a null response is turned into a failure callback.
 */
package com.bralefen.qchatkit;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.appintf.net.NetAction;

import java.util.Arrays;

/**
 * Holds no instance state of its own. Every nested action is a static class, so callers create one
 * without an outer instance, and the only thing the actions share is the scheme and host below.
 */
class AppServerNetUtils {
    /**
     * Prefixed to every endpoint URL. It is read when each action's constructor runs, so a change
     * to this field affects only actions constructed afterwards.
     */
    private static String scheme = "https://";

    /**
     * Evaluated once, when this class is initialised. A later change to
     * HttpConstant.testEnvironment does not update this field, and it does not update URLs that
     * actions have already built.
     */
    private static String host = HttpConstant.testEnvironment ? "message.test.groupchat.example" : "message.groupchat.example";

    /**
     * Posts to /group/getFeedsInGroup. gid is always sent; offset and count are sent only when the
     * caller passes more than one value.
     */
    static class GetFeedsInGroupAction extends NetAction {
        /**
         * Used only to label log lines; it takes no part in building the request.
         */
        private final String actionName = "GetFeedsInGroupAction";
        /**
         * Passed as the first argument of every ModelRequest this action creates.
         */
        private int apiVersion = 1;
        /**
         * Assigned once by the constructor and reused by every later request call on this
         * instance.
         */
        private String endpointUrl;
        /**
         * Anonymous inner class, so it can reach the enclosing action's inherited mActionListener
         * and its actionName. One instance exists per action object and serves every request that
         * object sends. mActionListener therefore has to be set before a callback arrives, because
         * every forwarding path dereferences it.
         */
        private ModelRequestListener responseListener = new ModelRequestListener() {

            // Casts to BaseBean before delegating. A response object of any other type would throw
            // ClassCastException here, but a null response passes through the cast unchanged.
            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            // Same cast-and-delegate pattern as the success path, so the handlers below work with
            // BaseBean and not with Object.
            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            // Gives the caller exactly one callback in either case. A null bean becomes onFailure
            // with a fixed code, a fixed message and no error object. A non-null bean forwards
            // only its data field and drops the wrapper.
            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            // Passes every failure argument through unchanged, including the raw bean, so the
            // caller can still inspect whatever body the server returned.
            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            // Has an empty body, so async responses produce no callback on mActionListener; only
            // the onResponse and onFailure paths reach it.
            public void handleAsyncResponse(BaseBean response) {

            }
        };

        /**
         * Joins scheme, host and the fixed path into one string. For example, the host chosen for
         * the test environment plus "/group/getFeedsInGroup" gives the full URL that every request
         * from this instance uses.
         */
        GetFeedsInGroupAction() {
            endpointUrl = scheme + host + "/group/getFeedsInGroup";
        }

        /**
         * Arguments are positional: params[0] is gid, and if more values follow then params[1] is
         * offset and params[2] is count. For example, ("g1") sends only gid, while ("g1", "0",
         * "20") asks for 20 items starting at offset 0. Offset and count must be given together,
         * because the second branch reads index 2 whenever length exceeds 1.
         */
        @Override
        public void request(String... params) {
            // Arrays.asList makes the varargs array print as a readable list of values instead of
            // an array reference.
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", " + Arrays
                            .asList(params));
            // A new ModelRequest is built on each call, so parameters from one call never carry
            // over into the next, while the listener object is shared.
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            if (params.length > 1) {
                request.addParam("offset", params[1]);
                request.addParam("count", params[2]);
            }
            // Results return only through responseListener; this method returns nothing to the
            // caller.
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getToken. Unlike most actions here it sends no group id, only client version
     * and trace values.
     */
    static class GetLongLinkTokenAction extends NetAction {
        private final String actionName = "GetLongLinkTokenAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetLongLinkTokenAction() {
            endpointUrl = scheme + host + "/group/getToken";
        }

        /**
         * Needs at least two values: params[0] becomes sdk_ver and params[1] becomes traceid.
         * Fewer values throw ArrayIndexOutOfBoundsException before anything is sent, and extra
         * values are logged but not sent.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", " + Arrays
                            .asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("sdk_ver", params[0]);
            request.addParam("traceid", params[1]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/send. This listener logs both outcomes before forwarding them.
     */
    static class SendGroupMsgAction extends NetAction {
        private final String actionName = "SendGroupMsgAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            // String concatenation turns a null response into the text "null" instead of throwing,
            // which is why this log can run before the null check.
            public void handleResponse(BaseBean response) {
                Logger.i("QChatAgent",
                        "AppServerNetUtils " + actionName + " onResponse:" + response);

                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                // Logs responseCode under the label errno together with the message, then forwards
                // the same values unchanged.
                Logger.i("QChatAgent", "AppServerNetUtils " + actionName + " onFailure errno:" + responseCode + ", msg:" + message);
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        SendGroupMsgAction() {
            endpointUrl = scheme + host + "/group/send";
        }

        /**
         * Takes seven positional values in this order: gid, traceid, subtype, content,
         * content_bin, target_userids, sdk_ver. For example, ("g1", "t1", "1", "hi", "", "u1,u2",
         * "3") sends content "hi" to group g1 with target_userids "u1,u2". Every slot must be
         * present, even as an empty string, because each index is read unconditionally.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("traceid", params[1]);
            request.addParam("subtype", params[2]);
            request.addParam("content", params[3]);
            request.addParam("content_bin", params[4]);
            request.addParam("target_userids", params[5]);
            request.addParam("sdk_ver", params[6]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/quit, with a listener that simply forwards results.
     */
    static class QuitGroupAction extends NetAction {
        private final String actionName = "QuitGroupAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        QuitGroupAction() {
            endpointUrl = scheme + host + "/group/quit";
        }

        /**
         * Order is gid, sdk_ver, traceid. Joining and kicking use other orders, so callers must
         * match this method's indices and cannot reuse another action's argument layout.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("sdk_ver", params[1]);
            request.addParam("traceid", params[2]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/modifyInfo. It is the only action that sends a notify_all flag, and it sends
     * neither sdk_ver nor traceid.
     */
    static class ModifyGroupInfoAction extends NetAction {
        private final String actionName = "ModifyGroupInfoAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        ModifyGroupInfoAction() {
            endpointUrl = scheme + host + "/group/modifyInfo";
        }

        /**
         * Needs four values: gid, item, value, notify_all. The item/value pair names which field
         * to change and its new value. All four are strings; any conversion happens on the server.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("item", params[1]);
            request.addParam("value", params[2]);
            request.addParam("notify_all", params[3]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/kick, with a listener that simply forwards results.
     */
    static class KickGroupAction extends NetAction {
        private final String actionName = "KickGroupAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        KickGroupAction() {
            endpointUrl = scheme + host + "/group/kick";
        }

        /**
         * Order is gid, uids, reason, sdk_ver, traceid. uids is a single string, so several users
         * must already be packed into one value by the caller before this call.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("uids", params[1]);
            request.addParam("reason", params[2]);
            request.addParam("sdk_ver", params[3]);
            request.addParam("traceid", params[4]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/join, with a listener that simply forwards results.
     */
    static class JoinGroupAction extends NetAction {
        private final String actionName = "JoinGroupAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        JoinGroupAction() {
            endpointUrl = scheme + host + "/group/join";
        }

        /**
         * Order is author, gid, sdk_ver, traceid. author comes before gid here, unlike most
         * actions in this class, where gid comes first.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("author", params[0]);
            request.addParam("gid", params[1]);
            request.addParam("sdk_ver", params[2]);
            request.addParam("traceid", params[3]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getUploadUrl, with a listener that simply forwards results.
     */
    static class GetUploadUrlAction extends NetAction {
        private final String actionName = "GetUploadUrlAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetUploadUrlAction() {
            endpointUrl = scheme + host + "/group/getUploadUrl";
        }

        /**
         * Takes eight values: subtype, gid, file_size, file_parts, expire, data_key, sdk_ver,
         * traceid. For example, ("2", "g1", "1048576", "4", "3600", "k1", "3", "t1") describes a
         * 1048576-byte file sent in 4 parts with expire 3600. Sizes and counts are passed as
         * strings.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("subtype", params[0]);
            request.addParam("gid", params[1]);
            request.addParam("file_size", params[2]);
            request.addParam("file_parts", params[3]);
            request.addParam("expire", params[4]);
            request.addParam("data_key", params[5]);
            request.addParam("sdk_ver", params[6]);
            request.addParam("traceid", params[7]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getDownloadUrl, with a listener that simply forwards results.
     */
    static class GetDownloadUrlAction extends NetAction {
        private final String actionName = "GetDownloadUrlAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetDownloadUrlAction() {
            endpointUrl = scheme + host + "/group/getDownloadUrl";
        }

        /**
         * Takes six values: subtype, gid, expire, data_key, sdk_ver, traceid. This is the upload
         * layout without file_size and file_parts, so indices shift by two after gid compared with
         * the upload action.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("subtype", params[0]);
            request.addParam("gid", params[1]);
            request.addParam("expire", params[2]);
            request.addParam("data_key", params[3]);
            request.addParam("sdk_ver", params[4]);
            request.addParam("traceid", params[5]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getMembers. Its log label is "GetMembersAction", so log lines carry that
     * text and not the class name.
     */
    static class GetGroupMembersAction extends NetAction {
        private final String actionName = "GetMembersAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetGroupMembersAction() {
            endpointUrl = scheme + host + "/group/getMembers";
        }

        /**
         * Order is gid, ver, offset, count, orderby, so paging and sort order are chosen per call.
         * For example, ("g1", "0", "40", "20", "1") asks for 20 members starting at offset 40.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("ver", params[1]);
            request.addParam("offset", params[2]);
            request.addParam("count", params[3]);
            request.addParam("orderby", params[4]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getList. This listener logs the successful response body.
     */
    static class GetGroupListAction extends NetAction {
        private final String actionName = "GetGroupListAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    // This log sits inside the non-null branch because calling toString on a null
                    // response would throw NullPointerException.
                    Logger.i("QChatAgent",
                            "AppServerNetUtils " + actionName + " onResponse:" + response
                                    .toString());
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetGroupListAction() {
            endpointUrl = scheme + host + "/group/getList";
        }

        /**
         * Sends a single value, modtime, from params[0]. Any later values are logged but ignored.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("modtime", params[0]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getInfo. This listener logs each response arrival together with the endpoint
     * URL.
     */
    static class GetGroupInfoAction extends NetAction {
        private final String actionName = "GetGroupInfoAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                // The qualified GetGroupInfoAction.this reaches the same actionName field that an
                // unqualified reference would. The line logs the URL, not the response contents,
                // and runs before the null check, so it prints even when the response is null.
                Logger.i("QChatAgent",
                        "AppServerNetUtils " + GetGroupInfoAction.this.actionName
                                + " GetGroupInfoAction onResponse:" + endpointUrl);

                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetGroupInfoAction() {
            endpointUrl = scheme + host + "/group/getInfo";
        }

        /**
         * Order is gid, ver, so two values are needed.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("ver", params[1]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/setProfile. Its log label is "SetProfileAction".
     */
    static class SetGroupProfileAction extends NetAction {
        private final String actionName = "SetProfileAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        SetGroupProfileAction() {
            endpointUrl = scheme + host + "/group/setProfile";
        }

        /**
         * Sends gid, item, value: the same parameter names as the modify-info action but without
         * notify_all, and to a different path.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("item", params[1]);
            request.addParam("value", params[2]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/getApplyList, with a listener that simply forwards results.
     */
    static class GetJoinRequestListAction extends NetAction {
        private final String actionName = "GetJoinRequestListAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        GetJoinRequestListAction() {
            endpointUrl = scheme + host + "/group/getApplyList";
        }

        /**
         * Order is author, offset, count, traceid. No gid is sent, so the list is selected by
         * author together with the paging values.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("author", params[0]);
            request.addParam("offset", params[1]);
            request.addParam("count", params[2]);
            request.addParam("traceid", params[3]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/acceptJoin, with a listener that simply forwards results.
     */
    static class AcceptJoinRequestAction extends NetAction {
        private final String actionName = "AcceptJoinRequestAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        AcceptJoinRequestAction() {
            endpointUrl = scheme + host + "/group/acceptJoin";
        }

        /**
         * Order is uid, gid, sdk_ver, traceid. The user id comes first here, while the delete
         * action below puts gid first.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("uid", params[0]);
            request.addParam("gid", params[1]);
            request.addParam("sdk_ver", params[2]);
            request.addParam("traceid", params[3]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/deleteApply, with a listener that simply forwards results.
     */
    static class DeleteJoinRequestAction extends NetAction {
        private final String actionName = "DeleteJoinRequestAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        DeleteJoinRequestAction() {
            endpointUrl = scheme + host + "/group/deleteApply";
        }

        /**
         * Order is gid, uid, traceid: the reverse of the accept action's first two slots, and
         * without sdk_ver.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("gid", params[0]);
            request.addParam("uid", params[1]);
            request.addParam("traceid", params[2]);
            HttpClient.send(request);
        }
    }

    /**
     * Posts to /group/applyJoin, with a listener that simply forwards results.
     */
    static class RequestJoinGroupAction extends NetAction {
        private final String actionName = "RequestJoinGroupAction";
        private int apiVersion = 1;
        private String endpointUrl;
        private ModelRequestListener responseListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message,
                    Object response) {
                handleFailure(error, responseCode, message, (BaseBean) response);

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            public void handleResponse(BaseBean response) {
                if (response == null) {
                    mActionListener.onFailure(null, -999999, "response is null", null);
                } else {
                    mActionListener.onResponse(response.data);
                }
            }

            public void handleFailure(HttpError error, int responseCode, String message,
                    BaseBean response) {
                mActionListener.onFailure(error, responseCode, message, response);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        };

        RequestJoinGroupAction() {
            endpointUrl = scheme + host + "/group/applyJoin";
        }

        /**
         * Order is author, gid, traceid. It matches the join action's first two slots but omits
         * sdk_ver, so traceid sits at index 2 instead of 3.
         */
        @Override
        public void request(String... params) {
            Logger.i("QChatAgent",
                    "AppServerNetUtils " + actionName + " request:" + endpointUrl + ", "
                            + Arrays.asList(params));
            ModelRequest request = new ModelRequest(apiVersion, endpointUrl, responseListener);
            request.addParam("author", params[0]);
            request.addParam("gid", params[1]);
            request.addParam("traceid", params[2]);
            HttpClient.send(request);
        }
    }
}
