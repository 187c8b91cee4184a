/*
 * Static helpers shared by the PengPeng match screens, keeping no state between calls. They build
 * the confirmation dialogs and index match beans by user uid. They also queue the feature's HTTP
 * requests on HttpClient, with results delivered to the caller's listener. Server timestamps are
 * turned into relative match-time text, and a chat with a user is opened by uid or by author bean.
 */
package com.bralefen.main.pengpeng.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.pengpeng.bean.PengPengMatchBean;
import com.bralefen.main.pengpeng.bean.PengPengMatcheUidsBean;
import com.bralefen.main.pengpeng.bean.PengPengMatchesBean;
import com.bralefen.main.pengpeng.bean.PengPengMyInfoBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.loader.PersonalHeaderDataLoader;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PengPengUtil {

    /**
     * Title-only tip dialog with empty content and confirm and cancel buttons; the caller reacts
     * to the outcome in its DismissListener.
     */
    public static void showDeleteVideoDialog(Context context, CustomDialogNew.DismissListener listener) {
        TipDialogBuilder.create(context)
                .setTitle(StringUtils.getString(R.string.pengpeng_delete_video, new Object[0])).setContent("").setSureText(StringUtils.getString(R.string.tip_sure, new Object[0]))
                .setCancelText(StringUtils.getString(R.string.tip_cancel, new Object[0]))
                .setDismissListener(listener)
                .build()
                .show();
    }

    /**
     * Same layout as the delete dialog, but the confirm button carries the remove-match text.
     */
    public static void showReleaseMatchDialog(Context context, CustomDialogNew.DismissListener listener) {
        TipDialogBuilder.create(context)
                .setTitle(StringUtils.getString(R.string.pengpeng_release_match, new Object[0])).setContent("").setSureText(StringUtils.getString(R.string.pengpeng_remove_match, new Object[0]))
                .setCancelText(StringUtils.getString(R.string.tip_cancel, new Object[0]))
                .setDismissListener(listener)
                .build()
                .show();
    }

    /**
     * Keyed by the match user's uid, so a later bean with the same uid replaces an earlier one.
     * Beans without a user are skipped, the same test isValidMatch applies.
     */
    public static void putMatchesByUid(List<PengPengMatchBean> list, Map<String, PengPengMatchBean> map) {
        if (list == null || map == null) {
            return;
        }
        for (PengPengMatchBean bean : list) {
            if (bean == null || bean.user == null) {
                continue;
            }
            map.put(bean.user.getUid(), bean);
        }
    }

    public static boolean isValidMatch(PengPengMatchBean bean) {
        if (bean == null || bean.user == null) {
            return false;
        }
        return true;
    }

    public static boolean isInvalidMatch(PengPengMatchBean bean) {
        return !PengPengUtil.isValidMatch(bean);
    }

    /**
     * Queued with no parameters; the outcome, including any failure, reaches only the listener.
     */
    public static void requestReleaseMatch(ModelRequestListener<BaseBean> listener) {
        ModelRequest request = new ModelRequest(1, HttpConstant.PengPeng.RELEASE_MATCH, listener);
        HttpClient.addRequest(request);
    }

    public static void requestMyInfo(ModelRequestListener<PengPengMyInfoBean> listener) {
        ModelRequest request = new ModelRequest(0, HttpConstant.PengPeng.MY_INFO, listener);
        HttpClient.addRequest(request);
    }

    /**
     * The caller-supplied offset becomes the only query parameter, and it is built into the URL
     * before the request is queued.
     */
    public static void requestMatches(String offset, ModelRequestListener<PengPengMatchesBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", offset);
        String url = HttpUtils.buildUrl(HttpConstant.PengPeng.MATCHES, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.addRequest(request);
    }

    public static void requestMatchUser(String uid, ModelRequestListener<BaseBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        String url = HttpUtils.buildUrl(HttpConstant.PengPeng.MATCH_USER, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.addRequest(request);
    }

    public static void requestMatchUids(ModelRequestListener<PengPengMatcheUidsBean> listener) {
        ModelRequest request = new ModelRequest(0, HttpConstant.PengPeng.MATCH_UIDS, listener);
        HttpClient.addRequest(request);
    }

    /**
     * Parses the full timestamp in the device's default time zone and buckets the elapsed seconds
     * with integer division. For example, 45 s gives the just-matched text, 150 s gives 2 minutes,
     * 5000 s gives 1 hour and 200000 s gives 2 days. From 30 days (2592000 s) on, the date itself
     * is shown instead.
     */
    public static String formatMatchTime(String dateStr) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            // parse returns null on text it cannot read, and the next dereference then throws. The
            // catch hands back dateStr unchanged, as it also does for a null dateStr.
            Date date = fmt.parse(dateStr, pos);
            Date maxDate = new Date();
            long quot = (maxDate.getTime() - date.getTime()) / 1000;
            // A timestamp in the future gives a negative count and so also lands in this first
            // bucket.
            if (quot < 60) {
                return StringUtils.getString(R.string.pengpeng_just_match, new Object[0]);
            } else if (quot < 60 * 60) {
                return StringUtils.getString(R.string.pengpeng_match_minutes_ago, String.valueOf(quot / 60));
            } else if (quot < 24 * 60 * 60) {
                return StringUtils.getString(R.string.pengpeng_match_hours_ago, String.valueOf((quot / 60) / 60));
            } else if (quot < 30 * 24 * 60 * 60) {
                return StringUtils.getString(R.string.pengpeng_match_days_ago, String.valueOf((quot / 60) / 60 / 24));
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Reparsing with the date-only pattern stops after yyyy-MM-dd and ignores the time
            // part, so only the calendar date is shown.
            return StringUtils.getString(R.string.pengpeng_match, simpleDateFormat.format(simpleDateFormat.parse(dateStr, new ParsePosition(0))));
        } catch (Exception e) {
        }
        return dateStr;
    }

    /**
     * Returns now minus the parsed time in milliseconds, negative for future timestamps.
     * Unparseable or null input returns 0, which a caller cannot tell apart from a timestamp equal
     * to the current time.
     */
    public static long getTimeDiffMillis(String dateStr) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date date = fmt.parse(dateStr, pos);
            Date maxDate = new Date();
            return maxDate.getTime() - date.getTime();
        } catch (Exception e) {

        }
        return 0;
    }

    public static void showConfirmDeleteDialog(final Context context,
                                               final CustomDialogNew.DismissListener listener) {
        CustomDialogNew customDialogNew = new CustomDialogNew(context);
        customDialogNew.setContent(StringUtils.getString(R.string.comfirm_delete_msg, new Object[0]));
        customDialogNew.setDismissListener(listener);
        customDialogNew.show();
    }

    /**
     * Takes one of two paths. A uid already in the local contact list opens the chat directly by
     * receiver uid. Otherwise the user's profile header is loaded first, and the chat opens with
     * that author bean when it arrives. A null activity or empty uid does nothing.
     */
    public static void openChatByUid(final Activity activity, String uid) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (ImApi.getInstance().getContact(uid) != null) {
            openChatByReceiverUid(activity, uid);
            return;
        }
        final PersonalHeaderDataLoader.LoadPersonalHeaderDataListener loadListener = new PersonalHeaderDataLoader.LoadPersonalHeaderDataListener() {
            @Override
            public void onLoaded(AuchorBean bean) {
                openChatWithAuthor(activity, bean);
            }

            @Override
            public void onLoadFailed() {

            }
        };
        PersonalHeaderDataLoader personalHeaderDataLoader = new PersonalHeaderDataLoader(uid, loadListener);
        personalHeaderDataLoader.load();
    }

    public static void openChatWithAuthor(Activity activity, AuchorBean bean) {
        if (activity == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        Intent intent = new Intent(activity, ImChatActivity.class);
        // The bean is converted for the chat screen and passed as a Serializable extra, together
        // with showType 0.
        intent.putExtra("mAuchorBean", (java.io.Serializable) CreateAuthorBeanHelper.buildAuchorBeanForImChatView(bean));
        intent.putExtra("showType", 0);
        activity.startActivity(intent);

        // After the chat starts, this user's messages are marked read, but only when a local
        // contact exists and has a positive unread count.
        ContactBean contactBean = ImApi.getInstance().getContact(bean.getUid());
        if (contactBean != null && contactBean.getUnreadCount() > 0) {
            MessageUtils.markMessagesRead(bean.getUid());
        }
    }

    private static void openChatByReceiverUid(Activity activity, String uid) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Unlike openChatWithAuthor, only the receiver uid and showType 3 are passed, and unread
        // state is not changed here.
        Intent intent = new Intent(activity, ImChatActivity.class);
        intent.putExtra("receiverUid", uid);
        intent.putExtra("showType", 3);
        activity.startActivity(intent);
    }

    /**
     * A null or empty uid returns null without asking ImApi; otherwise the lookup is delegated to
     * ImApi.
     */
    public static ContactBean getContact(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return ImApi.getInstance().getContact(uid);
    }
}
