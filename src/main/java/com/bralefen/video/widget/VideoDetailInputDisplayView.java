/*
 * A comment-entry strip that shows the current user's avatar, a tappable comment line and an emoji
 * button. Both taps first require a logged-in user and otherwise open the login screen. Taps from
 * a logged-in user go to the InputDisplayCallback.
 */
package com.bralefen.video.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.emoji.EmojiconTextView;

public class VideoDetailInputDisplayView extends CustomBaseView implements View.OnClickListener {

    private InputDisplayCallback callback;
    private RoundedImageView     avatarImage;
    private EmojiconTextView     commentText;
    private Button               emojiButton;

    public VideoDetailInputDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {

        avatarImage = (RoundedImageView) findViewById(R.id.img_input_icon);
        // The avatar loads once when the view is built; loadAvatar is public so it can be run
        // again after the user changes.
        loadAvatar();

        commentText = (EmojiconTextView) findViewById(R.id.txt_comment_imme);
        commentText.setOnClickListener(this);

        emojiButton = (Button) findViewById(R.id.btn_comment_emoji);
        emojiButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_input_display;
    }

    public void setInputDisplayCallback(InputDisplayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_comment_imme:
                if (!UserUtils.isLoggedIn()) {
                    // The context is cast to Activity, so this view must be inflated inside an
                    // Activity.
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    return;
                }
                // The callback is called without a null check, so setInputDisplayCallback must run
                // before a logged-in user can tap; false is passed as the isDanmu argument.
                callback.onCommentClick(false);
                break;

            case R.id.btn_comment_emoji:
                if (!UserUtils.isLoggedIn()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    return;
                }
                callback.onEmojiClick();
                break;
        }

    }

    public void loadAvatar() {
        FrescoImageLoader.getInstance().displayImage(avatarImage, UserUtils.getUserAvatar());
    }

    public void setInputDisplayText(String hint) {

        // A null or empty hint falls back to the default comment hint string.
        String content = TextUtils.isEmpty(hint) ? StringUtils.getString(R.string.video_comment_hint, new Object[0]) : hint;
        commentText.setText(content);
    }

    public interface InputDisplayCallback {

        public void onCommentClick(boolean isDanmu);

        public void onEmojiClick();
    }
}
