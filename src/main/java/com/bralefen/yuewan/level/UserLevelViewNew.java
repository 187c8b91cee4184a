/*
 * Widget that shows a level badge: an icon image with the level number as text. setLevel prefers a
 * local file path from AppResLocalMgr and falls back to the URL from UserLevelManager. When
 * neither yields a URL, the whole view is hidden.
 */
package com.bralefen.yuewan.level;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.ViewUtils;

public class UserLevelViewNew extends FrameLayout {
    private SimpleDraweeView level_icon;
    private TextView grid_tip;

    public UserLevelViewNew(@NonNull Context context) {
        super(context);
        init();
    }

    public UserLevelViewNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserLevelViewNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attach set to true makes the icon and tip children of this FrameLayout;
        // both lookups depend on that layout containing these ids.
        LayoutInflater.from(getContext()).inflate(R.layout.user_level_view_new, this, true);
        level_icon = findViewById(R.id.level_icon);
        grid_tip = findViewById(R.id.grid_tip);
    }

    public void setLevel(int level) {
        String url = AppResLocalMgr.getInstance().getLevelIconLocalPath(level);
        // A local path becomes a file-scheme URI for Fresco, and the number text is hidden; only
        // the remote icon shows the number over it.
        if (!TextUtils.isEmpty(url)) {
            url = FrescoImageLoader.addFileScheme(url);
            ViewUtils.hideView(grid_tip);
        } else {
            url = UserLevelManager.getInstance().getLevelIcon(level);
            ViewUtils.showView(grid_tip);
        }
        // With no local path and no mapped URL, for example a level missing from the template, the
        // badge is hidden entirely.
        if (TextUtils.isEmpty(url)) {
            ViewUtils.hideView(this);
        } else {
            ViewUtils.showView(this);
            FrescoImageLoader.getInstance().loadImage(level_icon, url);
            grid_tip.setText(String.valueOf(level));
            // Level 999 alone gets the colour #FF7A4800; every other level gets white text.
            if (level == 999) {
                grid_tip.setTextColor(Color.parseColor("#FF7A4800"));
            } else {
                grid_tip.setTextColor(Color.WHITE);
            }
        }
    }
}
