/*
 * Keeps the signed-in user's wallet balances in memory as atomic longs, seeded from the values
 * WalletManager stored for the current uid, and refreshes them from the server. The static getters
 * and setters all go through one lazily built instance. fetchWallet and fetchProomWallet each post
 * a request whose callback writes the response into the fields and into WalletManager storage,
 * then tells each live registered listener. Both share one in-flight flag, so while either request
 * is pending a call to either returns at once. A listener has to be added before a response
 * arrives to hear about it.
 */
package com.bralefen.wallet;

import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class MyWalletCache {
    private static final String TAG = "MyWalletCache";
    /**
     * Registered listeners, held as weak-reference keys; the values are unused placeholders.
     * WeakReference keeps identity equality, so adding the same listener twice makes two entries
     * and two callbacks per result. Entries whose listener was collected are skipped when
     * notifying, but they stay in the map until removed or cleared.
     */
    protected Map<WeakReference<GetMyWalletListener>, Object> listeners = new ConcurrentHashMap<>();
    /**
     * volatile so that the unlocked read in getInstance sees a fully built cache.
     */
    private static volatile MyWalletCache instance;
    /**
     * Set at the start of a fetch and cleared when its response or failure arrives. fetchWallet
     * and fetchProomWallet share it, so a call to either while any request is pending returns
     * without sending anything.
     */
    protected AtomicBoolean requesting = new AtomicBoolean(false);

    protected AtomicLong balance = new AtomicLong(0L);
    protected AtomicLong sunBalance = new AtomicLong(0L);
    protected AtomicLong voucherBalance = new AtomicLong(0L);
    protected AtomicLong balanceP = new AtomicLong(0L);
    protected AtomicLong proomMissDou = new AtomicLong(0L);
    protected AtomicLong petsBalance = new AtomicLong(0L);
    protected AtomicLong nobleBeanBalance = new AtomicLong(0L);
    protected AtomicLong missBeanBalance = new AtomicLong(0L);

    /**
     * Seeds each balance from WalletManager storage for the uid current at construction time;
     * storage written for another uid reads back as 0. balanceP has no stored read here, so it
     * stays 0 until a fetch or setBalanceP.
     */
    protected MyWalletCache() {
        balance.set(WalletManager.getBalance(UserUtils.getUid()));
        sunBalance.set(WalletManager.getSunBalance(UserUtils.getUid()));
        voucherBalance.set(WalletManager.getVoucherBalance(UserUtils.getUid()));
        proomMissDou.set(WalletManager.getProomMissDou(UserUtils.getUid()));
        petsBalance.set(WalletManager.getPetsBalance(UserUtils.getUid()));
        nobleBeanBalance.set(WalletManager.getNobleBeanBalance(UserUtils.getUid()));
        missBeanBalance.set(WalletManager.getMissBeanBalance(UserUtils.getUid()));
    }

    public static long getPetsBalance() {
        return getInstance().petsBalance.get();
    }

    /**
     * Builds the single cache with double-checked locking. The second null test stops two threads
     * that both passed the first test from each constructing an instance.
     */
    public static MyWalletCache getInstance() {
        if (instance == null) {
            synchronized (MyWalletCache.class) {
                if (instance == null) {
                    instance = new MyWalletCache();
                }
            }
        }
        return instance;
    }


    public static long getBalance() {
        return getInstance().balance.get();
    }

    public static long getSunBalance() {
        return getInstance().sunBalance.get();
    }

    public static long getVoucherBalance() {
        return getInstance().voucherBalance.get();
    }

    public static long getBalanceP() {
        return getInstance().balanceP.get();
    }

    public static long getProomMissDou() {
        return getInstance().proomMissDou.get();
    }

    /**
     * The static setters change only the in-memory value. The stored copy in WalletManager changes
     * only when the fetch callbacks or other callers write it.
     */
    public static void setBalance(long balance1) {
        getInstance().balance.set(balance1);
    }

    public static void setSunBalance(long balance1) {
        getInstance().sunBalance.set(balance1);
    }

    public static void setBalanceP(long balance1) {
        getInstance().balanceP.set(balance1);
    }

    public static void setVoucherBalance(long balance1) {
        getInstance().voucherBalance.set(balance1);
    }

    public static void setProomMissDou(long balance1) {
        getInstance().proomMissDou.set(balance1);
    }

    public static void setPetsBalance(long balance1) {
        getInstance().petsBalance.set(balance1);
    }

    public static long getNobleBeanBalance() {
        return getInstance().nobleBeanBalance.get();
    }

    public static void setNobleBeanBalance(long balance1) {
        getInstance().nobleBeanBalance.set(balance1);
    }

    public static long getMissBeanBalance() {
        return getInstance().missBeanBalance.get();
    }

    public static void setMissBeanBalance(long balance1) {
        getInstance().missBeanBalance.set(balance1);
    }

    /**
     * Posts one request to the wallet pocket URL unless a fetch is already pending or the user has
     * no token. The method is synchronized, so two callers cannot both pass the requesting check
     * before either sets the flag. Results arrive later through the listener built below.
     */
    public synchronized void fetchWallet() {
        if (requesting.get()) {
            return;
        }
        requesting.set(true);

        // Without a token the flag is cleared again so a later call can still fetch; no listener
        // is told.
        if (!UserUtils.hasToken()) {
            requesting.set(false);
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<WalletBean>() {
            @Override
            public void onAsyncResponse(WalletBean response) {

            }

            @Override
            public void onResponse(WalletBean pocket) {
                // Cleared before the null check, so a null response or one without an account
                // still unblocks the next fetch. Such a response notifies no listener.
                requesting.compareAndSet(true, false);
                if (pocket == null || pocket.account == null) {
                    return;
                }

                balance.set(pocket.account.balance);
                sunBalance.set(pocket.account.sun_balance);
                voucherBalance.set(pocket.account.voucher_balance);
                balanceP.set(pocket.account.balance_p);

                // Each value is stored under the response's uid, so the constructor's seeding
                // picks it up only when that uid is the signed-in one. The play balance and both
                // incomes are stored but have no field here.
                WalletManager.setBalance(pocket.account.uid, pocket.account.balance);
                WalletManager.setBalancePlay(pocket.account.uid, pocket.account.balance_play_bean);
                WalletManager.setBalanceP(pocket.account.uid, pocket.account.balance_p);
                WalletManager.setSunBalance(pocket.account.uid, pocket.account.sun_balance);
                WalletManager.setVoucherBalance(pocket.account.uid, pocket.account.voucher_balance);
                WalletManager.setIncome(pocket.account.uid, pocket.account.income);
                WalletManager.setSunIncome(pocket.account.uid, pocket.account.sun_income);

                // Pet data is optional. Without it, the pet links in WalletManager and petsBalance
                // keep their previous values.
                if (pocket != null && pocket.pets != null) {
                    WalletManager.petUrl = pocket.pets.url;
                    WalletManager.petPic = pocket.pets.pic;
                    WalletManager.petIcon = pocket.pets.icon;
                    setPetsBalance(pocket.pets.balance);
                    WalletManager.setPetsBalance(pocket.account.uid, pocket.pets.balance);
                }

                if (listeners != null) {
                    // The ConcurrentHashMap key set iterates weakly consistently, so a listener
                    // added or removed during this loop may or may not be called.
                    for (WeakReference<GetMyWalletListener> listener : listeners.keySet()) {
                        if (listener == null || listener.get() == null)
                            continue;
                        listener.get().onGetMyWalletSuccess(pocket);
                    }
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, WalletBean pocket) {
                // A failure also clears the flag, then passes errno and msg to each live listener.
                // Cached and stored balances stay as they were.
                requesting.compareAndSet(true, false);
                if (listeners != null) {
                    for (WeakReference<GetMyWalletListener> listener : listeners.keySet()) {
                        if (listener == null || listener.get() == null)
                            continue;
                        listener.get().onGetMyWalletFailed(errno, msg);
                    }
                }
            }
        };
        ModelRequest _modelRequest = new ModelRequest(1, HttpConstant.WALLET.pocketMyPocketUrl, listener);
        HttpClient.enqueue(_modelRequest);
    }

    public interface GetMyWalletListener {
        void onGetMyWalletSuccess(WalletBean pocket);

        void onGetMyWalletFailed(int errno, String msg);
    }

    /**
     * A null listener is ignored. Returning this lets a call chain straight into fetchWallet.
     */
    public MyWalletCache addListener(GetMyWalletListener listener) {
        if (listener != null) {
            listeners.put(new WeakReference<>(listener), new Object());
        }
        return this;
    }

    /**
     * Matches by identity against each live referent, so every entry for this listener is removed,
     * including duplicates from repeated adds. Removing while iterating is allowed by the
     * ConcurrentHashMap key set.
     */
    public void removeListener(GetMyWalletListener listener) {
        if (listener != null) {
            for (WeakReference<GetMyWalletListener> one : listeners.keySet()) {
                if (one != null && one.get() != null && one.get() == listener) {
                    listeners.remove(one);
                }
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Drops all listeners and zeroes four in-memory balances. proomMissDou, the pet, noble bean
     * and miss bean balances, and everything in WalletManager storage keep their values.
     */
    public void reset() {
        clearListeners();

        balance.set(0);
        sunBalance.set(0);
        voucherBalance.set(0);
        balanceP.set(0);
    }


    /**
     * Same flow and same in-flight flag as fetchWallet, against the Proom pocket URL. The response
     * handling differs in two ways: proomMissDou is filled as well, and the play balance is not
     * stored.
     */
    public synchronized void fetchProomWallet() {
        if (requesting.get()) {
            return;
        }
        requesting.set(true);

        if (!UserUtils.hasToken()) {
            requesting.set(false);
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<WalletBean>() {
            @Override
            public void onAsyncResponse(WalletBean response) {

            }

            @Override
            public void onResponse(WalletBean pocket) {
                requesting.compareAndSet(true, false);
                if (pocket == null || pocket.account == null) {
                    return;
                }

                balance.set(pocket.account.balance);
                sunBalance.set(pocket.account.sun_balance);
                voucherBalance.set(pocket.account.voucher_balance);
                // proomMissDou takes the same account.balance as balance, both in memory and in
                // storage below. For example, an account balance of 300 leaves both values at 300.
                proomMissDou.set(pocket.account.balance);
                balanceP.set(pocket.account.balance_p);

                WalletManager.setBalance(pocket.account.uid, pocket.account.balance);
                WalletManager.setBalanceP(pocket.account.uid, pocket.account.balance_p);
                WalletManager.setSunBalance(pocket.account.uid, pocket.account.sun_balance);
                WalletManager.setVoucherBalance(pocket.account.uid, pocket.account.voucher_balance);
                WalletManager.setIncome(pocket.account.uid, pocket.account.income);
                WalletManager.setSunIncome(pocket.account.uid, pocket.account.sun_income);
                WalletManager.setProomMissDou(pocket.account.uid, pocket.account.balance);

                if (pocket != null && pocket.pets != null) {
                    WalletManager.petUrl = pocket.pets.url;
                    WalletManager.petPic = pocket.pets.pic;
                    WalletManager.petIcon = pocket.pets.icon;
                    setPetsBalance(pocket.pets.balance);
                    WalletManager.setPetsBalance(pocket.account.uid, pocket.pets.balance);
                }

                if (listeners != null) {
                    for (WeakReference<GetMyWalletListener> listener : listeners.keySet()) {
                        if (listener == null || listener.get() == null)
                            continue;
                        listener.get().onGetMyWalletSuccess(pocket);
                    }
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, WalletBean pocket) {
                requesting.compareAndSet(true, false);
                if (listeners != null) {
                    for (WeakReference<GetMyWalletListener> listener : listeners.keySet()) {
                        if (listener == null || listener.get() == null)
                            continue;
                        listener.get().onGetMyWalletFailed(errno, msg);
                    }
                }
            }
        };
        ModelRequest _modelRequest = new ModelRequest(1, HttpConstant.Proom.myPocketUrl, listener);
        HttpClient.enqueue(_modelRequest);
    }

    /** Fetches the wallet again (as fetchWallet does); the listeners get the new balances. */
    public void refresh() {
        fetchWallet();
    }
}
