/*
 * Keeps one shared manager that reads a gesture-effect catalog (from a saved preference or a
 * built-in JSON), remembers one chosen effect item per gesture id, and makes sure each chosen
 * item's zip is downloaded and unpacked into a folder under the download directory. Selection work
 * runs on JobWorker background tasks under the lock of selectedArrs, and each pass rebuilds
 * transferInfos from the chosen items that already have a local folder before handing that list to
 * the single OnGestureState listener. Downloads go through a queue: ensureDownloaded appends to
 * the parallel pendingArrs/pendingListeners lists, the downloading flag lets only one
 * startDownload run at a time, and finishDownload or failDownload drop the finished entries and
 * start the next head. downloadSelected joins the two paths by re-publishing the selection once a
 * chosen item's download completes.
 */
package com.bralefen.gesturemagic.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.engine.logfile.ZipUtils;
import com.engine.utils.JSONUtils;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.info.GesturMagicInfo;
import com.bralefen.gesturemagic.info.Gesture;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.GestureTransferInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lazily created singleton; getInstance must be used to get the instance so that the catalog and
 * the enabled toggle are loaded before use.
 */
public class GestureManager {

    private static final String TAG = "GestureManager";
    private static GestureManager instance;
    /**
     * Parsed catalog, filled by loadInfo; getMagicInfo reloads it whenever it is still null.
     */
    private GesturMagicInfo magicInfo = null;
    /**
     * Download queue; index i here always pairs with index i of pendingListeners, so both lists
     * are added to and removed from together.
     */
    private List<FenleiArr> pendingArrs = null;
    private List<onDownloadAndUnzipListener> pendingListeners = null;
    /**
     * Current pick per gesture id, at most one item per id; the map object is also the monitor
     * that serialises every rebuild of transferInfos.
     */
    private Map<Integer, FenleiArr> selectedArrs = new HashMap<>();
    private boolean enabled = false;
    /**
     * Reused list of (item id, local folder) pairs sent to the listener; each rebuild clears and
     * refills this same instance, so a listener holding it sees later contents.
     */
    private List<GestureTransferInfo> transferInfos = null;
    /**
     * Only one listener is kept; null means selection changes are computed but nobody is told.
     */
    private OnGestureState stateListener = null;

    /**
     * First call builds the instance, loads the catalog and reads the saved toggle; the
     * check-then-create is not synchronized, so later calls just return the existing object.
     */
    public static GestureManager getInstance() {
        if (instance == null) {
            instance = new GestureManager();
            instance.getMagicInfo();
            // The preference stores 1 for on; 0, the default, or any other value leaves the
            // feature off.
            if (PreferenceManager.getInt("gesture_magic_toggle", 0) == 1) {
                instance.enabled = true;
            } else {
                instance.enabled = false;
            }
        }
        return instance;
    }

    /**
     * Returns the cached catalog, trying to parse it again if an earlier attempt left it null.
     */
    public GesturMagicInfo getMagicInfo(){
        if(magicInfo == null){
            loadInfo();
        }
        return magicInfo;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        // XOR is true only when the new value differs, so the preference is written only on a real
        // change, e.g. true ^ true = false skips the write.
        if( this.enabled ^ enabled) {
            this.enabled = enabled;
            PreferenceManager.setInt("gesture_magic_toggle", enabled ? 1 : 0);
        }
    }

    /**
     * Replaces the cached catalog with a fresh parse of readEffectConfig, so a newly saved config
     * takes effect only after this runs.
     */
    public void loadInfo(){
        magicInfo = JSONUtils.fromJson(GesturMagicInfo.class, readEffectConfig());
    }

    /**
     * Records arr as the pick for gestureId on a background task and republishes the full
     * selection; a null arr is ignored, so a gesture cannot be cleared through this method.
     */
    public void selectArr(final int gestureId, final FenleiArr arr) {
        if(arr == null){
            return;
        }
        JobWorker.submit(new JobWorker.Task<Object>(){
            @Override
            public Object doInBackground() {
                synchronized (selectedArrs){
                    // put replaces any earlier pick for the same gesture id, which keeps the
                    // one-item-per-gesture rule.
                    selectedArrs.put(gestureId, arr);
                    // Reuse the existing list rather than assigning a new one, so a listener that
                    // kept the earlier reference sees the update.
                    if(transferInfos != null){
                        transferInfos.clear();
                    }else {
                        transferInfos = new ArrayList<>();
                    }
                    // Items without a local folder yet, for example still downloading, are left
                    // out here and get added when downloadSelected's success callback rebuilds the
                    // list.
                    for (Integer key : selectedArrs.keySet()){
                        FenleiArr arr = selectedArrs.get(key);
                        if(arr != null && !TextUtils.isEmpty(arr.getLocalUrl()) ) {
                            transferInfos.add(new GestureTransferInfo(arr.getId(), arr.getLocalUrl()));
                        }
                    }
                    // Notified while still holding the selectedArrs lock, so the listener must not
                    // block waiting on another selection task.
                    if(stateListener != null){
                        stateListener.onStateChanged(transferInfos);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Rebuilds the picks for every gesture in the catalog from saved per-gesture ids, starting
     * downloads for picks not yet on disk, then publishes the items that are ready; magicInfo must
     * already be loaded, which getInstance does.
     */
    public void restoreSelection(){
        JobWorker.submit(new JobWorker.Task<Object>(){
            @Override
            public Object doInBackground() {
                synchronized (selectedArrs){
                    if(transferInfos == null){
                        transferInfos = new ArrayList<>();
                    }
                    // Gestures with a null or empty item list get no entry in selectedArrs.
                    List<Gesture> gestures = magicInfo.getGestures();
                    if(gestures != null){
                        for (int i = 0; i < gestures.size(); i++) {
                            Gesture gesture = gestures.get(i);
                            int gestureId = gesture.getId();
                            // Key is "gesture_magic_select_" plus the gesture id, e.g.
                            // "gesture_magic_select_3" for id 3; the default empty string means
                            // nothing was saved.
                            String seleced = PreferenceManager.getString(
                                    "gesture_magic_select_" + gesture.getId(), "");
                            List<FenleiArr> items = gesture.getItems();
                            if(items != null && items.size() > 0){
                                FenleiArr selectedItem = null;
                                // Matching compares the saved string with each item's ID; the
                                // first match wins and the loop stops there.
                                if(!TextUtils.isEmpty(seleced)){
                                    for (int j = 0; j < items.size(); j++) {
                                        if(items.get(j) != null && seleced.equals(items.get(j).getId())){
                                            selectedItem = items.get(j);
                                            // needsDownload also removes a half-unpacked folder
                                            // left beside its zip, so a pick found on disk here is
                                            // complete; otherwise the download runs and publishes
                                            // later through downloadSelected.
                                            if(!needsDownload(selectedItem)) {
                                                selectedItem.setLocalUrl(getArrDir(selectedItem));
                                            }else {
                                                downloadSelected(selectedItem);
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Fallback when nothing was saved or the saved id no longer exists
                                // in the catalog: the first item becomes the pick.
                                if(selectedItem == null){
                                    selectedItem = items.get(0);
                                    if(selectedItem != null) {
                                        seleced = selectedItem.getId();
                                        PreferenceManager.getString("gesture_magic_select_" + gesture.getId(), seleced);
                                        if (!needsDownload(selectedItem)) {
                                            selectedItem.setLocalUrl(getArrDir(selectedItem));
                                        }else{
                                            downloadSelected(selectedItem);
                                        }
                                    }
                                }
                                if(selectedArrs == null){
                                    selectedArrs = new HashMap<>();
                                }
                                // A null first item is still stored; the rebuild below skips null
                                // entries, so that gesture contributes nothing to transferInfos.
                                selectedArrs.put(gestureId, selectedItem);
                            }
                        }
                    }

                    // Same rebuild as selectArr: only picks that already have a local folder go
                    // into the published list.
                    if(transferInfos != null){
                        transferInfos.clear();
                    }else {
                        transferInfos = new ArrayList<>();
                    }
                    for (Integer key : selectedArrs.keySet()){
                        FenleiArr arr = selectedArrs.get(key);
                        if(arr != null && !TextUtils.isEmpty(arr.getLocalUrl()) ) {
                            transferInfos.add(new GestureTransferInfo(arr.getId(), arr.getLocalUrl()));
                        }
                    }
                    if(stateListener != null){
                        stateListener.onStateChanged(transferInfos);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Queues item for download and, on success, republishes the selection; start and error
     * callbacks do nothing here, so a failed download just leaves the item out of transferInfos.
     */
    private void downloadSelected(final FenleiArr item){
        ensureDownloaded(item, new onDownloadAndUnzipListener() {
            @Override
            public void onStart(FenleiArr arr) {
            }

            @Override
            public void onSuccess(final FenleiArr arr) {
                // Done on a background task under the selectedArrs lock so this rebuild cannot
                // interleave with selectArr or restoreSelection.
                JobWorker.submit(new JobWorker.Task<Object>(){
                    @Override
                    public Object doInBackground() {
                        synchronized (selectedArrs){
                            if(transferInfos != null){
                                transferInfos.clear();
                            }else {
                                transferInfos = new ArrayList<>();
                            }
                            boolean selected = false;
                            for (Integer key : selectedArrs.keySet()){
                                FenleiArr current = selectedArrs.get(key);
                                if(current != null && !TextUtils.isEmpty(current.getLocalUrl())){
                                    transferInfos.add(new GestureTransferInfo(current.getId(), current.getLocalUrl()));
                                }
                                // Reference comparison: the listener is told only if this exact
                                // object is still a current pick, so a download that finishes
                                // after the user switched to another item updates transferInfos
                                // silently.
                                if(current != null && current == arr){
                                    selected = true;
                                }
                            }
                            if(selected && stateListener != null){
                                stateListener.onStateChanged(transferInfos);
                            }
                        }
                        return null;
                    }
                });
            }

            @Override
            public void onError(FenleiArr arr, int code) {
            }
        });
    }


    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setStateListener(OnGestureState listener){
        stateListener = listener;
    }

    /**
     * Decides from the disk whether arr must be fetched; a null arr counts as needing download,
     * and a complete folder also sets arr's localUrl as a side effect.
     */
    public static boolean needsDownload(FenleiArr arr){
        if(arr == null){
            return true;
        }
        String zipPath = getArrZipPath(arr);
        String dirPath = getArrDir(arr);
        boolean needs = false;
        // Case 1: folder missing, e.g. base + "37082/" absent, so a download is needed regardless
        // of any zip.
        if(!FileUtils.dirExists(dirPath)){
            needs = true;
        }else {
            // a zip still lying beside the folder means the last unzip did not finish
            if(FileUtils.fileExists(zipPath)){
                FileUtils.deletePath(zipPath);
                FileUtils.deletePath(dirPath);
                needs = true;
            }else{
                // Case 3: folder present and no zip, so the earlier unpack finished and the folder
                // can be used directly.
                arr.setLocalUrl(dirPath);
            }
        }
        return needs;
    }

    public static final String gestureKey = "gesture";
    public static final int defaultMode = 0;
    public static final int defaultSelect = 0;
    /**
     * Built-in catalog used when no config was saved: a "gesture" array whose entries carry
     * fenlei_id, fenlei_type, fenlei_title, fenlei_icon and a fenlei_arr list of items with ID,
     * title, zipURL and iconURL.
     */
    private static final String DEFAULT_GESTURE_JSON = "{\n" +
            "    \"gesture\": [\n" +
            "        {\n" +
            "            \"fenlei_id\": 1,\n" +
            "            \"fenlei_type\": 1,\n" +
            "            \"fenlei_icon\": \"http://p9.images.example/t015067d14a2062c3a1.png\",\n" +
            "            \"fenlei_title\": \"双爱心\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37082\",\n" +
            "                    \"title\": \"520\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37082.zip\",\n" +
            "                    \"iconURL\": \"http://p4.images.example/t014b2be46ec7ac2dff.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37083\",\n" +
            "                    \"title\": \"糖果\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37083.zip\",\n" +
            "                    \"iconURL\": \"http://p1.images.example/t01bb22572b34b1e15d.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37086\",\n" +
            "                    \"title\": \"信封\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37086.zip\",\n" +
            "                    \"iconURL\": \"http://p4.images.example/t019172df2730edd3c4.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"fenlei_id\": 2,\n" +
            "            \"fenlei_type\": 2,\n" +
            "            \"fenlei_title\": \"单爱心\",\n" +
            "            \"fenlei_icon\": \"http://p6.images.example/t01315ae9400eb8bb03.png\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37080\",\n" +
            "                    \"title\": \"气泡\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37080.zip\",\n" +
            "                    \"iconURL\": \"http://p3.images.example/t01d83d13db1c25975d.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37084\",\n" +
            "                    \"title\": \"气球\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37084.zip\",\n" +
            "                    \"iconURL\": \"http://p1.images.example/t010d386259c08766c7.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37081\",\n" +
            "                    \"title\": \"红爱心\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37081.zip\",\n" +
            "                    \"iconURL\": \"http://p8.images.example/t0113c531ef0d6c0665.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"fenlei_id\": 3,\n" +
            "            \"fenlei_type\": 3,\n" +
            "            \"fenlei_title\": \"点赞\",\n" +
            "            \"fenlei_icon\": \"http://p6.images.example/t01c6dbe2f07b65c6d4.png\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37065\",\n" +
            "                    \"title\": \"大拇指\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37065.zip\",\n" +
            "                    \"iconURL\": \"http://p1.images.example/t015754df09cb83cc97.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37069\",\n" +
            "                    \"title\": \"赞？\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37069.zip\",\n" +
            "                    \"iconURL\": \"http://p8.images.example/t01363685484e3ba7a2.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37072\",\n" +
            "                    \"title\": \"3赞\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37072.zip\",\n" +
            "                    \"iconURL\": \"http://p9.images.example/t017eb9efd6b0bad1db.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"fenlei_id\": 4,\n" +
            "            \"fenlei_type\": 4,\n" +
            "            \"fenlei_title\": \"拜托\",\n" +
            "            \"fenlei_icon\": \"http://p7.images.example/t0137c5b5129c660356.png\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37068\",\n" +
            "                    \"title\": \"金钱\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37068.zip\",\n" +
            "                    \"iconURL\": \"http://p8.images.example/t01ed0cef6b0cc17de2.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37071\",\n" +
            "                    \"title\": \"萨瓦迪卡\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37071.zip\",\n" +
            "                    \"iconURL\": \"http://p8.images.example/t0198812760af4ee093.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37073\",\n" +
            "                    \"title\": \"上上签\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37073.zip\",\n" +
            "                    \"iconURL\": \"http://p9.images.example/t017eb82ec060e1a443.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"fenlei_id\": 5,\n" +
            "            \"fenlei_type\": 5,\n" +
            "            \"fenlei_title\": \"拳头\",\n" +
            "            \"fenlei_icon\": \"http://p6.images.example/t01d38c0ba040b0f3fd.png\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37066\",\n" +
            "                    \"title\": \"火\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37066.zip\",\n" +
            "                    \"iconURL\": \"http://p3.images.example/t012b8c6aacaaaf678b.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37076\",\n" +
            "                    \"title\": \"西瓜\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37076.zip\",\n" +
            "                    \"iconURL\": \"http://p8.images.example/t0102971a7c3f47c5b0.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37079\",\n" +
            "                    \"title\": \"拳套\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37079.zip\",\n" +
            "                    \"iconURL\": \"http://p0.images.example/t0127fb3fa636b31e00.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"fenlei_id\": 8,\n" +
            "            \"fenlei_type\": 8,\n" +
            "            \"fenlei_title\": \"摇滚\",\n" +
            "            \"fenlei_icon\": \"http://p3.images.example/t01cdbd0ed9b472ee6f.png\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37074\",\n" +
            "                    \"title\": \"rock\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37074.zip\",\n" +
            "                    \"iconURL\": \"http://p3.images.example/t0160ce53c356548ee1.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37077\",\n" +
            "                    \"title\": \"金手指\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37077.zip\",\n" +
            "                    \"iconURL\": \"http://p5.images.example/t0140a563f610b643f4.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37078\",\n" +
            "                    \"title\": \"蜘蛛侠\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37078.zip\",\n" +
            "                    \"iconURL\": \"http://p1.images.example/t01c278664c83239344.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"fenlei_id\": 10,\n" +
            "            \"fenlei_type\": 10,\n" +
            "            \"fenlei_title\": \"手掌\",\n" +
            "            \"fenlei_icon\": \"http://p7.images.example/t01a8d8a0c9389ba1e8.png\",\n" +
            "            \"fenlei_arr\": [\n" +
            "                {\n" +
            "                    \"ID\": \"37067\",\n" +
            "                    \"title\": \"蚊子\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37067.zip\",\n" +
            "                    \"iconURL\": \"http://p2.images.example/t01405e1e36b9f46a8a.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37070\",\n" +
            "                    \"title\": \"如来神掌\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37070.zip\",\n" +
            "                    \"iconURL\": \"http://p0.images.example/t0118f0a67247cd98b1.png\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"ID\": \"37075\",\n" +
            "                    \"title\": \"猫咪\",\n" +
            "                    \"zipURL\": \"http://static.media.example/effects/designer/IMG-37075.zip\",\n" +
            "                    \"iconURL\": \"http://p3.images.example/t01858dc64388d05c19.png\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Every path below is built by plain string joining with this value, so the directory returned
     * here must end with a separator or the id would fuse onto the last folder name.
     */
    public static String getBaseDir(){
        return DynamicLoaderMgr.getInstance().getDownloadDir();
    }

    /**
     * Folder path for an item, e.g. id "37082" gives base + "37082" + separator; an empty or
     * non-plain id gives null so no path outside the base directory is produced.
     */
    public static String getArrDir(FenleiArr arr){
        if(arr == null || TextUtils.isEmpty(arr.getId()) || !isPlainName(arr.getId())){
            return null;
        }
        return getBaseDir() + arr.getId() + File.separator;
    }

    /**
     * Zip path for an item, e.g. id "37082" gives base + "37082.zip"; the same id checks as
     * getArrDir return null for unusable ids.
     */
    public static String getArrZipPath(FenleiArr arr){
        if(arr == null || TextUtils.isEmpty(arr.getId()) || !isPlainName(arr.getId())){
            return null;
        }
        return getBaseDir() + arr.getId() + ".zip";
    }

    /**
     * Accepts only a single path component: "." and ".." fail the equals checks, "a\\b" fails the
     * backslash check, and "../x" or "a/b" fail because File.getName returns "x" or "b", which
     * differs from the input.
     */
    private static boolean isPlainName(String name){
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Fixed file name inside the download directory; this class only builds the path and does not
     * fetch or check that file.
     */
    public static String getModelPath(){
        return getBaseDir() + "st16_cls14_full_trainb_96w_bias_compress.dat";
    }

    /**
     * Config text comes from the "gestures_effect_config" preference; TextUtils.isEmpty treats
     * both null and "" as missing, in which case the built-in JSON is used.
     */
    public static String readEffectConfig(){
        String json = PreferenceManager.getString("gestures_effect_config");
        if(TextUtils.isEmpty(json)){
            json = DEFAULT_GESTURE_JSON;
        }
        return json;
    }

    /**
     * Callbacks for one queued item; the queue code passes them through
     * JobWorker.submitOnUiThread, and onError here always receives code 0.
     */
    public interface onDownloadAndUnzipListener{
        void onStart(FenleiArr arr);
        void onSuccess(FenleiArr arr);
        void onError(FenleiArr arr, int code);
    }

    /**
     * True while a download chain is running; it is read and set only inside the synchronized
     * queue methods, so exactly one startDownload chain is active at a time.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    private List<onDownloadAndUnzipListener> unusedListeners = null;
    /**
     * Synchronized on this manager, like finishDownload and failDownload, so queue edits from the
     * caller thread, the IO unzip task and the HTTP callback never overlap.
     */
    public synchronized void ensureDownloaded(final FenleiArr arr, final onDownloadAndUnzipListener listener){
        // Items without a usable folder path are dropped without any callback, so the listener may
        // never hear back for them.
        if(arr == null || getArrDir(arr) == null){
            return;
        }
        // Already unpacked: report success right away without touching the queue or the
        // downloading flag.
        if(!needsDownload(arr)){
            arr.setLocalUrl(getArrDir(arr));
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>(){
                @Override
                public void onComplete(Object o) {
                    if(listener != null) {
                        listener.onSuccess(arr);
                    }
                }
            });
            return;
        }else{
            if(pendingArrs == null){
                pendingArrs = new ArrayList<>();
            }
            if(pendingListeners == null){
                pendingListeners = new ArrayList<>();
            }
            // Appending the same object twice is allowed; when it completes, finishDownload
            // notifies and removes every entry holding that reference.
            pendingArrs.add(arr);
            // A no-op listener stands in for null so the two lists keep the same length and their
            // indexes stay paired.
            if(listener == null) {
                pendingListeners.add(new onDownloadAndUnzipListener() {
                    @Override
                    public void onStart(FenleiArr arr) {
                    }

                    @Override
                    public void onSuccess(FenleiArr arr) {
                    }

                    @Override
                    public void onError(FenleiArr arr, int code) {
                    }
                });
            }else {
                pendingListeners.add(listener);
            }

            // onStart is posted for every queued call, even when the item waits behind another
            // download.
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>(){
                @Override
                public void onComplete(Object o) {
                    if(listener != null) {
                        listener.onStart(arr);
                    }
                }
            });

            // A running chain will reach this item later, because finishDownload and failDownload
            // always restart from the head of the queue.
            if(downloading.get()){
                return;
            }
            downloading.set(true);
            startDownload(arr);
        }
    }

    /**
     * Called when arr's folder is ready; notifies and removes every queued entry for that same
     * object, then starts the next head or ends the chain.
     */
    private synchronized void finishDownload(final FenleiArr arr){
        // Walking from the end keeps remove(i) from shifting entries not yet visited; e.g. with
        // [A, B, A], index 2 then 0 are removed and B is left at index 0.
        for (int i =  pendingArrs.size() - 1; i >= 0; --i) {
            if(pendingArrs.get(i) == arr){
                final onDownloadAndUnzipListener listener = pendingListeners.get(i);
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>(){
                    @Override
                    public void onComplete(Object o) {
                        if(listener != null) {
                            listener.onSuccess(arr);
                        }
                    }
                });
                pendingArrs.remove(i);
                pendingListeners.remove(i);
            }
        }
        // Calls startDownload again while still holding the monitor; Java monitors are reentrant,
        // so an already-present next item can call finishDownload directly from within it.
        if(pendingArrs != null && pendingArrs.size() > 0){
            startDownload(pendingArrs.get(0));
        }else{
            downloading.set(false);
        }
    }

    /**
     * Mirrors finishDownload but sends onError with the given code to each listener of arr, then
     * moves the queue on so one failure does not stall the others.
     */
    private synchronized void failDownload(final FenleiArr arr, final int code){
        // Same backward walk as finishDownload so removals do not skip entries.
        for (int i =  pendingArrs.size() - 1; i >= 0; --i) {
            if(pendingArrs.get(i) == arr){
                final onDownloadAndUnzipListener listener = pendingListeners.get(i);
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>(){
                    @Override
                    public void onComplete(Object o) {
                        if(listener != null) {
                            listener.onError(arr, code);
                        }
                    }
                });
                pendingArrs.remove(i);
                pendingListeners.remove(i);
            }
        }
        if(pendingArrs != null && pendingArrs.size() > 0){
            startDownload(pendingArrs.get(0));
        }else{
            downloading.set(false);
        }
    }

    /**
     * Runs the fetch for the head of the queue; it always ends by calling finishDownload or
     * failDownload, which is what keeps the queue moving.
     */
    private void startDownload(final FenleiArr arr){
        final String zipPath = GestureManager.getArrZipPath(arr);
        final String dirPath = GestureManager.getArrDir(arr);
        // Checked again because the item may have been unpacked since it was queued, e.g. by an
        // earlier duplicate entry, and to clear a leftover zip and folder pair.
        if (!needsDownload(arr)) {
            arr.setLocalUrl(dirPath);
            finishDownload(arr);
        } else {
            // The response arrives once the file is written to zipPath; the unzip is moved to an
            // IO task because it touches the disk.
            HttpListener listener = new HttpListener<File>() {
                @Override
                public void onResponse(final File file) {
                    JobWorker.submit_IO(new JobWorker.Task<Object>(){
                        @SuppressLint("WrongThread")
                        @Override
                        public Object doInBackground() {
                            // Unpacks into the base directory, not dirPath, so the item folder
                            // exists afterwards only if the archive's entries sit under a folder
                            // named after the id.
                            if (unzipFile(getBaseDir(), file)) {
                                arr.setLocalUrl(dirPath);
                                finishDownload(arr);
                            } else {
                                // Removes whatever part of the folder was written so a later
                                // needsDownload sees it as missing and fetches again.
                                FileUtils.deletePath(dirPath);
                                failDownload(arr, 0);
                            }
                            return null;
                        }
                    });
                }

                @Override
                public void onFailure(HttpError error) {
                    // A failed request also clears any partial folder before the queue moves on
                    // with code 0.
                    FileUtils.deletePath(dirPath);
                    failDownload(arr, 0);
                }
            };
            // The download is written to base + id + ".zip", the same path needsDownload checks
            // for a leftover archive.
            DownloadFileRequest request = new DownloadFileRequest(arr.getZipUrl(), listener) {
                @Override
                public File getFile() {
                    return new File(zipPath);
                }

                @Override
                public void onDownloadProgress(long downloadSize, long totalSize, boolean completed) {
                }
            };
            // Only enqueues the request; completion comes later through the listener above.
            HttpClient.addRequest(request);
        }
    }

    /**
     * Returns true only when the file exists, unzip finishes without throwing, and the zip is
     * deleted; a missing file or any exception gives false.
     */
    private boolean unzipFile(String targetDir, File file){
        boolean success = false;
        try{
            if(file.exists()) {
                ZipUtils.unzip(file.getAbsolutePath(), targetDir);
                // The zip is deleted only after a full unpack, so a crash mid-unpack leaves both
                // zip and folder, which needsDownload treats as incomplete.
                FileUtils.deleteFile(file);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Receives the shared transferInfos list on a background task whenever the published selection
     * changes.
     */
    public interface OnGestureState{
        void onStateChanged(List<GestureTransferInfo> infos);
    }
}
