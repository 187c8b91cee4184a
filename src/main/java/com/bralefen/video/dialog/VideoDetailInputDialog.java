/*
 * Hosts a VideoInputDialogView inside a dialog that acts as the VideoDetailInputController for the
 * video detail page. The constructor builds the view in code, routes its clicks, input callback
 * and keyboard events back to the dialog, and listens for dismissal of the inner
 * VideoDetailInputView. The close paths are a tap on event_view, a back press, the inner view's
 * dismissal and keyboard changes. They end in hideAll or onKeyboardShown, which pass the typed
 * text to InputDialogCallback.onSend2. setInputDialogCallback must be called before the dialog is
 * shown or hidden, because those paths call the callback without a null check; pageCallback may
 * stay null.
 */
package com.bralefen.video.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.callback.PageCallback;
import com.bralefen.video.callback.VideoDetailInputController;
import com.bralefen.video.view.VideoDetailInputView;
import com.bralefen.video.view.VideoInputDialogView;

public class VideoDetailInputDialog extends CustomBaseDialog implements View.OnClickListener, VideoDetailInputController, VideoDetailInputView.OnDismissListener, VideoInputDialogView.KeyboardListener {
    public static final String TAG = "VideoDetailInputDialog";

    public interface InputDialogCallback extends VideoDetailInputView.InputCallback {
        boolean isCommentBgBlack();

        void onSend2(String message);
    }

    private VideoInputDialogView inputDialogView;
    private VideoDetailInputView inputView;
    private InputDialogCallback inputDialogCallback;
    protected PageCallback pageCallback;

    public VideoDetailInputDialog(Context context, VideoDetailInputView.InputCallback inputCallback) {
        super(context, R.style.video_detail_input_dialog);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        setOwnerActivity((Activity) context);

        inputDialogView = new VideoInputDialogView(context);
        inputDialogView.setClickListener(this);
        inputDialogView.setInputCallback(inputCallback);
        inputDialogView.setKeyboardListener(this);

        // inputView is looked up inside the newly built dialog view, and its dismissal is routed
        // to onDismiss below.
        inputView = inputDialogView.findViewById(R.id.comment_input);
        inputView.setOnDismissListener(this);

        setContentView(inputDialogView);
    }

    /**
     * Returns -1 because the content view is supplied in the constructor rather than through a
     * layout id.
     */
    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected int getGravity() {
        return -1;
    }

    /**
     * The two show variants differ only in their last step: this one calls showInputDelayed on the
     * view, and showWithKeyboard calls hideInput on it.
     */
    @Override
    public void showWithFocus() {
        show();
        inputDialogView.setCommentBgColor(inputDialogCallback
                .isCommentBgBlack() ? R.color.black : R.color.transparent);
        inputDialogView.showInputDelayed();
    }

    @Override
    public void showWithKeyboard() {
        show();

        inputDialogView.setCommentBgColor(inputDialogCallback
                .isCommentBgBlack() ? R.color.black : R.color.transparent);
        inputDialogView.hideInput();
    }

    /**
     * These accessors delegate directly to inputDialogView.
     */
    @Override
    public boolean isSendEnabled() {
        return inputDialogView.isSendEnabled();
    }

    @Override
    public String getEditText() {
        return inputDialogView.getEditText();
    }

    @Override
    public void setEditTextHintText(String text) {
        inputDialogView.setEditTextHintText(text);
    }

    @Override
    public void setSendButtonText(String text) {
        inputDialogView.setSendButtonText(text);
    }

    @Override
    public void setEditTextText(String text) {
        inputDialogView.setEditTextText(text);
    }

    @Override
    public boolean isInputVisible() {
        return inputDialogView.isInputVisible();
    }

    @Override
    public void hideInput() {
        hideAll();
    }

    /**
     * Restores the default send label and hint and clears the text, then calls hideInput, which
     * runs hideAll; if the input is visible, hideAll sends the now-empty text through onSend2 and
     * dismisses.
     */
    @Override
    public void resetInput() {
        setSendButtonText(StringUtils.getString(R.string.send, new Object[0]));
        setEditTextHintText(StringUtils.getString(R.string.video_comment_hint, new Object[0]));
        setEditTextText("");
        hideInput();
    }

    @Override
    public void resetSendButton() {
        setSendButtonText(StringUtils.getString(R.string.send, new Object[0]));
    }

    /**
     * A back press first closes a visible input through hideAll; the dialog's normal back handling
     * runs only when the input is not visible.
     */
    @Override
    public void onBackPressed() {
        if (inputDialogView.isInputVisible()) {
            hideAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only event_view has a case, so a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.event_view:
                hideAll();
                break;
        }
    }

    /**
     * If the input is visible, it calls showInput on the view, passes the current text to onSend2
     * and dismisses. Otherwise it only marks the input as not visible, and the dialog stays shown.
     */
    private void hideAll() {
        LivingLog.e(TAG, "hideAll");
        if (inputDialogView.isInputVisible()) {
            inputDialogView.showInput();
            inputDialogCallback.onSend2(getEditText());

            dismiss();
        } else {
            inputDialogView.setInputVisible(false);
        }
    }

    public void setInputDialogCallback(InputDialogCallback inputDialogCallback) {
        this.inputDialogCallback = inputDialogCallback;
    }

    @Override
    public void onKeyboardHidden() {
        LivingLog.e(TAG, "onGlobalLayout:软键盘弹出,mPageCallback=" + pageCallback);
        if (pageCallback != null) {
            pageCallback.disableScroll();
        }
    }

    /**
     * Besides turning scrolling back on, if the input is no longer visible it dismisses the dialog
     * and then sends the text; here dismiss runs before onSend2, the reverse of hideAll.
     */
    @Override
    public void onKeyboardShown() {
        LivingLog.e(TAG, "onGlobalLayout:收起软键盘,mPageCallback=" + pageCallback);
        if (pageCallback != null) {
            pageCallback.enableScroll();
        }

        if (!inputDialogView.isInputVisible()) {
            dismiss();
            inputDialogCallback.onSend2(getEditText());
        }
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * Dismissal of the inner VideoDetailInputView is handled like any other close and goes through
     * hideAll.
     */
    @Override
    public void onDismiss() {
        hideAll();
    }
}
