/*
 * Full-screen, cancelable dialog fragment that runs a song picker inside a live room. Once its
 * view exists, it reads the live id from the parent LiveFragment and the user id from UserUtils.
 * It then shows child screen 5 with those ids and the listener count in a bundle. When a song is
 * clicked it dismisses itself, records the song's first singer as recent through KMusicManager,
 * and passes the song to the MusicSelectedListener. Any dismissal also notifies the optional
 * onDismissListener.
 */
package com.bralefen.kmusic;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.kmusic.helper.MusicSelectedListener;
import com.bralefen.live.LiveFragment;
import com.bralefen.user.UserUtils;

/**
 * 燃歌  --  dialog形式
 */


public class KMusicDialogFragment extends AudienceBaseDialogFragment {

    public static final String DEFAULT_TAG = "KMusicDialogFragment";
    public static final String TAG = "KMusicDialogFragment";

    private MusicSelectedListener musicSelectedListener;
    public View rootView = null;
    /**
     * Set only by newInstance and forwarded to the child screen under bundle_listenercount.
     */
    public int listenerCount = 0;

    public static interface onDismissListener {
        public void onDismissed();
    }

    /**
     * Optional; onDismiss calls it after the base class handles the dismissal.
     */
    public onDismissListener dismissListener = null;

    public void setOnDismissListener(onDismissListener listener) {
        this.dismissListener = listener;
    }

    public KMusicDialogFragment() {
        super(5);
    }

    /**
     * The arguments Bundle stays empty; the listener and count live only in instance fields set
     * here.
     */
    public static KMusicDialogFragment newInstance(MusicSelectedListener listener, int listenerCount) {
        KMusicDialogFragment fragment = new KMusicDialogFragment();
        Bundle args = new Bundle();
        fragment.listenerCount = listenerCount;
        fragment.setMusicSelectedListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMusicSelectedListener(MusicSelectedListener listener) {
        this.musicSelectedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // The theme gives the full-screen look.
        this.setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment itself receives the dialog's key events, set once the dialog exists in
        // onStart.
        getDialog().setOnKeyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // The inflated view is kept and returned again on later onCreateView calls instead of
        // being re-inflated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kmusic_dialog_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initLiveAndUser();
        openKMusicFragment();
    }

    private void initLiveAndUser() {
        // The parent must be a LiveFragment, otherwise this cast throws ClassCastException; liveId
        // and userId are inherited fields.
        liveId = ((LiveFragment) getParentFragment()).liveId;
        userId = UserUtils.getUserId();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismissed();
    }

    private void openKMusicFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_liveid", liveId);
        bundle.putString("bundle_comereid", userId);
        bundle.putInt("bundle_listenercount", listenerCount);
        bundle.putInt("fragmentBackIndex", 5);
        // Index 5 matches the value given to super(5) and the fragmentBackIndex entry above.
        showFragment(5, bundle, true);
    }


    @Override
    public void onSongClicked(Songs song, int position, int from, boolean isReqSinging) {
        // With no listener the click does nothing and the dialog stays open.
        if (musicSelectedListener == null) return;
        // Dismissal happens before the null check, so a null song closes the dialog without any
        // callback.
        dismiss();
        if (song == null) return;
        // Only the first singer is saved, and only when the list is non-empty.
        if (song.singer.size() > 0)
            KMusicManager.getInstance().addRecentSinger(song.singer.get(0));
        musicSelectedListener.onMusicSelected(song);
    }

}
