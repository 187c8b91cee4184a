/*
 * Binds recommended anchors into feed cards whose cover is sized by media and position, and plays
 * each card's voice clip through the MediaPlayerClient singleton. Playback state is held on the
 * adapter: the playing position, its duration text view, the clip's length and the speaker
 * AnimationDrawable. stopPlayAudio uses them to stop the player, reset the animation and restore
 * the duration text. Tapping a card's voice view toggles playback, and detaching the card at the
 * playing position stops it.
 */
package com.bralefen.yuewan.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.main.media.player.MediaPlayerClient;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.yuewan.bean.RecommentAnchorBean;

public class HomePagerRecommendAdapter extends BaseQuickAdapter<RecommentAnchorBean.ListBean, BaseViewHolder> {

    /**
     * A single player serves every card, so starting a clip on one card replaces whatever another
     * card was playing.
     */
    private MediaPlayerClient client = MediaPlayerClient.getInstance();
    /**
     * Starts at 0, so detaching the first card calls stopPlayAudio even before anything was
     * played.
     */
    private int mCurrentPlayPostion = 0;
    /**
     * Duration view of the clip last started; stopPlayAudio puts its "Ns" text back.
     */
    private TextView mShowTimeTv;
    private int mDuration = 0;
    private AnimationDrawable animationDrawable;

    public HomePagerRecommendAdapter() {
        super(R.layout.ev);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommentAnchorBean.ListBean item) {
        // Concatenating an empty string turns a null nickname into the text "null".
        helper.setText(R.id.qV, item.getUser_info().getNickname() + "");
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.ra, item.getName());
        } else {
            helper.setText(R.id.ra, "");
        }
        // The voice block shows only when there is a non-zero duration, and setAudioData wires its
        // click.
        if (item.getVoice() != null && item.getVoice().getDuration() != 0) {
            helper.setVisible(R.id.qU, true);
            setAudioData(helper, item);
        } else {
            helper.setVisible(R.id.qU, false);
        }
        SimpleDraweeView imageView = helper.getView(R.id.qY);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
        //显示逻辑最外层是文案,里面只有图或者视频是二选一
        //如果是显示视频
        if (item.getVideo() != null && !TextUtils.isEmpty(item.getVideo().getThumb())) {
            helper.setVisible(R.id.qX, true);
            helper.setVisible(R.id.qZ, true);
            int height = item.getVideo().getHeight();
            // The video height is used as dp, capped at 226, and 100 or less falls back to 226:
            // 150 gives 150dp, 300 gives 226dp, 80 gives 226dp.
            layoutParams.height = DisplayUtils.dpToPx(height > 100 ? Math.min(height, 226) : 226);
            imageView.setLayoutParams(layoutParams);
            FrescoImageLoader.getInstance().loadImage(imageView, item.getVideo().getThumb());
        } else {
            //显示图片
            helper.setVisible(R.id.qX, false);
            helper.setVisible(R.id.qZ, false);
            layoutParams.height = DisplayUtils.dpToPx(170.0f);
            // Without a usable video, getImage must be non-null; this branch sets the height
            // without reapplying the params.
            FrescoImageLoader.getInstance().loadImage(imageView, item.getImage().getThumb());
        }
        //前两个位置使用固定高度
        if (helper.getAdapterPosition() == 0) {
            layoutParams.height = DisplayUtils.dpToPx(180.0f);
            imageView.setLayoutParams(layoutParams);
        } else if (helper.getAdapterPosition() == 1) {
            layoutParams.height = DisplayUtils.dpToPx(215.0f);
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops only when the detached card is the one recorded as playing, so other cards
        // scrolling away leave playback running.
        if (mCurrentPlayPostion == holder.getAdapterPosition()) {
            stopPlayAudio();
        }
    }

    public void stopPlayAudio() {
        if (client != null) {
            client.stop();
        }
        stopAnim();
        //还原时长显示
        if (null != mShowTimeTv && mDuration >= 0) {
            mShowTimeTv.setText(mDuration + "s");
        }
    }

    private void startAnim(ImageView view) {
        // The previous card's animation is stopped first, so only one speaker icon animates.
        stopAnim();
        if (view != null) {
            // The cast assumes the image's drawable is an AnimationDrawable and throws otherwise.
            animationDrawable = (AnimationDrawable) view.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    public void stopAnim() {
        if (animationDrawable != null) {
            // Selecting frame 0 before stopping leaves the icon on its first frame.
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    private void setAudioData(final BaseViewHolder helper, final RecommentAnchorBean.ListBean item) {
        helper.setText(R.id.qS, item.getVoice().getDuration() + "s");
        // Any gender other than "M" gets the second background, and a null gender throws here.
        if (item.getUser_info().getGender().equals("M")) {
            helper.setBackgroundRes(R.id.qS, R.drawable.dX);
        } else {
            helper.setBackgroundRes(R.id.qS, R.drawable.dY);
        }
        helper.setOnClickListener(R.id.qU, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card that is playing stops it; tapping another card, or the same
                // card while idle, starts that card's clip.
                if (mCurrentPlayPostion == helper.getAdapterPosition() && client.isPlaying()) {
                    stopPlayAudio();
                    helper.setText(R.id.qS, item.getVoice().getDuration() + "s");
                } else {
                    //保存当前播放的位置
                    mCurrentPlayPostion = helper.getAdapterPosition();
                    final ImageView audioImg = helper.getView(R.id.qT);
                    mShowTimeTv = helper.getView(R.id.qS);
                    mDuration = item.getVoice().getDuration();
                    client.play(item.getVoice().getUrl(), new EasyPlayerListener() {
                        @Override
                        public void onMediaStart() {
                            startAnim(audioImg);
                        }

                        @Override
                        public void onMediaEnd() {
                            // When the clip ends, its full duration is shown again and the shared
                            // playback state is reset.
                            helper.setText(R.id.qS, item.getVoice().getDuration() + "s");
                            stopPlayAudio();
                        }

                        @Override
                        public void onMediaProgress(int total, int cachePercent, int progress) {
                            // Shows (progress - total) / 1000 with integer division, e.g. total
                            // 10000 and progress 3000 give -7s.
                            helper.setText(R.id.qS, (progress - total) / 1000 + "s");
                        }
                    }, true, false);
                    client.start();
                }
            }
        });
    }
}
