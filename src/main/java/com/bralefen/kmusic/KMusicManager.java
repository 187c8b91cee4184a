/*
 * Process-wide singleton wrapping the music requests of a live room and local MV storage. Network
 * methods put string parameters in a map, create a new KMusicHTTPController per call, and
 * translate its success or error into the caller's callback, passing only errno on failure. MV
 * loading and deletion run through JobWorker in the background and report in onComplete. Recent
 * singers are persisted through MusicClassSaveController under one key, newest first and capped at
 * eight. Static helpers convert dp to px and scan text for emoji or disallowed characters.
 */
package com.bralefen.kmusic;

import android.text.TextUtils;
import android.util.TypedValue;

import com.bralefen.base.BaseApplication;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KAudienceSelectedCallBack;
import com.bralefen.kmusic.callback.KCompereDeleteCallBack;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
import com.bralefen.kmusic.callback.KMVDeleteCallBack;
import com.bralefen.kmusic.callback.KSearchMusicCallBack;
import com.bralefen.kmusic.callback.KSelectedSongMusicCallBack;
import com.bralefen.kmusic.callback.KSungMusicCallBack;
import com.bralefen.kmusic.callback.MVDataCallBack;
import com.bralefen.kmusic.helper.KMusicHTTPController;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.chooseasong.bean.CloseMusicFragmentBean;
import com.bralefen.music.helper.MusicClassSaveController;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class KMusicManager {

    /**
     * volatile lets the double-checked lock below publish a fully built instance to other threads.
     */
    private static volatile KMusicManager instance = null;
    private final static String SINGER_DATA_KEY = "singerData";

    public static KMusicManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each building one.
        if (instance == null) {
            synchronized (KMusicManager.class) {
                if (instance == null) {
                    instance = new KMusicManager();
                }
            }
        }
        return instance;
    }

    public void searchMusic(String keywords, String offset, String liveId, final KSearchMusicCallBack callBack) {
        final KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keywords", keywords);
        // String concatenation turns a null offset into the text "null" rather than omitting the
        // key.
        params.put("offset", "" + offset);
        params.put("liveid", liveId);

        controller.searchMusic(params, new KMusicHTTPController.KSearchMusicCallBack() {
            @Override
            public void onSuccess(final SearchBean searchBean) {
                // Only success is moved onto the UI thread; onFailure runs on whichever thread the
                // controller calls onError.
                JobWorker.submitOnUiThread((new JobWorker.Task() {
                    @Override
                    public void onComplete(Object result) {
                        callBack.onSuccess(searchBean);
                    }
                }));
            }

            @Override
            public void onError(Exception excep, String msg, int errno) {
                callBack.onFailure(errno);
            }
        });
    }

    public void getSungMusic(String userId, String liveId, String offset, final KSungMusicCallBack callBack) {
        final KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("liveid", liveId);
        // An empty or null offset leaves the key out of the request.
        if (!TextUtils.isEmpty(offset))
            params.put("offset", offset);

        controller.getSungMusic(params, new KMusicHTTPController.KSungMusicCallBack() {
            @Override
            public void onSuccess(SungBean sungBean) {
                // Unlike searchMusic, both outcomes are delivered directly on the controller's
                // callback thread.
                callBack.onSuccess(sungBean);
            }

            @Override
            public void onError(Exception excep, String msg, int errno) {
                callBack.onFailure(errno);
            }
        });
    }

    public void getSelectedSongs(String liveId, String offset, final KSelectedSongMusicCallBack callBack) {
        final KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(offset))
            params.put("offset", offset);
        params.put("liveid", liveId);
        controller.getSelectedSongs(params, new KMusicHTTPController.KSelectSongMusicCallBack() {
            @Override
            public void onSuccess(SelectedSongBean selectedSongBean) {
                callBack.onSuccess(selectedSongBean);
            }

            @Override
            public void onError(Exception e, String msg, int errno) {
                callBack.onFailure(errno);
            }
        });
    }

    public void selectAudienceSong(String liveId, String musicId, final KAudienceSelectedCallBack callBack) {
        final KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveid", liveId);
        params.put("musicid", musicId);
        controller.audienceSelectSong(params, new KMusicHTTPController.KAudienceSelectedSong() {
            @Override
            public void onSuccess() {
                // Of the methods taking a callback, only this one allows it to be null; the others
                // call it unguarded.
                if (callBack != null) callBack.onSuccess();
            }

            @Override
            public void onError(Exception e, String msg, int errno) {
                if (callBack != null) callBack.onFailure(errno);
            }
        });
    }

    public void getCompereSetting(String liveId, String userId, final KCompereSettingCallBack callBack) {
        final KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveid", liveId);
        params.put("uid", userId);
        // Reads settings through fetchSetting, while setSwitchAllow writes through getSetting with
        // the same callback type.
        controller.fetchSetting(params, new KMusicHTTPController.KSettingCallBack() {
            @Override
            public void onSuccess(KSetting setting) {
                callBack.onSuccess(setting);
            }

            @Override
            public void onError(Exception e, String msg, int errno) {
                callBack.onFailure(errno);
            }
        });
    }

    public void setSwitchAllow(String liveId, String userId, int value, final KCompereSettingCallBack callBack) {
        final KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveid", liveId);
        params.put("uid", userId);
        params.put("option", "switch_allow");
        // The option and its value are sent as text, e.g. value 1 becomes "1".
        params.put("value", "" + value);
        controller.getSetting(params, new KMusicHTTPController.KSettingCallBack() {
            @Override
            public void onSuccess(KSetting setting) {
                callBack.onSuccess(setting);
            }

            @Override
            public void onError(Exception e, String msg, int errno) {
                callBack.onFailure(errno);
            }
        });
    }

    public void deleteCompereSongs(List<String> musicids, final KCompereDeleteCallBack callBack) {
        KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        // Ids are joined with commas, e.g. ["12","34"] becomes "12,34".
        String ids = StringUtils.join(musicids, ",");
        params.put("musicids", ids);

        controller.compereDeleteSong(params, new KMusicHTTPController.KCompereDeleteSong() {
            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }

            @Override
            public void onError(Exception excep, String msg, int errno) {
                callBack.onFailure(errno);
            }
        });
    }

    /**
     * Reads the current user's MVs and wraps each in an MVAdapterBean off the UI thread.
     * onComplete hands the result to onSuccess, or calls onFailure(0) if the read failed.
     */
    public void loadMvList(final MVDataCallBack callBack) {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                try {
                    String userId = UserUtils.getUserId();
                    List<MVDBBean> mvDBBeanList = MusicDBHandler.getInstance().findMVByUser(userId);
                    List<MVAdapterBean> mvAdapterBeanList = new ArrayList<>();
                    for (MVDBBean mvDBBean : mvDBBeanList) {
                        mvAdapterBeanList.add(new MVAdapterBean(mvDBBean));
                    }
                    return mvAdapterBeanList;
                } catch (Exception ex) {
                    // Any exception during the read or the wrapping becomes null, which onComplete
                    // reports as onFailure(0).
                    return null;
                }
            }

            @Override
            public void onComplete(Object result) {
                if (result == null) {
                    callBack.onFailure(0);
                    return;
                }
                // The cast holds because doInBackground returns only an ArrayList of MVAdapterBean
                // or null.
                notifySuccess((List<MVAdapterBean>) result);
            }

            private void notifySuccess(List<MVAdapterBean> mvAdapterBeanList) {
                callBack.onSuccess(mvAdapterBeanList);
            }
        });
    }

    public void deleteMvs(final List<MVAdapterBean> mvList, final KMVDeleteCallBack callback) {
        // A null list returns at once without calling either callback method.
        if (mvList == null) return;
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return deleteInBackground();
            }

            @Override
            public void onComplete(Object result) {
                onDeleteResult((Boolean) result);
            }

            private Boolean deleteInBackground() {
                try {
                    // Each MV loses its database row by id, then its video file and icon file; an
                    // exception partway stops the loop, leaves earlier deletions in place and
                    // yields false.
                    for (MVAdapterBean mv : mvList) {
                        MusicDBHandler.getInstance().deleteByWhere(MVDBBean.class, WhereBuilder.b("id", "=", mv.id));
                        MusicFileController.deleteFile(mv.sdCardPath);  //  删除本地形式的mv
                        MusicFileController.deleteFile(mv.mvIconPath);  // 删除 mv的 icon
                    }
                    // The close event is posted only after every MV was deleted without an
                    // exception.
                    EventBusManager.getInstance().getEventBus().post(new CloseMusicFragmentBean(2));
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            }

            private void onDeleteResult(Boolean result) {
                // result is always a non-null Boolean from deleteInBackground, so the unboxing
                // cannot fail.
                if (result)
                    callback.onSuccess();
                else
                    callback.onFailure();
            }
        });
    }

    private void saveSingerList(ArrayList<Singer> singerList) {
        MusicClassSaveController.saveSingerList(singerList, SINGER_DATA_KEY);
    }

    public ArrayList<Singer> getSingerList() {
        return MusicClassSaveController.loadSingerList(SINGER_DATA_KEY);
    }

    public void reportLyric(String musicId, String liveId, String position, String row) {
        KMusicHTTPController controller = new KMusicHTTPController();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("musicid", musicId);
        params.put("liveid", liveId);
        params.put("pos", position);
        params.put("row", row);
        // Fire-and-forget: with a null callback the outcome of the report is not seen here.
        controller.reportLyric(params, null);
    }

    public void addRecentSinger(Singer newSinger) {
        ArrayList<Singer> singerList = MusicClassSaveController.loadSingerList(SINGER_DATA_KEY);
        if (singerList == null)
            singerList = new ArrayList<Singer>();
        // A singer with the same name is removed first, so adding B to [A, B, C] gives [B, A, C];
        // the break stops iteration right after the removal.
        for (Singer singer : singerList) {
            if (singer.name.equals(newSinger.name)) {
                singerList.remove(singer);
                break;
            }
        }
        singerList.add(0, newSinger);
        // Keeps at most eight entries: a ninth new name pushes the oldest off the end.
        while (singerList.size() > 8)
            singerList.remove(singerList.size() - 1);
        saveSingerList(singerList);
    }

    public static int dipToPx(int dip) {
        // The float result is truncated toward zero, e.g. 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, BaseApplication.getContext().getResources().getDisplayMetrics());
    }

    public static boolean containsEmoji(String source) {
        // The pattern is compiled on each call; its ranges cover code points U+1F000 to U+1F7FF
        // plus U+2600 to U+27FF, and find() matches anywhere in the string.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        return emoji.matcher(source).find();
    }

    /**
     * True at the first char isValidChar rejects, a complete surrogate pair being accepted; an
     * empty string returns false.
     */
    public static boolean containsInvalidChar(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            // A valid surrogate pair is skipped as one unit; a lone surrogate, such as a high
            // surrogate at the end, falls through and fails isValidChar.
            if (i + 1 < len && Character.isSurrogatePair(source.charAt(i), source.charAt(i + 1))) {
                i++;
                continue;
            }
            if (!isValidChar(source.charAt(i)))
                return true;
        }
        return false;
    }

    private static boolean isValidChar(char c) {
        // Accepts 0, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; other control chars,
        // surrogates, 0xFFFE and 0xFFFF are rejected, e.g. 0x01 counts as invalid.
        return c == (char) 0x0
                || c == (char) 0x9
                || c == (char) 0xA
                || c == (char) 0xD
                || (c >= (char) 0x20 && c <= (char) 0xD7FF)
                || (c >= (char) 0xE000 && c <= (char) 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF);
    }
}
