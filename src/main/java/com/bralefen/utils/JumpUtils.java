/*
 * Builds and fires ARouter navigation requests that open a web page in one of several in-app
 * screens or dialogs. Each nested builder wraps one Postcard for a fixed route, and its setters
 * write extras onto that postcard at once. The author, live, gift, room and user ids are held in
 * fields instead, and are merged into the page URL as query parameters only when a launch method
 * runs. route and launchForResult hand URLs starting with "hualian" to the system as a view intent
 * instead. A builder is used once: create it with its static factory, set options, then call one
 * launch method last.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.Map;

public class JumpUtils {
    /**
     * Base builder for the "/activity/h5inner" route; the subclasses below reuse its setters and
     * launch methods and only swap the postcard for another route. Setters here return H5Inner, so
     * once a chain calls an inherited setter on a subclass, that subclass's own setters need a
     * cast or must be called first.
     */
    public static class H5Inner {
        /**
         * Created by the constructor. It is set to null after a "hualian" URL is opened
         * externally, which makes any later launch call log an error and return.
         */
        protected Postcard postcard;
        protected String url;
        /**
         * These ids are not written to the postcard; buildUrl adds them to the URL at launch, so
         * they may be set in any order before that.
         */
        protected String liveId;
        protected String roomId;
        protected String authorId;
        protected String giftId;
        protected String pageProperty;
        /**
         * When empty, buildUrl falls back to the current user's uid.
         */
        protected String userId;

        /**
         * Subclass constructors run this first and then replace the postcard with their own route.
         */
        private H5Inner() {
            postcard = ARouter.getInstance().build("/activity/h5inner");
        }

        /**
         * Static, so calling it through a subclass name still yields a plain H5Inner for the
         * h5inner route; use the subclass's own factory to get its route.
         */
        public static H5Inner open(String url) {
            H5Inner h5Inner = new H5Inner();
            h5Inner.url = url;
            return h5Inner;
        }

        /**
         * The same as open.
         */
        public static H5Inner create(String url) {
            return open(url);
        }

        /**
         * The short form: url, title, showShare, userId, ... start().
         */
        public static H5Inner url(String url) {
            return open(url);
        }

        /**
         * The short-form methods only forward to the set* methods below, so both names write the
         * same extra.
         */
        public H5Inner title(String title) {
            return setTitle(title);
        }

        public H5Inner showShare(boolean hasShare) {
            return setShare(hasShare);
        }

        /**
         * The page's userId parameter, in place of the current user's.
         */
        public H5Inner userId(String userId) {
            this.userId = userId;
            return this;
        }

        public H5Inner type(int type) {
            postcard.withInt("type", type);
            return this;
        }

        public H5Inner backgroundColor(String color) {
            postcard.withString("backgroundColor", color);
            return this;
        }

        public H5Inner description(String description) {
            postcard.withString("description", description);
            return this;
        }

        public H5Inner fullScreen(boolean fullScreen) {
            return setFullScreen(fullScreen);
        }

        public H5Inner transparent(boolean transparent) {
            return setBgTransparent(transparent);
        }

        public H5Inner showRefresh(boolean refreshEnabled) {
            return setRefreshEnabled(refreshEnabled);
        }

        /**
         * Inverted before storing: showTitleBar(true) writes hideTopbar=false.
         */
        public H5Inner showTitleBar(boolean show) {
            return setHideTopbar(!show);
        }

        public H5Inner cancelable(boolean cancelable) {
            return setOutsideCancelable(cancelable);
        }

        /**
         * Goes straight to launch and skips route's "hualian" check, so such a URL goes through
         * the router like any other.
         */
        public void start() {
            launch();
        }

        public H5Inner setTitle(String title) {
            postcard.withString("title", title);
            return this;
        }

        public H5Inner setImage(String image) {
            postcard.withString("image", image);
            return this;
        }

        public H5Inner setLiveId(String liveId) {
            this.liveId = liveId;
            return this;
        }

        public H5Inner setPageProperty(String pageProperty) {
            postcard.withString("page_property", pageProperty);
            this.pageProperty = pageProperty;
            return this;
        }

        public H5Inner setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public H5Inner setAuthorId(String authorId) {
            this.authorId = authorId;
            return this;
        }

        public H5Inner setGiftId(String giftId) {
            this.giftId = giftId;
            return this;
        }

        public H5Inner setShare(boolean hasShare) {
            postcard.withBoolean("share", hasShare);
            return this;
        }

        public H5Inner setHideTopbar(boolean isHide) {
            postcard.withBoolean("hideTopbar", isHide);
            return this;
        }

        public H5Inner setHideBack(boolean isHide) {
            postcard.withBoolean("hideBack", isHide);
            return this;
        }

        public H5Inner setBgTransparent(boolean transparent) {
            postcard.withBoolean("isBgTransparent", transparent);
            return this;
        }

        public H5Inner setBackFinish(boolean isFinish) {
            postcard.withBoolean("backFinish", isFinish);
            return this;
        }

        public H5Inner setScreenOrientation(int orientationType) {
            postcard.withInt("screen_orientation_type", orientationType);
            return this;
        }

        public H5Inner setRightText(String rightText) {
            postcard.withString("rightText", rightText);
            return this;
        }

        public H5Inner setRightTextColor(String rightTextColor) {
            postcard.withString("rightTextColor", rightTextColor);
            return this;
        }

        public H5Inner setRightUrl(String rightUrl) {
            postcard.withString("rightUrl", rightUrl);
            return this;
        }

        public H5Inner setH5Token(String h5token) {
            postcard.withString("h5token", h5token);
            return this;
        }

        public H5Inner setSupportDialog(boolean supportDialog) {
            postcard.withBoolean("support_dialog", supportDialog);
            return this;
        }

        public H5Inner setTranslate(boolean translate) {
            postcard.withBoolean("is_translate", translate);
            return this;
        }

        public H5Inner setOrientationChange(boolean orientationChange) {
            postcard.withBoolean("if_orientation_change", orientationChange);
            return this;
        }

        public H5Inner setDialogNoDim(boolean noDim) {
            postcard.withBoolean("dialog_no_dim", noDim);
            return this;
        }

        public H5Inner setDialogRatio(float ratio) {
            postcard.withFloat("dialog_ratio", ratio);
            return this;
        }

        public H5Inner setDialogHeight(int height) {
            postcard.withInt("dialog_height", height);
            return this;
        }

        public H5Inner setHandleCloseEvent(boolean handleCloseEvent) {
            postcard.withBoolean("handle_close_event", handleCloseEvent);
            return this;
        }

        public H5Inner setShowShare(boolean hasShare) {
            return setShare(hasShare);
        }

        public H5Inner setHideToolbar(boolean isHide) {
            return setHideTopbar(isHide);
        }

        public H5Inner setOutsideCancelable(boolean cancelable) {
            postcard.withBoolean("outside_cancelable", cancelable);
            return this;
        }

        public H5Inner setRefreshEnabled(boolean refreshEnabled) {
            postcard.withBoolean("refresh_enabled", refreshEnabled);
            return this;
        }

        public H5Inner setFullScreen(boolean fullScreen) {
            postcard.withBoolean("full_screen", fullScreen);
            return this;
        }

        public H5Inner setShowMore(boolean showMore) {
            postcard.withBoolean("show_more", showMore);
            return this;
        }

        public H5Inner setShowCloseButton(boolean showCloseButton) {
            postcard.withBoolean("show_close_button", showCloseButton);
            return this;
        }

        public H5Inner setSubscriptExtra(String subscriptExtra) {
            postcard.withString("subscript_extra", subscriptExtra);
            return this;
        }

        public H5Inner setSubscriptTag(String subscriptTag) {
            postcard.withString("subscript_tag", subscriptTag);
            return this;
        }

        public H5Inner setPopupMode(boolean popupMode) {
            postcard.withBoolean("popup_mode", popupMode);
            return this;
        }

        public H5Inner setPopupHeight(float popupHeight) {
            postcard.withFloat("popup_height", popupHeight);
            return this;
        }

        public H5Inner setWidth(int width) {
            postcard.withInt("width", width);
            return this;
        }

        /**
         * The same as route.
         */
        public void start(Context context) {
            route(context);
        }

        public void route(Context context) {
            // An empty or null url logs and stops; no page or browser is opened.
            if (TextUtils.isEmpty(url)) {
                Log.e("JumpUtils", "url is null!");
                return;
            }
            // "hualian" links are handed to the system instead of the router
            if (url.startsWith("hualian")) {
                // The ids are appended first, so the external handler receives the same query
                // parameters the router path would send.
                url = buildUrl(url, authorId, liveId, giftId, roomId, userId);
                openBrowserWithUrl(context);
                // Dropping the postcard makes a second launch on this builder log an error instead
                // of also opening the in-app page.
                postcard = null;
                return;
            }
            launch();
        }

        public void launch() {
            if (TextUtils.isEmpty(url)) {
                Log.e("JumpUtils", "url is null!");
                return;
            }
            if (postcard == null) {
                Log.e("JumpUtils", "postcard is null, must create!");
                return;
            }
            postcard.withString("URL", buildUrl(url, authorId, liveId, giftId, roomId, userId));
            // Called with no Context; launchIn passes one and launchForResult passes an Activity.
            postcard.navigation();
        }

        public void launchIn(Context context) {
            if (TextUtils.isEmpty(url)) {
                Log.e("JumpUtils", "url is null!");
                return;
            }
            if (postcard == null) {
                Log.e("JumpUtils", "postcard is null, must create!");
                return;
            }
            postcard.withString("URL", buildUrl(url, authorId, liveId, giftId, roomId, userId));
            postcard.navigation(context);
        }

        public void launchForResult(Activity activity, int requestCode) {
            if (TextUtils.isEmpty(url)) {
                Log.e("JumpUtils", "url is null!");
                return;
            }
            // Unlike route, the external URL is opened as given, without the ids appended, and no
            // result comes back under requestCode.
            if (url.startsWith("hualian")) {
                openBrowserWithUrl(activity);
                postcard = null;
                return;
            }
            if (postcard == null) {
                Log.e("JumpUtils", "postcard is null, must create!");
                return;
            }
            postcard.withString("URL", buildUrl(url, authorId, liveId, giftId, roomId, userId));
            // ARouter starts the page for a result, so its result reaches activity under
            // requestCode.
            postcard.navigation(activity, requestCode);
        }

        private void openBrowserWithUrl(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url.trim()));
            // Needed because context may not be an Activity; the view intent then starts in a new
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public static void openUrlInBrowser(Context context, String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Public form without a userId parameter; the current user's uid is still added.
         */
        public static String buildUrl(String url, String authorId, String liveId, String giftId, String roomId) {
            return buildUrl(url, authorId, liveId, giftId, roomId, null);
        }

        /**
         * userId is always put, even when both the argument and the current uid are empty. So the
         * map is never empty, and appendParams always reparses the trimmed URL; a null uid turns
         * into "userId=" unless the URL already carries an empty userId.
         */
        private static String buildUrl(String url, String authorId, String liveId, String giftId, String roomId, String userId) {
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(authorId)) {
                map.put("authorId", authorId);
            }
            if (!TextUtils.isEmpty(liveId)) {
                map.put("liveId", liveId);
            }
            if (!TextUtils.isEmpty(giftId)) {
                map.put("giftId", giftId);
            }
            if (!TextUtils.isEmpty(roomId)) {
                map.put("roomId", roomId);
            }
            String uid = TextUtils.isEmpty(userId) ? UserUtilsLite.getUid() : userId;
            map.put("userId", uid);
            return appendParams(url, map);
        }

        /**
         * Returns url untouched for an empty url or map. Otherwise it parses the trimmed URL and
         * adds each entry as a query parameter, skipping entries with an empty key and writing a
         * null value as "".
         */
        public static String appendParams(String url, Map<String, String> map) {
            if (TextUtils.isEmpty(url) || map == null || map.isEmpty()) {
                return url;
            }
            Uri uri = Uri.parse(url.trim());
            Uri.Builder builder = uri.buildUpon();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String v = entry.getValue();
                if (v == null) {
                    v = "";
                }
                String value = "";
                try {
                    // Only the first existing value for the key is compared. A key already present
                    // with another value gets a second copy: "?liveId=5" plus liveId "7" gives
                    // "?liveId=5&liveId=7". If the lookup throws, value stays "", and an empty v
                    // is then skipped.
                    value = uri.getQueryParameter(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // parameters already present with the same value are not appended again
                if (TextUtils.equals(value, v)) {
                    continue;
                }
                builder.appendQueryParameter(key, v);
            }
            return builder.toString();
        }
    }

    /**
     * Builder for "/activity/subscripth5inner"; its own setters return SubscriptH5Inner.
     */
    public static class SubscriptH5Inner extends H5Inner {
        private SubscriptH5Inner() {
            postcard = ARouter.getInstance().build("/activity/subscripth5inner");
        }

        public SubscriptH5Inner setShowLocalTopbar(boolean show) {
            postcard.withBoolean("show_local_topbar", show);
            return this;
        }

        public SubscriptH5Inner setUserFullScreen(boolean isFullScreen) {
            postcard.withBoolean("user_full_screen", isFullScreen);
            return this;
        }

        public SubscriptH5Inner setHalfScreen(boolean halfScreen) {
            postcard.withBoolean("half_screen", halfScreen);
            return this;
        }

        /**
         * Writes the inherited "dialog_ratio" key, the same one setDialogRatio writes.
         */
        public SubscriptH5Inner setRatio(float ratio) {
            setDialogRatio(ratio);
            return this;
        }

        public SubscriptH5Inner setScreenHeight(int screenHeight) {
            postcard.withInt("screen_height", screenHeight);
            return this;
        }

        public static JumpUtils.SubscriptH5Inner openSubscript(String url) {
            JumpUtils.SubscriptH5Inner subscriptH5Inner = new JumpUtils.SubscriptH5Inner();
            subscriptH5Inner.url = url;
            return subscriptH5Inner;
        }
    }

    public static class H5250Dialog extends H5Inner {
        private H5250Dialog() {
            postcard = ARouter.getInstance().build("/activity/250h5dialog");
            // Zero enter and exit animations, so the page appears without a transition.
            postcard.withTransition(0, 0);
        }

        public H5250Dialog setRoomBean(Parcelable roomH5Bean) {
            postcard.withParcelable("pRoomH5Bean", roomH5Bean);
            return this;
        }

        public static H5250Dialog open250(String url) {
            H5250Dialog h5250Dialog = new H5250Dialog();
            h5250Dialog.url = url;
            return h5250Dialog;
        }
    }

    public static class CommonH5Dialog extends H5Inner {
        private CommonH5Dialog() {
            postcard = ARouter.getInstance().build("/activity/commonh5dialog");
            postcard.withTransition(0, 0);
        }

        public static CommonH5Dialog openCommon(String url) {
            CommonH5Dialog commonH5Dialog = new CommonH5Dialog();
            commonH5Dialog.url = url;
            return commonH5Dialog;
        }
    }

    /**
     * Builder for "/activity/h5dialog"; H5PreloadDialog extends it to reuse these dialog extras.
     */
    public static class H5Dialog extends H5Inner {
        private H5Dialog() {
            postcard = ARouter.getInstance().build("/activity/h5dialog");
        }

        public H5Dialog setFinishLiveEnd(boolean finishWhenLiveEnd) {
            postcard.withBoolean("extra_finish_live_end", finishWhenLiveEnd);
            return this;
        }

        public H5Dialog setExtraDialogWidth(int width) {
            postcard.withInt("extra_dialog_width", width);
            return this;
        }

        public H5Dialog setExtraDialogHeight(int height) {
            postcard.withInt("extra_dialog_height", height);
            return this;
        }

        public H5Dialog setChannel(String channel) {
            postcard.withString("channl_box", channel);
            return this;
        }

        public H5Dialog setHideClose(boolean hide) {
            postcard.withBoolean("extra_dialog_hide_close", hide);
            return this;
        }

        public H5Dialog setCancelable(boolean cancelable) {
            postcard.withBoolean("extra_dialog_cancelable", cancelable);
            return this;
        }

        public static H5Dialog openDialog(String url) {
            H5Dialog h5Dialog = new H5Dialog();
            h5Dialog.url = url;
            return h5Dialog;
        }
    }

    /**
     * Three postcards are built in turn (h5inner, h5dialog, then this route) and only the last is
     * kept. H5Dialog's extra setters therefore write onto the preload route's postcard.
     */
    public static class H5PreloadDialog extends H5Dialog {
        private H5PreloadDialog() {
            postcard = ARouter.getInstance().build("/activity/h5preloaddialog");
        }

        public static H5PreloadDialog openPreload(String url) {
            H5PreloadDialog preloadDialog = new H5PreloadDialog();
            preloadDialog.url = url;
            return preloadDialog;
        }
    }

    public static class H5RoundDialog extends H5Inner {
        private H5RoundDialog() {
            postcard = ARouter.getInstance().build("/activity/h5rounddialog");
        }

        /**
         * Writes the same "width" key as H5Inner.setWidth; it only narrows the return type so the
         * chain keeps H5RoundDialog.
         */
        public H5RoundDialog setWidth(int width) {
            postcard.withInt("width", width);
            return this;
        }

        public H5RoundDialog setHeight(int height) {
            postcard.withInt("height", height);
            return this;
        }

        public static H5RoundDialog openRound(String url) {
            H5RoundDialog dialog = new H5RoundDialog();
            dialog.url = url;
            return dialog;
        }
    }

    public static class BarGameDialog extends H5Inner {

        private BarGameDialog() {
            postcard = ARouter.getInstance().build("/activity/bargameactivity");
        }

        public static BarGameDialog openBarGame(String url) {
            BarGameDialog gameDialog = new BarGameDialog();
            gameDialog.url = url;
            return gameDialog;
        }

        public BarGameDialog setInviteGameId(String gameId) {
            postcard.withString("invite_game_id", gameId);
            return this;
        }
    }
}
