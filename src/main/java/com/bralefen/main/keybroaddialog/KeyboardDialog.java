/*
 * Shows the comment input panel in a full-screen dialog and relays its callbacks to a
 * CommentKeyBroadCallBack set by the caller. The wrapper callback given to the panel cancels the
 * dialog first on send or close, and a close reaches the caller as both onInputClosed and
 * onInputDismissed. showWithMode sets the soft input mode and inputMode, shows the dialog, then
 * queues a message that handleMessage turns into hiding or showing the face panel. While it is
 * shown, the dialog is registered on the EventBus so that a CommentKeyboardPauseEvent closes it;
 * dismiss, which cancel also reaches, unregisters it.
 */
package com.bralefen.main.keybroaddialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.manager.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyboardDialog extends Dialog implements WeakHandler.IHandler {
    private Activity activity;
    private DialogKeyBoardView keyBoardView;

    /**
     * Starts at 1002, which is neither MODE_KEYBOARD nor MODE_FACE, so onCreate takes the
     * visible-keyboard branch unless showWithMode(MODE_KEYBOARD) ran before the first show.
     */
    private int inputMode = 1002;
    private int mode = 0;//0 白色样式，1黑色样式，默认白色样式
    private static final int MSG_HIDE_FACE = 1001;
    private static final int MSG_SHOW_FACE = 1002;
    public static final int MODE_KEYBOARD = 0;
    public static final int MODE_FACE = 1;

    private WeakHandler handler = new WeakHandler(this);
    private CommentKeyBroadCallBack callBack = null;

    public void setCallBack(CommentKeyBroadCallBack callBack) {
        this.callBack = callBack;
    }

    public KeyboardDialog(Activity context, int mode) {
        super(context, R.style.keybroadDialog);
        activity = context;
        this.mode = mode;
        initKeyBoardView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to fill the screen in both directions; the soft input mode then
        // follows inputMode as set by showWithMode.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        if (inputMode == MODE_KEYBOARD) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }


    /**
     * 初始化自己的键盘面板
     */
    private void initKeyBoardView() {
        // mode is passed on as the panel's style: 1 for dark, anything else for light.
        keyBoardView = new DialogKeyBoardView(activity, mode);
        keyBoardView.setConfig(new KeyBroadConfigBean().setCallBack(new CommentKeyBroadCallBack() {
            @Override
            public boolean onSendText(String text) {
                // The dialog is cancelled before the caller decides. If the caller returns false,
                // or no caller is set, the handle keeps the text but the dialog is already gone.
                cancel();
                if (callBack != null) {
                    return callBack.onSendText(text);
                }
                return false;
            }

            @Override
            public void onInputClosed(String text) {
                // Cancels, then reports the same text as both closed and dismissed.
                cancel();
                if (callBack != null) {
                    callBack.onInputClosed(text);
                    callBack.onInputDismissed(text);
                }
            }

            @Override
            public void onInputDismissed(String text) {
            }

            @Override
            public void onKeyBroadStateChanged(boolean show, int keybroadHeight) {
                if (callBack != null) {
                    callBack.onKeyBroadStateChanged(show, keybroadHeight);
                }
            }

            @Override
            public void onViewClicked(View v) {
                if (callBack != null) {
                    callBack.onViewClicked(v);
                }
            }
        }));

        // The content view is set in the constructor, so the panel exists before the first show.
        setContentView(keyBoardView.getSupporterLayout());
    }

    /**
     * 设置键盘编辑内容
     *
     * @param text
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text) || keyBoardView == null)
            return;
        keyBoardView.setText(text);
    }

    /**
     * 设置键盘窗口的提示内容
     *
     * @param text
     */
    public void setHintText(String text) {
        if (TextUtils.isEmpty(text) || keyBoardView == null)
            return;
        //键盘显示 提示文本长度
        if (text.length() > 9) {
            text = text.substring(0, 9) + "...";
        }
        keyBoardView.setHintText(text);
    }

    public void clearHint() {
        if (keyBoardView != null) {
            keyBoardView.clearHint();
        }
    }

    public void showWithMode(int mode) {
        // Any mode other than the two constants does nothing. The window mode and inputMode are
        // set before show, so the onCreate of a first show picks the same branch; the face panel
        // change is queued through the handler and not applied directly.
        if (mode == MODE_KEYBOARD) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            inputMode = MODE_KEYBOARD;
            show();
            handler.sendEmptyMessage(MSG_HIDE_FACE);
        } else if (mode == MODE_FACE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputMode = MODE_FACE;
            show();
            handler.sendEmptyMessage(MSG_SHOW_FACE);
        }
    }

    @Override
    public void show() {
        // Posts a ChangeInputMode set to MODE_VOICE before showing; registration for the pause
        // event happens only after the dialog is showing.
        ChangeInputMode cim = new ChangeInputMode();
        cim.mode = ChangeInputMode.MODE_VOICE;
        EventBusManager.getInstance().getEventBus().post(cim);

        super.show();

        EventBusManager.getInstance().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentKeyboardPauseEvent comm) {
        // Acts only while showing. cancel does not clear the field, so the text read afterwards is
        // what was typed, and it goes to both onInputClosed and onInputDismissed.
        if (comm != null) {
            if (isShowing()) {
                cancel();
                if (callBack != null && keyBoardView != null) {
                    callBack.onInputClosed(keyBoardView.getText());
                    callBack.onInputDismissed(keyBoardView.getText());
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Unregisters before dismissing; the cancel calls in this class also end here, so they
        // drop the EventBus subscription too.
        EventBusManager.getInstance().unregister(this);
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_HIDE_FACE hides the face panel, MSG_SHOW_FACE shows it, and other codes are ignored;
        // nothing happens when there is no panel.
        switch (msg.what) {
            case MSG_HIDE_FACE:
                if (keyBoardView != null) {
                    keyBoardView.setFaceShown(false);
                }
                break;
            case MSG_SHOW_FACE:
                if (keyBoardView != null) {
                    keyBoardView.setFaceShown(true);
                }
                break;
            default:
                break;
        }
    }
}
