package com.bralefen.me.accountswitch;

import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.login.LoginAuthAct;
import com.bralefen.login.StartLoginAct;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserHttpManager;

import java.util.Arrays;

/**
 * The account signed in on this device. Clearing it goes through UserHttpManager.logout, which also
 * posts the type 2 UserBean; a logout then opens the login flow as the only screen of the task.
 */
public class AccountManager {

    private volatile static AccountManager instance = null;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the token, the stored user and the per-user caches. The current screen stays, so the
     * caller decides where to go next. Safe off the main thread.
     */
    public void clearCurrentAccount() {
        UserHttpManager.getInstance().logout(0);
    }

    /**
     * Clears the account and opens the login flow. The application context is used, so this also
     * runs from a worker thread.
     */
    public void logout() {
        clearCurrentAccount();
        StartLoginAct.startLoginFlow(BaseApplication.getContext());
    }

    /**
     * Used by the launch screen, which routes to login by itself once the account is gone.
     */
    public void logoutAccount() {
        clearCurrentAccount();
    }

    /**
     * IM reported a login elsewhere. The caller has set TIM_FORCE_OFFLINE, so the login screen shows
     * the offline dialog when it resumes.
     */
    public void handleForceOffline() {
        logout();
    }

    public void exitAccount() {
        logout();
    }

    /**
     * The bound account is the current one, so the user signs in again with another.
     */
    public void switchAccount() {
        logout();
    }

    /**
     * Leaving a forced bind undoes the third-party login. is_needbind is cleared first, so the bind
     * screen's onDestroy doesn't log out a second time.
     */
    public void cancelThirdLogin() {
        PreferenceManager.putBoolean(PreferenceManager.needBindKey, false);
        logout();
    }

    /**
     * Run on the main thread after a logout done in the background: closes the pages of the old
     * account that are still open, the login screens aside.
     */
    public void onLogoutFinished() {
        AppPageManager.getInstance().finishActivitiesNotIn(Arrays.asList(
                StartLoginAct.class.getSimpleName(), LoginAuthAct.class.getSimpleName()));
    }
}
