/*
 * Compact voice-clip player whose layout is inflated from a resource. Tapping anywhere on the view
 * toggles playback of the stored clip through the client from MediaPlayerClient.getInstance(), and
 * a spinner replaces the play button until the first callback. initData stores the clip and resets
 * the label, and the listener callbacks swap the icon and show elapsed seconds. onDetach is not
 * tied to the view lifecycle, so the owner has to call it to stop playback.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.main.media.player.MediaPlayerClient;
import com.bralefen.utils.ViewUtils;

public class PlayVoiceShortView extends FrameLayout {

    private ImageView play_btn;
    private ProgressBar progress_bar;
    private TextView time_tv;
    private LocalMediaData currentMusic;
    private MediaPlayerClient client;

    public PlayVoiceShortView(@NonNull Context context) {
        // The two shorter constructors chain to the three-argument one, so the view setup runs
        // exactly once whichever constructor is used.
        this(context,null);
    }

    public PlayVoiceShortView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayVoiceShortView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs first so that the child views exist before any callback could touch them.
        // initVoice then builds the listener and fetches the client that the click handler needs.
        initView();
        initVoice();
    }

    private EasyPlayerListener<String> playerListener;

    private void initVoice() {

        playerListener = new EasyPlayerListener<String>() {
            @Override
            public void onMediaStart() {
                hideProgress();
                play_btn.setImageResource(R.drawable.AC);
            }

            @Override
            public void onMediaEnd() {
                hideProgress();
                play_btn.setImageResource(R.drawable.AB);
                time_tv.setText("点击播放");
            }

            // The elapsed value is position minus index. For example, position 12400 with index 0
            // shows "12s".
            @Override
            public void onMediaProgress(int index, int flag, int position) {
                hideProgress();
                refreshTime(position - index);
            }
        };
        client = MediaPlayerClient.getInstance();
    }


    private void initView() {
        // Attaching to this view makes the inflated children direct children of this FrameLayout,
        // so the findViewById calls below can locate them.
        LayoutInflater.from(getContext()).inflate(R.layout.iP,this,true);
        this.play_btn = this.findViewById(R.id.FQ);
        this.progress_bar = this.findViewById(R.id.GB);
        this.time_tv = this.findViewById(R.id.Sg);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the client reports it is playing, it is stopped. Otherwise the stored clip is
                // played, and with no clip the tap does nothing.
                if (client.isPlaying()) {
                    client.stop();
                } else {
                    if (currentMusic != null) {
                        showProgress();
                        client.play(currentMusic.path, playerListener, true, false);
                    }
                }
            }
        });
        // This background stays until the two-argument initData picks one from the sex value.
        setBackgroundResource(R.drawable.Az);
    }
    /**
     * The sex value "M" selects one background; any other value, null included, selects the other.
     * The clip is then stored through the one-argument initData.
     */
    public void initData(LocalMediaData currentMusic,String sex) {
        if (TextUtils.equals(sex,"M")){
            setBackgroundResource(R.drawable.Az);
        }else {
            setBackgroundResource(R.drawable.Ax);
        }
        initData(currentMusic);
    }

    /**
     * A null clip is ignored and leaves the earlier clip and label in place.
     */
    public void initData(LocalMediaData currentMusic) {
        if (currentMusic != null) {
            this.currentMusic = currentMusic;
            time_tv.setText("点击播放");
        }
    }

    public void onDetach() {
        client.stop();
    }

    /**
     * Milliseconds are truncated to whole seconds, so 1999 shows "1s".
     */
    private void refreshTime(long ms) {
        time_tv.setText(ms / 1000 + "s");
    }

    private void showProgress() {
        ViewUtils.showView(progress_bar);
        ViewUtils.hideView(play_btn);
    }

    private void hideProgress() {
        ViewUtils.hideView(progress_bar);
        ViewUtils.showView(play_btn);
    }
}
