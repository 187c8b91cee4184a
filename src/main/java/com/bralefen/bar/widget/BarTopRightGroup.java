/*
 * Runs the music toggle and close button in the top right of a bar screen. The constructor makes
 * this object the click handler for both buttons. A music click flips musicOn, swaps the icon,
 * pauses or resumes the shared audio player and reports an event. A close click opens a reusable
 * confirm dialog whose labels and outcomes depend on the exit listener's isInRoom answer. musicOn
 * also gates the IfOn pause and resume helpers, so outside pause and resume calls respect a user's
 * choice to mute.
 */
package com.bralefen.bar.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.audio.BralefenAudioPlayer;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;

public class BarTopRightGroup implements View.OnClickListener {

    private ImageView musicButton;
    private ImageView closeButton;

    /**
     * Starts true, so the first music click turns music off; the IfOn helpers read it to decide
     * whether to touch the player.
     */
    private boolean musicOn=true;
    private CustomDialogNew exitDialog = null;
    private OnExitConfirmDialogListener exitListener;

    public BarTopRightGroup(View view) {
        //拿到音乐和关闭两个按钮
        musicButton=(ImageView)view.findViewById(R.id.bar_music_btn);
        closeButton=(ImageView)view.findViewById(R.id.bar_close_btn);
        musicButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setMusicOn(boolean musicOn){
        // Returning on an unchanged value keeps the icon, the player and the event report from
        // being driven twice for the same state.
        if(this.musicOn==musicOn){
            return;
        }
        this.musicOn=musicOn;
        updateMusicIcon();

        if(musicOn){
            resumeMusic();
        }else{
            pauseMusic();
        }
        // The result attribute is "1" when music was just turned on and "0" when it was turned
        // off.
        EventAgentWrapper.onEvent(AppEnv.getContext(), "click_music_bar", "result", musicOn?"1":"0");
    }

    private void updateMusicIcon(){
        if(musicOn){
            musicButton.setImageResource(R.drawable.icon_bar_bg_music_on3x);
        } else{
            musicButton.setImageResource(R.drawable.icon_bar_bg_music_off3x);
        }
    }

    public void setMusicButtonVisible(boolean visible) {
        musicButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * One dialog instance is built on the first call with that call's context; later calls only
     * relabel it and replace its listener. In a room, cancel calls onExitRoom and OK calls
     * onExitLink(true). Outside a room, cancel calls onExitLink(false) and OK calls onExit.
     */
    public void showExitDialog(final Context context, final boolean inRoom) {
        if (exitDialog == null) {
            exitDialog = new CustomDialogNew(context);
        }
        exitDialog.setContent("");
        exitDialog.setTitle(StringUtils.getString(R.string.bar_exit_linkmac_title));
        if (inRoom) {
            exitDialog.setCancelText(StringUtils.getString(R.string.bar_exit_room_btn_text));
            exitDialog.setOkText(StringUtils.getString(R.string.bar_exit_linkmac_btn_text));
        } else {
            exitDialog.setCancelText(StringUtils.getString(R.string.cancel));
            exitDialog.setOkText(StringUtils.getString(R.string.ok));
        }
        // The listener is replaced on every show, so the inRoom it captures always matches the
        // labels set just above.
        exitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
                if (exitListener != null) {
                    if (inRoom) {
                        exitListener.onExitRoom();//退出房间
                    } else {
                        exitListener.onExitLink(inRoom);//退出连麦
                    }

                }
            }

            @Override
            public void Trigger(Object result) {
            }

            @Override
            public void onCLickOk() {
                if (exitListener != null) {
                    if (inRoom) {
                        exitListener.onExitLink(inRoom);//退出连麦
                    } else {
                        exitListener.onExit();//退出直播间
                    }
                }
            }
        });
        exitDialog.show();
    }

    public void dismissExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_close_btn:
                // setExitListener must have been called before a close click, because isInRoom is
                // read from the listener here directly.
                showExitDialog(v.getContext(), exitListener.isInRoom());
                break;
            case R.id.bar_music_btn:
                setMusicOn(!musicOn);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike a close click, this does nothing while no exit listener is set.
     */
    public void showDefaultExitDialog(Context context) {
        if (exitListener != null) {
            final boolean inRoom = exitListener.isInRoom();
            showExitDialog(context, inRoom);
        }
    }

    /**
     * Starts looping playback only when the resource manager's path points to an existing file;
     * otherwise nothing is started.
     */
    public void playBarMusic() {
        java.lang.String musicPath = BarResManager.getInstance().getMusicPath();
        if (FileUtils.isFileExists(musicPath)) {
            BralefenAudioPlayer.getInstance().setSource(musicPath);
            BralefenAudioPlayer.getInstance().setLooping(true);
            BralefenAudioPlayer.getInstance().start();
        }
    }

    public void pauseMusic() {
        // The player is paused only when it reports playing, so a stopped player is left alone.
        if (BralefenAudioPlayer.getInstance().isPlaying()) {
            BralefenAudioPlayer.getInstance().pause();
        }
    }

    public void resumeMusic() {
        // start is called only from a paused state, so this does not begin playback that
        // playBarMusic never started.
        if (BralefenAudioPlayer.getInstance().isPaused()) {
            BralefenAudioPlayer.getInstance().start();
        }
    }

    /**
     * When the user has muted music, musicOn is false and this pair leaves the player untouched,
     * so resuming the screen does not restart muted music.
     */
    public void pauseMusicIfOn() {
        if (musicOn) {
            pauseMusic();
        }
    }

    public void resumeMusicIfOn() {
        if (musicOn) {
            resumeMusic();
        }
    }

    public void onClickClose() {
        if (closeButton != null) {
            // Goes through performClick so that a close triggered from code takes the same onClick
            // path, including the isInRoom lookup.
            closeButton.performClick();//执行点击关闭按钮
        }
    }

    public void setExitListener(OnExitConfirmDialogListener exitListener) {
        this.exitListener = exitListener;
    }

    public void hideButtons() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (musicButton != null) {
            musicButton.setVisibility(View.GONE);
        }
    }

    public void showButtons() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // The close button is always shown again, but the music button only while the state
        // manager's busy flag is false.
        if (!BarStateManager.getInstance().busy.get()){
            if (musicButton != null) {
                musicButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * isInRoom chooses the dialog variant; the other three methods receive the exit action that
     * the user picked.
     */
    public interface OnExitConfirmDialogListener {
        void onExitRoom();//退出房间

        void onExitLink(boolean inRoom);//退出连麦

        void onExit();//退出

        boolean isInRoom();//是否在房间
    }
}
