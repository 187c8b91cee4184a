/*
 * Static helpers for the short-video detail flow. They build server requests for feed details,
 * video lists, replies and phone-bind settings, and they launch VideoDetailActivity with extras
 * keyed by the constants declared here. Most open* methods first run the caller's feed list
 * through collectVideoFeeds and store the result in the VideosPagerManager singleton under a
 * source-specific cache. They then start the activity with the tapped video's id, its index in
 * that list and a FROM_* code, so the list must be cached before startActivity runs. The
 * bind-phone helpers keep two flags and a timestamp in PreferenceCacheManager: requestBindSettings
 * writes them and needBindForShoot, needBindForLink and shouldShowBindTip read them.
 */
package com.bralefen.video.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.location.Location;
import com.bralefen.main.MainActivity;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.home.view.VideoDeletePopupMenuNew;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.VideosPagerManager;
import com.bralefen.video.animation.VideoControllerAnimListener;
import com.bralefen.video.menu.VideoDetailMoreMenu;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static members; the mutable state is the static currentRelateId field and the
 * preference-backed bind values, both shared by every caller in the process.
 */
public class VideoUtil {

    /**
     * Used both as an intent extra key and as the "relateid" query parameter name in several
     * requests, so renaming it changes the server parameter too.
     */
    public static final String EXTRA_RELATE_ID = "relateid";
    public static final String EXTRA_SEEK = "seek";
    public static final String EXTRA_VIDEO_CUR_POS = "video_cur_pos";

    /**
     * Source codes put under EXTRA_VIDEOS_FROM, so the detail screen learns where its video list
     * came from. The detail screen receives only the int, so each value must stay distinct.
     * FROM_HOT_NEW_FEEDS is 16 even though it is listed between 5 and 6.
     */
    public static final int
            FROM_UNKNOWN = -1,
            FROM_FEED = 1,
            FROM_TOPIC = 2,
            FROM_MOMENTS = 3,
            FROM_FOCUS = 5,
            FROM_HOT_NEW_FEEDS = 16,
            FROM_ID_LIST = 6,
            FROM_URI = 8,
            FROM_NEARBY = 9,
            FROM_TYPE_10 = 10,
            FROM_TYPE_11 = 11,
            FROM_TYPE_12 = 12,
            FROM_ID_LIST_WITH_POS = 13,
            FROM_TYPE_14 = 14,
            FROM_TYPE_15 = 15;

    public static final String EXTRA_VIDEOS_FROM = "videos_from";
    /**
     * Carries the caller's rankName in openVideoDetailFrom, but the direct string in openHotVideo.
     */
    public static final String EXTRA_VIDEOS_RANK_NAME = "videos_rank_name";
    public static final String EXTRA_VIDEOS_OFFSET = "videos_offset";
    public static final String EXTRA_VIDEOS_TAG = "videos_tag";
    public static final String EXTRA_VIDEOS_IDS = "videos_ids";
    public static final String EXTRA_IS_MAIN_ACTIVITY_RUNNING = "is_main_activity_running";

    public static final String EXTRA_VIDEOS_MOMENTS_LIVEID = "videos_moments_liveid";

    /**
     * Holds the caller's posFlag string; openVideoById passes null here.
     */
    public static final String EXTRA_LOAD_MORE_VIDEO_LOOP = "load_more_video_loop";

    public static final String LOG_TAG_VIDEO_DETAIL = "ActivityVideoDetail";

    public static final int DETAIL_LIMIT = 1200;

    public static final String EXTRA_FROM_UID = "from_uid";
    public static final String EXTRA_IS_FROM_HOMEPAGE = "is_from_homepage";


    /**
     * The FocusFeedParser turns the response into a parsed feed before it reaches the listener;
     * the caller gets back the task returned by HttpClient.send.
     */
    public static HttpTask requestFeedDetail(String relateid,
                                             ModelRequestListener listener) {
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.FEED.feedInfoUrl, listener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addQueryParam(EXTRA_RELATE_ID, relateid);
        return HttpClient.send(request);
    }

    /**
     * Sends the same id under both "relateid" and "videoid". The listener is null, so this method
     * handles no response itself.
     */
    public static HttpTask requestVideoInfo(String videoId) {
        ModelRequest request = new ModelRequest(HttpConstant.FEED.VIDEO_INFO, null);
        request.addQueryParam(VideoUtil.EXTRA_RELATE_ID, videoId);
        request.addQueryParam("videoid", videoId);
        return HttpClient.send(request);
    }

    /**
     * Same shape as requestVideoInfo, but the id goes under "imageid" and the request targets the
     * image-info endpoint.
     */
    public static HttpTask requestImageInfo(String videoId) {
        ModelRequest request = new ModelRequest(HttpConstant.FEED.IMAGE_INFO, null);
        request.addQueryParam(VideoUtil.EXTRA_RELATE_ID, videoId);
        request.addQueryParam("imageid", videoId);
        return HttpClient.send(request);
    }

    /**
     * Returns false for a null feed or a null author. Otherwise it compares the author's uid with
     * the signed-in uid using TextUtils.equals, which also treats two null uids as equal.
     */
    public static boolean isSelfAuthor(BaseFocusFeed feed) {
        return feed != null && feed.author != null && TextUtils.equals(feed.author.getUid(), UserUtils.getUid());
    }

    /**
     * Returns null without building a menu when feed is null. The delete listener is attached
     * before show, and the feed and channel are bound after show; the shown menu is returned to
     * the caller.
     */
    public static VideoDetailMoreMenu showMoreMenu(Activity activity, BaseFocusFeed feed, String channel, final String video_times,
                                                   VideoDeletePopupMenuNew.DeleteVideoListener deleteVideoListener) {
        if (feed == null) {
            return null;
        }
        VideoDetailMoreMenu menu = new VideoDetailMoreMenu();
        menu.setDeleteListener(deleteVideoListener);
        menu.show(activity);
        menu.bindFeed(feed.relateid, feed, channel, video_times);
        return menu;
    }

    /**
     * Animates alpha from 1 to 1 with zero duration, so the view becomes fully opaque at once.
     * This also undoes an alpha of 0 left behind by hideImmediately or fadeOut.
     */
    public static void showWithFade(final View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 1f);
        fadeAnim.setDuration(0);
        fadeAnim.start();
    }

    /**
     * Sets alpha to 0 at once. The view is switched to GONE only in the end callback, so it keeps
     * its layout space until that callback runs.
     */
    public static void hideImmediately(final View view) {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 0f);
        fadeAnim.setDuration(0);
        fadeAnim.addListener(new VideoControllerAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        fadeAnim.start();
    }

    /**
     * Makes the view VISIBLE before the animation and always starts from alpha 0, whatever alpha
     * the view had, then reaches 1 over 300 ms.
     */
    public static void fadeIn(final View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        fadeAnim.setDuration(300);
        fadeAnim.start();
    }

    /**
     * Fades from 1 to 0 over 300 ms and sets GONE only when the animation ends, so the view stays
     * laid out while it fades.
     */
    public static void fadeOut(final View view) {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        fadeAnim.setDuration(300);
        fadeAnim.addListener(new VideoControllerAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        fadeAnim.start();
    }

    /**
     * Every reply request here is built with the same leading value 1. A first load, or a later
     * load with an empty offset, sends offset "0" with direct "1". Any other load sends the given
     * offset with direct "0". For example, isFirst false with offset "" gives "0"/"1", while
     * offset "57" gives "57"/"0".
     */
    public static HttpTask requestReplies(String pid, boolean isFirst, String offset,
                                          ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(
                1, HttpConstant.REPLY.LIST, listener);
        request.addParam("pid", pid);
        if (isFirst) {
            request.addParam("offset", "0");
            request.addParam("direct", "1");
        } else {
            if (TextUtils.isEmpty(offset)) {
                request.addParam("offset", "0");
                request.addParam("direct", "1");
            } else {
                request.addParam("offset", offset);
                request.addParam("direct", "0");
            }
        }
        return HttpClient.send(request);
    }

    /**
     * info is dereferenced without a check, so it must not be null. "isbind" reflects the current
     * phone-bind state as "Y" or "N", and "type" is always "video".
     */
    public static HttpTask sendReply(ReplySendInfo info,
                                     ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(
                1, HttpConstant.REPLY.ADD, listener);
        request.addParam("pid", info.pid);
        request.addParam("qid", info.qid);
        request.addParam("content", info.content);
        request.addParam("isbind", UserUtils.isBindPhone() ? "Y" : "N");
        request.addParam("type", "video");
        return HttpClient.send(request);
    }

    /**
     * Identifies one reply by its post id (pid) and reply id (rid).
     */
    public static HttpTask requestReplyDetail(String pid, String rid,
                                              ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(
                1, HttpConstant.REPLY.COMMENT_DETAIL, listener);
        request.addParam("pid", pid);
        request.addParam("rid", rid);
        return HttpClient.send(request);
    }

    /**
     * Uses the same pid/rid pair and the same leading value 1 as requestReplyDetail, but targets
     * the delete endpoint.
     */
    public static HttpTask deleteComment(String pid, String rid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(
                1, HttpConstant.REPLY.DELETE_COMMENT, listener);
        request.addParam("pid", pid);
        request.addParam("rid", rid);
        return HttpClient.send(request);
    }

    /**
     * Same as openVideoDetailFrom with an empty source string.
     */
    public static void openVideoDetail(Context context, BaseFocusFeed feed, String rankName,
                                       String offset, List<BaseFeed> videoFeeds) {
        openVideoDetailFrom(context, feed, rankName, offset, videoFeeds, "");
    }

    /**
     * Does nothing when the feed or its relateid is null.
     */
    public static void openVideoDetailFrom(Context context, BaseFocusFeed feed, String rankName,
                                           String offset, List<BaseFeed> videoFeeds, String fromSource) {
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> feedList = new ArrayList<>();
        // curPos is the tapped video's index among the kept video feeds only, or 0 when it isn't
        // found there.
        int curPos = collectVideoFeeds(feedList, feed.relateid, videoFeeds);
        // The list is stored in the square cache before the activity starts, so it is in place
        // when the detail screen reads it; openTopicVideo writes this same cache.
        VideosPagerManager.getInstance().cacheSquare((List) feedList);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, feed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_OFFSET, offset);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_FEED);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_RANK_NAME, rankName);
        // A null source becomes "" so the "from" extra is always present.
        if (fromSource != null) {
            intent.putExtra("from", fromSource);
        } else {
            intent.putExtra("from", "");
        }
        context.startActivity(intent);
    }

    /**
     * No list is cached and no FROM_* code is set, so the detail screen receives only the id and
     * these two flags.
     */
    public static void openVideoByRelateId(Context context, String relateId, String posFlag, boolean isMainRun) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, relateId);
        intent.putExtra(VideoUtil.EXTRA_LOAD_MORE_VIDEO_LOOP, posFlag);
        intent.putExtra(VideoUtil.EXTRA_IS_MAIN_ACTIVITY_RUNNING, isMainRun);
        context.startActivity(intent);
    }

    /**
     * Passes a null loop flag and marks the main activity as running.
     */
    public static void openVideoById(Context context, String relateId) {
        openVideoByRelateId(context, relateId, null, true);
    }

    /**
     * videoIds travels as one string; a null or empty value starts nothing.
     */
    public static void openVideoIdList(Context context, String videoIds, String posFlag, boolean isMainRun) {
        if (TextUtils.isEmpty(videoIds)) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_IDS, videoIds);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_ID_LIST);
        intent.putExtra(VideoUtil.EXTRA_LOAD_MORE_VIDEO_LOOP, posFlag);
        intent.putExtra(VideoUtil.EXTRA_IS_MAIN_ACTIVITY_RUNNING, isMainRun);
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null context or an empty category. The category is appended to the deep
     * link's query, and the ACTION_VIEW intent goes to whatever activity handles that link. Unlike
     * the loop openers, there is no catch here, so an unresolved link throws
     * ActivityNotFoundException to the caller.
     */
    public static void openSquareCategory(Context context, String category) {
        if (context == null || TextUtils.isEmpty(category)) {
            return;
        }
        String url = "sampletv://tv.example/goto/square?category=" + category;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Like openVideoIdList, but passes the starting index and uses FROM_ID_LIST_WITH_POS. "from"
     * is added only when fromSource is non-empty.
     */
    public static void openVideoIdListAt(Context context, String videoIds, int pos, String fromSource) {
        if (TextUtils.isEmpty(videoIds)) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_IDS, videoIds);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_ID_LIST_WITH_POS);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, pos);
        if (!TextUtils.isEmpty(fromSource)) {
            intent.putExtra("from", fromSource);
        }
        context.startActivity(intent);
    }

    /**
     * The Uri itself is the intent data, and the detail screen is told the source is FROM_URI; a
     * null Uri starts nothing.
     */
    public static void openVideoUri(Context context, Uri data) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.setData(data);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_URI);
        context.startActivity(intent);
    }

    /**
     * Built with the leading value 0, unlike the reply requests. The parsed result reaches the
     * listener as FocusData.
     */
    public static HttpTask requestFocusDataByIds(String relateIds, ModelRequestListener listener) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(0, HttpConstant.MAP.FEEDS_BY_IDS, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.addQueryParam("relateids", relateIds);
        return HttpClient.send(request);
    }

    /**
     * The tag is prefixed before sending, so videoTag "dance" goes out as name "tag_dance". An
     * empty offset is left out of the query entirely. The log line is written at error level.
     */
    public static HttpTask requestActivityVideos(String videoTag, int limit, String offset, ModelRequestListener listener) {
        LivingLog.e(LOG_TAG_VIDEO_DETAIL, "加载广场活动小视频:tag:", videoTag, "offset:", offset);
        ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<VideoFeedData>(HttpConstant.TOPIC.VIDEO_FEEDS);
        request.setParser(new VideoFeedData.VideoFeedDataParser());
        request.addQueryParam("num", String.valueOf(limit));
        request.addQueryParam("name", "tag_" + videoTag);
        if (!TextUtils.isEmpty(offset)) {
            request.addQueryParam("offset", offset);
        }
        request.setListener(listener);
        return HttpClient.send(request);
    }

    /**
     * Sends the relateid and offset; the raw response goes to the listener with no parser set
     * here.
     */
    public static HttpTask requestRelatedVideos(String relateId, String offset, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(HttpConstant.FEED.RELATED_VIDEOS);
        request.addQueryParam(VideoUtil.EXTRA_RELATE_ID, relateId);
        request.addQueryParam("offset", String.valueOf(offset));
        request.setListener(listener);
        return HttpClient.send(request);
    }

    /**
     * The direct value is sent as the "name" parameter, and the parser comes from the caller, so
     * the response type depends on that parser.
     */
    public static HttpTask requestFocusVideos(String offset, String direct, int limit, ModelRequestListener listener, IParser<FocusData> parser) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.GET_FEEDS);
        request.addQueryParam("offset", offset);
        request.addQueryParam("name", direct);
        request.addQueryParam("num", String.valueOf(limit));
        request.setParser(parser);
        request.setListener(listener);
        return HttpClient.send(request);
    }

    /**
     * Starts playback at seek 0.
     */
    public static void openFocusVideo(Context context, BaseFocusFeed currentFeed, List<BaseFeed> videoFeeds) {
        openFocusVideoAt(context, currentFeed, videoFeeds, 0);
    }

    /**
     * Caches the list in the focus cache and passes seek under EXTRA_SEEK.
     */
    public static void openFocusVideoAt(Context context, BaseFocusFeed currentFeed, List<BaseFeed> videoFeeds, int seek) {
        if (currentFeed == null || currentFeed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> relateIds = new ArrayList<>();
        int curPos = collectVideoFeeds(relateIds, currentFeed.relateid, videoFeeds);
        VideosPagerManager.getInstance().cacheFocus((List) relateIds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, currentFeed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(EXTRA_SEEK, seek);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_FOCUS);
        intent.putExtra("from", "focus");
        context.startActivity(intent);
    }

    /**
     * Uses the hot-dynamic cache, passes direct as the rank name and always sends offset "30".
     */
    public static void openHotVideo(Context context, String direct, BaseFocusFeed currentFeed, List<BaseFeed> videoFeeds, int seek) {
        if (currentFeed == null || currentFeed.relateid == null) {
            return;
        }

        ArrayList<Parcelable> relateIds = new ArrayList<>();
        int curPos = collectVideoFeeds(relateIds, currentFeed.relateid, videoFeeds);
        VideosPagerManager.getInstance().cacheHotDynamic((List) relateIds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, currentFeed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(EXTRA_SEEK, seek);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_HOT_NEW_FEEDS);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_RANK_NAME, direct);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_OFFSET, String.valueOf(30));
        intent.putExtra("from", "hotnewfeeds");
        context.startActivity(intent);
    }

    /**
     * Same flow as openFocusVideoAt, but writes the nearby cache and uses FROM_NEARBY.
     */
    public static void openNearbyVideo(Context context, BaseFocusFeed currentFeed, List<BaseFeed> videoFeeds, int seek) {
        if (currentFeed == null || currentFeed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> relateIds = new ArrayList<>();
        int curPos = collectVideoFeeds(relateIds, currentFeed.relateid, videoFeeds);
        VideosPagerManager.getInstance().cacheNearby((List) relateIds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, currentFeed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(EXTRA_SEEK, seek);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_NEARBY);
        intent.putExtra("from", "nearby");
        context.startActivity(intent);
    }

    /**
     * The cache key and FROM_* code both come from the caller, so they must match what the detail
     * screen expects for that key.
     */
    public static void openVideoFromSource(Context context, String fromUid, BaseFocusFeed currentFeed, List<BaseFeed> videoFeeds, int seek, String cacheKey, int feedFrom, String from) {
        if (currentFeed == null || currentFeed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> relateIds = new ArrayList<>();
        int curPos = collectVideoFeeds(relateIds, currentFeed.relateid, videoFeeds);

        VideosPagerManager.getInstance().put(cacheKey, (List) relateIds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, currentFeed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(EXTRA_SEEK, seek);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, feedFrom);
        intent.putExtra("from", from == null ? "" : from);
        intent.putExtra(VideoUtil.EXTRA_FROM_UID, fromUid);
        // True only when the launching context is a PersonalActivity.
        intent.putExtra(VideoUtil.EXTRA_IS_FROM_HOMEPAGE, (context instanceof PersonalActivity));
        context.startActivity(intent);
    }

    // Collects the video feeds into relateIds and returns the index of the one matching relateId
    private static int collectVideoFeeds(ArrayList<Parcelable> relateIds, String relateId, List<BaseFeed> videoFeeds) {
        // A null list returns 0 and adds nothing.
        if (videoFeeds == null) {
            return 0;
        }
        // discoveryPos counts only the feeds kept so far, so curPos indexes the filtered list, not
        // the input list.
        int curPos = 0, discoveryPos = 0;
        for (BaseFeed d : videoFeeds) {
            if (d != null && d instanceof BaseFocusFeed) {
                BaseFocusFeed feed = (BaseFocusFeed) d;
                // Keeps only non-null BaseFocusFeed entries whose real type is 4; every other
                // entry is skipped and not counted. For [video A, picture P, video B] with
                // relateId B, the list becomes [A, B] and the method returns 1.
                if (feed.getRealType() == 4) {
                    if (TextUtils.equals(feed.relateid, relateId)) {
                        // If the id appears more than once, the last match wins.
                        curPos = discoveryPos;
                    }
                    relateIds.add(feed);
                    discoveryPos++;
                }
            }
        }
        return curPos;
    }

    /**
     * Does nothing for an empty videoId. Unlike collectVideoFeeds, every bean is kept with no type
     * filter. curPos is the index of the last bean whose videoid matches, and it stays 0 when none
     * does.
     */
    public static void openMomentVideo(Context context, String from, String liveId, String videoId, String offset, ArrayList<MomentItemBean> videos) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        ArrayList<MomentItemBean> momentList = new ArrayList<>();
        int curPos = 0, discoveryPos = 0;
        if (videos != null) {
            for (MomentItemBean bean : videos) {
                if (TextUtils.equals(bean.videoid, videoId)) {
                    curPos = discoveryPos;
                }
                momentList.add(bean);
                discoveryPos++;
            }
        }

        // The moments list is cached before the activity starts; liveId travels with it as
        // EXTRA_VIDEOS_MOMENTS_LIVEID.
        VideosPagerManager.getInstance().cacheMoments(momentList);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, videoId);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }

        intent.putExtra(VideoUtil.EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_OFFSET, offset);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_MOMENTS);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, videoId);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_MOMENTS_LIVEID, liveId);
        context.startActivity(intent);
    }

    /**
     * The score is sent as the offset and left out when empty. Each request also asks for shuffle
     * "1", privacy "Y" and the district that Location reports at call time.
     */
    public static HttpTask requestSquareVideos(String rankName, int limit, String score, ModelRequestListener listener) {
        LivingLog.e(LOG_TAG_VIDEO_DETAIL, "加载广场Tab小视频:rankName:", rankName, "offset:", score);
        ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<VideoFeedData>(HttpConstant.TOPIC.VIDEO_FEEDS);
        request.setParser(new VideoFeedData.VideoFeedDataParser());
        request.addQueryParam("num", String.valueOf(limit));
        request.addQueryParam("name", rankName);
        if (!TextUtils.isEmpty(score)) {
            request.addQueryParam("offset", score);
        }
        request.addQueryParam("shuffle", "1");
        request.addQueryParam("district", Location.getDistrict());
        request.addQueryParam("privacy", "Y");
        request.setListener(listener);
        return HttpClient.send(request);
    }

    /**
     * Same parameters as requestSquareVideos plus "section", but the limit arrives as a String.
     */
    public static HttpTask requestBannerVideos(String rankName, String section, String offset, String limit, ModelRequestListener listener) {
        LivingLog.e(LOG_TAG_VIDEO_DETAIL, "加载热门banner小视频:name:", rankName, "offset:", offset);
        ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<VideoFeedData>(HttpConstant.TOPIC.VIDEO_FEEDS);
        request.setParser(new VideoFeedData.VideoFeedDataParser());
        request.addQueryParam("num", String.valueOf(limit));
        request.addQueryParam("name", rankName);
        request.addQueryParam("section", section);
        if (!TextUtils.isEmpty(offset)) {
            request.addQueryParam("offset", offset);
        }
        request.addQueryParam("shuffle", "1");
        request.addQueryParam("district", Location.getDistrict());
        request.addQueryParam("privacy", "Y");
        request.setListener(listener);
        return HttpClient.send(request);
    }

    /**
     * Does nothing for a null target or a null animator. It scales the image to 1.3 over 600 ms
     * with an overshoot tension of 6, shows it on start and hides it on end.
     */
    public static void animateBounce(final ImageView target) {
        if (target == null) {
            return;
        }
        final ViewPropertyAnimator animator = target.animate();
        if (animator == null) {
            return;
        }
        animator.setDuration(600);
        animator.scaleX(1.3f);
        animator.scaleY(1.3f);
        animator.setInterpolator(new OvershootInterpolator(6));
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
                // The reset reuses the same animator and listener. Its start shows the view again
                // and its end hides it. The scale is then 1.0, so this check fails and no further
                // run begins.
                if (target.getScaleX() == 1.3f) {
                    animator.setDuration(0);
                    animator.scaleX(1.0f);
                    animator.scaleY(1.0f);
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Type 3 gives the picture label and type 4 the video label; any other type, or a null feed,
     * gives the document label.
     */
    public static String getFeedTypeLabel(BaseFeed feed) {
        if (feed == null) {
            return StringUtils.getString(R.string.document);
        }
        switch (feed.type) {
            case 3:
                return StringUtils.getString(R.string.sixin_picture);
            case 4:
                return StringUtils.getString(R.string.sixin_video);
        }
        return StringUtils.getString(R.string.document);
    }

    /**
     * Only BaseFocusFeed instances yield an image; a null feed or any other BaseFeed gives "".
     */
    public static String getFeedImage(BaseFeed feed) {
        if (feed == null) {
            return "";
        }
        if (feed instanceof BaseFocusFeed) {
            return ((BaseFocusFeed) feed).getRealImage();
        }
        return "";
    }

    /**
     * Gives "" for a null feed, but returns the feed's relateid as is, which may itself be null.
     */
    public static String getFeedRelateId(BaseFeed feed) {
        if (feed == null) {
            return "";
        }
        return feed.relateid;
    }

    /**
     * Keeps the first feed for each relateid in input order and drops null entries. A null or
     * empty input yields a new empty list. Feeds with an empty relateid are never treated as
     * duplicates, so [A(1), B(""), C(1), D("")] yields [A, B, D]. Each check scans the result
     * list, so the cost grows with the square of the input size.
     */
    public static List<BaseFeed> removeDuplicateFeeds(List<BaseFeed> feedList) {
        List<BaseFeed> result = new ArrayList<>();
        if (Utils.isEmpty(feedList)) {
            return result;
        }
        for (BaseFeed feed : feedList) {
            if (feed != null && !containsFeed(feed, result)) {
                result.add(feed);
            }
        }
        return result;
    }

    /**
     * Entries with an empty relateid in the list are skipped, so a feed matches only a non-empty,
     * equal id.
     */
    private static boolean containsFeed(BaseFeed feed, List<BaseFeed> feedList) {
        if (feed == null || Utils.isEmpty(feedList)) {
            return false;
        }
        for (BaseFeed f : feedList) {
            if (f != null && !TextUtils.isEmpty(getFeedRelateId(f)) && TextUtils.equals(getFeedRelateId(f), getFeedRelateId(feed))) {
                return true;
            }
        }
        return false;
    }

    // The relate id of the video the detail page shows now.
    public static String currentRelateId;

    /**
     * Overwrites the shared currentRelateId that other code reads.
     */
    public static void updateRelateId(String relateId) {
        currentRelateId = relateId;
    }

    // Opens the main screen on the given category, for a detail page launched without it.
    public static void startMainActivity(Activity activity, String category) {
        activity.startActivity(new MainActivity.MainIntent().setCategory(category).build(activity));
    }

    /**
     * Any exception from startActivity, such as no handler for the link, is caught and shown as
     * the jump-failure toast. The ids are fixed in the link.
     */
    public static void openVideoLoop(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("sampleapp://app.example/goto/videoloop?type=1&ids=128847432,128747669,128867136,128649518,128811558,128807111,128738449,128461665,128704552,128203127,128627417,128711232,128710509,128748443,128769567"));
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.jump_fail));
        }
    }

    /**
     * Same catch-and-toast handling as openVideoLoop, with a type 2 link.
     */
    public static void openVideoSectionLoop(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // name = 广场标题; section = 标签名；start = 起始位置；length = 播放数量
            intent.setData(Uri.parse("sampletv://tv.example/goto/videoloop?type=2&name=video&section=全部热播&start=0&length=10"));
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.jump_fail));
        }

    }

    /**
     * A forward is unwrapped to its origin when that origin is a VideoFeed. Any other input,
     * including null, returns null.
     */
    public static VideoFeed toVideoFeed(BaseFocusFeed baseFocusFeed) {
        boolean isForward = baseFocusFeed instanceof ForwardFeed;
        VideoFeed videoFeed = null;
        if (isForward) {
            ForwardFeed forwardFeed = (ForwardFeed) baseFocusFeed;
            if (forwardFeed.origin instanceof VideoFeed) {
                videoFeed = (VideoFeed) forwardFeed.origin;
            }
        } else if (baseFocusFeed instanceof VideoFeed) {
            videoFeed = (VideoFeed) baseFocusFeed;
        }
        return videoFeed;
    }

    /**
     * Writes the same square cache as openVideoDetailFrom, replacing its list, and passes the
     * topic id under EXTRA_VIDEOS_TAG.
     */
    public static void openTopicVideo(Context context, BaseFocusFeed currentFeed, String topicId, String offset, List<BaseFeed> videoFeeds) {
        if (currentFeed == null || currentFeed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> relateIds = new ArrayList<>();
        int curPos = collectVideoFeeds(relateIds, currentFeed.relateid, videoFeeds);
        VideosPagerManager.getInstance().cacheSquare((List) relateIds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, currentFeed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_OFFSET, offset);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_TOPIC);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_TAG, topicId);
        intent.putExtra("from", "video_topic");
        context.startActivity(intent);
    }

    /**
     * Caches into the video-nearby cache, not the nearby cache used by openNearbyVideo, and tags
     * the source as FROM_TYPE_12.
     */
    public static void openVideoWithSource(Context context, BaseFocusFeed currentFeed, String rankName, String offset, List<BaseFeed> videoFeeds, String source) {
        if (currentFeed == null || currentFeed.relateid == null) {
            return;
        }

        ArrayList<Parcelable> relateIds = new ArrayList<>();
        int curPos = collectVideoFeeds(relateIds, currentFeed.relateid, videoFeeds);
        VideosPagerManager.getInstance().cacheVideoNearby(relateIds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VideoUtil.EXTRA_RELATE_ID, currentFeed.relateid);
        intent.putExtra(EXTRA_VIDEO_CUR_POS, curPos);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_OFFSET, offset);
        intent.putExtra(VideoUtil.EXTRA_VIDEOS_FROM, VideoUtil.FROM_TYPE_12);
        intent.putExtra("from", source == null ? "" : source);
        context.startActivity(intent);
    }

    public static void showCommentBindDialog(Context context) {
        showBindPhoneDialog(context, StringUtils.getString(R.string.comment_comment));
    }

    /**
     * A null context shows nothing. The message formats the operation into the bind tip. The
     * dialog can be dismissed by touching outside it, and only the OK button acts.
     */
    public static void showBindPhoneDialog(final Context context, String operation) {
        if (context == null) {
            return;
        }
        CustomDialogNew mBindPhoneDialog = new CustomDialogNew(context);
        mBindPhoneDialog.setCanceledOnTouchOutside(true);
        mBindPhoneDialog.setCancelable(true);
        mBindPhoneDialog.setMessageText(StringUtils.getString(R.string.bind_phone_number_tip, operation));
        mBindPhoneDialog.setTitle("");
        mBindPhoneDialog.setOkText(StringUtils.getString(R.string.live_comment_go_bind));
        mBindPhoneDialog.setCancelText(StringUtils.getString(R.string.live_comment_not_bind));
        mBindPhoneDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // Opens registration with type 1 and skip false; the cancel and Trigger callbacks
                // do nothing.
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("skip", false);
                context.startActivity(intent);
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        mBindPhoneDialog.show();
    }

    /**
     * Fire-and-forget: the listener is built inline and the task isn't returned. onAsyncResponse
     * stores the settings, while the other two callbacks do nothing.
     */
    public static void requestBindSettings() {
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(HttpConstant.Other.BIND_SETTINGS, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                applyBindSettings(baseBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, BaseBean baseBean) {
                onSettingsFailed(httpError, errno, error, baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                onSettingsResponse(baseBean);
            }

            public void applyBindSettings(BaseBean baseBean) {
                // A null bean or empty data leaves all stored values unchanged.
                if (baseBean == null || TextUtils.isEmpty(baseBean.data)) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(baseBean.data);
                    // Each flag is written only when its key is present, so a missing key keeps
                    // the earlier stored value.
                    if (jo.has("link")) {
                        setBindLinkFlag(jo.getBoolean("link"));
                    }
                    if (jo.has("video")) {
                        setBindShootFlag(jo.getBoolean("video"));
                    }
                    // The time is stored last. If parsing or getBoolean throws first, the catch
                    // skips the time write and keeps the flags already written.
                    setBindTime(baseBean.time);
                } catch (Exception e) {
                }
            }

            public void onSettingsResponse(BaseBean bean) {

            }

            public void onSettingsFailed(HttpError httpError, int errno, String error, BaseBean baseBean) {

            }
        });
        HttpClient.send(request);
    }

    public static void showTakeVideoTip(Context context) {
        showBindPhoneDialog(context, StringUtils.getString(R.string.video_take_video));
    }

    public static void showConnectionTip(Context context) {
        showBindPhoneDialog(context, StringUtils.getString(R.string.video_connection));
    }

    /**
     * True only for a user who is neither logged in nor phone-bound and whose stored shoot flag is
     * true; the flag defaults to false.
     */
    public static boolean needBindForShoot() {
        return !UserUtils.isLoggedIn() && !UserUtils.isBindPhone() && getBindShootFlag();
    }

    /**
     * Same rule as needBindForShoot, using the stored link flag.
     */
    public static boolean needBindForLink() {
        return !UserUtils.isLoggedIn() && !UserUtils.isBindPhone() && getBindLinkFlag();
    }

    /**
     * Preference keys shared by the getters, setters and shouldShowBindTip below; changing one
     * orphans values stored under the old key.
     */
    private static final String MOBILE_BIND_VIDEO_SHOOT_KEY = "mobile_bind_video_shoot";

    private static final String MOBILE_BIND_VIDEO_LINK_KEY = "mobile_bind_video_link";

    private static final String COMMON_NEED_BIND_TIME_KEY = "common_need_bind_time";

    private static boolean getBindShootFlag() {
        return PreferenceCacheManager.getBoolean(VideoUtil.MOBILE_BIND_VIDEO_SHOOT_KEY, false);
    }

    private static boolean getBindLinkFlag() {
        return PreferenceCacheManager.getBoolean(VideoUtil.MOBILE_BIND_VIDEO_LINK_KEY, false);
    }

    private static void setBindShootFlag(boolean flag) {
        PreferenceCacheManager.putBoolean(VideoUtil.MOBILE_BIND_VIDEO_SHOOT_KEY, flag);
    }

    private static void setBindLinkFlag(boolean flag) {
        PreferenceCacheManager.putBoolean(VideoUtil.MOBILE_BIND_VIDEO_LINK_KEY, flag);
    }

    private static void setBindTime(long time) {
        PreferenceCacheManager.putLong(VideoUtil.COMMON_NEED_BIND_TIME_KEY, time);
    }

    /**
     * True only for a user who is neither logged in nor phone-bound and whose stored bind time is
     * still 0. That is the case when requestBindSettings never stored a time, or stored 0.
     */
    public static boolean shouldShowBindTip() {
        return !UserUtils.isLoggedIn() && !UserUtils.isBindPhone() && PreferenceCacheManager.getLong(VideoUtil.COMMON_NEED_BIND_TIME_KEY, 0L) == 0L;
    }

}
