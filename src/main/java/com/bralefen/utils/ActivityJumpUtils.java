/*
 * Static helpers that build Intents with named extras and start screens for feeds, topics, videos,
 * login, payment, profiles and external packages. jumpFocuse dispatches a feed by its numeric type
 * to the live, replay, image, video or H5 helper. Live jumps all pass through jumpLiveActivity,
 * which blocks VR feeds, records a click event and opens the watch list. gotoPublicLivingRoom
 * first fetches the feed by id over HTTP and joins that same live path when the response arrives.
 * No state is kept; most helpers start screens from the caller's Context, while openBrowser and
 * openBralefenGame use the application context.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.finish.LiveFinishActivity;
import com.bralefen.main.exploretag.video.feed.VideoFeedActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.ui.TopicListCategoryActivity;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.RegisterActivity;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.utils.VideoUtil;

public class ActivityJumpUtils {

    /**
     * Returns at once and navigates only later, and only when the response is a non-VR LiveFeed.
     * An empty id sends no request, and null responses, other feed types and failures end
     * silently.
     */
    public static void gotoPublicLivingRoom(final Context activity, String relatedid, final int positon) {

        if (TextUtils.isEmpty(relatedid)) return;
        ModelRequestListener listener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onResponse(BaseFocusFeed response) {
                if (response == null) return;
                if (response instanceof LiveFeed) {
                    LiveFeed feed = (LiveFeed) response;
                    if (feed.isVR()) {
                        ToastUtils.showToastText(activity, "暂不支持");
                        return;
                    }
                    // The tag and channel are fixed for this entry point and no search keyword is
                    // passed.
                    jumpLiveActivity(activity, feed, "SearchActivity", "PublicRoom", positon, null);
                }
            }

            @Override
            public void onAsyncResponse(BaseFocusFeed response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed errObj) {

            }
        };
        String url = HttpConstant.FEED.feedInfoUrl;
        // 0 is a GET request
        ModelAdapterRequest<BaseFocusFeed> req = new ModelAdapterRequest<BaseFocusFeed>(0, url, listener);
        req.setParser(new BaseFocusFeed.FocusFeedParser());
        // The query carries the id as "relateid" plus privacy=Y; the parser turns the reply into a
        // BaseFocusFeed subclass that the listener checks with instanceof.
        req.addGetParameter("relateid", relatedid);
        req.addGetParameter("privacy", "Y");
        HttpClient.enqueue(req);

    }

    /**
     * Convenience overload that always shows the live view (showLive true).
     */
    public static void jumpLiveActivity(Context context, LiveFeed feed, String tag, String channel, int posNum, String keyword) {
        jumpLiveActivity(context, feed, tag, channel, posNum, true, keyword);
    }

    /**
     * A null feed does nothing; a VR feed only shows a toast. Otherwise the click event is
     * recorded before the watch list opens.
     */
    public static void jumpLiveActivity(Context context, LiveFeed feed, String tag, String channel, int posNum, boolean showLive, String keyword) {
        if (feed == null) {
            return;
        }
        if (feed.isVR()) {
            ToastUtils.showToastText(context, StringUtils.getFormattedString(2131692001, new Object[0]));
        } else {
            EventAgentWrapper.onEvent(context, "cover_pic_clicked");
            gotoWatchesListActivity(context, feed, tag, channel, posNum, showLive, keyword);
        }
    }

    private static void gotoWatchesListActivity(Context context, LiveFeed feed, String tag, String channel, int posNum, boolean showLive, String keyword) {
        // Passes both feed.positionInList and posNum, with an empty string and 0 fixed for the
        // other two arguments.
        WatchesListActivity.WatchIntent.start(context, feed, tag, feed.positionInList, channel, posNum, "", showLive, 0, keyword);
    }

    public static void jumpTopicListCategoryActivity(Context context, String type,
                                                     String category, String name, boolean isCategory, boolean isSuper) {
        // Passes an empty title, so the "title" extra is left out.
        jumpTopicListCategoryActivityWithTitle(context, type, category, name, "", isCategory, isSuper);
    }

    public static void jumpTopicListCategoryActivityWithTitle(Context context, String type, String category, String name, String title, boolean isCategory, boolean isSuper) {
        Intent topicCategoryIntent = new Intent(context, TopicListCategoryActivity.class);
        topicCategoryIntent.putExtra("tagname", type);
        topicCategoryIntent.putExtra("tag_", category);
        // "titlet" is always "#", whatever the arguments.
        topicCategoryIntent.putExtra("titlet", "#");
        topicCategoryIntent.putExtra("banner", name);
        topicCategoryIntent.putExtra("isCategory", isCategory);
        topicCategoryIntent.putExtra("isSuper", isSuper);
        // Only a non-empty title is put, so with an empty one the opened screen finds no "title"
        // key.
        if (!TextUtils.isEmpty(title)) {
            topicCategoryIntent.putExtra("title", title);
        }
        context.startActivity(topicCategoryIntent);
    }

    public static void jumpFocuse(BaseFeed feed, Context context, String tag, String channel, int posNum, String page) {
        if (feed == null) {
            return;
        }
        // Type 1 is live, 2 replay, 3 image, 4 video and 6 an H5 page from ActivityInfo.url; any
        // other value, such as 5, does nothing. Each cast requires the object's class to match its
        // type code, or a ClassCastException is thrown.
        switch (feed.type) {
            case 1:
                jumpLiveActivity(context, ((LiveFeed) feed), tag, channel, posNum, page);
                break;
            case 2:
                jumpReplay((ReplayFeed) feed, context, tag);
                break;
            case 3:
                jumpImage(context, (ImageFeed) feed,0);
                break;
            case 4:
                jumpVideo(context, (VideoFeed) feed);
                break;
            case 6:
                ActivityInfo activityInfo = (ActivityInfo) feed;
                JumpUtils.H5Inner.open(activityInfo.url).route(context);
        }
    }

    public static void jumpReplay(ReplayFeed feed, Context context, String tag) {
        if (feed == null) {
            return;
        }
        ReplayActivity.startFeed(context, feed, tag);
    }

    public static void jumpVideo(Context context, VideoFeed feed) {
        // Starts playback with seek 0.
        jumpVideo(context, feed, 0);
    }

    public static void jumpVideo(Context context, VideoFeed feed, int seek) {
        if (feed == null) {
            return;
        }
        // The detail screen gets only the feed's relateid and the seek value, not the feed object.
        Intent videoIntent = new Intent(context, VideoDetailActivity.class);
        videoIntent.putExtra("relateid", feed.relateid);
        videoIntent.putExtra("seek", seek);
        context.startActivity(videoIntent);
    }

    public static void jumpVideo(final Context context, String relateId) {
        // Empty or null ids are ignored; otherwise VideoUtil opens the video by its id.
        if (TextUtils.isEmpty(relateId)) return;
        VideoUtil.openVideoById(context, relateId);
    }

    public static void jumpImage(Context context, ImageFeed feed,int index) {
        if (feed == null) {
            return;
        }
        // Only feed.relateid is handed to the photo browser.
        PictureUtil.openPhotoBrowse(context, feed.relateid);
    }

    public static void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * 跳转视频tag页
     */
    public static void jumpVideoFeedActivity(Context context, String tag) {
        Intent intent = new Intent(context, VideoFeedActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * 跳转登录页面
     */
    public static void jumpLoginActivity(Activity activity) {
        Intent intent = new Intent();
        // The "dialog" extra is set to true and 2001 is the request code, so the result comes back
        // to this activity's onActivityResult under 2001.
        intent.putExtra("dialog", true);
        LoginAndRegisterActivity.launchForResult(activity, intent, 2001);
    }

    public static void jumpLiveFinishActivity(Context context, String liveEndtype, boolean isTree, ReplayFeed feed, long count, boolean isSecretLive, int onlineVipNum, String liveType) {
        // Extra keys differ from parameter names: liveEndtype goes under "reason", isTree under
        // "warning", count under "income" and onlineVipNum under "rank".
        Intent intent = new Intent(context, LiveFinishActivity.class);
        intent.putExtra("reason", liveEndtype);
        intent.putExtra("warning", isTree);
        intent.putExtra("info", feed);
        intent.putExtra("income", count);
        intent.putExtra("isSecretLive", isSecretLive);
        intent.putExtra("rank", onlineVipNum);
        intent.putExtra("livelabel", liveType);
        context.startActivity(intent);
     }

    public static void jumpLiveFinishActivity(Context context, ReplayFeed feed, long count, boolean isSecretLive, int onlineVipNum, String liveType) {

        // Short form: no reason string and warning false.
        jumpLiveFinishActivity(context, null, false, feed, count, isSecretLive, onlineVipNum, liveType);
    }

    //跳转用户主页
    public static void jumpPersonal(Context context,String uid){
        // Only null is rejected; an empty uid still opens the profile.
        if(uid==null){
            return;
        }
        PersonalActivity.start(context,uid,"",0);
    }

    public static void openBralefenGame(String packageName) {
        try {
            // getLaunchIntentForPackage returns null when no launchable package has that name; any
            // exception while starting it, including that case, leads to the toast.
            Intent intent = BaseApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            BaseApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(2131692783, new Object[0]));
        }
    }

    public static void gotoPaymentActivity(Activity activity) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoBindMobile(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // type 1 makes the registration screen open in its mobile-binding mode.
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

}
