/*
 * Shows a level-up popup. onCreate inflates the layout, sizes the container and header image from
 * the screen width, then fills the level and beat-percentage texts from the "level" and "percent"
 * extras, which default to 0. Both buttons close the popup, and clicks on the root layout are
 * received but ignored.
 */
package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;

/**
 * 升级弹窗
 */

public class LevelUpActivity extends BaseActivity implements View.OnClickListener {

    private TextView levelText;
    private TextView contentText;
    private Button viewDetailButton;
    private Button closeButton;
    private RoundedImageView topBgImage;
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_level_up);
        setSwipeBackEnabled(false);
        // initViews needs setContentView to have run first, because it looks up views in the
        // inflated layout.
        initViews();

        Intent intent = this.getIntent();
        // Without an intent the popup closes before any text is bound.
        if (intent == null) {
            finish();
            return;
        }

        int level = intent.getIntExtra("level", 0);
        int beatPercent = intent.getIntExtra("percent", 0);

        levelText.setText("Level " + level);
        contentText.setText(StringUtils.getString(R.string.user_your_level_upgrade_beat_percent_users, String.valueOf(level), String.valueOf(beatPercent)));
    }

    private void initViews() {
        levelText = (TextView) findViewById(R.id.tv_level);
        contentText = (TextView) findViewById(R.id.tv_content);
        viewDetailButton = (Button) findViewById(R.id.btn_view_detail);
        closeButton = (Button) findViewById(R.id.btn_close);
        topBgImage = (RoundedImageView) findViewById(R.id.img_top_bg);
        container = (LinearLayout) findViewById(R.id.layout_container);

        viewDetailButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The root gets a listener whose click falls into the default branch, so taps there are
        // consumed without closing the popup.
        findViewById(R.id.layout_root).setOnClickListener(this);

        // Container width is the screen width minus the side margin twice; with a 1080-pixel
        // screen and a 45-pixel margin it is 990, and the header height becomes (int)(990 *
        // 0.41666666f) = 412, truncated rather than rounded.
        int width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels
                - BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.popup_level_up_margin_left_right) * 2;
        int height = (int) (width * 0.41666666f);

        // The casts assume the container sits in a LinearLayout and the header image in a
        // RelativeLayout; new params are created only when a view has none yet.
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        if (containerLayoutParams == null) {
            containerLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            containerLayoutParams.width = width;
        }
        container.setLayoutParams(containerLayoutParams);

        RelativeLayout.LayoutParams topBgLayoutParams = (RelativeLayout.LayoutParams) topBgImage.getLayoutParams();
        if (topBgLayoutParams == null) {
            topBgLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            topBgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            topBgLayoutParams.height = height;
        }
        topBgImage.setLayoutParams(topBgLayoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_view_detail:
                // closePopup only finishes, so the view-detail button behaves the same as close.
                closePopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void closePopup() {
        finish();
    }
}
