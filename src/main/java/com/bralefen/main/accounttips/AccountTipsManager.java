package com.bralefen.main.accounttips;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.MyWalletCache;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountTipsManager {

    private static final String SHOW_TIPS_SUFFIX = "_show_account_tips";

    public ViewGroup contentView;

    private static AtomicBoolean tipsFlag = new AtomicBoolean(false);
    private MyWalletCache.GetMyWalletListener walletListener = null;
    private OnAccountTipsCallback callback = null;

    public static boolean shouldShowTips(){
        if(!TextUtils.isEmpty(UserUtilsLite.getUid()) && UserUtils.hasToken() && !UserUtils.hasMobile()){
            return PreferenceManager.getBooleanValue(UserUtilsLite.getUid() + SHOW_TIPS_SUFFIX, true);
        }
        return false;
    }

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

    public void checkAccountTips(OnAccountTipsCallback cb){
        this.callback = cb;
        if(walletListener == null){
            walletListener = new MyWalletCache.GetMyWalletListener() {
                @Override
                public void onGetMyWalletSuccess(WalletBean ret) {
                    if(walletListener != null){
                        MyWalletCache.getInstance().removeListener(walletListener);
                        walletListener = null;
                    }
                    if(callback != null){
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

    public interface OnAccountTipsCallback{
        void onTipsChecked(boolean show);
    }


}
