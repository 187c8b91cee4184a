/*
 * Holds the user's experience-level table, read from preferences, as a lazily created singleton
 * and links it to the exp indicator and the exp number popup. The table maps a level number,
 * stored as a string key, to the exp that level needs. getCurrentLevelExp, getNextLevelExp and
 * getLevelForExp look these values up against the level and exp kept in UserUtils. Views are
 * attached through setters and then driven by onGiftViewShow, updateExp and handleGiftExp, while
 * animation completion reaches a weakly held callback. release detaches everything and clears the
 * singleton, so the next getInstance rereads the config.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.detail.ExpNumberPopupView;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpFacade {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built facade.
     */
    private static volatile ExpFacade instance;
    private JSONObject expConfig;
    private JSONObject levelList;
    /**
     * Requested visibility. updateVisibility forces it to false without a table or login token,
     * and it stays false until setVisible sets it again.
     */
    private boolean visible = false;
    /**
     * Held weakly so the static singleton does not keep the listener reachable.
     */
    private WeakReference<ExpEventCallback> callbackRef;

    private ExpIndicatorContainer indicatorContainer;
    private ExpNumberPopupView numberPopup;
    /**
     * Null when the config has no maxLevel key, in which case no level counts as the cap.
     */
    private Integer maxLevel;

    /**
     * If the stored config does not parse, levelList stays null and visible stays false. A missing
     * maxLevel key leaves maxLevel null.
     */
    public ExpFacade() {
        try {
            expConfig = new JSONObject(PreferenceManager.getExpLevelList());
            levelList = expConfig.getJSONObject("levelList");
            maxLevel = expConfig.has("maxLevel") ? Integer.valueOf(expConfig.optInt("maxLevel")) : null;
        } catch (Exception e) {
            visible = false;
        }
    }

    public static ExpFacade getInstance() {
        if (instance == null) {
            synchronized (ExpFacade.class) {
                if (instance == null) {
                    instance = new ExpFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the threshold of the level above the current one, so level 3 reads key "4". Without
     * a table, or at or past maxLevel, it returns the current exp instead. Throws when the next
     * level's key is absent.
     */
    public long getNextLevelExp() throws JSONException {
        long exp = 0;
        if (levelList == null) return UserUtils.getExp();
        if (maxLevel != null && UserUtils.getLevel() >= maxLevel) {
            return UserUtils.getExp();
        } else {
            exp = levelList.getLong("" + (UserUtils.getLevel() + 1));
        }
        return exp;
    }

    /**
     * Gap to the next threshold: a next threshold of 500 with exp 320 gives 180. At exactly
     * maxLevel it is 0, and any failed lookup returns the current exp.
     */
    public long getExpToNextLevel() {
        try {
            if (maxLevel != null && UserUtils.getLevel() == maxLevel) {
                return 0;
            }
            long nextLevelExp = getNextLevelExp();
            long currentLevelExp = UserUtils.getExp();
            return nextLevelExp - currentLevelExp;
        } catch (Exception e) {
            return UserUtils.getExp();
        }
    }

    /**
     * Threshold of the current level, read from the key equal to the level. At or past maxLevel
     * the current exp stands in.
     */
    public long getCurrentLevelExp() throws JSONException {
        long exp = 0;
        if (maxLevel != null && UserUtils.getLevel() >= maxLevel) {
            exp = UserUtils.getExp();
        } else {
            exp = levelList.getLong("" + UserUtils.getLevel());
        }
        return exp;
    }

    /**
     * Walks upward from the stored level until a threshold equals or exceeds exp, stopping at
     * maxLevel when one is set. With 2→200 and 3→500, level 2 and exp 350: 350 passes 200, level 3
     * has 500 > 350, so it steps back and returns 2. Exp 500 returns 3, and exp below the start
     * level's threshold returns one level lower.
     */
    public int getLevelForExp(long exp) throws JSONException {
        int level = UserUtils.getLevel();
        for (;;) {
            if (maxLevel == null || level < maxLevel) {
                long expToLevel = levelList.getLong("" + level);
                if (exp < expToLevel) {
                    level -= 1;
                    break;
                } else if (exp == expToLevel) {
                    break;
                }
            } else {
                break;
            }
            level++;
        }
        return level;
    }

    interface ExpEventCallback {
        void onExpEvent();
    }

    /**
     * Does nothing when no callback was set or its listener has been collected.
     */
    public void notifyCallback() {
        if (callbackRef != null) {
            ExpEventCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onExpEvent();
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Can only turn visibility off, never on: the flag is cleared without config or token, then
     * both views are shown or hidden to match, and INVISIBLE keeps their layout space.
     */
    public void updateVisibility() {
        if (expConfig == null || levelList == null) {
            visible = false;
        } else {
            boolean hasLogin = UserUtils.hasToken();
            if (!hasLogin) {
                visible = false;
            }
        }
        if (visible) {
            if (indicatorContainer != null) {
                indicatorContainer.setVisibility(View.VISIBLE);
            }
            if (numberPopup != null) {
                numberPopup.setVisibility(View.VISIBLE);
            }
        } else {
            if (indicatorContainer != null) {
                indicatorContainer.setVisibility(View.INVISIBLE);
            }
            if (numberPopup != null) {
                numberPopup.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void refreshViews() {
        // Resets only when both views are attached.
        if (indicatorContainer == null || numberPopup == null) return;
        indicatorContainer.resetIndicator();
        numberPopup.reset();
    }

    public void release() {
        if (callbackRef != null) {
            callbackRef.clear();
        }
        if (numberPopup != null) {
            numberPopup.release();
            numberPopup = null;
        }
        if (indicatorContainer != null) {
            indicatorContainer.onCompleted();
            indicatorContainer = null;
        }
        // A later getInstance builds a new facade and rereads the preferences.
        instance = null;
    }

    public boolean isMaxLevel() {
        return maxLevel != null && UserUtils.getLevel() >= maxLevel;
    }

    public void setNumberPopupView(ExpNumberPopupView view) {
        numberPopup = view;
    }

    public void setIndicatorContainer(ExpIndicatorContainer container) {
        indicatorContainer = container;
    }

    public void setEventCallback(ExpEventCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * The flag still passes the checks in updateVisibility, so true may not show anything.
     */
    public void setIndicatorVisible(boolean visible) {
        setVisible(visible);
        updateVisibility();
    }

    public void onGiftViewShow() {
        updateVisibility();
        refreshViews();
    }

    public void showIndicator() {
        updateVisibility();
    }

    public void onGiftViewHide() {
        clear();
    }

    /**
     * Drops the exp a selected gift would bring.
     */
    public void clear() {
        if (numberPopup != null) {
            numberPopup.reset();
        }
    }

    public void updateExp(GiftModel model) {
        updateExp(null, model);
    }

    /**
     * Shows the exp the send would bring: the gift's exp (descexp) for each receiver, times the
     * custom repeat count when there is one; "10" to 3 mics times 5 shows "+150".
     */
    public void updateExp(GiftCustomRepeatBean repeatBean, GiftModel model) {
        // A missing popup, model, property or descexp clears the popup instead of showing a
        // number.
        if (numberPopup == null || model == null || model.property == null || TextUtils.isEmpty(model.property.descexp)) {
            clear();
            return;
        }
        try {
            // A quanmaiSize below 1 counts as one receiver.
            long exp = Long.parseLong(model.property.descexp) * Math.max(model.quanmaiSize, 1);
            if (repeatBean != null && repeatBean.number > 0) {
                exp *= repeatBean.number;
            }
            numberPopup.setText("+" + exp);
        } catch (NumberFormatException e) {
            // A non-numeric descexp clears the popup.
            clear();
        }
    }

    /**
     * A sent gift's exp goes onto the indicator.
     */
    public void handleGiftExp(GiftModel model, JSONObject extra) {
        // extra carries the send options, such as customRepeat, which the indicator reads.
        if (indicatorContainer != null && model != null && model.property != null && extra != null) {
            indicatorContainer.showGiftExp(model, extra);
        }
    }
}
