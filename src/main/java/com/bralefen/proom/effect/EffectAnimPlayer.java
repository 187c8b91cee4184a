package com.bralefen.proom.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.video_render.IGiftShowListener;

/**
 * Plays a gift's full-screen effect in the room, by gift id: it fetches the effect's files and
 * tells the listener when the show starts and ends, or why it fails. The frames themselves are
 * not drawn here (the effect renderer is not part of this build): the show ends once its files
 * are ready.
 */
public class EffectAnimPlayer extends FrameLayout {
    private IGiftShowListener listener;
    /**
     * Bumped by every play and stop, so a download that finishes after them is dropped.
     */
    private int playId;

    public EffectAnimPlayer(Context context) {
        super(context);
    }

    public EffectAnimPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftShowListener(IGiftShowListener listener) {
        this.listener = listener;
    }

    public void play(String giftId) {
        playRepeat(giftId, 1);
    }

    /**
     * Shows the effect times times in a row.
     */
    public void playRepeat(String giftId, final int times) {
        final int id = ++playId;
        final IGiftShowListener showListener = listener;
        GiftEffectModel effect = GiftManagerCache.getInstance().getGiftEffectModel(giftId);
        if (effect == null) {
            if (showListener != null) {
                showListener.onShowGiftError(null);
            }
            return;
        }
        GiftVideoManager.getInstance().prepareEffect(effect, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onSuccess(GiftEffectModel model, String path) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id != playId || showListener == null) {
                            return;
                        }
                        for (int i = 0; i < times; i++) {
                            showListener.onShowStart();
                            showListener.onGiftBestTime();
                            showListener.onShowSuccessed();
                        }
                    }
                });
            }

            @Override
            public void onFailed(GiftEffectModel model) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id == playId && showListener != null) {
                            showListener.onDownloadFailed(null);
                        }
                    }
                });
            }
        });
    }

    public void stop() {
        playId++;
    }
}
