/*
 * Shows a link invite that previews the other party's live stream in a BralefenPlayView above
 * accept and cancel buttons. It replaces each hook the base dialog calls: initContentView picks
 * its layout, configureWindow sizes the window, bindViews finds the player and wires the buttons,
 * and bindData starts playback behind a loading overlay. Playback follows the dialog's life: it
 * starts in bindData and onStart, and stops in onStop and dismiss.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewLoading;

public class LianMaiInviteAnchorDialog extends LianMaiInviteDialog {
    private View playViewContainer;
    private TextView msgText2;
    private BralefenPlayView playView;
    private ViewLoading loadingView;
    private RelativeLayout loadingLayout;

    /**
     * isAnchor is stored by the base class and selects both the window size and the height of the
     * player area.
     */
    public LianMaiInviteAnchorDialog(@NonNull Context context, boolean isAnchor) {
        super(context, isAnchor);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.dialog_lianmai_invite_anchor);
    }

    @Override
    protected void bindData() {
        // The loading overlay stays up until the player reports its first rendered frame.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        String displayName = slaveLink.getGuest().getVerifiedName();
        // Names longer than 8 characters are cut to the first 7 plus "...". For example, a
        // 12-character name becomes 10 characters.
        if (!TextUtils.isEmpty(displayName) && displayName.length() > 8) {
            displayName = displayName.substring(0, 7) + "...";
        }
        msgText2.setText(StringUtils.getString(R.string.lvv_invite_video_connect_tip, displayName));

        // The stream is picked from the link's sn and the relay's usign.
        playView.setLiveSource(slaveLink.sn, slaveLink.relay.getUsign());
        playView.setPreviewDuration(3000);
        // Only onRenderStart acts, by hiding the loading overlay; the other player callbacks are
        // left empty.
        playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
            @Override
            public void onRenderStart() {
                loadingLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int currentPosition, int duration) {
            }

            @Override
            public void onPrepared2() {
            }

            @Override
            public void onCompletion2() {
            }

            @Override
            public void onBufferingStart2() {
            }

            @Override
            public void onBufferingStop2() {
            }

            @Override
            public void onSeekComplete2() {
            }

            @Override
            public void onError2(int errCode, int extra) {
            }

            public void onInfo(int i, int i1) {
            }

            @Override
            public void onVideoSizeChanged2(int width, int height) {
            }
        });
        playView.startPlay();
    }

    /**
     * The player is stopped before the base dismiss, which also marks the dialog as cancelled.
     */
    @Override
    public void dismiss() {
        if (playView != null) {
            playView.stop();
        }
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (playView != null) {
            playView.startPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playView != null) {
            playView.stop();
        }
    }

    /**
     * An anchor gets a 280dp-wide window as tall as the screen minus 40dp; on a 1920px screen at
     * density 3 that is 1920 - 120 = 1800px. Everyone else gets a fixed 310 x 493 dp.
     */
    @Override
    protected void configureWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isAnchor) {
            DisplayMetrics disp = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(disp);
            params.height = disp.heightPixels - DisplayUtils.dip2px(40);
            params.width = DisplayUtils.dip2px(280);

        } else {
            params.height = DisplayUtils.dip2px(493);
            params.width = DisplayUtils.dip2px(310);
        }
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * super.bindViews is not called and bindData is overridden, so the base class's profile views
     * are not bound or filled for this dialog.
     */
    @Override
    protected void bindViews() {
        playViewContainer = findViewById(R.id.play_view_container);
        if (isAnchor) {
            playViewContainer.getLayoutParams().height = DisplayUtils.dip2px(220);
        } else {
            playViewContainer.getLayoutParams().height = DisplayUtils.dip2px(260);
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.lianmai_list_loading);
        loadingView = (ViewLoading) findViewById(R.id.loading_view);
        playView = (BralefenPlayView) findViewById(R.id.play_view);
        msgText2 = (TextView) findViewById(R.id.msg);

        TextView cancelView = (TextView) findViewById(R.id.cancel);
        View okView = findViewById(R.id.ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Accepting here reports straight to the listener, without the download check that the
        // base ok button performs.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteListener != null) {
                    inviteListener.onInviteAccepted(linkId, slaveLink);
                }
                dismiss();
            }
        });
    }

}
