/*
 * Supplies the selected-song list to the SungMusicManager base class. requestData fetches one page
 * for the live id and passes it to the caller's callback on the UI thread. The same page goes to a
 * SpectatorSelectedMusicAdapter, replacing its data for the first page and appending for later
 * pages. The list cannot be refreshed, and its header is a SelectHeadView with a toggle for song
 * requests. That toggle loads its state from the compere setting, flips straight away on tap, and
 * flips back if the update request fails.
 */
package com.bralefen.kmusic.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.SpectatorSelectedMusicAdapter;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
import com.bralefen.kmusic.callback.KSelectedSongMusicCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;

public class SpectatorSelectedMusicImpl extends SungMusicManager<SelectedSongBean> {

    SpectatorSelectedMusicAdapter adapter = null;

    public SpectatorSelectedMusicImpl(SungMusicFragment fragment, String liveId, String anchorId){
        super();
        // selectedId, compereId and fragment are fields inherited from SungMusicManager, and
        // requestData and getHeaderView read them.
        this.selectedId = liveId;
        this.compereId = anchorId;
        this.fragment = fragment;
        adapter = new SpectatorSelectedMusicAdapter(fragment);
    }

    @Override
    protected void requestData(final String cursor, final RequestDataCallBack callBack) {
        KMusicManager.getInstance().getSelectedSongs(selectedId, cursor,
                new KSelectedSongMusicCallBack() {
            @Override
            public void onSuccess(final SelectedSongBean selectedSongBeen) {
                // Both the success and failure results move to the UI thread before callBack or
                // the adapter is touched.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseSongBean data = toSongBean(selectedSongBeen);
                        // A null page reaches neither callBack.onSuccess nor onError, so the
                        // caller gets no reply for that request.
                        if(data != null){
                            callBack.onSuccess(toSongBean(selectedSongBeen));

                            // A null, empty or "0" cursor marks the first page and replaces the
                            // adapter's data. Any other cursor, such as "20", appends to it.
                            if(TextUtils.isEmpty(cursor) || cursor.equals("0")){
                                //首次将原始数据保存在adapter中
                                adapter.setSongData(data);
                            }else{
                                //后续数据追加到adapter中
                                adapter.appendSongData(data);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(errorCode);
                    }
                });
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getListUrl() {
        return StringUtils.getString(R.string.music_audience_wants, new Object[0]);
    }

    @Override
    public String getEmptyText() {
        return StringUtils.getString(R.string.music_no_audience_wants, new Object[0]);
    }

    @Override
    public View getHeaderView() {
        // Each call builds a new header, and binding it starts its own settings request.
        SelectHeadView headView = new SelectHeadView(fragment.getActivity());
        headView.bind(fragment,selectedId,compereId);

        return headView;
    }

    @Override
    protected BaseSongBean toSongBean(SelectedSongBean bean) {
        // SelectedSongBean is returned as it is, as the BaseSongBean the base class works with.
        return bean;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    public static class SelectHeadView extends RelativeLayout{

        private ImageView toggleButton;
        private String liveId;
        private String anchorId;
        /**
         * Starts at 1, showing the on icon, until the loaded setting replaces it. A failed load
         * keeps the value it has.
         */
        private int switchState = 1;//0表示关闭(不可点歌)，1表示开启(可点歌)



        private View contentView;
        private SungMusicFragment fragment;

        public SelectHeadView(Context context) {
            super(context);
        }

        public SelectHeadView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SelectHeadView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * initToggle must run first so toggleButton exists before loadSetting's callback sets its
         * icon.
         */
        public void bind(SungMusicFragment fragment,String liveId,String anchorId){
            this.fragment = fragment;
            this.liveId = liveId;
            this.anchorId = anchorId;
            initToggle();
            loadSetting();
        }

        private void loadSetting() {
            KMusicManager.getInstance().getCompereSetting(liveId, anchorId, new KCompereSettingCallBack() {
                @Override
                public void onSuccess(final KSetting setting) {
                    // post moves the update to the view's UI thread. A null setting keeps the
                    // current state but still redraws the icon.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if(setting!=null&& setting.setting!=null){
                                switchState = setting.setting.switch_allow;
                            }
                            if(switchState==1){
                                toggleButton.setImageResource(R.drawable.icon_toggle_on_bingbing);
                            }else{
                                toggleButton.setImageResource(R.drawable.icon_toggle_off_bingbing);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode) {

                }
            });
        }

        private void initToggle(){
            contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.music_sung_headview_layout, this, true);

            toggleButton = (ImageView) contentView.findViewById(R.id.sung_btn);
            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(fragment.getActivity(),"k_singer_close_diange");
                    // The local state and icon flip first, then the request is sent. A failed
                    // request flips them back, so the icon does not show a value the server
                    // never applied.
                    if(switchState==1) switchState = 0;
                    else switchState=1;
                    // The state sent with this request is captured so the failure handler can tell
                    // whether a later tap has changed it since.
                    final int requestedState = switchState;
                    if(switchState==1){
                        toggleButton.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    }else{
                        toggleButton.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    }
                    KMusicManager.getInstance().setSwitchAllow(liveId, anchorId, switchState, new KCompereSettingCallBack() {
                        @Override
                        public void onSuccess(KSetting setting) {

                        }

                        @Override
                        public void onFailure(int errorCode) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The revert happens only if no later tap has changed the
                                    // state. For example, a tap moves 1 to 0 and the request
                                    // fails: the state becomes 1 and the icon shows on. If another
                                    // tap had already made it 1, this failure changes nothing.
                                    if(switchState==requestedState){
                                        switchState = requestedState==1 ? 0 : 1;
                                        if(switchState==1){
                                            toggleButton.setImageResource(R.drawable.icon_toggle_on_bingbing);
                                        }else{
                                            toggleButton.setImageResource(R.drawable.icon_toggle_off_bingbing);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
