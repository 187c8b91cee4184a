/*
 * Holds the signed-in bar user's configuration and wine-rate progress as a process-wide singleton,
 * and turns rate changes into listener events. fetchUserConfig loads the config over the network,
 * and setWineRate then feeds later updates. Each update runs updateWineLevel and the three
 * updateBelowLevel checks, which report tier unlock crossings to the single OnWineStateListener.
 * RenderManager calls those checks too, so events can come from either path. Room subscription
 * goes through a push receiver kept for the singleton's whole life, and reset drops config,
 * listener and room before a new session.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BarStateManager {

    /**
     * Double-checked locking in getInstance relies on this being volatile, so other threads never
     * see a half-built instance.
     */
    private static volatile BarStateManager instance;
    /**
     * Null until fetchUserConfig succeeds, and null again after reset or a failed fetch. Most
     * getters fall back to a default while it is null.
     */
    private UserConfig userConfig;
    private OnWineStateListener stateListener;
    public AtomicBoolean busy = new AtomicBoolean(false); // 为 true 时暂停轮询请求
    private boolean active = false;
    /**
     * Stage index last computed from the wine rate. Each new value is compared against it to pick
     * the up/down code sent to onLevelChanged.
     */
    public int wineLevel = 0;
    private boolean ready= false;

    /**
     * Last reported "rate below unlock threshold" result for tiers 0, 1 and 2. They start false,
     * so a first check that finds a tier locked fires onStateChanged(1).
     */
    private boolean belowLevel0 = false;
    private boolean belowLevel1 = false;
    private boolean belowLevel2 = false;

    private ChatRoomPushReceiver pushReceiver;

    private BarStateManager() {
        pushReceiver = new ChatRoomPushReceiver();
    }

    public static BarStateManager getInstance() {
        if (instance == null) {
            synchronized (BarStateManager.class) {
                if (instance == null) {
                    instance = new BarStateManager();
                }
            }
        }
        return instance;
    }

    public void subscribe(String relateId) {
        pushReceiver.enterRoom(relateId);
    }

    /**
     * Leaves the room and clears config, active flag and listener. wineLevel, the below-level
     * flags and ready keep their values.
     */
    public void reset() {
        pushReceiver.leaveRoom();
        userConfig = null;
        active = false;
        stateListener = null;
    }

    public void switchRoom(String newRelateId) {
        pushReceiver.leaveRoom();
        pushReceiver.enterRoom(newRelateId);
    }

    public boolean isCameraShown() {
        return (userConfig != null) ? userConfig.isShowCamera() : false;
    }
    
    /**
     * Stored as 1 or 0 on the loaded config, and ignored before a config is loaded.
     */
    public void setOpenVideo(boolean show) {
        if (userConfig != null) {
            userConfig.open_video = (show? 1: 0);
        }
    }

    public void fetchUserConfig(final OnStateListener callback) {
        BarNetManager.getUserConfig(new ModelRequestListener<UserConfig>() {
            @Override
            public void onAsyncResponse(UserConfig response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String err, UserConfig userConfig) {
                handleFailure(error, errno, err, userConfig);
            }

            @Override
            public void onResponse(UserConfig response) {
                handleSuccess(response);
            }

            // A failed fetch discards any previously loaded config, so getters revert to defaults,
            // and the server's error text is shown as a toast.
            public void handleFailure(HttpError error, int errno, String err, UserConfig response) {
                userConfig = null;
                ToastUtils.showToast(AppEnvLite.getContext(), err);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // A null response is ignored and neither callback method runs. The level is updated
            // before onSuccess, so the wine listener hears onLevelChanged first.
            public void handleSuccess(UserConfig response) {
                if (response != null) {
                    userConfig = response;
                    updateWineLevel(userConfig.wine_rate);
                    if (callback != null) {
                        callback.onSuccess(userConfig);
                    }
                }
            }
        });
    }

    /**
     * Maps the rate to a stage through BarResManager and reports 1 for a rise, 2 for a drop and 0
     * for no change. The listener is called even when the level is unchanged. Example: stored
     * level 2 and a rate that maps to 3 give onLevelChanged(1, 3).
     */
    private void updateWineLevel(int wine_rate) {
        int currentLevel = BarResManager.getInstance().getStageLevel(wine_rate);
        int levelUp = 0;
        if (currentLevel > wineLevel) {
            levelUp = 1;
        } else if (currentLevel < wineLevel) {
            levelUp = 2;
        }
        wineLevel = currentLevel;
        if(stateListener!=null) {
            stateListener.onLevelChanged(levelUp,wineLevel);
        }
        LivingLog.log("barlive", "wineLevel = " + wineLevel + " - " + wine_rate + " - up=" + levelUp);
    }

    public String getSuid() {
        return (userConfig != null) ? userConfig.suid : "";
    }

    public void setVirtual(String virtual) {
        if (userConfig != null && !TextUtils.isEmpty(virtual)) 
            userConfig.virtual = virtual;
    }

    public String getVirtual() {
        if (userConfig != null && !TextUtils.isEmpty(userConfig.virtual))
            return userConfig.virtual;

        // Fixed fallback used when no config is loaded or its value is empty; getGender does the
        // same with "M".
        return "100001";
    }

    public String getGender() {
        if (userConfig != null && !TextUtils.isEmpty(userConfig.gender))
            return userConfig.gender;

        return "M";
    }

    /**
     * Ignored until a config is loaded. The stored rate is written first because the three
     * threshold checks read it back through getCurrentWineRate.
     */
    public void setWineRate(int wineRate) {
        if (userConfig != null) {
            userConfig.wine_rate = wineRate;
            updateWineLevel(wineRate);
            updateBelowLevel0();
            updateBelowLevel1();
            updateBelowLevel2();
        }
    }

    public int getWineRate() {
        if (userConfig != null) {
            return userConfig.wine_rate;
        }
        return 0;
    }

    /**
     * True once the rate reaches BarConstant.MAX_BAR_COUNT. With no config the rate counts as 0.
     */
    public boolean isWineEnough() {
        return getInstance().getCurrentWineRate() >= BarConstant.MAX_BAR_COUNT;
    }

    public int getCurrentWineRate() {
        return (userConfig != null) ? userConfig.wine_rate : 0;
    }

    /**
     * Returns whether the rate is below tier 0's unlock threshold, and fires onStateChanged only
     * when that answer flips: 1 on becoming locked, 2 on becoming unlocked. Example: threshold
     * 100, rate 80 and a previous false give true and onStateChanged(1). The event carries no tier
     * index, so listeners can't tell the tiers apart.
     */
    public boolean updateBelowLevel0(){
        boolean levelBelowLevel0 = BarResManager.getInstance().getUnlockLevel(0) > getCurrentWineRate();
        if(levelBelowLevel0!=belowLevel0) {
            belowLevel0 = levelBelowLevel0;
            if(stateListener!=null) {
                stateListener.onStateChanged(belowLevel0? 1:2);
            }
        }
        return levelBelowLevel0;
    }

    /**
     * Same rule as updateBelowLevel0, applied to tier 1.
     */
    public boolean updateBelowLevel1(){
        boolean levelBelowLevel1 = BarResManager.getInstance().getUnlockLevel(1) > getCurrentWineRate();
        if(levelBelowLevel1!=belowLevel1) {
            belowLevel1 = levelBelowLevel1;
            if(stateListener!=null) {
                stateListener.onStateChanged(belowLevel1? 1:2);
            }
        }
        return levelBelowLevel1;
    }

    /**
     * Same rule as updateBelowLevel0, applied to tier 2.
     */
    public boolean updateBelowLevel2(){
        boolean levelBelowLevel2 = BarResManager.getInstance().getUnlockLevel(2) > getCurrentWineRate();
        if(levelBelowLevel2!=belowLevel2) {
            belowLevel2 = levelBelowLevel2;
            if(stateListener!=null) {
                stateListener.onStateChanged(belowLevel2? 1:2);
            }
        }
        return levelBelowLevel2;
    }

    public int getWineLevel() {
        return wineLevel;
    }

    public interface OnStateListener {
        void onFailure();

        void onSuccess(UserConfig userConfig);
    }

    /**
     * state is 1 or 2 from the threshold checks; up is 0, 1 or 2 from updateWineLevel.
     */
    public interface OnWineStateListener{
        void onStateChanged(int state);
        void onLevelChanged(int up,int level);
    }

    /**
     * This one flag backs isActive, shouldHideInfo and shouldSkipAnimation.
     */
    public void setActive(boolean isActive) {
        active = isActive;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * While the user edits the bar settings (active), the partner info stays hidden and its
     * animations are skipped; the info group restores it when the setting dialog closes.
     */
    public boolean shouldHideInfo() {
        return active;
    }

    public boolean shouldSkipAnimation() {
        return active;
    }

    public void setReady(boolean isReady) {
        ready = isReady;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns the held object itself, so changes made through setOpenVideo and setVirtual are
     * visible to callers.
     */
    public UserConfig getUserConfig(){
        if(userConfig!=null) {
            return userConfig;
        }
        return null;
    }

    public void setWineStateListener(OnWineStateListener listener){
        stateListener = listener;
    }
}
