/*
 * Connects the comment panel's views to a CommentKeyBroadCallBack: it forwards keyboard and panel
 * state changes, inserts and deletes emoji at the caret, and turns send and close actions into
 * callback calls. The callback comes from setCallBack or from setConfig, and every path checks it
 * for null, so nothing is reported until one is set. A successful sendText and a closeInput with a
 * callback both hide the keyboard and end with onKeyBroadStateChanged(false, 0), so the owner sees
 * the panel as closed.
 */
package com.bralefen.main.keybroaddialog;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupporterLayout;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class DialogKeyBoardViewHandle {
    private Activity activity;
    private boolean keepInputOnSend = false;

    private KeyBroadConfigBean config;

    private CommentKeyBroadCallBack callBack;

    public void setCallBack(CommentKeyBroadCallBack callBack) {
        this.callBack = callBack;
    }

    public void setConfig(KeyBroadConfigBean config) {
        // The config's callback replaces the current one even when it is null.
        this.config = config;
        if (config != null) {
            this.callBack = config.callBack;
            this.keepInputOnSend = config.keybroadHeightIsTheSame;
            setCallBack(callBack);
        }
    }

    public DialogKeyBoardViewHandle(Activity activity) {
        this.activity = activity;
    }

    /**
     * 绑定键盘布局，给输入框设置监听，完成键盘布局的切换
     */
    public void bindKeyBroad(KeyBroadMatchingSupporterLayout supporterLayout, BackEditText inputEditText, ArrayList<KeyBroadModuleSuitBean> suits) {
        //绑定模块
        registerKeyBroadListener(supporterLayout, inputEditText, suits);
    }

    private void registerKeyBroadListener(KeyBroadMatchingSupporterLayout supporterLayout, BackEditText inputEditText, ArrayList<KeyBroadModuleSuitBean> suits) {
        // Both state changes reach the callback as onKeyBroadStateChanged with the input bar
        // height added; for example, a panel height of 600 with commentInputHeight 120 is reported
        // as 720.
        supporterLayout.bind(inputEditText, new KeyBroadListener() {
            @Override
            public void onKeyBroadStateChanged(boolean isShown, int height) {
                if (DialogKeyBoardViewHandle.this.callBack != null) {
                    // A height of 0 stays 0, so a closed panel reports 0 instead of the bare
                    // KeyBroadGlobal.commentInputHeight offset.
                    DialogKeyBoardViewHandle.this.callBack.onKeyBroadStateChanged(isShown, height == 0 ? 0 : height + KeyBroadGlobal.commentInputHeight);
                }
            }

            @Override
            public void onMenuStateChanged(boolean isShown, int height) {
                if (DialogKeyBoardViewHandle.this.callBack != null) {
                    //键盘高度比切换分类的面板高度 高输入框的高度
                    DialogKeyBoardViewHandle.this.callBack.onKeyBroadStateChanged(isShown, height == 0 ? 0 : height + KeyBroadGlobal.commentInputHeight);
                }
            }

            @Override
            public void onViewClick(View v) {
                if (DialogKeyBoardViewHandle.this.callBack != null) {
                    DialogKeyBoardViewHandle.this.callBack.onViewClicked(v);
                }
            }
        }, suits);
    }


    public void bindEmojiView(FaceView emojiView, final BackEditText inputEditText) {
        //设置表情点击监听
        emojiView.setSendListener(new EmojiOnSendListener() {
            @Override
            public void sendGif(EmojiModel emojiBean) {
            }

            @Override
            public void addEmoji(EmojiModel emojiBean) {
                int start = 0;
                // A missing emoji or one without a code is ignored. Otherwise the span built from
                // the code and image is inserted at the selection start, or appended when the
                // field has no editable text.
                if (emojiBean == null || TextUtils.isEmpty(emojiBean.code)) {
                    return;
                }
                SpannableString sp = EmojiHelper.getInstance().buildResourceSpan(emojiBean.code, emojiBean.imageResId);
                if (sp == null)
                    return;
                start = inputEditText.getSelectionStart();//定位当前光标，然后插入一个文字
                Editable editable = inputEditText.getEditableText();//先拿到这个输入框的内容
                if (editable != null) {
                    editable.insert(start, sp);
                } else {
                    inputEditText.append(sp);
                }
            }

            @Override
            public void deleteEmoji(EmojiModel emojiBean) {
                // Deletes one emoji or one character before the caret; at the start of the field
                // nothing happens. For "hi[smile]" with the caret at 9, the last '[' before index
                // 8 is at 2, so indices 2 to 9 are removed and "hi" remains.
                int start = inputEditText.getSelectionStart();
                String text = inputEditText.getText().toString();
                if (start > 0) {
                    if (']' == text.charAt(start - 1)) {
                        int lastIndex = 0;
                        lastIndex = text.substring(0, start - 1).lastIndexOf("[");
                        //删除时要同时删除掉中括号；没有对应的左括号时只删一个字符
                        if (lastIndex >= 0) {
                            inputEditText.getText().delete(lastIndex, start);
                        } else {
                            inputEditText.getText().delete(start - 1, start);
                        }
                    } else {
                        inputEditText.getText().delete(start - 1, start);
                    }
                }
            }
        });
    }

    public void sendText(BackEditText inputEditText, KeyBroadMatchingSupporterLayout supporterLayout) {
        // Without an edit text or a callback the tap is dropped silently.
        if (inputEditText == null || callBack == null) {
            return;
        }

        String text = inputEditText.length() > 0 ? inputEditText.getText().toString() : "";
        // Empty text shows a toast and stops. Whitespace-only text is not caught here; the
        // disabled send button keeps it out.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToastText(activity.getApplicationContext(), "内容不能为空!");
            return;
        }
        // Only a true result clears the field, hides the keyboard and reports the close with an
        // empty string; on false the text and keyboard stay as they are.
        boolean isSended = callBack.onSendText(text);
        if (isSended) {
            if (inputEditText.length() > 0) {
                inputEditText.getText().clear();
            }
            // 然后是关闭输入框
            supporterLayout.hideKeyboard(inputEditText, true);
            if (callBack != null) {
                callBack.onInputClosed("");
                callBack.onKeyBroadStateChanged(false, 0);//方法回调过来先让键盘显示状态结束
            }
        }
    }

    public void closeInput(BackEditText inputEditText, KeyBroadMatchingSupporterLayout supporterLayout) {
        // The keyboard is hidden first even when there is no callback. The text is read before the
        // field is cleared, so onInputClosed gets what was typed; without a callback the field
        // keeps its text.
        supporterLayout.hideKeyboard(inputEditText, true);


        if (inputEditText != null && callBack != null) {
            String text = inputEditText.length() > 0 ? inputEditText.getText().toString() : "";
            if (inputEditText.length() > 0) {
                inputEditText.getText().clear();
            }
            callBack.onInputClosed(text);
            callBack.onKeyBroadStateChanged(false, 0);//方法回调过来先让键盘显示状态结束
        }
    }
}
