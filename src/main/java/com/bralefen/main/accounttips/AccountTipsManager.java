/*
 * Decides whether to remind a signed-in user without a mobile number to bind one, and shows that
 * reminder as a banner. shouldShowTips and dismissTips read and write a per-user preference keyed
 * by uid plus a suffix, which defaults to showing. show adds a tappable banner on top of an
 * activity's content and sets a process-wide flag; a tap on the banner clears the flag.
 * Separately, checkAccountTips asks the wallet cache to fetch, listens for one result and tells a
 * callback whether the balances pass fixed thresholds.
 */
package com.bralefen.main.accounttips;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.wallet.MyWalletCache;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountTipsManager {

    /**
     * Appended to the uid to build the preference key, so each user's choice is stored separately;
     * for example, uid "42" gives "42_show_account_tips".
     */
    private static final String SHOW_TIPS_SUFFIX = "_show_account_tips";

    public ViewGroup contentView;

    /**
     * Static, so one value is shared by every instance; show sets it to true once a banner is
     * added, and a tap on the banner sets it back to false.
     */
    private static AtomicBoolean tipsFlag = new AtomicBoolean(false);
    /**
     * Non-null only while a wallet result is awaited; checking it stops a second listener from
     * being added when checkAccountTips is called again before the result.
     */
    private MyWalletCache.GetMyWalletListener walletListener = null;
    /**
     * Holds the callback from the latest checkAccountTips call, so only the most recent caller is
     * told; it is cleared once a result arrives.
     */
    private OnAccountTipsCallback callback = null;

    /**
     * Returns true only when the user has a non-empty uid and a token but no mobile number, and
     * their stored flag is unset or true; any other case returns false without reading
     * preferences.
     */
    public static boolean shouldShowTips(){
        if(!TextUtils.isEmpty(UserUtilsLite.getUid()) && UserUtils.hasToken() && !UserUtils.hasMobile()){
            return PreferenceManager.getBooleanValue(UserUtilsLite.getUid() + SHOW_TIPS_SUFFIX, true);
        }
        return false;
    }

    /**
     * Stores false under the current user's key so shouldShowTips returns false for them from then
     * on; without a uid and a token nothing is written.
     */
    public static void dismissTips(){
        if(!TextUtils.isEmpty(UserUtilsLite.getUid()) && UserUtils.hasToken()){
            PreferenceManager.setBooleanValue(UserUtilsLite.getUid() + SHOW_TIPS_SUFFIX, false);
        }
    }

    public static boolean isTipsFlagSet(){
        return tipsFlag.get();
    }

    public static void setTipsFlag(boolean flag){
        tipsFlag.set(flag);
    }

    private static ViewGroup findContentView(Activity activity){
        return activity.findViewById(android.R.id.content);
    }

    public void onActivityAttached(Activity activity){
    }

    /**
     * Puts the tip at the top of the activity's content: a tap opens binding a phone number and
     * closes the tip.
     */
    public void show(final Activity activity){
        contentView = findContentView(activity);
        // If the activity has no content frame, nothing is added and the flag is left unchanged.
        if(contentView == null){
            return;
        }
        final TextView tipsView = new TextView(activity);
        tipsView.setText("为了您的账户安全，请尽快绑定手机号");
        tipsView.setTextColor(Color.WHITE);
        tipsView.setBackgroundColor(Color.rgb(0xFF, 0x50, 0x7F));
        tipsView.setGravity(Gravity.CENTER);
        // Converts 10 dp to pixels; for example, a density of 3.0 gives 30 px of padding on every
        // side.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tipsView.setPadding(padding, padding, padding, padding);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is removed and the flag cleared before the bind screen opens, so the
                // banner is already gone when the user returns.
                contentView.removeView(tipsView);
                setTipsFlag(false);
                ActivityJumpUtils.gotoBindMobile(activity);
            }
        });
        // Added as the last child with top gravity, so it is drawn over the top of the existing
        // layout at full width and only as tall as its text plus padding.
        contentView.addView(tipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setTipsFlag(true);
    }

    /**
     * Adds at most one listener but starts a fetch on every call; repeated calls before a result
     * only replace the callback and start another fetch.
     */
    public void checkAccountTips(OnAccountTipsCallback cb){
        this.callback = cb;
        if(walletListener == null){
            walletListener = new MyWalletCache.GetMyWalletListener() {
                @Override
                public void onGetMyWalletSuccess(WalletBean ret) {
                    // The listener removes itself on the first result, so later fetches go unseen
                    // unless checkAccountTips is called again.
                    if(walletListener != null){
                        MyWalletCache.getInstance().removeListener(walletListener);
                        walletListener = null;
                    }
                    if(callback != null){
                        // Reports false only when the balance is below 500 and the balance plus
                        // balanceP is below 1000; for example, 400 and 500 sum to 900, giving
                        // false, while 600 and 0 give true because the first test already fails.
                        if(MyWalletCache.getBalance() < 500 && (MyWalletCache.getBalance() + MyWalletCache.getBalanceP()) < 1000){
                            callback.onTipsChecked(false);
                        }else{
                            callback.onTipsChecked(true);
                        }
                    }
                    callback = null;
                }

                @Override
                public void onGetMyWalletFailed(int errno, String error) {
                    // A failed fetch is cleaned up the same way and reports false, just like a low
                    // balance.
                    if(walletListener != null){
                        MyWalletCache.getInstance().removeListener(walletListener);
                        walletListener = null;
                    }

                    if(callback != null){
                        callback.onTipsChecked(false);
                    }

                    callback = null;
                }
            };
            MyWalletCache.getInstance().addListener(walletListener);
        }
        MyWalletCache.getInstance().fetchWallet();
    }

    /**
     * Called once for each wallet result the listener receives, with the outcome of the balance
     * check.
     */
    public interface OnAccountTipsCallback{
        void onTipsChecked(boolean show);
    }


}
