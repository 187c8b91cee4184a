/*
 * Stores per-user wallet figures through PreferenceManagerLite, one string per figure in the form
 * uid_value, and keeps the current pet links in public static fields. Each setter overwrites its
 * key with the new pair, so each key holds only the most recently written uid. Each getter splits
 * the stored string on '_' and returns the number only when there are exactly two parts and the
 * first part equals the requested uid. An empty uid, a missing string, a different uid or an
 * unparsable number all give 0. MyWalletCache reads these values to seed its fields and writes
 * them after each fetch.
 */
package com.bralefen.wallet;

import android.text.TextUtils;

import com.bralefen.bean.wallet.PocketBean;
import com.bralefen.manager.PreferenceManagerLite;

public class WalletManager{
    /**
     * These are written by MyWalletCache when a wallet response carries pet data. They are null
     * until then and are not stored in preferences.
     */
    public static String petIcon;
    public static String petUrl;
    public static String petPic;

    public interface OnGetMyWalletListener {
        void onPocketUpdated(PocketBean pocket);
    }

    /**
     * Preference keys, one per figure. Each key holds a single uid_value string, not one entry per
     * user.
     */
    private static final String KEY_VOUCHER = "key_wallet_bralefen_voucher";
    private static final String KEY_PROOM_MISS_DOU = "key_wallet_bralefen_proom_miss_dou";
    private static final String KEY_NOBLE_BEAN = "key_wallet_noble_bean";
    private static final String KEY_MISS_BEAN = "key_wallet_miss_bean";
    private static final String KEY_BALANCE = "key_wallet_balance";
    private static final String KEY_BALANCE_P = "key_wallet_balance_p";

    private static final String KEY_INCOME = "key_wallet_income";
    private static final String KEY_SUN_BALANCE = "key_sun_balance";
    private static final String KEY_SUN_INCOME = "key_sun_income";
    private static final String KEY_BALANCE_PLAY = "key_wallet_balance_play";

    private static final String KEY_BALANCE_PETS = "key_wallet_balance_pets";


    /**
     * Worked example: after setBalance("42", 150) the key holds "42_150". That splits into ["42",
     * "150"] and yields 150, while getBalance("7") yields 0 because the uid differs. A failed
     * parse is swallowed and also leaves the result at 0.
     */
    public static long getBalance(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndBalance = PreferenceManagerLite.getStringValue(KEY_BALANCE);
        long balance = 0L;
        if (!TextUtils.isEmpty(sUidAndBalance)) {
            String[] uidAndBalanceArr = sUidAndBalance.split("_");
            if (uidAndBalanceArr.length == 2 && uid.equals(uidAndBalanceArr[0])) {
                try {
                    balance = Long.parseLong(uidAndBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return balance;
    }

    /**
     * The uid is not checked. A null uid is written as the text "null", and the getters cannot
     * read it back because they return 0 for a null or empty uid first.
     */
    public static void setPetsBalance(String uid, long balance) {
        String str = uid + "_" + balance;
        PreferenceManagerLite.setStringValue(KEY_BALANCE_PETS, str);
    }

    public static long getPetsBalance(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndBalance = PreferenceManagerLite.getStringValue(KEY_BALANCE_PETS);
        long balance = 0L;
        if (!TextUtils.isEmpty(sUidAndBalance)) {
            String[] uidAndBalanceArr = sUidAndBalance.split("_");
            if (uidAndBalanceArr.length == 2 && uid.equals(uidAndBalanceArr[0])) {
                try {
                    balance = Long.parseLong(uidAndBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return balance;
    }

    public static void setBalance(String uid, long balance) {
        String str = uid + "_" + balance;
        PreferenceManagerLite.setStringValue(KEY_BALANCE, str);
    }

    /**
     * The float is written in Float's string form, for example 2.5f as "42_2.5". Large values come
     * out in E notation such as "1.0E10", which Float.parseFloat in getBalancePlay still reads
     * back.
     */
    public static void setBalancePlay(String uid, float balance) {
        String str = uid + "_" + balance;
        PreferenceManagerLite.setStringValue(KEY_BALANCE_PLAY, str);
    }

    public static float getBalancePlay(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndBalance = PreferenceManagerLite.getStringValue(KEY_BALANCE_PLAY);
        float balance = 0;
        if (!TextUtils.isEmpty(sUidAndBalance)) {
            String[] uidAndBalanceArr = sUidAndBalance.split("_");
            if (uidAndBalanceArr.length == 2 && uid.equals(uidAndBalanceArr[0])) {
                try {
                    balance = Float.parseFloat(uidAndBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return balance;
    }

    /**
     * Same uid_value check as getBalance, applied to the key written by setBalanceP.
     */
    public static long getBalanceP(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndBalance = PreferenceManagerLite.getStringValue(KEY_BALANCE_P);
        long balance = 0L;
        if (!TextUtils.isEmpty(sUidAndBalance)) {
            String[] uidAndBalanceArr = sUidAndBalance.split("_");
            if (uidAndBalanceArr.length == 2 && uid.equals(uidAndBalanceArr[0])) {
                try {
                    balance = Long.parseLong(uidAndBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return balance;
    }

    public static void setBalanceP(String uid, long balance) {
        String str = uid + "_" + balance;
        PreferenceManagerLite.setStringValue(KEY_BALANCE_P, str);
    }

    public static long getVoucherBalance(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndBalance = PreferenceManagerLite.getStringValue(KEY_VOUCHER);
        long balance = 0L;
        if (!TextUtils.isEmpty(sUidAndBalance)) {
            String[] uidAndBalanceArr = sUidAndBalance.split("_");
            if (uidAndBalanceArr.length == 2 && uid.equals(uidAndBalanceArr[0])) {
                try {
                    balance = Long.parseLong(uidAndBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return balance;
    }

    public static void setVoucherBalance(String uid, long balance) {
        String str = uid + "_" + balance;
        PreferenceManagerLite.setStringValue(KEY_VOUCHER, str);
    }

    /**
     * Written by fetchProomWallet with the account balance and read by the MyWalletCache
     * constructor to seed proomMissDou.
     */
    public static long getProomMissDou(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndBalance = PreferenceManagerLite.getStringValue(KEY_PROOM_MISS_DOU);
        long balance = 0L;
        if (!TextUtils.isEmpty(sUidAndBalance)) {
            String[] uidAndBalanceArr = sUidAndBalance.split("_");
            if (uidAndBalanceArr.length == 2 && uid.equals(uidAndBalanceArr[0])) {
                try {
                    balance = Long.parseLong(uidAndBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return balance;
    }

    public static void setProomMissDou(String uid, long balance) {
        String str = uid + "_" + balance;
        PreferenceManagerLite.setStringValue(KEY_PROOM_MISS_DOU, str);
    }

    /**
     * Income and sun income are written after each fetch, but MyWalletCache keeps no field for
     * them. These getters are the only read path for both.
     */
    public static long getIncome(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndIncome = PreferenceManagerLite.getStringValue(KEY_INCOME);
        long income = 0;
        if (!TextUtils.isEmpty(sUidAndIncome)) {
            String[] uidAndIncomeArr = sUidAndIncome.split("_");
            if (uidAndIncomeArr.length == 2 && uid.equals(uidAndIncomeArr[0])) {
                try {
                    income = Long.parseLong(uidAndIncomeArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return income;
    }

    public static void setIncome(String uid, long incomeNum) {
        String str = uid + "_" + incomeNum;
        PreferenceManagerLite.setStringValue(KEY_INCOME, str);
    }

    public static long getSunBalance(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndSunBalance = PreferenceManagerLite.getStringValue(KEY_SUN_BALANCE);
        long sunBalance = 0L;
        if (!TextUtils.isEmpty(sUidAndSunBalance)) {
            String[] uidAndSunBalanceArr = sUidAndSunBalance.split("_");
            if (uidAndSunBalanceArr.length == 2 && uid.equals(uidAndSunBalanceArr[0])) {
                try {
                    sunBalance = Long.parseLong(uidAndSunBalanceArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return sunBalance;
    }

    public static void setSunBalance(String uid, long sunBalance) {
        String str = uid + "_" + sunBalance;
        PreferenceManagerLite.setStringValue(KEY_SUN_BALANCE, str);
    }

    public static long getSunIncome(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        String sUidAndIncome = PreferenceManagerLite.getStringValue(KEY_SUN_INCOME);
        long income = 0;
        if (!TextUtils.isEmpty(sUidAndIncome)) {
            String[] uidAndIncomeArr = sUidAndIncome.split("_");
            if (uidAndIncomeArr.length == 2 && uid.equals(uidAndIncomeArr[0])) {
                try {
                    income = Long.parseLong(uidAndIncomeArr[1]);
                } catch (Exception e) {

                }
            }
        }
        return income;
    }

    public static void setSunIncome(String uid, long incomeNum) {
        String str = uid + "_" + incomeNum;
        PreferenceManagerLite.setStringValue(KEY_SUN_INCOME, str);
    }

    /**
     * The noble bean and miss bean figures share the getUidValue reader. Their writers are named
     * save rather than set, and MyWalletCache only reads these two.
     */
    public static long getNobleBeanBalance(String uid) {
        return getUidValue(KEY_NOBLE_BEAN, uid);
    }

    public static void saveNobleBeanBalance(String uid, long balance) {
        PreferenceManagerLite.setStringValue(KEY_NOBLE_BEAN, uid + "_" + balance);
    }

    public static long getMissBeanBalance(String uid) {
        return getUidValue(KEY_MISS_BEAN, uid);
    }

    public static void saveMissBeanBalance(String uid, long balance) {
        PreferenceManagerLite.setStringValue(KEY_MISS_BEAN, uid + "_" + balance);
    }

    /**
     * The value stored under key as "uid_value" for this uid; 0 for another uid or a bad value.
     */
    private static long getUidValue(String key, String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;
        // There is no separate empty check on the stored string. An empty string splits into a
        // single part, fails the length test and falls through to 0.
        String[] uidAndValue = PreferenceManagerLite.getStringValue(key).split("_");
        if (uidAndValue.length == 2 && uid.equals(uidAndValue[0])) {
            try {
                // Negative values round-trip because the sign sits after the separator. For
                // example, "42_-20" splits into ["42", "-20"] and parses to -20.
                return Long.parseLong(uidAndValue[1]);
            } catch (Exception e) {

            }
        }
        return 0;
    }
}
