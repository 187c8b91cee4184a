/*
 * Builds a comment input panel from a layout and wires its edit text, send button, face button,
 * emoji picker and blank area to a DialogKeyBoardViewHandle, which holds the callbacks. The
 * constructor stores the style before initViews runs, because initHandle and applyStyle both
 * branch on it: 1 selects the dark resources and any other value the light ones. Text edits are
 * capped at 140 characters and decide whether the send button is enabled, while send, back and
 * blank-area taps all go through the handle. setConfig must be called to give the handle a
 * callback; until then sending does nothing and closing only hides the keyboard.
 */
package com.bralefen.main.keybroaddialog;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupporterLayout;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class DialogKeyBoardView {
    private Activity activity;
    private RelativeLayout mainContainer;
    private RelativeLayout faceBar;
    private BackEditText inputEditText;
    private FaceView emojiView;
    private View nullView;
    private Button sendButton;
    private ImageView faceButton;
    private KeyBroadLayout keyBroadLayout;
    private DialogKeyBoardViewHandle handle;
    private KeyBroadMatchingSupporterLayout supporterLayout;

    private int style = 0;//风格 0 白色，1黑色,默认是0

    public DialogKeyBoardView(Activity activity, int style) {
        this.activity = activity;
        this.style = style;
        initViews();
    }

    public KeyBroadMatchingSupporterLayout getSupporterLayout() {
        return supporterLayout;
    }

    /**
     * Moves the bar down by its own height, first with zero duration and then over 20 ms, both
     * times to the same translation.
     */
    public void hideFaceBar() {
        faceBar.animate().translationY(faceBar.getHeight()).setInterpolator(new InterJ()).setDuration(0).start();
        faceBar.animate().translationY(faceBar.getHeight()).setInterpolator(new InterJ()).setDuration(20).start();
    }

    private void initViews() {
        // Every other view is looked up inside this inflated root, so it must be inflated first;
        // the same root is what KeyboardDialog uses as its content view.
        supporterLayout = (KeyBroadMatchingSupporterLayout) LinearLayout.inflate(activity, R.layout.myfacekeybroadview, null);
        mainContainer = (RelativeLayout) supporterLayout.findViewById(R.id.main_container);
        faceBar = (RelativeLayout) supporterLayout.findViewById(R.id.bar_faceview);
        inputEditText = (BackEditText) supporterLayout.findViewById(R.id.edittext_input);
        faceButton = (ImageView) supporterLayout.findViewById(R.id.imagebutton_keybroadface);
        emojiView = (FaceView) supporterLayout.findViewById(R.id.emoji_viewpager);
        nullView = supporterLayout.findViewById(R.id.nullview);
        sendButton = (Button) supporterLayout.findViewById(R.id.button_send);
        keyBroadLayout = (KeyBroadLayout) supporterLayout.findViewById(R.id.keybroadlayout);


        // This listener's onBackPressed() always closes the input through the handle and returns true. b()
        // returns false and does nothing else.
        inputEditText.setOnBackPressedListener(new BackEditText.OnBackPressedListener() {
            public boolean b() {
                return false;
            }

            @Override
            public boolean onBackPressed() {
                if (handle != null) {
                    handle.closeInput(inputEditText, supporterLayout);
                }
                return true;
            }
        });
        // The text watcher below is the only place that re-enables the button, once the text has a
        // non-blank character.
        sendButton.setEnabled(false);
        //设置输入框监听
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // On overflow the text is replaced with its first 140 characters, rebuilt with
                // emoji spans. The setText call fires this watcher again with exactly 140
                // characters, which fails this check, so it does not loop. For example, pasting up
                // to 150 characters keeps the first 140 and puts the caret at 140.
                if (sequence.toString().length() > 140) {//输出字符过长
                    ToastUtils.showToastText(BaseApplication.getContext(), "最多输入" + 140 + "个字");
                    String truncated = sequence.toString().substring(0, 140);
                    SpannableString s = EmojiHelper.getInstance().buildSmallSpannable(truncated);
                    inputEditText.setText(s);
                    inputEditText.setSelection(truncated.length());//定位到最后
                }
                // Empty or whitespace-only text, such as three spaces, disables sending; anything
                // with a visible character enables it.
                if (TextUtils.isEmpty(sequence.toString())) {//内容为空
                    sendButton.setEnabled(false);
                } else if (TextUtils.isEmpty(sequence.toString().trim())) {
                    //还是内容为空，虽然用户输入了一些空格
                    sendButton.setEnabled(false);
                } else {//有内容
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handle != null) {
                    handle.sendText(inputEditText, supporterLayout);
                }
            }
        });
        //设置空白处的点击处理
        nullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handle != null) {
                    handle.closeInput(inputEditText, supporterLayout);
                }
            }
        });
        // Creates the handle that the listeners above call into; until this runs, their null
        // checks make them do nothing.
        initHandle();
        applyStyle();
    }

    private void initHandle() {
        handle = new DialogKeyBoardViewHandle(activity);
        handle.bindEmojiView(emojiView, inputEditText);
        KeyBroadModuleSuitBean bean = null;
        //设置键盘操作
        if (style == 1) {
            //黑色
            bean = new KeyBroadModuleSuitBean(faceButton, keyBroadLayout, 0, R.drawable.comment_black_style_emoji, R.drawable.comment_black_style_keyboard);
        } else {
            //白色
            bean = new KeyBroadModuleSuitBean(faceButton, keyBroadLayout, 0, R.drawable.comment_white_style_emoji, R.drawable.comment_white_style_keyboard);
        }
        // A one-element list: the face button toggling keyBroadLayout, with the icon pair picked
        // by style; the handle passes it on to the supporter layout's bind.
        ArrayList<KeyBroadModuleSuitBean> suits = new ArrayList<>();
        suits.add(bean);
        handle.bindKeyBroad(supporterLayout, inputEditText, suits);
    }

    private void applyStyle() {
        // Any style other than 1 gets the light colors, matching the icon choice in initHandle.
        if (style == 1) {
            //黑色
            sendButton.setTextColor(activity.getResources().getColorStateList(R.color.comment_black_style_send_text));
            sendButton.setBackgroundResource(R.drawable.comment_black_style_send);
            inputEditText.setTextColor(activity.getResources().getColor(R.color.comment_black_style_content_color));
            faceBar.setBackgroundColor(activity.getResources().getColor(R.color.comment_review_black_bg));
        } else {
            sendButton.setTextColor(activity.getResources().getColorStateList(R.color.comment_white_style_send_text));
            sendButton.setBackgroundResource(R.drawable.comment_white_style_send);
            inputEditText.setTextColor(activity.getResources().getColor(R.color.comment_white_style_content_color));
            faceBar.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }
    }

    /**
     * A null config is ignored. Otherwise the handle takes its callback from the config and the
     * supporter layout takes the equal-height flag; returns this so calls can chain.
     */
    public DialogKeyBoardView setConfig(KeyBroadConfigBean config) {
        if (config != null) {
            handle.setConfig(config);
            if (supporterLayout != null) {
                supporterLayout.setKeybroadHeightIsTheSame(config.keybroadHeightIsTheSame);
            }
        }
        return this;
    }

    //显示键盘（是显示键盘）
    public void showKeyboard() {
        //显示键盘
        supporterLayout.showKeyboard(inputEditText);
        // After asking the layout to show the keyboard, fires the face button's click listeners as
        // if it had been tapped.
        faceButton.performClick();
    }

    public void hideKeyboard() {
        supporterLayout.hideKeyboard(inputEditText, true);
    }

    public void setText(String text) {
        // Null or empty text is ignored, so this cannot clear the field; the caret goes after
        // text.length() characters of the rebuilt spannable.
        if (TextUtils.isEmpty(text) || inputEditText == null)
            return;
        SpannableString sp = EmojiHelper.getInstance().buildSmallSpannable(text);
        if (sp == null)
            return;
        inputEditText.setText(sp);
        inputEditText.setSelection(text.length());
    }

    public void setHintText(String text) {
        if (TextUtils.isEmpty(text) || inputEditText == null)
            return;
        inputEditText.setHint(text);
    }

    public void clearHint() {
        inputEditText.setHint("");
    }

    public String getText() {
        // Returns the field's plain string, or an empty string when there is no edit text.
        if (inputEditText != null) {
            return inputEditText.getText().toString();
        }
        return "";
    }

    public void setFaceShown(boolean shown) {
        // KeyboardDialog reaches this from its handler messages to show or hide the face panel.
        if (supporterLayout != null) {
            supporterLayout.setPanelShown(inputEditText, shown);
        }
    }
}
