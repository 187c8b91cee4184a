/*
 * Manages the app's per-user music library: it reads and writes song rows through MusicDBHandler,
 * starts downloads through MusicDownLoaderManager, and calls the search, ranking and play-report
 * endpoints through MusicHTTPController. Database and file work runs on a fixed pool of
 * background-priority threads, and results are usually handed back by posting to a WeakHandler.
 * Each download request parks its source object in one of three pending maps keyed by song id. The
 * downloader callbacks look that entry up, build a MusicDBBean, save it, and pass success, failure
 * or progress to every registered ManagerDownLoadCallBack. Song ids may carry a suffix after an
 * underscore, so many lookups compare only the part before the first underscore. release() nulls
 * the singleton and the shared maps, and every downloader callback here checks for that before
 * touching them.
 */
package com.bralefen.music;

import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;

import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.music.bean.DownLoadBean;
import com.bralefen.music.bean.MusicDBBean;
import com.bralefen.music.bean.inter.ManagerDownLoadCallBack;
import com.bralefen.music.bean.inter.ManagerDownLoadStatusCallBack;
import com.bralefen.music.bean.inter.ManagerSearchCallBack;
import com.bralefen.music.bean.inter.ManagerSearchMusicALLCallBack;
import com.bralefen.music.bean.inter.ManagerSearchMusicPlayedCallBack;
import com.bralefen.music.bean.musclist.MusicListAdapterBean;
import com.bralefen.music.bean.ranking.KMusicRanking;
import com.bralefen.music.bean.ranking.Song;
import com.bralefen.music.bean.search.MusicSearchBean;
import com.bralefen.music.bean.search.Result;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.music.helper.MusicDownLoaderManager;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.music.helper.MusicHTTPController;
import com.bralefen.network.HttpConstant;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A single process-wide instance comes from getInstance(). Its state lives in instance fields, so
 * after release() the next getInstance() builds a fresh object with empty maps and a new thread
 * pool.
 */
public class MusicManager implements WeakHandler.IHandler {

    public static boolean enabled = true;

    /**
     * Volatile so that the double-checked locking in getInstance() never hands out a reference to
     * a partly constructed object.
     */
    private static volatile MusicManager instance;
    private static final String dbThreadName = "MusicDBThread";

    public static final String transferDataKey = "transfer_data";
    public static final String transferRequestDataKey = "transfer_request_data";

    /**
     * Most results meant for callers are posted through this handler, which moves the call off the
     * pool or downloader thread that produced it.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Only one played-music listener is held. queryPlayedMusic overwrites it, so a result goes to
     * whichever callback is stored when the post runs, which is not necessarily the one passed
     * with that query.
     */
    private ManagerSearchMusicPlayedCallBack searchPlayedCallBack;

    /**
     * Downloads in flight, so a downloader callback can recover the object its request was made
     * for. pendingMusicBeans is keyed by the id before its first underscore, while pendingResults
     * and pendingSongs use songid as given. Progress events read an entry; success and error
     * remove it.
     */
    private HashMap<String, MusicDBBean> pendingMusicBeans = new HashMap<>();
    private HashMap<String, Result> pendingResults = new HashMap<>();
    private HashMap<String, Song> pendingSongs = new HashMap<>();

    /**
     * Listeners for download outcomes. The list is created lazily on the first add and set back to
     * null by release().
     */
    private List<ManagerDownLoadCallBack> downLoadCallBacks;

    private final ThreadFactory threadFactory = new PriorityThreadFactory(
            Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * The pool size is twice the CPU count, e.g. 8 threads on a 4-core device. This initializer
     * reads threadFactory, so that field must stay declared above this one; otherwise it would
     * still be null here.
     */
    private final Executor executor = Executors.newFixedThreadPool(Runtime
            .getRuntime().availableProcessors() * 2, threadFactory);

    private MusicManager() {
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    /**
     * Left empty because nothing in this class sends messages to the handler; it is only used
     * through post().
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /***
     * Clears the singleton instance and its state
     */
    public void release() {
        // The downloader callbacks test the nulled maps, so downloads still running after release
        // end without saving or notifying, and the notify methods return early once the listener
        // list is null. The executor is shut down, so this object accepts no further background
        // work.
        if (instance != null) {
            instance = null;
            searchPlayedCallBack = null;
            downLoadCallBacks = null;

            pendingMusicBeans = null;
            pendingResults = null;
            pendingSongs = null;

            ((ExecutorService) executor).shutdown();
        }
    }

    // /////////////////////////////////////
    // Music List
    // /////////////////////////////////////

    public void queryPlayedMusic(ManagerSearchMusicPlayedCallBack callBack) {
        // The listener is stored before the query starts. The value 100 is passed unchanged as the
        // played argument that findMusicByUserAndPlayed filters on.
        this.searchPlayedCallBack = callBack;
        loadMusicByPlayed(100);
    }

    public void queryAllMusic(final ManagerSearchMusicALLCallBack callBack) {
        // Building the list touches the database and the file system, so it runs on the pool. Both
        // outcomes are posted back, and any exception is reported as onError(0).
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<MusicListAdapterBean> list = getMusicList();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null)
                                callBack.onSuccess(list);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null)
                                callBack.onError(0);
                        }
                    });
                }
            }
        });
    }

    public void deleteMusic(final MusicListAdapterBean bean) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The row is matched on its full id, including any underscore suffix. The two
                    // file deletes share this try, so if the database delete throws, the files
                    // stay in place. Failures are only logged, and the caller is not told either
                    // way.
                    MusicDBHandler.getInstance().deleteByWhere(MusicDBBean.class, WhereBuilder.b("id", "=", bean.id));
                    MusicFileController.deleteFile(bean.sdCardPath);
                    MusicFileController.deleteFile(bean.lyricsPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Update playing data
     */
    public void updatePlayInfo(MusicDBBean bean) {
        // createTime is refreshed because getMusicList sorts by it, newest first, so a just-played
        // song moves to the top. Only the played and createTime columns are written, on the pool,
        // so the method returns before the row changes.
        bean.createTime = System.currentTimeMillis();
        updateMusicColumns(bean, "played", "createTime");
    }

    public void downloadMusic(MusicDBBean bean) {
        // No callback is passed to the downloader, so no pending entry is stored for this request.
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.id = bean.id;
        downLoadBean.url = bean.musicPath;
        downLoadBean.savePath = bean.lyricsPath;
        MusicDownLoaderManager.getInstance().download(downLoadBean, null);
    }

    /**
     * Same request as downloadMusic, built from a search Result's id, voice path and lyrics path.
     */
    public void downloadResult(final Result result) {
        DownLoadBean bean = new DownLoadBean();
        bean.id = result.songid;
        bean.url = result.voicepath;
        bean.savePath = result.lyricspath;
        MusicDownLoaderManager.getInstance().download(bean, null);
    }

    /**
     * Same request as downloadResult, built from a ranking Song's fields.
     */
    public void downloadSong(final Song result) {
        DownLoadBean bean = new DownLoadBean();
        bean.id = result.songid;
        bean.url = result.voicepath;
        bean.savePath = result.lyricspath;
        MusicDownLoaderManager.getInstance().download(bean, null);
    }

    /**
     * Removes one matching occurrence, so a listener that was added twice stays registered once.
     */
    public void removeDownLoadCallBack(ManagerDownLoadCallBack callBack) {
        if (downLoadCallBacks == null)
            return;
        downLoadCallBacks.remove(callBack);
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice makes it receive every event
     * twice.
     */
    public void addDownLoadCallBack(ManagerDownLoadCallBack callBack) {
        if (downLoadCallBacks == null)
            downLoadCallBacks = new ArrayList<>();
        downLoadCallBacks.add(callBack);
    }

    /**
     * Listeners are called in registration order on the calling thread. A listener must not add or
     * remove listeners from inside its callback, because the list is iterated directly and
     * ConcurrentModificationException would be thrown.
     */
    public void notifyDownLoadSuccess(MusicDBBean bean) {
        if (downLoadCallBacks == null)
            return;

        for (ManagerDownLoadCallBack callBack : downLoadCallBacks) {
            callBack.onSuccess(bean);
        }
    }

    /**
     * Failures always carry code 0. bean can be null when no pending entry matched; see the
     * onError path of downloadMusicWithStatus.
     */
    public void notifyDownLoadFailed(MusicDBBean bean) {
        if (downLoadCallBacks == null)
            return;

        for (ManagerDownLoadCallBack callBack : downLoadCallBacks) {
            callBack.onError(0, bean);
        }
    }

    /**
     * Runs on whatever thread the downloader reports progress from. The progress paths in this
     * class call it directly rather than posting through the handler.
     */
    public void notifyDownLoadProgress(MusicDBBean bean, long current, long total) {
        if (downLoadCallBacks == null)
            return;

        for (ManagerDownLoadCallBack callBack : downLoadCallBacks) {
            callBack.onProgress(bean, current, total);
        }
    }

    /**
     * Music module should download with the callback information
     *
     * @param bean               The MusicDBBean object
     * @param statusCallBack     Download callback status
     */
    public <T> void downloadMusicWithStatus(final MusicDBBean bean, final ManagerDownLoadStatusCallBack statusCallBack) {
        // Free space is checked before anything is queued. Below 100, the user sees a toast,
        // statusCallBack gets 0, and no pending entry is stored.
        if (MusicFileController.getAvailableSpaceMb() < 100) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.music_file_nosize));
            statusCallBack.onStatusChanged(0);
            return;
        }

        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.id = bean.id;
        downLoadBean.savePath = bean.lyricsPath;
        downLoadBean.url = bean.musicPath;
        // The pending key is the id before the first underscore, e.g. "5012_88" becomes "5012".
        // The callbacks cut downLoadBean.id the same way, so both sides reach one key, and two
        // downloads that share a prefix overwrite each other's entry.
        String id = downLoadBean.id;
        if (id.contains("_"))
            id = id.split("_")[0];
        pendingMusicBeans.put(id, bean);

        MusicDownLoaderManager.getInstance().download(downLoadBean, new MusicDownLoaderManager.DownLoadCallBack() {


            @Override
            public void onSuccess(final String path, final String path2, final DownLoadBean downLoadBean) {
                // release() may already have nulled the map, in which case the event is dropped.
                if (pendingMusicBeans == null)
                    return;

                // Saving hits the database, so the rest of this success path moves to the pool.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String id = downLoadBean.id;
                        if (id.contains("_"))
                            id = id.split("_")[0];
                        // The field is read into a local because release() can null it between the
                        // check above and this task running.
                        HashMap<String, MusicDBBean> beans = pendingMusicBeans;
                        MusicDBBean musicBean = beans == null ? null : beans.remove(id);
                        if (musicBean == null)
                            return;
                        // The pending bean gets its download results before saving: path2 becomes
                        // sdCardPath and path becomes sdCardPathLyrics. This matches the
                        // callback's argument order, lyrics path first, as the other two download
                        // methods name it. versionCode is set to 1 and played to 102.
                        musicBean.id = bean.id;
                        musicBean.createTime = System.currentTimeMillis();
                        musicBean.sdCardPath = path2;
                        musicBean.sdCardPathLyrics = path;
                        musicBean.versionCode = 1;
                        musicBean.played = 102;
                        try {
                            // A save failure goes only to statusCallBack, as status 0. On success,
                            // the registered listeners are notified through the handler instead,
                            // and statusCallBack hears nothing.
                            saveMusic(musicBean);
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusCallBack.onStatusChanged(0);
                                }
                            });
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDownLoadSuccess(bean);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Exception error, String msg, int statusCode, DownLoadBean downLoadBean) {
                if (pendingMusicBeans == null)
                    return;

                // Removing the entry means later progress events for this id find nothing and are
                // ignored. If nothing was pending, listeners are still notified, with a null bean.
                String id = downLoadBean.id;
                if (id.contains("_"))
                    id = id.split("_")[0];
                final MusicDBBean musicBean = pendingMusicBeans.remove(id);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownLoadFailed(musicBean);
                    }
                });
            }

            @Override
            public void onProgress(long current, long total, boolean isProgress, DownLoadBean downLoadBean) {
                if (pendingMusicBeans == null)
                    return;

                String id = downLoadBean.id;
                if (id.contains("_"))
                    id = id.split("_")[0];
                // Uses get rather than remove, because the entry must stay until success or error
                // removes it.
                final MusicDBBean musicBean = pendingMusicBeans.get(id);

                if (musicBean == null)
                    return;

                notifyDownLoadProgress(musicBean, current, total);
            }
        });
    }

    /**
     * Music module should be called using downloads file
     *
     * @param song               Download results
     * @param statusCallBack Download callback status
     */
    public void downloadSongWithStatus(final Song song,
                                       final ManagerDownLoadStatusCallBack statusCallBack) {
        // The pending entry is keyed by the full songid, the same value put into downLoadBean.id
        // that the callbacks look up.
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.id = song.songid;
        downLoadBean.savePath = song.lyricspath;
        downLoadBean.url = song.voicepath;
        pendingSongs.put(song.songid, song);

        // Below 100 free, the user gets a toast and statusCallBack gets 0, and the download is not
        // started.
        if (MusicFileController.getAvailableSpaceMb() < 100) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.music_file_nosize));
            statusCallBack.onStatusChanged(0);
            return;
        }

        MusicDownLoaderManager.getInstance().download(downLoadBean, new MusicDownLoaderManager.DownLoadCallBack() {

            @Override
            public void onSuccess(String sdCardPathLyrics, String sdCardPath, DownLoadBean downLoadBean) {
                if (pendingSongs == null)
                    return;
                Song result = pendingSongs.remove(downLoadBean.id);
                if (result == null)
                    return;
                final MusicDBBean musicBean = new MusicDBBean();
                // Row ids are per user. A songid without an underscore gets "_" plus the user id
                // appended, e.g. songid "777" for user "42" becomes "777_42". An id that already
                // contains an underscore is kept as is.
                if (result.songid.contains("_"))
                    musicBean.id = result.songid;
                else
                    musicBean.id = result.songid + "_" + UserUtils.getUserId();
                musicBean.createTime = System.currentTimeMillis();
                musicBean.content = result.content;
                musicBean.userID = UserUtils.getUserId();
                musicBean.sdCardPath = sdCardPath;
                musicBean.versionCode = 1;
                musicBean.singer = result.singer;
                musicBean.musicName = result.songname;
                musicBean.played = 102;
                musicBean.musicPath = result.voicepath;
                musicBean.lyricsPath = result.lyricspath;
                musicBean.sdCardPathLyrics = sdCardPathLyrics;

                // Saved on the thread that delivers onSuccess, not on the pool. The save finishes
                // before listeners are posted, so a listener that reads the database finds the
                // row.
                saveMusic(musicBean);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownLoadSuccess(musicBean);
                    }
                });
            }

            @Override
            public void onError(Exception error, String msg, int statusCode, DownLoadBean downLoadBean) {
                if (pendingSongs == null)
                    return;
                Song result = pendingSongs.remove(downLoadBean.id);
                if (result == null)
                    return;
                // The failure bean is built from the same fields as on success, except that
                // sdCardPath and sdCardPathLyrics are left unset.
                final MusicDBBean musicBean = new MusicDBBean();
                if (result.songid.contains("_"))
                    musicBean.id = result.songid;
                else
                    musicBean.id = result.songid + "_" + UserUtils.getUserId();
                musicBean.createTime = System.currentTimeMillis();
                musicBean.content = result.content;
                musicBean.userID = UserUtils.getUserId();
                musicBean.versionCode = 1;
                musicBean.singer = result.singer;
                musicBean.musicName = result.songname;
                musicBean.played = 102;
                musicBean.musicPath = result.voicepath;
                musicBean.lyricsPath = result.lyricspath;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownLoadFailed(musicBean);
                    }
                });
            }

            @Override
            public void onProgress(long current, long total, boolean isProgress, DownLoadBean downLoadBean) {
                if (pendingSongs == null)
                    return;
                Song result = pendingSongs
                        .get(downLoadBean.id);
                if (result == null)
                    return;
                // A new MusicDBBean is built for every progress event, here and in the Result path
                // below. Listeners therefore cannot match beans by identity across events and
                // should compare ids instead.
                MusicDBBean musicBean = new MusicDBBean();
                if (result.songid.contains("_"))
                    musicBean.id = result.songid;
                else
                    musicBean.id = result.songid + "_" + UserUtils.getUserId();
                musicBean.createTime = System.currentTimeMillis();
                musicBean.content = result.content;
                musicBean.userID = UserUtils.getUserId();
                musicBean.versionCode = 1;
                musicBean.singer = result.singer;
                musicBean.musicName = result.songname;
                musicBean.played = 102;
                musicBean.musicPath = result.voicepath;
                musicBean.lyricsPath = result.lyricspath;

                notifyDownLoadProgress(musicBean, current, total);
            }
        });
    }

    /**
     * Music module should be called the downloaded file
     *
     * @param result         Download results
     * @param statusCallBack Download callback status
     */
    public void downloadResultWithStatus(final Result result,
                                         final ManagerDownLoadStatusCallBack statusCallBack) {
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.id = result.songid;
        downLoadBean.savePath = result.lyricspath;
        downLoadBean.url = result.voicepath;
        // Keyed by the full songid, which is the key onSuccess, onError and onProgress look up
        // through downLoadBean.id.
        pendingResults.put(result.songid, result);

        if (MusicFileController.getAvailableSpaceMb() < 100) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.music_file_nosize));
            statusCallBack.onStatusChanged(0);
            return;
        }

        MusicDownLoaderManager.getInstance().download(downLoadBean, new MusicDownLoaderManager.DownLoadCallBack() {
            @Override
            public void onSuccess(String sdCardPathLyrics, String sdCardPath, DownLoadBean downLoadBean) {
                if (pendingResults == null)
                    return;
                Result result = pendingResults.remove(downLoadBean.id);
                if (result == null)
                    return;
                MusicDBBean musicBean = new MusicDBBean();
                if (result.songid.contains("_"))
                    musicBean.id = result.songid;
                else
                    musicBean.id = result.songid + "_" + UserUtils.getUserId();
                musicBean.createTime = System.currentTimeMillis();
                musicBean.content = result.content;
                musicBean.userID = UserUtils.getUserId();
                musicBean.sdCardPath = sdCardPath;
                musicBean.versionCode = 1;
                musicBean.singer = result.singer;
                musicBean.musicName = result.songname;
                musicBean.played = 102;
                musicBean.musicPath = result.voicepath;
                musicBean.lyricsPath = result.lyricspath;
                musicBean.sdCardPathLyrics = sdCardPathLyrics;

                // Here saving and notifying both run on the thread that delivers onSuccess;
                // neither step is moved to the pool or posted to the handler.
                saveMusic(musicBean);

                notifyDownLoadSuccess(musicBean);
            }

            @Override
            public void onError(Exception error, String msg, int statusCode, DownLoadBean downLoadBean) {
                if (pendingResults == null)
                    return;
                Result result = pendingResults.remove(downLoadBean.id);
                if (result == null)
                    return;
                final MusicDBBean musicBean = new MusicDBBean();
                if (result.songid.contains("_"))
                    musicBean.id = result.songid;
                else
                    musicBean.id = result.songid + "_" + UserUtils.getUserId();
                musicBean.createTime = System.currentTimeMillis();
                musicBean.content = result.content;
                musicBean.userID = UserUtils.getUserId();
                musicBean.versionCode = 1;
                musicBean.singer = result.singer;
                musicBean.musicName = result.songname;
                musicBean.played = 102;
                musicBean.musicPath = result.voicepath;
                musicBean.lyricsPath = result.lyricspath;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownLoadFailed(musicBean);
                    }
                });
            }

            @Override
            public void onProgress(long current, long total, boolean isProgress, DownLoadBean downLoadBean) {
                if (pendingResults == null)
                    return;
                Result result = pendingResults.get(downLoadBean.id);
                if (result == null)
                    return;
                MusicDBBean musicBean = new MusicDBBean();
                if (result.songid.contains("_"))
                    musicBean.id = result.songid;
                else
                    musicBean.id = result.songid + "_" + UserUtils.getUserId();
                musicBean.createTime = System.currentTimeMillis();
                musicBean.content = result.content;
                musicBean.userID = UserUtils.getUserId();
                musicBean.versionCode = 1;
                musicBean.singer = result.singer;
                musicBean.musicName = result.songname;
                musicBean.played = 102;
                musicBean.musicPath = result.voicepath;
                musicBean.lyricsPath = result.lyricspath;

                notifyDownLoadProgress(musicBean, current, total);
            }
        });
    }


    // /////////////////////////////////////
    // Music Used for statistical information
    // /////////////////////////////////////

    public void reportMusicPlay(String songId) {
        // Only the part before the first underscore is sent, so a stored row id like "777_42" is
        // reported as "777" to both the analytics event and the play-report endpoint.
        if (songId.contains("_"))
            songId = songId.split("_")[0];
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "music_play", "songid", songId);
        MusicHTTPController.getInstance().reportSongPlay(HttpConstant.MUSIC.PLAY_REPORT,
                songId);
    }

    // /////////////////////////////////////
    // Search for music
    // /////////////////////////////////////

    // Converts dp to pixels

    private int dpToPx(int dp) {
        // applyDimension scales by display density, e.g. 55 dp at density 3.0 gives 165 px, and
        // the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext()
                .getResources().getDisplayMetrics());
    }

    public void searchMusic(String num, final String name, int page, final ManagerSearchCallBack callBack) {
        // The page size follows screen height: the height is divided by a 55 dp row in integer
        // arithmetic, and 3 is added. A 1920 px screen at density 3.0 gives 1920 / 165 = 11, so 14
        // results are requested.
        int height = (int) Math.ceil((DisplayUtils.getScreenHeight() / (dpToPx(55))));
        int number = height + 3;
        HashMap<String, String> params = new HashMap<>();
        params.put("num", "" + number);
        params.put("name", name);
        params.put("p", "" + page);

        // The num argument goes to the controller separately from params, whose "num" entry holds
        // the computed count, not that argument.
        MusicHTTPController.getInstance().searchMusic(num, params, new MusicHTTPController.SearchMusicCallBack() {
            @Override
            public void onSuccess(final MusicSearchBean bean) {
                // The search term is stored on the bean because markSearchResults uses bean.key to
                // query the local database.
                bean.key = name;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Marking reads the database and the file system, so it runs on the
                            // pool. An exception there reaches the caller as code 0, while HTTP
                            // errors below pass their status code through.
                            markSearchResults(bean);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null)
                                        callBack.onSuccess(bean);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null)
                                        callBack.onError(0);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(Exception error, String msg, int statusCode) {
                // Called directly, not posted, so it runs on whichever thread the HTTP controller
                // uses to report errors.
                if (callBack != null)
                    callBack.onError(statusCode);
            }
        });

    }

    // /////////////////////////////////////
    // Get song rankings
    // /////////////////////////////////////

    public void fetchMusicRanking(final String type, final String region, final MusicHTTPController.KMusicRankingCallBack callBack) {

        MusicHTTPController.getInstance().fetchRanking(type, region, new MusicHTTPController.KMusicRankingCallBack() {

            @Override
            public void onSuccess(final KMusicRanking bean) {
                // Marking happens only when a callback exists. It runs on the HTTP callback
                // thread, before the result is posted.
                if (callBack != null) {
                    markRankingSongs(bean);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(bean);
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception error, final String msg, final int statusCode) {
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(error, msg, statusCode);
                        }
                    });
                }
            }
        });
    }

    // /////////////////////////////////////
    // Private Method
    // ////////////////////////////////////

    private void loadMusicByPlayed(final int played) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String us = UserUtils.getUserId();
                    // The user id is read when the task runs, not when it was queued. Both the
                    // result and an error (code 0) go to searchPlayedCallBack as it stands at post
                    // time.
                    final List<MusicDBBean> beans = MusicDBHandler.getInstance().findMusicByUserAndPlayed(us, played);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (searchPlayedCallBack != null)
                                searchPlayedCallBack.onSuccess(beans);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (searchPlayedCallBack != null)
                                searchPlayedCallBack.onError(0);
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs on a pool thread, since it queries the database and checks files. Any exception
     * propagates to queryAllMusic, which reports onError(0).
     */
    private ArrayList<MusicListAdapterBean> getMusicList() {
        String us = UserUtils.getUserId();
        List<MusicDBBean> musicAll = MusicDBHandler.getInstance().findMusicListByUser(us);

        // Newest first
        Collections.sort(musicAll, new Comparator<MusicDBBean>() {
            @Override
            public int compare(MusicDBBean lhs, MusicDBBean rhs) {

                // Compares explicitly instead of subtracting, so two long timestamps never
                // overflow an int result.
                if (lhs.createTime < rhs.createTime) {
                    return 1;
                } else if (lhs.createTime == rhs.createTime) {
                    return 0;
                } else
                    return -1;
            }

        });

        // Active downloads are fetched once and scanned again for each row, so the cost grows with
        // rows times active downloads.
        List<DownLoadBean> loadBeans = MusicDownLoaderManager.getInstance().getActiveList();

        ArrayList<MusicListAdapterBean> list = new ArrayList<>();

        for (MusicDBBean musicDBBean : musicAll) {
            // Null rows and rows with an empty id are left out of the list.
            if (musicDBBean != null && !TextUtils.isEmpty(musicDBBean.id)) {
                MusicListAdapterBean bean = new MusicListAdapterBean(musicDBBean);
                File f = new File(bean.sdCardPath);
                // A row whose file is missing is shown with played set to 101, whatever the
                // database holds. The database row itself is not changed.
                if (!f.exists()) {
                    bean.played = 101;
                }

                // Both ids are cut at the first underscore before comparing, so a row "777_42"
                // matches a download whose id is "777". The first match supplies the progress
                // numbers.
                String id = bean.id;
                if (id.contains("_"))
                    id = id.split("_")[0];
                for (DownLoadBean dbbean : loadBeans) {
                    if (dbbean != null && !TextUtils.isEmpty(dbbean.id)) {
                        String id2 = dbbean.id;
                        if (id2.contains("_"))
                            id2 = id2.split("_")[0];
                        if (id2.equals(id)) {
                            bean.loadingCurrent = dbbean.downloadedSize;
                            bean.loadingTotal = dbbean.totalSize;
                            break;
                        }
                    }
                }
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Runs on the pool, so the caller gets no result and the row changes some time after this
     * returns.
     */
    private void updateMusicColumns(final MusicDBBean musicBean, final String... columns) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MusicDBHandler.getInstance().updateMusic(musicBean, columns);
            }
        });
    }

    private void saveMusic(MusicDBBean musicDBBean) {
        // Upsert keyed on the current user and the full row id: a missing row is inserted, and an
        // existing one is passed to updateMusicState. It runs synchronously on the caller's
        // thread.
        MusicDBBean bean = MusicDBHandler.getInstance().findMusicById(UserUtils.getUserId(), musicDBBean.id);

        if (bean == null) {
            MusicDBHandler.getInstance().saveMusicBean(musicDBBean);
        } else {
            MusicDBHandler.getInstance().updateMusicState(musicDBBean);
        }
    }

    private void markSearchResults(MusicSearchBean musicSearchBean) {
        // Nothing is marked when there are no results. The key that searchMusic set on the bean is
        // the term used for the database search below.
        if (musicSearchBean == null || musicSearchBean.result == null || musicSearchBean.result.size() <= 0)
            return;
        String us = UserUtils.getUserId();
        // Only local rows with a file present at sdCardPath are used. A result is linked to a row
        // when the cache path built from the result's id prefix equals the row's sdCardPath, and
        // each row links to the first such result.
        List<MusicDBBean> list = MusicDBHandler.getInstance().searchMusic(us, musicSearchBean.key);
        for (MusicDBBean bean : list) {
            if (bean == null || TextUtils.isEmpty(bean.sdCardPath))
                continue;
            File file = new File(bean.sdCardPath);
            if (!file.exists())
                continue;
            for (Result result : musicSearchBean.result) {
                if (result == null || TextUtils.isEmpty(result.voicepath))
                    continue;
                String songId = result.songid;
                if (songId.contains("_"))
                    songId = songId.split("_")[0];
                String path = MusicFileController.getCachePath(songId);
                if (TextUtils.equals(bean.sdCardPath, path)) {
                    result.dbBean = bean;
                    break;
                }
            }
        }


        // The second pass copies progress from active downloads onto results. Each download id is
        // cut at its first underscore and compared with result.songid as given.
        List<DownLoadBean> loadBeans = MusicDownLoaderManager.getInstance().getActiveList();
        if (loadBeans == null || loadBeans.size() <= 0)
            return;
        for (DownLoadBean dbbean : loadBeans) {
            // Downloads with no url are skipped.
            if (dbbean == null || TextUtils.isEmpty(dbbean.url))
                continue;
            for (Result result : musicSearchBean.result) {
                if (result == null || TextUtils.isEmpty(result.voicepath))
                    continue;
                String songId = dbbean.id;
                if (songId.contains("_"))
                    songId = songId.split("_")[0];

                if (result.songid.equals(songId)) {
                    result.loadingCurrent = dbbean.downloadedSize;
                    result.loadingTotal = dbbean.totalSize;
                    break;
                }
            }
        }
    }


    /**
     * Every song's dbBean is reset to null first, so running this again on the same ranking drops
     * links to rows whose files have since gone.
     */
    public void markRankingSongs(KMusicRanking musicRanking) {
        if (musicRanking != null && musicRanking.songs != null) {
            for (Song s : musicRanking.songs) {
                s.dbBean = null;
            }
        }
        if (musicRanking == null || musicRanking.songs == null || musicRanking.songs.size() <= 0)
            return;
        String us = UserUtils.getUserId();
        // Searches the user's rows with an empty key instead of a search term. Each row whose file
        // exists is then linked to the first song whose cache path equals its sdCardPath.
        List<MusicDBBean> list = MusicDBHandler.getInstance().searchMusic(us, "");
        for (MusicDBBean bean : list) {
            if (bean == null || TextUtils.isEmpty(bean.sdCardPath))
                continue;
            File file = new File(bean.sdCardPath);
            if (!file.exists())
                continue;
            for (Song result : musicRanking.songs) {
                if (result == null || TextUtils.isEmpty(result.voicepath))
                    continue;
                String songId = result.songid;
                if (songId.contains("_"))
                    songId = songId.split("_")[0];
                String path = MusicFileController.getCachePath(songId);
                if (TextUtils.equals(bean.sdCardPath, path)) {
                    result.dbBean = bean;
                    break;
                }
            }
        }


        // Same progress pass as in markSearchResults: each download id is cut at its first
        // underscore, and its sizes are copied onto the first song whose songid equals it.
        List<DownLoadBean> loadBeans = MusicDownLoaderManager.getInstance().getActiveList();
        if (loadBeans == null || loadBeans.size() <= 0)
            return;
        for (DownLoadBean dbbean : loadBeans) {
            if (dbbean == null || TextUtils.isEmpty(dbbean.url))
                continue;
            for (Song result : musicRanking.songs) {
                if (result == null || TextUtils.isEmpty(result.voicepath))
                    continue;
                String songId = dbbean.id;
                if (songId.contains("_"))
                    songId = songId.split("_")[0];

                if (result.songid.equals(songId)) {
                    result.loadingCurrent = dbbean.downloadedSize;
                    result.loadingTotal = dbbean.totalSize;
                    break;
                }
            }
        }
    }
}
