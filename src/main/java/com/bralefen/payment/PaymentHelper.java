/*
 * Sends wallet recharge requests to the server and passes each outcome to the single
 * PaymentListener given to the constructor. Every public method follows one pattern. It builds an
 * anonymous JsonRequestListener and a URL from a HttpConstant.WALLET endpoint with the query
 * parameter f=android_new. It then adds the user token and the post parameters for that call, and
 * passes the request to HttpClient.enqueue, returning before any reply. Replies are parsed through
 * EncryptBean into ChargePackBean or ChargeBean, and errno 0 is the only value treated as success.
 */
package com.bralefen.payment;

import com.engine.logfile.HLog;
import com.bralefen.bean.EncryptBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.user.UserUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PaymentHelper {

    /**
     * Tag passed to every HLog.debug call in this class.
     */
    private static final String TAG = "PaymentHelper";
    private AtomicBoolean mIsloadingWallet = new AtomicBoolean(false);
    /**
     * Receiver of all results. It is set only by the constructor, and every callback checks it for
     * null, so with a null listener the requests are still sent but their results are dropped.
     */
    private PaymentListener paymentListener;

    public PaymentHelper(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Requests the charge packs for the currency named by rechargeType. The result arrives later
     * as onGetChargePackSuccess or onGetChargePackFailed.
     */
    public void getChargePackList(String rechargeType) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response produces no listener call at all, so the caller hears neither
                // success nor failure in that case.
                if (response != null) {
                    EncryptBean<ChargePackBean> encryptBean = new EncryptBean<ChargePackBean>();
                    ChargePackBean packBean = encryptBean.parseString(response, ChargePackBean.class);
                    // Success needs both a parsed bean and errno 0. A parse that returns null and
                    // any nonzero errno both lead to the same failure callback, which carries no
                    // code or message.
                    if (packBean != null && packBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargePackSuccess(packBean);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargePackFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                // Transport and server errors reach the listener the same way as a bad body, and
                // errno and msg are not passed on here.
                if (paymentListener != null) {
                    paymentListener.onGetChargePackFailed();
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.chargePackListUrl, param);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        // The token is read when the request is built, so a later token change does not affect
        // this queued request.
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("platform", 1);
        // Asks for a window that starts at index 0 and holds up to 50 entries; packs beyond that
        // window are not requested.
        request.addSecurityPostParameter("start", 0);
        request.addSecurityPostParameter("length", 50);
        request.addSecurityPostParameter("currency",rechargeType);

        // Enqueuing only schedules the request, so this method returns before either callback
        // runs.
        HttpClient.enqueue(request);
    }

    /**
     * Requests charge info for one pack, identified only by item.pack_id, and reports it through
     * onGetChargeInfoSuccess or onGetChargeInfoFailed. The type argument is sent as source and
     * also captured by the callback, so the listener gets the same value back as payType. item
     * must be non-null, since pack_id is read while the request is built.
     */
    public void payChargePack(final ChargePackItem item, final int type, final boolean usePayCenter, String rechargeType) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    HLog.debug(TAG, "chargeinfo-success:" + response);
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<ChargeBean>();
                    ChargeBean packBean = encryptBean.parseString(response, ChargeBean.class);
                    if (packBean != null && packBean.errno == 0) {
                        HLog.debug(TAG, "onResponse onGetChargeInfoSuccess:" + packBean.toString());
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(packBean, type);
                        }
                    } else {
                        HLog.debug(TAG, "onResponse onGetChargeInfoFailed  packBean is null or packBean.errno == 0");
                        if (paymentListener != null) {
                            // When parsing yields no bean, the listener receives errno -1 and an
                            // empty message. Otherwise it receives the server errno, also with an
                            // empty message.
                            paymentListener.onGetChargeInfoFailed(packBean != null ? packBean.errno : -1, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                HLog.debug(TAG, "chargepack-failed,error:" + errno + ", msg:" + msg);
                if (paymentListener != null) {
                    // Here the listener gets the errno and message supplied by the HTTP layer,
                    // unlike the parsed-body failure path above.
                    paymentListener.onGetChargeInfoFailed(errno, msg);
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        String url;
        // usePayCenter selects the endpoint: true posts to chargeCreateOrderUrl and false to
        // chargePackUrl. The post parameters are the same either way.
        if (usePayCenter) {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeCreateOrderUrl, param);
        } else {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.chargePackUrl, param);
        }
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("source", type);
        request.addSecurityPostParameter("charge_pack", item.pack_id);
        // Sends the current millisecond clock modulo 1000, a value from 0 to 999; for example
        // 123456789 % 1000 gives 789. Two calls in the same millisecond, or an exact multiple of
        // 1000 ms apart, send the same value.
        request.addSecurityPostParameter("random_key", System.currentTimeMillis() % 1000L);
        request.addSecurityPostParameter("currency",rechargeType);
        HttpClient.enqueue(request);
        HLog.debug(TAG,"url--"+url);
        HLog.debug(TAG, "payChargePack ---type = " + type + "--charge_pack--" + ((item != null)? item.pack_id : "null")+"--rechargeType="+rechargeType);
    }

    /**
     * Same flow as payChargePack, but for a free amount instead of a pack. rmb is sent as
     * price_rmb, and when usePayCenter is false the request goes to chargeUrl rather than
     * chargePackUrl. Java picks this overload for float arguments such as payCharge(6.5f, ...).
     */
    public void payCharge(final float rmb, final int type, final boolean usePayCenter, String rechargeType) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<ChargeBean>();
                    ChargeBean packBean = encryptBean.parseString(response, ChargeBean.class);
                    if (packBean != null && packBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(packBean, type);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed(packBean != null ? packBean.errno : -1, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (paymentListener != null) {
                    paymentListener.onGetChargeInfoFailed(errno, msg);
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        String url;
        if (usePayCenter) {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeCreateOrderUrl, param);
        } else {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeUrl, param);
        }
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("source", type);
        request.addSecurityPostParameter("price_rmb", rmb);
        request.addSecurityPostParameter("random_key", System.currentTimeMillis() % 1000L);
        request.addSecurityPostParameter("currency",rechargeType);
        HttpClient.enqueue(request);
    }

    /**
     * Identical to the float overload except that rmb is an int. Java picks this one for int
     * arguments such as payCharge(6, ...), while 6.5f goes to the other overload.
     */
    public void payCharge(final int rmb, final int type, final boolean usePayCenter, String rechargeType) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<ChargeBean>();
                    ChargeBean packBean = encryptBean.parseString(response, ChargeBean.class);
                    if (packBean != null && packBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(packBean, type);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed(packBean != null ? packBean.errno : -1, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (paymentListener != null) {
                    paymentListener.onGetChargeInfoFailed(errno, msg);
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        String url;
        if (usePayCenter) {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeCreateOrderUrl, param);
        } else {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeUrl, param);
        }
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("source", type);
        // Posted as an int, so this amount cannot carry a fractional part, unlike the float
        // overload.
        request.addSecurityPostParameter("price_rmb", rmb);
        request.addSecurityPostParameter("random_key", System.currentTimeMillis() % 1000L);
        request.addSecurityPostParameter("currency",rechargeType);
        HttpClient.enqueue(request);
    }

    /**
     * Posts an existing orderId to chargeAppUrl with a fixed channel, platform and product name.
     * It reports the reply through the same charge-info callbacks as the pay methods and echoes
     * type back as payType.
     */
    public void chargeApp(final String orderId, final int type) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    EncryptBean<ChargeBean> encryptBean = new EncryptBean<ChargeBean>();
                    ChargeBean packBean = encryptBean.parseString(response, ChargeBean.class);
                    if (packBean != null && packBean.errno == 0) {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoSuccess(packBean, type);
                        }
                    } else {
                        if (paymentListener != null) {
                            paymentListener.onGetChargeInfoFailed(packBean != null ? packBean.errno : -1, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (paymentListener != null) {
                    paymentListener.onGetChargeInfoFailed(errno, msg);
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        // The uid is read once, so the uid parameter and the dcsn value built from it always
        // agree.
        String uid = UserUtils.getUid();
        // Plain string concatenation with no separators: uid "42", orderId "A7" and a clock of
        // 1000 ms give "42A71000".
        String dcsn = uid + orderId + System.currentTimeMillis();
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeAppUrl, param);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("uid", uid);
        request.addSecurityPostParameter("channel", "bralefen_app");
        request.addSecurityPostParameter("platform", 1);
        request.addSecurityPostParameter("source", type);
        request.addSecurityPostParameter("order_id", orderId);
        request.addSecurityPostParameter("product_name", "一键支付");
        request.addSecurityPostParameter("dcsn", dcsn);
        HttpClient.enqueue(request);
    }


    /**
     * Posts status "1" for orderId to chargeConfirmUrl. Both callbacks call onAppPaySuccess
     * without reading the response, so the listener receives the same call whether the server
     * replied or the request failed.
     */
    public void reportPayResult(String orderId) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (paymentListener != null) {
                    paymentListener.onAppPaySuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (paymentListener != null) {
                    paymentListener.onAppPaySuccess();
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.chargeConfirmUrl, param);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("order_id", orderId);
        request.addSecurityPostParameter("status", "1");
        HttpClient.enqueue(request);
    }

    /**
     * Callbacks for the requests above. The pack pair serves getChargePackList. The charge-info
     * pair is shared by payChargePack, both payCharge overloads and chargeApp. onAppPaySuccess
     * serves reportPayResult.
     */
    public interface PaymentListener {
        void onGetChargePackSuccess(ChargePackBean bean);

        void onGetChargePackFailed();

        /**
         * payType is the type argument of the request that produced bean, and it is the only
         * request argument echoed back to the listener.
         */
        void onGetChargeInfoSuccess(ChargeBean bean, int payType);

        /**
         * errno is -1 when the reply body could not be parsed, and msg is empty for every failure
         * reported from a parsed body.
         */
        void onGetChargeInfoFailed(int errno, String msg);

        void onAppPaySuccess();
    }

    /**
     * Int constants a caller can pass as type; they are posted as source and come back as payType.
     */
    public static final int TYPE_WX = 28;
    public static final int TYPE_ALI = 58;

}
