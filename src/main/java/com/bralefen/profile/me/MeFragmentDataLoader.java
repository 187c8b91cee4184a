/*
 * Fetches the data behind the signed-in user's profile screen and reports it through a
 * MeFragmentDataLoadListener. loadData sends the user, wallet and gift-rank requests together
 * through ConcurrentDataLoader, stores the user and wallet in the app's user and wallet stores,
 * and then calls the listener once. loadUserInfo refreshes only the user, and loadMusicCount
 * counts locally stored MVs on a JobWorker thread and reports the number through onMusicCount. The
 * uid passed to loadData replaces the constructor's and is the id the rank request sends.
 */
package com.bralefen.profile.me;

import android.text.TextUtils;

import com.engine.utils.EncryptBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.NumberUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeFragmentDataLoader {

    /**
     * onLoadSuccess can receive null for any part that could not be read, and loadUserInfo always
     * passes null wallet and rank.
     */
    public interface MeFragmentDataLoadListener {
        void onLoadSuccess(AuchorBean user, WalletBean wallet, RankGiftDataBean roomRank);

        void onLoadFailed();

        void onMusicCount(String count);
    }

    private MeFragmentDataLoadListener listener;
    private String uid;

    public MeFragmentDataLoader(String uid, MeFragmentDataLoadListener listener) {
        this.uid = uid;
        this.listener = listener;
    }

    public void loadData(String uid) {
        // Must be assigned before buildRankRequest, which reads this.uid.
        this.uid = uid;
        ModelRequest userRequest = buildUserRequest();
        ModelRequest walletRequest = buildWalletRequest();
        JsonRequest rankRequest = buildRankRequest();
        // Each class lines up by position with the model request it decodes.
        Class[] clazzes = new Class[]{AuchorMeBean.class, WalletBean.class};
        ModelRequest[] modelRequests = new ModelRequest[]{userRequest, walletRequest};
        JsonRequest[] jsonRequests = new JsonRequest[]{rankRequest};
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        // Results are read by index: 0 is the user, 1 the wallet and 2 the rank JSON. Each is
        // type-checked, so a missing or mismatched entry leaves that part null.
        loader.loadMixed(modelRequests, clazzes, jsonRequests, new ConcurrentDataLoader.Callbacks() {

            @Override
            public void onAllLoaded(Object[] responseObjects) {
                if (listener == null) {
                    return;
                }
                // A null array means the batch as a whole failed.
                if (responseObjects == null) {
                    listener.onLoadFailed();
                } else {
                    AuchorBean user = null;
                    WalletBean wallet = null;
                    RankGiftDataBean roomRank = null;
                    if (responseObjects.length > 0 && responseObjects[0] instanceof AuchorMeBean) {
                        user = (AuchorMeBean) responseObjects[0];
                        // When logged in, the returned uid must match the current user; otherwise
                        // loading stops with onLoadFailed and the wallet and rank are discarded.
                        // When logged out, the user is passed on without being saved.
                        if (UserUtils.isLogin()) {
                            boolean check = false;
                            AuchorMeBean bean = (AuchorMeBean) user;
                            if (TextUtils.equals(bean.uid, UserUtils.getUserId())) {
                                check = true;
                            }
                            if (check) {
                                UserHttpManager.saveUser(bean);
                                UserUtils.saveUserInfo(bean);
                            } else {
                                listener.onLoadFailed();
                                return;
                            }
                        }
                    }
                    if (responseObjects.length > 1 && responseObjects[1] instanceof WalletBean) {
                        wallet = (WalletBean) responseObjects[1];
                        // Balances are stored under the account's uid in WalletManager, and the
                        // main, sun and voucher balances are also written to MyWalletCache.
                        if (wallet != null && wallet.account != null) {
                            long balance = wallet.account.balance;
                            long b = wallet.account.balance_p;
                            WalletManager.setBalance(wallet.account.uid, balance);
                            WalletManager.setBalanceP(wallet.account.uid, b);
                            WalletManager.setIncome(wallet.account.uid, wallet.account.income);
                            WalletManager.setSunBalance(wallet.account.uid, wallet.account.sun_balance);
                            WalletManager.setSunIncome(wallet.account.uid, wallet.account.sun_income);
                            MyWalletCache.setBalance(balance);
                            MyWalletCache.setSunBalance(wallet.account.sun_balance);
                            MyWalletCache.setVoucherBalance(wallet.account.voucher_balance);
                        }
                    }
                    if (responseObjects.length > 2 && responseObjects[2] instanceof JSONObject) {
                        JSONObject json = (JSONObject) responseObjects[2];
                        // The rank JSON is decoded through EncryptBean into a RankGiftDataBean.
                        EncryptBean<RankGiftDataBean> encryptBean = new EncryptBean<>();
                        roomRank = encryptBean.parseResponse(json, RankGiftDataBean.class);
                    }
                    // Reached with any mix of null parts, as long as the user check above passed.
                    listener.onLoadSuccess(user, wallet, roomRank);
                }
            }
        });
    }

    private ModelRequest buildUserRequest() {
        // Adds with_living=1, which loadUserInfo's request does not send.
        return new ModelRequest(1, HttpConstant.Login.meUrl + "?with_living=1");
    }

    private ModelRequest buildWalletRequest() {
        return new ModelRequest(1, HttpConstant.WALLET.pocketMyPocketUrl);
    }

    private JsonRequest buildRankRequest() {
        Map<String, String> prams = new HashMap<>();
        prams.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, prams);
        SecurityPostJsonRequest rankRequest = new SecurityPostJsonRequest(url);
        // The uid goes through NumberUtils.parseInt with 0 as the fallback argument, and the same
        // value is sent as both feed_uid and uid.
        int from = NumberUtils.parseInt(uid, 0);
        rankRequest.addPostParameter("feed_uid", from);
        rankRequest.addPostParameter("uid", from);
        rankRequest.addPostParameter("offset", 0);
        return rankRequest;
    }

    public void loadMusicCount() {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {

                return countMusic();
            }

            @Override
            public void onComplete(Object result) {
                // countMusic always returns an Integer, so this cast holds; the listener gets it
                // as a decimal string, for example 3 becomes "3".
                onCountResult((Integer) result);
            }

            public Integer countMusic() {
                try {
                    // Counts for the logged-in user, not for this.uid.
                    String uid = UserUtils.getUserId();
                    List<MVDBBean> res = MusicDBHandler.getInstance().findMVByUser(uid);
                    if (res != null) {
                        return res.size();
                    }
                } catch (Exception e) {
                }
                // A null list or any exception from the database lookup yields 0.
                return 0;
            }

            public void onCountResult(Integer result) {
                if (result != null && listener != null) {
                    listener.onMusicCount(result + "");
                }
            }
        });


    }

    public void loadUserInfo() {
        // This local name hides the field, which is why the handlers below use
        // MeFragmentDataLoader.this.listener.
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object result) {
                handleAsync((AuchorMeBean) result);
            }

            @Override
            public void onFailure(HttpError error, int errno, String reason, Object errObject) {
                handleFailure(error, errno, reason, (AuchorMeBean) errObject);
            }

            @Override
            public void onResponse(Object result) {
                handleResponse((AuchorMeBean) result);
            }

            public void handleResponse(AuchorMeBean result) {
                // Responses that arrive after logout are dropped without calling the listener.
                if (!UserUtils.isLogin()) {
                    return;
                }
                if (result != null) {
                    UserHttpManager.saveUser(result);
                    UserUtils.saveUserInfo(result);
                    if (MeFragmentDataLoader.this.listener != null) {
                        // Wallet and rank are always null on this path.
                        MeFragmentDataLoader.this.listener.onLoadSuccess(result, null, null);
                    }
                }
            }

            public void handleAsync(AuchorMeBean result) {
            }

            public void handleFailure(HttpError error, int errno, String reason, AuchorMeBean errObject) {
                if (MeFragmentDataLoader.this.listener != null) {
                    MeFragmentDataLoader.this.listener.onLoadFailed();
                }
            }

        };
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.meUrl, listener);
        // Setting the response class is what makes result safe to cast to AuchorMeBean in the
        // handlers.
        request.setResponseClass(AuchorMeBean.class);
        HttpClient.addRequest(request);
    }
}
