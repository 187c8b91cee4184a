/*
 * Shows a single row announcing that a user entered the room, made of a level label, a nickname
 * and a content text over a background. Construction inflates the layout, sets the level font and
 * applies the default background. bind(ChatJoinQuit) then applies the style's background bitmap
 * from local resources, the text colours, the level and the content. It finishes by capping the
 * nickname width from the measured level and content text, so the three labels fit one fixed total
 * width.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DensityUtil;
import com.bralefen.yuewan.level.AppResLocalMgr;

public class UserNormalEnterView extends LinearLayout {

    private static final String TAG = "UserEnterAnimView";

    private TextView levelView;
    private TextView nicknameView;
    private TextView contentView;

    /**
     * The level label shows this prefix plus the number, and bind builds the same string for
     * measuring, so the width maths and the displayed text agree.
     */
    private static final String LV_PREFIX = "lv ";

    /**
     * Style key that selects the narrower branch in updateNicknameWidth; any other style, null
     * included, takes the wider branch, because equals(null) is false.
     */
    private static final String LV1_STYLE = "lv1";

    public UserNormalEnterView(Context context) {
        this(context, null);
    }

    public UserNormalEnterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the inflate-and-style setup in initViews runs
     * once however the view is built.
     */
    public UserNormalEnterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_user_normal_enter, this);
        levelView = view.findViewById(R.id.tv_level);
        nicknameView = view.findViewById(R.id.tv_nickname);
        contentView = view.findViewById(R.id.tv_content);
        // The font is created from the asset on every construction; if the asset file is absent,
        // createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "DIN-BoldItalic.otf");
        levelView.setTypeface(typeface);
        // The same default background that bind restores when no style bitmap path is found.
        setBackground(BaseApplication.getInstance().getResources().getDrawable(R.drawable.bg_user_normal_enter));
    }

    /**
     * Colours are applied only when the message supplies them, so an empty colour keeps whatever
     * colour a previous bind left on this view. The nickname cap is computed from the strings
     * passed in, not from the labels' current text.
     */
    public void bind(ChatJoinQuit quit) {
        String path = AppResLocalMgr.getInstance().getUserLevelBg(quit.mStreamerStyle);
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 图片按xhdpi密度解码
            opts.inDensity = 320;
            // Decoding with inDensity 320 and the screen density as target scales the bitmap by
            // their ratio. For example, on a 480 dpi screen a 100 px wide image decodes to 150 px.
            opts.inTargetDensity = AppEnvLite.getAppContext().getResources().getDisplayMetrics().densityDpi;
            // decodeFile returns null when the file can't be decoded, and a BitmapDrawable around
            // null draws nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            setBackground(drawable);
        } else {
            setBackground(BaseApplication.getInstance().getResources().getDrawable(R.drawable.bg_user_normal_enter));
        }

        String contentColor = quit.mStreamerContentColor;
        if (!TextUtils.isEmpty(contentColor)) {
            // One colour serves both nickname and content. Color.parseColor accepts forms such as
            // #RRGGBB or #AARRGGBB and throws IllegalArgumentException for anything else, which
            // bind does not catch.
            setNicknameColor(Color.parseColor(contentColor));
            setContentColor(Color.parseColor(contentColor));
        }

        String levelColor = quit.mStreamerLvColor;
        if (!TextUtils.isEmpty(levelColor)) {
            setLevelColor(Color.parseColor(levelColor));
        }

        setLevel(quit.getAuchorBean().level);

        // Mirrors setLevel's text so it can be measured: level 0 gives an empty string of width 0,
        // matching the hidden label, and level 12 gives "lv 12".
        String lvStr = quit.getAuchorBean().level == 0 ? "" : LV_PREFIX + quit.getAuchorBean().level;
        String content = quit.mStreamerContent;
        setContent(content);

        updateNicknameWidth(quit.mStreamerStyle, content, lvStr);
        setNickname(quit.getAuchorBean().nickname);
    }

    /**
     * Each string is measured with its own label's Paint, so the typeface and text size already
     * set on that label are the ones counted.
     */
    public void updateNicknameWidth(String style, String content, String lvStr) {
        LayoutParams layoutParams = (LayoutParams) nicknameView.getLayoutParams();

        float contentWidth = contentView.getPaint().measureText(content);
        float lvWidth = levelView.getPaint().measureText(lvStr);
        float nicknameViewMaxWidth;
        if (!LV1_STYLE.equals(style)) {
            layoutParams.leftMargin = DensityUtil.dp2px(17.0f);
            // Non-lv1 cap = 230dp − 32dp − 17dp − level width − content width, that is 181dp minus
            // both texts. At 2x density: 362 px − 40 px level − 100 px content = 222 px.
            nicknameViewMaxWidth = DensityUtil.dp2px(230.0f) - lvWidth - contentWidth - DensityUtil.dp2px(32.0f) - DensityUtil.dp2px(17.0f);
        } else {
            layoutParams.leftMargin = DensityUtil.dp2px(8.0f);
            // lv1 cap = 202dp − 32dp = 170dp minus both text widths, with a smaller 8dp left
            // margin.
            nicknameViewMaxWidth = DensityUtil.dp2px(202.0f) - lvWidth - contentWidth - DensityUtil.dp2px(32.0f);
        }
        //set view's maxWidth, prevent over max width
        nicknameView.setMaxWidth((int) nicknameViewMaxWidth);
        // Passing the params back through setLayoutParams requests a new layout, which is what
        // makes the changed leftMargin take effect.
        nicknameView.setLayoutParams(layoutParams);
    }

    /**
     * Level 0 hides the label; any other value, negative included, is shown as the prefix plus the
     * number.
     */
    public void setLevel(int level) {
        if (level == 0) {
            levelView.setVisibility(GONE);
        } else {
            levelView.setVisibility(VISIBLE);
            levelView.setText(LV_PREFIX + level);
        }
    }

    public void setLevelColor(int color) {
        levelView.setTextColor(color);
    }

    public void setNickname(String nickname) {
        nicknameView.setText(nickname);
    }

    public void setNicknameColor(int color) {
        nicknameView.setTextColor(color);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
