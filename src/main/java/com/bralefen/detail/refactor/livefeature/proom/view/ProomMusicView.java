package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.MusicBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.live.layout.bean.ContentsBean;

/**
 * A party-room seat in music mode: the avatar of whoever plays the music and, under it, the song
 * that plays.
 */
public class ProomMusicView extends LinearLayout {

    public SimpleDraweeView avatarView;
    public TextView contentView;

    public ProomMusicView(Context context) {
        this(context, null);
    }

    public ProomMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        avatarView = new SimpleDraweeView(context);
        addView(avatarView, new LayoutParams(size, size));
        contentView = new TextView(context);
        contentView.setTextColor(0xffffffff);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        contentView.setSingleLine(true);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The seat's player: the author on the mic.
     */
    public void setContents(int mode, ContentsBean contents) {
        if (contents != null && contents.getContent() != null && contents.getContent().getAuthor() != null) {
            loadAvatar(contents.getContent().getAuthor().avatar);
        }
    }

    /**
     * The room owner plays the music when nobody else does.
     */
    public void updateFeed(LiveFeed liveFeed) {
        if (liveFeed != null) {
            loadAvatar(liveFeed.owner_avatar);
        }
    }

    public void switchMusic(SwitchMusicBean bean) {
        if (bean != null) {
            contentView.setText(bean.origin);
        }
    }

    public void setMusic(MusicBean music) {
        if (music != null) {
            loadAvatar(music.getAvatar());
            contentView.setText(music.getOrigin());
        }
    }

    public void release() {
        contentView.setText("");
    }

    private void loadAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.getInstance().loadImage(avatarView, url);
        }
    }
}
