package com.bralefen.detail.Comment;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/**
 * Fly comment (飞屏) settings: whether it is on, its price, the amount shown on the input's fly
 * button and the gift and level a fly comment carries. The home loads them from preferences; a
 * "flyscreen" sync fetches them again from the server and stores them.
 */
public class FlyCommentManager {
    private static final String KEY_ENABLED = "fly_comment_enabled";
    private static final String KEY_AMOUNT = "fly_comment_amount";
    private static final String KEY_PRICE = "fly_comment_price";
    private static final String KEY_GIFT = "fly_comment_gift";
    private static final String KEY_GIFT_LEVEL = "fly_comment_gift_level";

    private static volatile FlyCommentManager instance;

    private FlyCommentListener listener;
    private boolean enabled;
    private int amount;
    private long price;
    private int giftComment;
    private int giftLevel;

    public interface FlyCommentListener {
        void onFlyCommentsFetched(boolean success);
    }

    /** Server answer of the fly screen request. */
    public static class FlyCommentBean extends BaseBean {
        public boolean enable;
        public int amount;
        public long price;
        public int gift;
        public int gift_level;
    }

    public static FlyCommentManager getInstance() {
        if (instance == null) {
            synchronized (FlyCommentManager.class) {
                if (instance == null) {
                    instance = new FlyCommentManager();
                }
            }
        }
        return instance;
    }

    public void setListener(FlyCommentListener listener) {
        this.listener = listener;
    }

    public void loadSettings() {
        enabled = PreferenceManager.getBooleanValue(KEY_ENABLED, false);
        amount = PreferenceManager.getIntValue(KEY_AMOUNT, 0);
        price = PreferenceManager.getLongValue(KEY_PRICE, 0L);
        giftComment = PreferenceManager.getIntValue(KEY_GIFT, 0);
        giftLevel = PreferenceManager.getIntValue(KEY_GIFT_LEVEL, 0);
    }

    /**
     * Fetches the settings and stores them. A null listener falls back to the one set with
     * setListener.
     */
    public void fetchFlyComments(FlyCommentListener callback) {
        final FlyCommentListener target = callback != null ? callback : listener;
        HttpClient.enqueue(new ModelRequest<FlyCommentBean>(0, HttpConstant.WALLET.flyscreenListUrl, new ModelRequestListener<FlyCommentBean>() {
            @Override
            public void onAsyncResponse(FlyCommentBean bean) {

            }

            @Override
            public void onResponse(FlyCommentBean bean) {
                if (bean != null) {
                    enabled = bean.enable;
                    amount = bean.amount;
                    price = bean.price;
                    giftComment = bean.gift;
                    giftLevel = bean.gift_level;
                    PreferenceManager.setBooleanValue(KEY_ENABLED, enabled);
                    PreferenceManager.setIntValue(KEY_AMOUNT, amount);
                    PreferenceManager.setLongValue(KEY_PRICE, price);
                    PreferenceManager.setIntValue(KEY_GIFT, giftComment);
                    PreferenceManager.setIntValue(KEY_GIFT_LEVEL, giftLevel);
                }
                if (target != null) {
                    target.onFlyCommentsFetched(bean != null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FlyCommentBean extra) {
                if (target != null) {
                    target.onFlyCommentsFetched(false);
                }
            }
        }));
    }

    /** Drops the settings held in memory; loadSettings reads the stored ones back. */
    public void clear() {
        enabled = false;
        amount = 0;
        price = 0;
        giftComment = 0;
        giftLevel = 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getAmount() {
        return amount;
    }

    public long getPrice() {
        return price;
    }

    public int getGiftComment() {
        return giftComment;
    }

    public int getGiftLevel() {
        return giftLevel;
    }
}
