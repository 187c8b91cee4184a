package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.utils.JobWorker;

import java.util.List;

/**
 * The app's one gift list cache: the lists of each platform as GiftBaseCache keeps them, handed
 * to the gift panels through one-shot callbacks, and the gifts that the user sent, at the head of
 * the platform's own ("MySelfData") category.
 */
public class GiftManagerCache extends GiftBaseCache {

    private static volatile GiftManagerCache instance;

    private List<GiftCustomRepeatBean> repeatList;
    private boolean needRefresh;
    private String scene = "gift_pannel";

    public static GiftManagerCache getInstance() {
        if (instance == null) {
            synchronized (GiftManagerCache.class) {
                if (instance == null) {
                    instance = new GiftManagerCache();
                }
            }
        }
        return instance;
    }

    public interface OnCloseUpdateGiftPagerView {
        void onCloseUpdate(int giftType, GiftListBean bean);
    }

    public interface GetGiftListBeanCallBack {
        void onSuccess(GiftListBean bean);

        void onFailure();

        void onRepeatList(List<GiftCustomRepeatBean> list);
    }

    public interface GetGiftWelfareBeanCallBack {
        void onSuccess(GiftListBean bean);

        void onFailure();
    }

    /**
     * The cached list of the platform is handed over at once; the server's version is then
     * checked and a newer list is handed over too.
     */
    public void requestGiftList(String reqpos, int platform, GiftUpdateCallBack callBack) {
        setUpdateCallBack(callBack);
        updateGiftListWithCheck(reqpos, platform, true);
    }

    public void getGiftList(String reqpos, final int platform, final GetGiftListBeanCallBack callBack) {
        requestGiftList(reqpos, platform, listCallBack(platform, callBack));
    }

    /** A room with a list of its own always asks the server for it. */
    public void getRoomGiftList(String reqpos, final int platform, final GetGiftListBeanCallBack callBack) {
        setUpdateCallBack(listCallBack(platform, callBack));
        loadGiftList(reqpos, platform, true);
    }

    public void getWelfareList(GetGiftWelfareBeanCallBack callBack) {
        requestGiftList("gift_pannel", welfareType, welfareCallBack(callBack));
    }

    public void getWelfareListNow(GetGiftWelfareBeanCallBack callBack) {
        setUpdateCallBack(welfareCallBack(callBack));
        loadGiftList("gift_pannel", welfareType, true);
    }

    private GiftUpdateCallBack listCallBack(final int platform, final GetGiftListBeanCallBack callBack) {
        return onUiThread(new GiftUpdateCallBack() {
            @Override
            public void onGiftListUpdated(int type, GiftListBean list) {
                if (type != platform || callBack == null) {
                    return;
                }
                if (list == null) {
                    callBack.onFailure();
                    return;
                }
                callBack.onSuccess(list);
                callBack.onRepeatList(list.repeat);
            }

            @Override
            public void onUpdateError(int type) {
                if (type == platform && callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }

    private GiftUpdateCallBack welfareCallBack(final GetGiftWelfareBeanCallBack callBack) {
        return onUiThread(new GiftUpdateCallBack() {
            @Override
            public void onGiftListUpdated(int type, GiftListBean list) {
                if (type != welfareType || callBack == null) {
                    return;
                }
                if (list == null) {
                    callBack.onFailure();
                } else {
                    callBack.onSuccess(list);
                }
            }

            @Override
            public void onUpdateError(int type) {
                if (type == welfareType && callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }

    /** The lists come on the HTTP thread; the panels' callbacks, which touch their views, run on the UI thread. */
    private static GiftUpdateCallBack onUiThread(final GiftUpdateCallBack callBack) {
        return new GiftUpdateCallBack() {
            @Override
            public void onGiftListUpdated(final int type, final GiftListBean list) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        callBack.onGiftListUpdated(type, list);
                    }
                });
            }

            @Override
            public void onUpdateError(final int type) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        callBack.onUpdateError(type);
                    }
                });
            }
        };
    }

    public void setRepeatList(List<GiftCustomRepeatBean> list) {
        repeatList = list;
    }

    /** Marks the lists as stale: the next closing of a gift panel asks the server again. */
    public void setNeedRefresh(String reqpos, boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * On closing, the panel gets the platform's list to start from next time; a list marked stale
     * is asked for again first.
     */
    public void onGiftViewClose(int platform, OnCloseUpdateGiftPagerView listener) {
        if (needRefresh) {
            needRefresh = false;
            clearUpdateCallBack();
            loadGiftList(scene, platform, false);
        }
        if (listener != null) {
            listener.onCloseUpdate(platform, loadGiftListBean(platform));
        }
    }

    /** The scene that the lists asked for by the cache itself are requested for. */
    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * A guard gift is looked up among the cached gifts; when it is not there the live list is
     * asked for, and the gift is handed over once it is in.
     */
    public void getGuardGift(String reqpos, final String giftId, final GiftListManager.GuardGiftListener listener) {
        loadGiftListBean(liveType);
        GiftModel model = getGiftModel(giftId);
        if (model != null) {
            listener.onGuardGift(model);
            return;
        }
        setUpdateCallBack(new GiftUpdateCallBack() {
            @Override
            public void onGiftListUpdated(int platform, GiftListBean list) {
                GiftModel loaded = getGiftModel(giftId);
                if (platform == liveType && loaded != null) {
                    clearUpdateCallBack();
                    listener.onGuardGift(loaded);
                }
            }

            @Override
            public void onUpdateError(int platform) {
            }
        });
        loadGiftList(reqpos, liveType, true);
    }

    public void refreshGiftList(String reqpos, boolean needUpdate) {
        updateAllGifts(reqpos, needUpdate);
    }

    /** The tab of the live list whose category id is the given one. */
    public int getPagerIndex(int categoryId) {
        return getCategoryIndex(categoryId);
    }

    /** A sent gift goes to the head of the platform's own category, once. */
    public synchronized void recordSentGift(String giftId, int platform) {
        GiftModel model = getGiftModel(giftId);
        Category mine = getMySelfCategory(platform);
        if (model == null || mine == null) {
            return;
        }
        mine.gift.remove(giftId);
        mine.gift.add(0, giftId);
        mine.giftModels.remove(model);
        mine.giftModels.add(0, model);
    }

    /** The effect of a gift in the cached lists, null when the gift has none. */
    public GiftEffectModel getGiftEffectModel(String giftId) {
        GiftModel model = getGiftModel(giftId);
        if (model == null || model.property == null || model.property.effect == null
                || model.property.effect.isEmpty()) {
            return null;
        }
        return model.property.effect.get(0);
    }

    public void clear() {
        clearUpdateCallBack();
        cancelRequests();
        repeatList = null;
    }
}
