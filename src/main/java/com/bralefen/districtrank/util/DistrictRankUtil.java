/*
 * Builds the district-rank HTTP requests and composes the shareable rank image. Each request
 * method fills a parameter map with a type of live or pcenter plus its own ids, turns it into a
 * URL for either the single-rank or the rank-list endpoint, and sends it with the caller's
 * listener, which receives the parsed bean. Sharing runs in order: the avatar is loaded as a
 * bitmap, drawn with the caller's background into a frame image, and written to one fixed file in
 * the cache directory. The callback then hears of success or failure through a shared main-looper
 * handler.
 */
package com.bralefen.districtrank.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.bean.DistrictRankListBean;
import com.bralefen.districtrank.view.LiveHostRankView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class DistrictRankUtil {
    /**
     * Shared by the success path and notifyShareFailed, so share callbacks and toasts always run
     * on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Resolved once when the class loads. The share image is written here, and getShareImageDir
     * creates the folders before each use.
     */
    private static final String CACHE_DIR = GlobalFunctions.getCacheRootPath(BaseApplication.getContext()) + File.separator + "video" + File.separator + "cache" + File.separator;
    /**
     * Values of the type parameter: LIVE_TYPE is used by every live request, PCENTER_TYPE only by
     * getPersonalDistrictRank.
     */
    public static final String LIVE_TYPE = "live";
    public static final String PCENTER_TYPE = "pcenter";
    /**
     * Fetches the rank for an author and live as seen by userId. Unlike the other request methods
     * it returns the HttpTask, so the caller can cancel it, as LiveHostRankView does in
     * resetState.
     */
    public static HttpTask getLiveDistrictRank(String authorId, String liveid, String userId, ModelRequestListener<DistrictRankBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", LIVE_TYPE);
        params.put("authorid", authorId);
        params.put("liveid", liveid);
        params.put("userid", userId);
        String url = HttpUtils.buildUrl(HttpConstant.DistrictRank.RANK, params);
        return HttpClient.send(new ModelRequest(0, url, listener));
    }
    /**
     * Always asks for the first page of a live's list, with offset 0 and num 20. Nothing is
     * returned, so the caller cannot cancel this request.
     */
    public static void getDistrictRankList(String authorId, String liveid, ModelRequestListener<DistrictRankListBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", LIVE_TYPE);
        params.put("authorid", authorId);
        params.put("liveid", liveid);
        params.put("offset", String.valueOf(0));
        params.put("num", String.valueOf(20));
        String url = HttpUtils.buildUrl(HttpConstant.DistrictRank.RANK_LIST, params);
        HttpClient.send(new ModelRequest(0, url, listener));
    }

    /**
     * The first 20 of one district's list; rankKey names the list that the dialog's tab shows.
     */
    public static void requestRankList(String districtCode, String rankKey, ModelRequestListener<DistrictRankListBean> listener) {
        // Keyed by district code and list key rather than by author, so any district's list can be
        // requested.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", LIVE_TYPE);
        params.put("district", districtCode);
        params.put("key", rankKey);
        params.put("offset", String.valueOf(0));
        params.put("num", String.valueOf(20));
        String url = HttpUtils.buildUrl(HttpConstant.DistrictRank.RANK_LIST, params);
        HttpClient.send(new ModelRequest(0, url, listener));
    }

    /**
     * The viewer's own place in the district of the live being watched.
     */
    public static void requestMyRank(String liveId, String districtCode, String userId, ModelRequestListener<DistrictRankBean> listener) {
        // Sends district in place of authorid to the same endpoint as getLiveDistrictRank, but
        // returns nothing, so the call cannot be cancelled.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", LIVE_TYPE);
        params.put("liveid", liveId);
        params.put("district", districtCode);
        params.put("userid", userId);
        String url = HttpUtils.buildUrl(HttpConstant.DistrictRank.RANK, params);
        HttpClient.send(new ModelRequest(0, url, listener));
    }




    /**
     * Personal-center variant: only type pcenter and the user id go to the rank endpoint.
     */
    public static void getPersonalDistrictRank(String userId, ModelRequestListener<DistrictRankBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", PCENTER_TYPE);
        params.put("userid", userId);
        String url = HttpUtils.buildUrl(HttpConstant.DistrictRank.RANK, params);
        HttpClient.send(new ModelRequest(0, url, listener));
    }

    /**
     * Loads the avatar through the image loader and, on success, composes, saves and reports the
     * share image. Loader failure, an unusable avatar, a failed write, a null callback and any
     * thrown error all end in notifyShareFailed. composeShareImage recycles background after a
     * successful compose, so callers must not use it afterwards.
     */
    public static void shareRankImage(final Context context, String avatar, final Bitmap background, final LiveHostRankView.LiveHostRankCallback callback) {
        FrescoImageLoader loader = FrescoImageLoader.getInstance();
        loader.loadBitmap(avatar, context, new BaseBitmapDataSubscriber() {


            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // An unusable avatar stops the share here, before any drawing.
                if (!BitmapUtils.isAvailable(bitmap)) {
                    notifyShareFailed(callback);
                    return;
                }
                try {
                    // composeShareImage recycles the avatar it is passed, so it receives the
                    // result of createBitmap rather than the loader's reference.
                    Bitmap shareBitmap = composeShareImage(context, background, Bitmap.createBitmap(bitmap));
                    // The file name is fixed, so each share overwrites the previous image.
                    final String shareImagePath = getShareImageDir() + "live_ranking_share.png";
                    // shareBitmap is recycled right after saving, whatever the outcome, because
                    // only the file path is handed on.
                    boolean write = BitmapUtils.saveBitmapToLocalPath(shareImagePath, shareBitmap, false);
                    if (shareBitmap != null) {
                        shareBitmap.recycle();
                    }
                    if (!write) {
                        notifyShareFailed(callback);
                        return;
                    }
                    // With no callback, notifyShareFailed still runs and only shows the failure
                    // toast.
                    if(callback == null){
                        notifyShareFailed(callback);
                        return;
                    }

                    // Success is reported on the main thread with the saved path and a description
                    // string from resources.
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShareReady(shareImagePath, StringUtils.getString(R.string.live_rank_share_desc));
                        }
                    });
                } catch (Throwable e) {
                    // Catching Throwable means an out-of-memory error while scaling or saving is
                    // also reported as a failed share.
                    notifyShareFailed(callback);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                notifyShareFailed(callback);
            }
        });
    }

    /**
     * Draws the share image at the size of the frame drawable, in four layers: a white fill, the
     * avatar centred near the top, the frame over it, then a centred strip of the background lower
     * down. Returns null when any source or scaled bitmap is unusable or has a non-positive size.
     * On success it recycles background, avatar, both scaled bitmaps and the frame.
     */
    private static Bitmap composeShareImage(Context context, Bitmap background, Bitmap avatar) {
        if (!BitmapUtils.isAvailable(background)) {
            return null;
        }
        if (background.getWidth() <= 0 || background.getHeight() <= 0) {
            return null;
        }
        Bitmap foreground = BitmapFactory.decodeResource(context.getResources(), R.drawable.chart_achievement_share_frame);
        int width = foreground.getWidth();
        int height = foreground.getHeight();
        if (!BitmapUtils.isAvailable(foreground)) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (!BitmapUtils.isAvailable(avatar)) {
            return null;
        }
        int avatarWidth = avatar.getWidth();
        int avatarHeight = avatar.getHeight();
        if (avatarWidth <= 0 || avatarHeight <= 0) {
            return null;
        }
        // The avatar box is a fixed fraction of the frame width. For a frame 1000 px wide,
        // avatarClipSize is 772.
        int avatarClipSize = (int) (width * 0.77264655f);
        // Math.max makes the scaled avatar cover the box on both sides. A 200x100 avatar with a
        // 772 box gets scale max(3.86, 7.72) = 7.72, giving 1544x772.
        float avatarScale = Math.max((float) avatarClipSize / (float) avatarWidth, (float) avatarClipSize / (float) avatarHeight);
        Bitmap scaledAvatar = Bitmap.createScaledBitmap(avatar, (int) (avatarWidth * avatarScale), (int) (avatarHeight * avatarScale), true);
        if (!BitmapUtils.isAvailable(scaledAvatar)) {
            return null;
        }
        if (scaledAvatar.getWidth() <= 0 || scaledAvatar.getHeight() <= 0) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        // The white fill lies under everything, so transparent areas of the avatar or frame show
        // white.
        paint.setColor(context.getResources().getColor(R.color.white));
        Rect backgroundRect = new Rect(0, 0, width, height);
        canvas.drawRect(backgroundRect, paint);
        Rect avatarSrcRect = new Rect();
        avatarSrcRect.left = 0;
        avatarSrcRect.top = 0;
        avatarSrcRect.right = scaledAvatar.getWidth();
        avatarSrcRect.bottom = scaledAvatar.getHeight();
        Rect avatarDstRect = new Rect();
        // The whole scaled avatar is centred horizontally. When it is wider than the frame, left
        // goes negative, e.g. (1000 - 1544) / 2 = -272, and the canvas cuts off what falls
        // outside.
        avatarDstRect.left = (width - scaledAvatar.getWidth()) / 2;
        // The avatar top sits at 14.3% of the frame height: 143 px for a 1000 px tall frame.
        avatarDstRect.top = (int) (height * 0.143f);
        // The destination is 5 px larger than the source in each direction, so drawBitmap
        // stretches the avatar slightly.
        avatarDstRect.right = avatarDstRect.left + scaledAvatar.getWidth() + 5;
        avatarDstRect.bottom = avatarDstRect.top + scaledAvatar.getHeight() + 5;
        canvas.drawBitmap(scaledAvatar, avatarSrcRect, avatarDstRect, null);
        Rect foregroundSrcRect = new Rect();
        foregroundSrcRect.left = 0;
        foregroundSrcRect.top = 0;
        foregroundSrcRect.right = foregroundSrcRect.left + width;
        foregroundSrcRect.bottom = foregroundSrcRect.top + height;
        Rect foregroundDestRect = new Rect(foregroundSrcRect);
        // The frame is drawn at 1:1 over the avatar, with the same source and destination
        // rectangle.
        canvas.drawBitmap(foreground, foregroundSrcRect, foregroundDestRect, null);
        // For a 1000 px tall frame, backgroundHeight is 153 and the content height is 153 - 50 =
        // 103. The background is scaled to 103 px tall and keeps its aspect ratio.
        int backgroundHeight = (int) (height * 0.153f);
        int backgroundContentHeight = backgroundHeight - (int) (height * 0.05f);
        float backgroundScale = (float) backgroundContentHeight / (float) background.getHeight();
        Bitmap scaledBackground = Bitmap.createScaledBitmap(background, (int) (background.getWidth() * backgroundScale), (int) (background.getHeight() * backgroundScale), true);
        if (!BitmapUtils.isAvailable(scaledBackground)) {
            return null;
        }
        if (scaledBackground.getWidth() <= 0 || scaledBackground.getHeight() <= 0) {
            return null;
        }
        Rect backgroundSrcRect = new Rect();
        // Takes a centred slice at most avatarClipSize wide from the scaled background. left
        // clamps at 0 and right at the bitmap width, so a narrower background is used whole.
        backgroundSrcRect.left = (scaledBackground.getWidth() - avatarClipSize) / 2;
        if (backgroundSrcRect.left < 0) {
            backgroundSrcRect.left = 0;
        }
        backgroundSrcRect.top = 0;
        backgroundSrcRect.right = backgroundSrcRect.left + avatarClipSize;
        if (backgroundSrcRect.right > scaledBackground.getWidth()) {
            backgroundSrcRect.right = scaledBackground.getWidth();
        }
        backgroundSrcRect.bottom = backgroundSrcRect.top + scaledBackground.getHeight();
        Rect backgroundDestRect = new Rect();
        backgroundDestRect.left = (width - backgroundSrcRect.width()) / 2;
        // The strip starts at 58% of the frame height, plus half the gap between backgroundHeight
        // and the scaled height, minus 10 px. For a 1000 px frame and a 103 px strip: 580 + 25 -
        // 10 = 595.
        backgroundDestRect.top = (int) (height * 0.58f) + (backgroundHeight - scaledBackground.getHeight()) / 2 - 10;
        backgroundDestRect.right = backgroundDestRect.left + backgroundSrcRect.width();
        backgroundDestRect.bottom = backgroundDestRect.top + backgroundSrcRect.height();
        canvas.drawBitmap(scaledBackground, backgroundSrcRect, backgroundDestRect, null);
        // The caller's background is recycled here. The early null returns above recycle nothing.
        background.recycle();
        scaledBackground.recycle();
        avatar.recycle();
        scaledAvatar.recycle();
        foreground.recycle();
        return resultBitmap;
    }

    /**
     * Posts to the main thread. The callback, if any, is told first, and the failure toast is
     * shown either way.
     */
    private static void notifyShareFailed(final LiveHostRankView.LiveHostRankCallback callback) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShareFailed();
                }
                ToastUtils.showToast(BaseApplication.getContext(), R.string.live_rank_share_failure);
            }
        });
    }

    /**
     * Creates the cache directory before each write and returns it with its trailing separator, so
     * a file name can be appended directly.
     */
    private static String getShareImageDir() {
        FileUtils.mkdirs(CACHE_DIR);
        return CACHE_DIR;
    }

}
