package com.pelmevio.shengjian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.pelmevio.shengjian.manager.MineAudioPlayer;

/**
 * A user's voice card on the user's page: its timbre's name; a tap plays the voice and a second tap stops it.
 */
public class ShenjianPlayItemView extends TextView implements View.OnClickListener, MineAudioPlayer.OnMediaPlayListener {

    private final MineAudioPlayer player = new MineAudioPlayer();
    private String audioUrl;
    private String timbreName = "";
    private boolean playing;

    public ShenjianPlayItemView(Context context) {
        this(context, null);
    }

    public ShenjianPlayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(Color.parseColor("#FF151F24"));
        setOnClickListener(this);
        player.setListener(this);
    }

    public void bindData(AuchorBean auchorBean) {
        stopPlay();
        audioUrl = auchorBean.audio.audio_url;
        timbreName = auchorBean.audio.main_timbre == null || auchorBean.audio.main_timbre.name == null
                ? "" : auchorBean.audio.main_timbre.name;
        showState();
    }

    public void stopPlay() {
        if (playing) {
            player.stop();
        }
        playing = false;
        showState();
    }

    @Override
    public void onClick(View v) {
        if (playing) {
            stopPlay();
        } else if (audioUrl != null) {
            playing = true;
            player.play(audioUrl);
            showState();
        }
    }

    private void showState() {
        setText((playing ? "■ " : "▶ ") + timbreName);
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onPlayCompleted() {
        playing = false;
        showState();
    }

    @Override
    public void onPlayFailed() {
        playing = false;
        showState();
    }
}
