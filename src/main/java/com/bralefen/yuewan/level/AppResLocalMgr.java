/*
 * Keeps downloadable decoration resources in sync on local storage and resolves local file paths
 * for them, falling back to remote loading when a file is absent. startCheckLocalRes fetches a
 * resource manifest, and downloadResource compares each entry's hash with the one saved in
 * SharedPreferences. For each changed or missing entry, it clears the local folder, downloads the
 * zip via downloadSingleRes and saves the new hash. Unzipping runs off the main thread; if it
 * fails, the zip is deleted, which forces a fresh download on the next check. If the manifest is
 * unavailable, level icons are instead prefetched into the Fresco disk cache from remote URLs.
 */
package com.bralefen.yuewan.level;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.comment.GiftRepeatPag;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.bean.LevelResBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppResLocalMgr {

    /**
     * Folder and zip names are used to build the local paths below; the zip names are also the
     * file names passed to downloadSingleRes.
     */
    private static final String JOIN_ROOM_STREAMER_FILE_NAME = "png_join_room_streamer";
    private static final String TAILLIGHTS_FILE_NAME = "png_tail_lights";//尾灯效果文件夹
    private static final String JOIN_ROOM_STREAMER_ZIP_FILE_NAME = "join_room_streamer";
    private static final String TAILLIGHTS_ZIP_FILE_NAME = "taillights";
    private static final String MESSAGE_BUBBLE_FILE_NAME = "png_message_bubble";//公屏气泡文件夹
    private static final String MESSAGE_BUBBLE_ZIP_FILE_NAME = "message_bubble_img";//公屏气泡zip压缩包
    private static final String MIC_RIPPLE_FILE_NAME = "png_mic_ripple";//麦位光效文件夹
    private static final String MIC_RIPPLE_ZIP_FILE_NAME = "mic_ripple";//麦位光效zip压缩包
    private static final String BUBBLE_NAME = "bg@3x";//公屏气泡背景图
    private static final String LEFT_BOTTOM_IMG_NAME = "lower_left@3x";//公屏气泡左下角图片
    private static final String RIGHT_TOP_IMG_NAME = "top_right@3x";//公屏气泡右上角图片
    private static final String IMG_TYPE = ".png";
    public static final String GIFT_SEND_PAG_FILE = "gif_send_pag_file";

    /**
     * Hashes of the last accepted manifest entries, read once from SharedPreferences in the
     * constructor and compared against new manifest hashes in downloadResource.
     */
    private String oldLevelHash;
    @Deprecated
    private String oldSiteBoxHash;
    private String oldDesignationHash;
    private String oldEmoticonPagHash;
    private String oldMessageBubbleImgHash;
    private String oldJoinRoomStreamerHash;
    private String oldTaillightsHash;
    private String oldMicPagHash;
    /**
     * Shared editor that collects hash updates, which are written together by the single commit at
     * the end of downloadResource.
     */
    private SharedPreferences.Editor editor;

    /**
     * Holder-class singleton: the JVM creates INSTANCE on first access to getInstance, so the
     * constructor's preference reads happen once.
     */
    private static class SingletonHolder {
        private static final AppResLocalMgr INSTANCE = new AppResLocalMgr();
    }

    public static final AppResLocalMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Absolute folder paths under the app resource directory, computed once when the class is
     * initialised; DEST_LOCAL_ZIP is both where zips are saved and the unzip target.
     */
    public static class Path {
        static final String DEST_LOCAL_ZIP = FileUtilsLite.getResDir();

        public static final String DEST_LOCAL_LEVEL_ICON_RES = FileUtilsLite.getResDir() + File.separator + "png_level_icon";
        public static final String DEST_LOCAL_DESIGNATION_RES = FileUtilsLite.getResDir() + File.separator + "png_designation_card";
        public static final String DEST_LOCAL_EMOTICON_PAG = FileUtilsLite.getResDir() + File.separator + "png_emoticon_pag";
        public static final String DEST_LOCAL_MESSAGE_BUBBLE_IMG = FileUtilsLite.getResDir() + File.separator + MESSAGE_BUBBLE_FILE_NAME;
        public static final String DEST_LOCAL_JOIN_ROOM_STREAMER = FileUtilsLite.getResDir() + File.separator + JOIN_ROOM_STREAMER_FILE_NAME;
        public static final String DEST_LOCAL_GIFT_SEND_PAG_FILE = FileUtilsLite.getResDir() + File.separator + GIFT_SEND_PAG_FILE;
        public static final String DEST_LOCAL_TAILLIGHTS = FileUtilsLite.getResDir() + File.separator + TAILLIGHTS_FILE_NAME;
        public static final String DEST_LOCAL_MIC_RIPPLE = FileUtilsLite.getResDir() + File.separator + MIC_RIPPLE_FILE_NAME;

    }

    /**
     * SharedPreferences keys that store the last applied hash for each resource type.
     */
    static class Hash {
        static final String HASH_LEVEL_ICON = "hash_level_icon";//等级资源
        static final String HASH_SITE_BOX_IMG = "hash_site_box_img";//落地页运营位
        static final String HASH_DESIGNATION_CARD_IMG = "hash_designation_card_img";//主播称号
        static final String HASH_EMOTICON_PAG = "hash_emoticon_pag";//自定义表情
        static final String HASH_MESSAGE_BUBBLE_IMG = "hash_message_bubble_img";//公屏气泡
        static final String HASH_JOIN_ROOM_STREAMER = "hash_join_room_streamer";//等级入场特效
        static final String HASH_TAILLIGHTS = "hash_taillights";//尾灯效果
        static final String HASH_MIC_PAG_RIPPLE = "hash_mic_pag_ripple";//麦位光效资源
    }

    private AppResLocalMgr() {
        // If preferences are unavailable, the editor and the stored hashes stay null; a null or ""
        // old hash is treated as "must update" by checkSingleResNeedUpdateState.
        SharedPreferences preferences = PreferenceManagerLite.getPreferences(AppEnvLite.getAppContext());
        if (preferences != null) {
            editor = preferences.edit();
            oldLevelHash = preferences.getString(Hash.HASH_LEVEL_ICON, "");
            oldSiteBoxHash = preferences.getString(Hash.HASH_SITE_BOX_IMG, "");
            oldDesignationHash = preferences.getString(Hash.HASH_DESIGNATION_CARD_IMG, "");
            oldEmoticonPagHash = preferences.getString(Hash.HASH_EMOTICON_PAG, "");
            oldMessageBubbleImgHash = preferences.getString(Hash.HASH_MESSAGE_BUBBLE_IMG, "");
            oldJoinRoomStreamerHash = preferences.getString(Hash.HASH_JOIN_ROOM_STREAMER, "");
            oldTaillightsHash = preferences.getString(Hash.HASH_TAILLIGHTS, "");
            oldMicPagHash = preferences.getString(Hash.HASH_MIC_PAG_RIPPLE, "");
        }
    }

    /**
     * Like the other getters below, it builds a path inside a resource folder and returns it only
     * if the file exists, otherwise null, so callers can fall back to another source.
     */
    public String getTaillightName(String taillightsName) {
        String taillightImg = Path.DEST_LOCAL_TAILLIGHTS + File.separator + taillightsName;
        File file = new File(taillightImg);
        if (file.exists()) {
            return taillightImg;
        } else {
            return null;
        }
    }

    /**
     * 获取等级效果背景图本地路径
     */
    public String getUserLevelBg(String levelName) {
        String bgPath = Path.DEST_LOCAL_JOIN_ROOM_STREAMER + File.separator + levelName + IMG_TYPE;
        File bgFile = new File(bgPath);
        if (bgFile.exists()) {
            return bgPath;
        }
        return null;
    }

    /**
     * 获取公屏气泡背景图路径
     *
     * @param bubbleHash 用户使用公屏气泡图片名称
     */
    public String getMessageBubbleByType(String bubbleHash) {
        String bubblePath = Path.DEST_LOCAL_MESSAGE_BUBBLE_IMG + File.separator + bubbleHash + File.separator + BUBBLE_NAME + IMG_TYPE;
        File bubbleFile = new File(bubblePath);
        if (bubbleFile.exists()) {
            return bubblePath;
        }
        return null;
    }

    /**
     * 获取公屏气泡左下角图片路径
     *
     * @param iconType 用户使用的公屏气泡小图标名称
     */
    public String getLeftBottomImgByType(String iconType) {
        String iconPath = Path.DEST_LOCAL_MESSAGE_BUBBLE_IMG + File.separator + iconType + File.separator + LEFT_BOTTOM_IMG_NAME + IMG_TYPE;
        File iconFile = new File(iconPath);
        if (iconFile.exists()) {
            return iconPath;
        }
        return null;
    }

    /**
     * 获取公屏气泡右上角图片路径
     *
     * @param iconType 用户使用的公屏气泡小图标名称
     */
    public String getRightTopImgByType(String iconType) {
        String iconPath = Path.DEST_LOCAL_MESSAGE_BUBBLE_IMG + File.separator + iconType + File.separator + RIGHT_TOP_IMG_NAME + IMG_TYPE;
        File iconFile = new File(iconPath);
        if (iconFile.exists()) {
            return iconPath;
        }
        return null;
    }

    /**
     * 根据等级获取等级图片路径
     */
    public String getLevelIconLocalPath(int level) {
        // Level icons are stored flat as <level>.png, e.g. level 12 maps to png_level_icon/12.png.
        String iconPath = Path.DEST_LOCAL_LEVEL_ICON_RES + File.separator + level + IMG_TYPE;
        File file = new File(iconPath);
        if (file.exists()) {
            return iconPath;
        } else {
            return null;
        }
    }

    /**
     * Prefers the local title image by id, loaded with a file scheme, and otherwise loads
     * designationUrl; a null or empty id always takes the remote path.
     */
    public void displayDesignationView(@NonNull SimpleDraweeView designationView, @NonNull String designationUrl, @Nullable String designationId) {
        String localPath = getDesignationLocalPath(designationId);
        if (!TextUtils.isEmpty(localPath)) {
            FrescoImageLoader.getInstance().loadImage(designationView, FrescoImageLoader.addFileScheme(localPath));
        } else {
            FrescoImageLoader.getInstance().loadImage(designationView, designationUrl);
        }
    }

    /**
     * 文件夹：主播称号
     *
     * @param designationId 服务器提供的主播称号ID
     * @return 本地主播称号文件绝对路径
     */
    private String getDesignationLocalPath(String designationId) {
        if (TextUtils.isEmpty(designationId)) {
            return null;
        }
        String path = Path.DEST_LOCAL_DESIGNATION_RES + File.separator + designationId + IMG_TYPE;
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return null;
    }

    /**
     * Generic existence check for any folder and name pair, returning the joined path or null.
     */
    public String filePath(String path, String value) {
        String pathName = path + File.separator + value;
        File file = new File(pathName);
        if (file.exists()) {
            return pathName;
        } else {
            return null;
        }
    }

    /**
     * 获取自定义表情本地路径
     */
    public String getEmoticonPagPath(String emoticonId) {
        if (TextUtils.isEmpty(emoticonId)) {
            return null;
        }
        String path = Path.DEST_LOCAL_EMOTICON_PAG + File.separator + emoticonId + ".pag";
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return null;
    }

    /**
     * 获取资源信息并检查本地资源是否需要更新
     */
    public void startCheckLocalRes() {
        // On failure, or on a reply with a non-zero errno inside downloadResource, level icons are
        // prefetched from remote URLs instead of being downloaded as a zip.
        ModelRequest request = new ModelRequest(HttpConstant.USER.appResourceUrl, new ModelRequestListener<LevelResBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String reason, LevelResBean levelResBean) {
                preLoadImageToDiscCache();
            }

            @Override
            public void onResponse(LevelResBean levelResBean) {

            }

            @Override
            public void onAsyncResponse(LevelResBean levelResBean) {
                downloadResource(levelResBean);
            }
        });
        HttpClient.enqueue(request);
    }

    /**
     * 下载资源
     *
     * @param levelResBean 服务端返回的资源信息
     */
    public void downloadResource(LevelResBean levelResBean) {
        // For each of seven resource entries the same steps run: build the zip path, decide
        // whether an update is needed, and if so queue the download and stage the new hash.
        // Example: a stored level hash "a1", a manifest hash "b2", and an existing folder lead to
        // the folder being deleted, the zip being downloaded, and "b2" being staged under
        // hash_level_icon.
        if (levelResBean != null && levelResBean.errno == 0) {
            if (levelResBean.level_icon != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + "level_icon";
                boolean needUpdate = checkSingleResNeedUpdateState(oldLevelHash, levelResBean.level_icon.getHash(),
                        Path.DEST_LOCAL_LEVEL_ICON_RES, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.level_icon.getUrl(), "level_icon");
                    editor.putString(Hash.HASH_LEVEL_ICON, levelResBean.level_icon.getHash());
                }
            }
            if (levelResBean.designation_card_img != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + "designation_card_img";
                boolean needUpdate = checkSingleResNeedUpdateState(oldDesignationHash, levelResBean.designation_card_img.getHash(),
                        Path.DEST_LOCAL_DESIGNATION_RES, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.designation_card_img.getUrl(), "designation_card_img");
                    editor.putString(Hash.HASH_DESIGNATION_CARD_IMG, levelResBean.designation_card_img.getHash());
                }
            }
            if (levelResBean.emoticon_pag != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + "emoticon_pag";
                boolean needUpdate = checkSingleResNeedUpdateState(oldEmoticonPagHash, levelResBean.emoticon_pag.getHash(),
                        Path.DEST_LOCAL_EMOTICON_PAG, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.emoticon_pag.getUrl(), "emoticon_pag");
                    editor.putString(Hash.HASH_EMOTICON_PAG, levelResBean.emoticon_pag.getHash());
                }
            }
            if (levelResBean.message_bubble_img != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + MESSAGE_BUBBLE_ZIP_FILE_NAME;
                boolean needUpdate = checkSingleResNeedUpdateState(oldMessageBubbleImgHash, levelResBean.message_bubble_img.getHash(),
                        Path.DEST_LOCAL_MESSAGE_BUBBLE_IMG, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.message_bubble_img.getUrl(), MESSAGE_BUBBLE_ZIP_FILE_NAME);
                    editor.putString(Hash.HASH_MESSAGE_BUBBLE_IMG, levelResBean.message_bubble_img.getHash());
                }
            }
            if (levelResBean.join_room_streamer != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + JOIN_ROOM_STREAMER_ZIP_FILE_NAME;
                boolean needUpdate = checkSingleResNeedUpdateState(oldJoinRoomStreamerHash, levelResBean.join_room_streamer.getHash(),
                        Path.DEST_LOCAL_JOIN_ROOM_STREAMER, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.join_room_streamer.getUrl(), JOIN_ROOM_STREAMER_ZIP_FILE_NAME);
                    editor.putString(Hash.HASH_JOIN_ROOM_STREAMER, levelResBean.join_room_streamer.getHash());
                }
            }
            if (levelResBean.taillights != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + TAILLIGHTS_ZIP_FILE_NAME;
                boolean needUpdate = checkSingleResNeedUpdateState(oldTaillightsHash, levelResBean.taillights.getHash(),
                        Path.DEST_LOCAL_TAILLIGHTS, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.taillights.getUrl(), TAILLIGHTS_ZIP_FILE_NAME);
                    editor.putString(Hash.HASH_TAILLIGHTS, levelResBean.taillights.getHash());
                }
            }
            if (levelResBean.mic_ripple != null) {
                String zipPath = Path.DEST_LOCAL_ZIP + File.separator + MIC_RIPPLE_ZIP_FILE_NAME;
                boolean needUpdate = checkSingleResNeedUpdateState(oldMicPagHash, levelResBean.mic_ripple.getHash(),
                        Path.DEST_LOCAL_MIC_RIPPLE, zipPath);
                if (needUpdate) {
                    downloadSingleRes(levelResBean.mic_ripple.getUrl(), MIC_RIPPLE_ZIP_FILE_NAME);
                    editor.putString(Hash.HASH_MIC_PAG_RIPPLE, levelResBean.mic_ripple.getHash());
                }
            }
            // One commit writes every staged hash at once; entries absent from the manifest keep
            // their stored hash.
            editor.commit();
        } else {
            preLoadImageToDiscCache();
        }
    }

    /**
     * 下载单个文件资源，主要用于保存到本地磁盘
     */
    public void downloadSingleRes(String url, String fileName) {
        // The zip is saved directly in the resource directory under fileName, which is the same
        // path checkSingleResNeedUpdateState checks as localZipPath.
        String path = Path.DEST_LOCAL_ZIP + File.separator + fileName;

        HttpListener listener = new HttpListener<File>() {

            @Override
            public void onResponse(File file) {
                // The zip is unzipped only if the download produced a real file, and the unzip
                // runs in the background via RxUtils.executeAsync with its result handled on the
                // main thread.
                if (file != null && file.exists() && file.isFile()) {
                    RxUtils.executeAsync(new RxUtils.Work<Boolean>() {
                        @Override
                        public Boolean get() {
                            LivingLog.logWarn("PXX", "===path===" + file.getAbsolutePath());
                            // Extracts into the shared resource directory, passing "png_" as the
                            // third argument to FileUtilsLite.unzip.
                            return FileUtilsLite.unzip(file.getAbsolutePath(), Path.DEST_LOCAL_ZIP, "png_");
                        }
                    }, new RxUtils.Main<Boolean>() {
                        @Override
                        public void doOnMain(Boolean ret) {
                            // A null or false unzip result deletes the zip, so the next manifest
                            // check finds no zip and forces a new download, even though the hash
                            // was already saved.
                            if (ret == null || !ret) {
                                file.delete();
                            } else {
                                // Only a successful level icon update triggers the prefetch;
                                // preLoadImageToDiscCache returns at once if the level icon folder
                                // now exists.
                                if (TextUtils.equals(fileName, "level_icon")) {
                                    preLoadImageToDiscCache();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpError error) {
            }
        };
        DownloadFileRequest downloadFileRequest = new DownloadFileRequest(url, listener) {
            @Override
            public File getFile() {
                return new File(path);
            }

            @Override
            public void onDownloadProgress(long current, long amount, boolean done) {
            }
        };
        // Caching is disabled so that a new file is fetched from the same URL after its content
        // changes.
        downloadFileRequest.setNoCache(true);
        HttpClient.enqueue(downloadFileRequest, false);
    }

    public interface OnLoadPageListener {
        void onloadPagSuccess();
    }


    /**
     * 下载pag文件并保存到本地
     *
     * @param url         pag文件网络地址
     * @param path        pag文件要保存本地的路径
     * @param pagFileName pag文件名称
     */
    public void downloadPagRes(final String url, String path, final String pagFileName, final OnLoadPageListener onLoadPageListener) {
        // The caller-supplied file name is joined to the folder and checked with isInsideDir
        // before any download. Names that resolve outside path are logged and dropped without
        // calling the listener.
        final String pagFilePath = path + File.separator + pagFileName;
        File pagFile = new File(pagFilePath);
        if (!isInsideDir(new File(path), pagFile)) {
            HLog.log("downloadPagRes", "invalid file name--" + url + "--path--" + pagFilePath);
            return;
        }
        // An existing file is treated as complete: no download happens and onLoadPageListener is
        // not called.
        if (pagFile.exists()) {
            return;
        }
        FileRequestListener listener = new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File file) {

            }

            @Override
            public void onFailure(HttpError error) {
                HLog.log("downloadPagRes", "onFailure--fail--" + url + "--path--" + pagFilePath);
            }

            @Override
            public void onResponse(File file) {
                // The listener is called only when the downloaded file exists as a regular file;
                // it may be null, which is how downLoadSendGiftPagZipTask calls it.
                if (file != null && file.exists() && file.isFile()) {
                    if (onLoadPageListener != null) {
                        onLoadPageListener.onloadPagSuccess();
                    }
                } else {
                    HLog.log("downloadPagRes", "onResponse--fail--" + url + "--path--" + pagFilePath);
                }
            }
        };
        DownloadFileRequest downloadFileRequest = new DownloadFileRequest(url, listener) {

            @Override
            public File getFile() {
                return new File(pagFilePath);
            }

            @Override
            public void onDownloadProgress(long current, long amount, boolean done) {
            }
        };
        downloadFileRequest.setNoCache(true);
        HttpClient.enqueue(downloadFileRequest, false);
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. Appending the
     * separator keeps a sibling folder from matching. Example: for dir /res/gif_send_pag_file, the
     * name "../x" resolves to /res/x and is rejected, and /res/gif_send_pag_file2/y does not start
     * with "/res/gif_send_pag_file/", so it is rejected too. An IOException while resolving counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 预加载等级图到Fresco 磁盘缓存中
     */
    private void preLoadImageToDiscCache() {
        // Remote prefetch is only a fallback: when the local level icon folder exists, nothing is
        // fetched.
        if (FileUtilsLite.fileExists(Path.DEST_LOCAL_LEVEL_ICON_RES)) {
            return;
        }
        // Each URL in UserLevelManager's grid map is prefetched to Fresco's disk cache, so level
        // icons can show without the local zip.
        Map<Integer, String> levelMap = UserLevelManager.getInstance().getGridMap();
        for (String url : levelMap.values()) {
            FrescoImageLoader.getInstance().prefetchToDisk(url, AppEnvLite.getAppContext());
        }
    }


    /**
     * 下载所有礼物的送礼动画
     */
    public static void downLoadSendGiftPagZipTask(List<GiftModel> list) {
        // Iterates over a copy, so later changes to the passed list do not affect this loop.
        List<GiftModel> childList = new ArrayList<>();
        childList.addAll(list);
        for (GiftModel model : childList) {
            if (model.property.repeatPag != null) {
                for (GiftRepeatPag repeatPag : model.property.repeatPag) {
                    // Each animation is saved under its md5 as the file name. It is skipped when
                    // GiftVideoManager already reports that file or when the extension is not
                    // "pag".
                    String pagName = repeatPag.md5;
                    if (!GiftVideoManager.getInstance().hasSendPagFile(pagName)) {
                        if (TextUtils.equals(repeatPag.ext, "pag")) {
                            AppResLocalMgr.getInstance().downloadPagRes(repeatPag.url, Path.DEST_LOCAL_GIFT_SEND_PAG_FILE, repeatPag.md5, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查单个资源是否需要更新
     * hash值需更新
     * 本地没有资源文件，也需要更新
     */
    private boolean checkSingleResNeedUpdateState(String oldResHash, String newResHash, String localPath, String localZipPath) {
        // Update is skipped only when the old hash is non-empty, equals the new hash, and both the
        // unpacked folder and the zip exist. Example: old "a1" with new "a1" and the zip missing
        // gives true. Old "" gives true whatever the files are.
        boolean needUpdate = true;
        if (!TextUtils.isEmpty(oldResHash)) {
            if (TextUtils.equals(oldResHash, newResHash)) {
                if (FileUtilsLite.fileExists(localPath) && FileUtilsLite.fileExists(localZipPath)) {
                    needUpdate = false;
                }
            }
        }
        if (needUpdate) {
            // Whenever an update is needed, the old unpacked folder is cleared before the new
            // download is queued, so stale files from the previous version are removed.
            FileUtilsLite.deleteDir(localPath);//需要更新时清空本地资源文件夹
        }
        return needUpdate;
    }
}
