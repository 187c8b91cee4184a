package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.MusicBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.live.layout.bean.ContentsBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Seat view of a music room: the avatar of whoever plays the music and the music's title under it.
 */
public class ProomMusicView extends FrameLayout {

    public SimpleDraweeView avatarView;
    public TextView contentView;

    public ProomMusicView(Context context) {
        this(context, null);
    }

    public ProomMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarView = new SimpleDraweeView(context);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMusic(MusicBean music) {
        if (music == null) {
            return;
        }
        showAvatar(music.getAvatar());
        contentView.setText(music.getOrigin());
    }

    public void switchMusic(SwitchMusicBean bean) {
        if (bean != null) {
            contentView.setText(bean.origin);
        }
    }

    public void updateFeed(LiveFeed liveFeed) {
        if (liveFeed != null) {
            showAvatar(liveFeed.owner_avatar);
        }
    }

    public void setContents(int mode, ContentsBean contents) {
        if (contents != null && contents.getContent() != null && contents.getContent().getAuthor() != null) {
            showAvatar(contents.getContent().getAuthor().avatar);
        }
    }

    private void showAvatar(String avatar) {
        if (!TextUtils.isEmpty(avatar)) {
            FrescoImageLoader.getInstance().loadImage(avatarView, avatar);
        }
    }

    public void release() {
        avatarView.setImageResource(0);
        contentView.setText(null);
    }
}
