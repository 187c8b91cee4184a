/*
 * Backs the compere's sung-songs tab: it pages the sung list from KMusicManager into a
 * CompereSungAdapter and deletes the songs selected in that adapter. requestData fetches one page
 * for the current user and the live id given to the constructor. Inside a ThreadUtils.post task it
 * reports the page to the caller, then either replaces or extends the adapter's rows. Deletion
 * runs as a JobWorker task: cached files and server requests in the background, then adapter
 * removal and the result callback in onComplete. The other overrides map tab events to adapter
 * selection and mode, and return string resources.
 */
package com.bralefen.kmusic.fragment;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.bralefen.R;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.CompereSungAdapter;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KCompereDeleteCallBack;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.KSungMusicCallBack;
import com.bralefen.kmusic.callback.SungDeleteCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CompereSungMusicImpl extends SungMusicManager<SungBean> {

    /**
     * Holds both the rows and the selection state; it is built in the constructor, and every other
     * method reads it, so it is never null after construction.
     */
    private CompereSungAdapter adapter = null;
    private SungMusicFragment sungMusicFragment;

    /**
     * The live id is kept in the inherited selectedId field, which requestData passes as the live
     * id for the sung-music query.
     */
    public CompereSungMusicImpl(SungMusicFragment fragment, String liveId) {
        adapter = new CompereSungAdapter(fragment);
        selectedId = liveId;
        sungMusicFragment = fragment;
    }

    @Override
    public void setSelectListener(KMVonSelectListener listener) {
        adapter.setSelectListener(listener);
    }

    @Override
    protected void requestData(final String offset, final  RequestDataCallBack callback) {
        String userId = UserUtils.getUserId();
        KMusicManager.getInstance().getSungMusic(userId, selectedId, offset,
                new KSungMusicCallBack() {
                    @Override
                    public void onSuccess(final SungBean sungBean) {

                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseSongBean baseSongBean = toSongBean(sungBean);
                                // The caller is notified before the null check, so it also
                                // receives a null bean; only the adapter update is skipped in that
                                // case.
                                callback.onSuccess(baseSongBean);
                                if(baseSongBean == null) {
                                    return;
                                }
                                // For example, offset "" or "0" calls setSongBean, while offset
                                // "20" calls appendSongBean.
                                if (TextUtils.isEmpty(offset) || offset.equals("0")) {
                                    adapter.setSongBean(baseSongBean);
                                } else {
                                    adapter.appendSongBean(baseSongBean);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int type) {

                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(type);
                            }
                        });
                    }
                });
    }

    @Override
    public void setDeleteCallBack(final SungDeleteCallBack callBack) {

        // The selection is read on the calling thread before the job is submitted, so rows
        // selected after this call are not deleted.
        final List<Songs> selected = adapter.getSelectedSongs();
        final List<String> musicIds = new ArrayList<>();

        JobWorker.submit(new JobWorker.Task() {

            @Override
            public Object doInBackground() {
                deleteSongs();
                return null;
            }

            // Works in two passes: first it collects every selected music id and removes the
            // cached accompaniment and lyrics files, then it sends the ids to the server in
            // batches.
            private void deleteSongs() {

                //遍历
                for(Songs songs: selected) {
                    musicIds.add(songs.song.musicid);
                    String songPath = MusicFileController.getCachePath(songs.song.accompaniment);
                    String lyricPath = MusicFileController.getCachePath(songs.song.lyrics);

                    //删除本地存储的伴奏和歌词
                    MusicFileController.deleteFile(songPath);
                    MusicFileController.deleteFile(lyricPath);
                }

                //每满16首发起一次删除请求
                List<String> musicids = new ArrayList<String>();
                for (String musicId : musicIds) {
                    musicids.add(musicId);
                    // The check size > 15 fires at 16 ids, so each full batch holds 16. For
                    // example, 40 selected songs send batches of 16 and 16, and the loop below
                    // sends the last 8.
                    if (musicids.size() > 15) {
                        KMusicManager.getInstance().deleteCompereSongs(musicids, new KCompereDeleteCallBack() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(int type) {


                            }
                        });
                        musicids.clear();
                    }
                }

                // Sends the leftover ids that did not fill a batch of 16; with an empty selection
                // no request is sent.
                if (musicids.size() > 0) {
                    KMusicManager.getInstance().deleteCompereSongs(musicids, new KCompereDeleteCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int type) {


                        }
                    });
                    musicids.clear();
                }

            }

            @Override
            public void onComplete(Object result) {

                // The selected rows leave the adapter, on the UI thread, once the requests are
                // sent. Both callbacks are empty, so the list never waits for or reflects the
                // server's answer.
                adapter.removeSelectedSongs();
                final List<Songs> songs = adapter.getSongs();
                if(songs == null || songs.size() == 0) {
                    // false tells the caller that no rows remain after removal; true means some
                    // songs are still listed.
                    callBack.onResult(false);
                }
                else {
                    callBack.onResult(true);
                }
            }
        });
    }

    /**
     * Entering this mode marks every adapter row as selected.
     */
    @Override
    public void onStart() {
        adapter.selectAll();
    }

    /**
     * Clears the selection that onStart set.
     */
    @Override
    public void onDestroy() {
        adapter.deselectAll();
    }

    @Override
    protected BaseSongBean toSongBean(SungBean sungBean) {

        // Copies only more, offset and songs into a new bean, so sungBean must be non-null here.
        BaseSongBean baseSongBean = new BaseSongBean();
        baseSongBean.more   = sungBean.more;
        baseSongBean.offset = sungBean.offset;
        baseSongBean.songs  = sungBean.songs;

        return baseSongBean;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onTabSelected(int selectTab) {
        // The selected tab index is passed to the adapter unchanged as its mode.
        adapter.setMode(selectTab);
    }

    @Override
    public String getTabTitle() {

        return StringUtils.getString(R.string.music_edit,new Object[0]);
    }

    @Override
    public String getEmptyText() {

        return StringUtils.getString(R.string.music_already_sung,new Object[0]);
    }

    @Override
    public String getListUrl() {
        return StringUtils.getString(R.string.music_dont_have_already_sung,new Object[0]);
    }

    @Override
    public String getSubtitle() {
        return StringUtils.getString(R.string.music_goto_sing,new Object[0]);

    }

    /**
     * The parent of the fragment must implement FragmentListener, or this cast throws; it reports
     * index 6 when the tab resumes.
     */
    @Override
    public void onResume() {
        ((FragmentListener) sungMusicFragment.getParentFragment()).onIndexChanged(6);
    }
}
