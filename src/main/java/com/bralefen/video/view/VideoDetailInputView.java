/*
 * Comment input bar for the video detail screen, pairing an emoji-capable text field with a
 * switchable emoji panel and a send button. The emoji panel and the soft keyboard take turns:
 * opening one closes the other, and both are gated on login, sending the user to the login screen
 * otherwise. Text reaches the host only through InputCallback.onSend, from the send button or the
 * keyboard's send action, after a blank check; clearing the field is left to the host through
 * clearInput. Tapping the outer comment area reports to an OnDismissListener so the host can close
 * the bar.
 */
package com.bralefen.video.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.callback.VideoDetailInputCallback;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.emoji.EmojiconEditText;

public class VideoDetailInputView extends VideoPlayBaseView implements View.OnClickListener, VideoDetailInputCallback {
    public static final String TAG = "VideoDetailInputView";

    private Button sendButton;
    private Button faceButton;
    private EmojiconEditText inputEdit;
    private RelativeLayout commentLayout;
    private RoundedImageView avatarView;

    private FaceView faceView;

    /**
     * True from showEmojiPanel until hideEmojiPanel; the delayed show checks it, and
     * isInputVisible returns it.
     */
    private boolean emojiShowing = false;

    private InputCallback inputCallback;

    private OnDismissListener dismissListener;

    public VideoDetailInputView(Context context) {
        super(context);
    }

    public VideoDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // No play manager here: the view also lives in the input dialog, whose context is no
        // VideoPlayManagerProvider.
        // In the layout editor, setup is skipped and every view field stays null.
        if (isInEditMode()) {
            return;
        }
        ViewGroup toolLayout = (ViewGroup) findViewById(R.id.tool_layout);
        toolLayout.setOnClickListener(this);
        commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
        commentLayout.setOnClickListener(new OnClickListener() {//需要点击外层区域关闭
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        avatarView = (RoundedImageView) findViewById(R.id.img_input_icon);
        // Loads the current user's avatar once, at setup; nothing here reloads it later.
        loadAvatar(UserUtils.getUserAvatar());

        inputEdit = (EmojiconEditText) findViewById(R.id.edit_input);
        inputEdit.setOnClickListener(this);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables on any character, whitespace included; sendMessage still rejects
                // whitespace-only text.
                sendButton.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the send action as handled; other actions fall through to
                // default handling.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        faceButton = (Button) findViewById(R.id.btn_face);
        faceButton.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        // Stays disabled until the watcher sees text.
        sendButton.setEnabled(false);

        faceView = (FaceView) findViewById(R.id.emoji_viewpager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_face:
                toggleEmojiPanel();
                break;
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.edit_input:
                showKeyboard();
                break;
        }
    }

    /**
     * Blank means empty after trim, e.g. three spaces: a toast is shown and nothing is sent.
     * Otherwise the untrimmed text is passed on and the field is not cleared here. inputCallback
     * must be set before any send.
     */
    private void sendMessage() {
        String contentString = getEditText();
        if (contentString.trim().length() == 0) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.live_activity_string49, new Object[0]));
            return;
        }

        //发送弹幕
        inputCallback.onSend(contentString);
    }

    private void loadAvatar(String url) {
        FrescoImageLoader.getInstance().loadImage(avatarView, url);
    }

    // 切换表情面板显示与否
    public void toggleEmojiPanel() {
        LivingLog.log(TAG, "点击表情面板:mIsEmojiShowing:", emojiShowing);
        //没有登录，无法输入内容
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
            return;
        }

        // isInputVisible reports the emoji panel flag, so this branch runs when the panel is open:
        // it closes the panel and raises the keyboard; otherwise it opens the panel and lowers the
        // keyboard.
        if (isInputVisible()) {
            hideEmojiPanel();
            setInputVisible(true);
        } else {
            showEmojiPanel();
            setInputVisible(false);
        }
    }

    public void showKeyboard() {
        LivingLog.e(TAG, "点击输入框");
        //没有登录，无法输入内容
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
            return;
        }
        hideEmojiPanel();// 隐藏表情面板
        setInputVisible(true);
    }

    @Override
    public String getEditText() {
        return inputEdit.getText().toString();
    }

    @Override
    public void setEditTextText(String text) {
        // Empty text is ignored, so this cannot clear the field; clearInput does that. The cursor
        // goes to the end, e.g. position 3 for "abc", and the keyboard is raised.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (inputEdit == null) {
            return;
        }
        inputEdit.setText(text);
        inputEdit.setSelection(text.length());
        if (!inputEdit.hasFocus()) {
            inputEdit.requestFocus();
        }
        setInputVisible(true);
    }

    /**
     * Hiding the keyboard needs the context to be an Activity; showing it does not.
     */
    public void setInputVisible(boolean visible) {
        if (visible) {
            Utils.showSoftInput(getContext(), inputEdit);
        } else {
            Utils.hideSoftInput((Activity) getContext(), inputEdit.getWindowToken());
        }
    }

    /**
     * Replaces any filters on the field with a single length filter. LengthFilter returns null
     * when the edit fits and the kept part otherwise, so a non-null result means input was cut and
     * triggers the toast: with maxLength 5 and "abcd" present, typing "xy" keeps "x" and shows the
     * toast.
     */
    public void setInputLength(final int maxLength) {
        if (inputEdit == null) {
            return;
        }
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                CharSequence filterSource = super
                        .filter(source, start, end, dest, dstart, dend);
                if (filterSource != null) {
                    String starValue = StringUtils.getString(R.string.most_input_character,
                            new Object[]{Integer.valueOf(maxLength)});
                    ToastUtils.showToast(getContext(), starValue);
                }
                return filterSource;
            }
        }});
    }

    /**
     * The send listener is set again on each open. The face button shows the keyboard image while
     * the panel is up, and hideEmojiPanel restores the emoji image.
     */
    private void showEmojiPanel() {
        emojiShowing = true;
        setupEmojiListener();
        faceView.loadEmojis(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel becomes visible 200 ms after this call, while the keyboard is hidden
                // at once by the caller. It stays hidden if it was closed in the meantime.
                if (emojiShowing) {
                    faceView.setVisibility(VISIBLE);
                }
            }
        }, 200);
        faceButton.setBackgroundResource(R.drawable.comment_black_style_keyboard);
    }

    /**
     * Hides the panel at once, with no delay, and clears the flag so a pending delayed show does
     * nothing.
     */
    public void hideEmojiPanel() {
        emojiShowing = false;
        faceView.setVisibility(GONE);
        faceButton.setBackgroundResource(R.drawable.comment_black_style_emoji);
    }

    private void setupEmojiListener() {
        faceView.setSendListener(new EmojiOnSendListener() {
            @Override
            public void sendGif(EmojiModel emoji) {
            }

            @Override
            public void addEmoji(EmojiModel emoji) {
                if (emoji == null || TextUtils.isEmpty(emoji.code)) {
                    return;
                }
                SpannableString ss = EmojiHelper.getInstance().buildResourceSpan(emoji.code, emoji.imageResId);
                // When no span can be built, nothing is inserted.
                if (ss == null) {
                    return;
                }
                int index = inputEdit.getSelectionStart();//获取光标所在位置
                Editable edit = inputEdit.getEditableText();//获取EditText的文字
                // Inserts at the cursor so emojis go where the user is typing; with no editable
                // text it appends at the end.
                if (edit != null) {
                    edit.insert(index, ss);
                } else {
                    inputEdit.append(ss);
                }
            }

            // Acts as backspace at the cursor. When the character before it is ']', it deletes
            // back to the nearest '[' so a bracketed token goes in one step: with "hi[ab]" and the
            // cursor at 6, index 5 holds ']', the last '[' before it is at 2, and 2..6 is removed,
            // leaving "hi". With no '[' only one character goes, and at position 0 nothing
            // happens.
            @Override
            public void deleteEmoji(EmojiModel emoji) {
                int index = inputEdit.getSelectionStart();//获取光标所在位置
                String str = inputEdit.getText().toString();

                if (index > 0) {
                    char tem = str.charAt(index - 1);
                    if (']' == tem) {
                        int findIndex = str.substring(0, index - 1).lastIndexOf("[");
                        inputEdit.getText().delete(findIndex >= 0 ? findIndex : index - 1, index);
                    } else {
                        inputEdit.getText().delete(index - 1, index);
                    }
                }
            }
        });
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    @Override
    public void setEditTextHintText(String text) {
        // Empty values are ignored, keeping the current hint.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        inputEdit.setHint(text);
    }

    @Override
    public void setSendButtonText(String text) {
        // Empty values are ignored, keeping the current button text.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        sendButton.setText(text);
    }

    @Override
    public boolean isInputVisible() {
        return emojiShowing;
    }

    /**
     * Trims before checking, unlike the send button's enabled state, which counts whitespace.
     */
    @Override
    public boolean isSendEnabled() {
        return !TextUtils.isEmpty(getEditText().trim());
    }

    /**
     * The watcher sees the empty text and disables the send button.
     */
    public void clearInput() {
        inputEdit.setText("");
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_input;
    }

    public interface InputCallback {
        void onSend(String comment);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
