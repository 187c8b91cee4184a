/*
 * A full-screen DialogFragment for text input with an optional emoji panel that works together
 * with the soft keyboard. Settings travel as fragment arguments built by BundleBuilder and are
 * read in onCreate; show attaches the fragment. initViews binds the edit field, the face panel and
 * its button to a KeyBroadMatchingSupporterLayout, which reports keyboard and panel changes
 * through keyBroadListener. Sending requires non-blank text and an available network; the field is
 * then cleared and KeyboardCallback.onSend receives the type and text. hasPendingResult links the
 * two callbacks: handleKeyboardChange sets it when a keyboard height is reported, and onStop
 * consumes it to send onKeyboardClosed.
 */
package com.bralefen.bar.widget.keyboard;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupporterLayout;
import com.bralefen.network.HttpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class KeyBoardDialog extends DialogFragment implements View.OnClickListener {

    public static final int MODE_RESIZE = 0;
    public static final int MODE_PAN = 1;

    /**
     * The send type is not interpreted here. It is passed back unchanged to onSend, and onStart
     * compares it with lastSendType.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_EMOJI = 1;

    private static final String KEY_SUPPORT_EMOJI = "support_emoji";
    private static final String KEY_MAX_LENGTH = "max_length";
    private static final String KEY_TOAST_LENGTH = "toast_length";
    private static final String KEY_SEND_TYPE = "send_type";
    private static final String KEY_SEND_TEXT = "send_text";
    private static final String KEY_EDIT_HINT = "edit_hint";
    private static final String KEY_EMPTY_TIP = "empty_tip";

    private static final String TAG = "KeyBoardDialog";

    private KeyboardCallback callback;

    private KeyBroadMatchingSupporterLayout rootLayout;
    private KeyBroadLayout keyboardLayout;
    private BackEditText editText;
    private FaceView faceView;
    private Button faceButton;

    /**
     * It becomes true when a positive keyboard height is reported, and is cleared in onCreate and
     * after onStop, so each stop produces at most one onKeyboardClosed.
     */
    private boolean hasPendingResult = false;
    /**
     * onCreate copies the previous sendType here before reading the new one, which lets onStart
     * detect that the type changed between showings.
     */
    private int lastSendType = TYPE_TEXT;
    private int sendType = TYPE_TEXT;

    private String sendText;
    private String editHint;
    private String emptyTip;
    private boolean supportEmoji = true;
    /**
     * Zero means no length filter is installed.
     */
    private int maxLength = 0;
    private int toastLength = 0;

    private int inputMode = MODE_PAN;

    public void setKeyboardCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public void show(FragmentManager manager, Bundle bundle) {
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        if (bundle != null) {
            setArguments(bundle);
        }
        // The isAdded check keeps a fragment that is already attached from being added a second
        // time, so calling show again only applies the new arguments and shows it. Using
        // commitAllowingStateLoss lets show run even after the host state has been saved; any
        // exception is printed, not thrown.
        if (!isAdded()) {
            ft.add(this, TAG);
        }
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissKeyboard() {

        if (rootLayout != null && editText != null) {
            try {
                // The keyboard is hidden first, and only then is the dialog dismissed, and only if
                // it is showing. Any Throwable from hiding is printed, so dismissal still goes
                // ahead.
                rootLayout.hideKeyboard(editText, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        hasPendingResult = false;

        // Reset so that a dialog with no arguments has no length limit.
        maxLength = 0;

        Bundle arg = getArguments();
        if (arg != null) {
            supportEmoji = arg.getBoolean(KEY_SUPPORT_EMOJI, true);
            if (!supportEmoji) {
                inputMode = MODE_PAN;
            }
            maxLength = arg.getInt(KEY_MAX_LENGTH, 0);
            // The toast figure defaults to the real limit. It can differ: with
            // maxAndToastLength(40, 20), input is cut at 40 characters but the toast reports 20.
            toastLength = arg.getInt(KEY_TOAST_LENGTH, maxLength);
            lastSendType = sendType;
            sendType = arg.getInt(KEY_SEND_TYPE, TYPE_TEXT);
            sendText = arg.getString(KEY_SEND_TEXT);
            editHint = arg.getString(KEY_EDIT_HINT);
            emptyTip = arg.getString(KEY_EMPTY_TIP);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The window is set to full screen before super.onStart shows it, so rootLayout
                // covers the screen and a tap outside the input reaches its click handler.
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                // Both modes resize the window. In the default pan mode the soft keyboard is asked
                // to appear on show; in resize mode it starts hidden.
                if (inputMode == MODE_RESIZE) {
                    //如果调整模式
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }

        }
        super.onStart();
        //确认重新进入弹出, 是否type已经发生变化？
        if (lastSendType != sendType) {
            if (editText != null) {
                editText.setText("");
            }
            lastSendType = sendType;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasPendingResult && callback != null) {
            callback.onKeyboardClosed();
        }
        hasPendingResult = false;

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_board_layout, container, false);
        initViews(root);
        return root;
    }


    private void initViews(View root) {
        rootLayout = (KeyBroadMatchingSupporterLayout) root.findViewById(R.id.keyboard_dialog_root);
        keyboardLayout = (KeyBroadLayout) root.findViewById(R.id.dialog_keyboardlayout);

        editText = (BackEditText) root.findViewById(R.id.dialog_board_edit);
        faceButton = (Button) root.findViewById(R.id.dialog_btn_face);
        // This local TextView shadows the sendText field; this.sendText is the label string taken
        // from the arguments.
        TextView sendText = (TextView) root.findViewById(R.id.dialog_btn_send);
        sendText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        faceButton.setVisibility(supportEmoji ? View.VISIBLE : View.GONE);


        if (!TextUtils.isEmpty(this.sendText)) {
            sendText.setText(this.sendText);
        }

        if (!TextUtils.isEmpty(this.editHint)) {
            editText.setHint(this.editHint);
        }

        if (maxLength > 0 && editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                    // LengthFilter returns null when the whole input fits and a shorter sequence
                    // when it cuts. For example, with maxLength 10, 8 characters present and 5
                    // pasted, it keeps 2 and returns them, which triggers the toast.
                    CharSequence charSequence = super.filter(src, start, end, dst, dstart, dend);
                    if (charSequence != null) {
                        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.bar_most_input_character,
                                new Object[]{Integer.valueOf(toastLength)}));
                    }
                    return charSequence;
                }
            }});
        }


        this.faceView = (FaceView) rootLayout.findViewById(R.id.emoji_viewpager);
        faceView.setSendListener(new EmojiOnSendListener() {
            @Override
            public void sendGif(EmojiModel emoji) {

            }

            @Override
            public void addEmoji(EmojiModel emoji) {
                if (emoji == null || TextUtils.isEmpty(emoji.code)) {
                    return;
                }
                SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(emoji.code);
                if (spannableString == null) {
                    return;
                }
                int cursor = editText.getSelectionStart();
                Editable editable = editText.getEditableText();
                if (editable != null) {
                    editable.insert(cursor, spannableString);
                } else {
                    editText.append(spannableString);
                }
            }

            @Override
            public void deleteEmoji(EmojiModel emoji) {
                // A ']' just before the cursor is taken as the end of a bracketed emoji code, and
                // the code is deleted back to the nearest '['. For example, "hi[smile]" with the
                // cursor at 9 finds '[' at 2, deletes 2 to 9 and leaves "hi". With no '[' present,
                // nothing is deleted.
                int selectionStart = editText.getSelectionStart();
                String text = editText.getText().toString();
                if (selectionStart > 0) {
                    int toDel = selectionStart - 1;
                    char at = text.charAt(toDel);
                    if (']' == at) {
                        String subStr = text.substring(0, toDel);
                        //删除图片
                        int start = subStr.lastIndexOf("[");
                        if (start >= 0 && selectionStart >= start) {
                            editText.getText().delete(start, selectionStart);
                        }
                    } else {
                        editText.getText().delete(toDel, selectionStart);
                    }
                }
            }
        });

        KeyBroadModuleSuitBean keyBroadModuleSuitBean = new KeyBroadModuleSuitBean(faceButton, faceView,
                0, R.drawable.keybroad_facebutton, R.drawable.keyboard_back);
        ArrayList<KeyBroadModuleSuitBean> keyBroadModuleSuitBeanList = new ArrayList<>();
        keyBroadModuleSuitBeanList.add(keyBroadModuleSuitBean);

        // Binding comes last, after the face view listener is set; the layout then switches
        // between the keyboard and the face panel for faceButton.
        rootLayout.bind(editText, keyBroadListener, keyBroadModuleSuitBeanList);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_send:
                if (editText != null && editText.getText() != null) {
                    String m = editText.getText().toString();
                    // Text that is only whitespace counts as empty. A custom emptyTip replaces the
                    // default message, but the text that is sent is not trimmed.
                    if (m == null || "".equals(m.trim())) {
                        if (TextUtils.isEmpty(emptyTip)) {
                            ToastUtils.showToast(AppEnv.getContext(), R.string.bar_chat_send_msg_tips);
                        } else {
                            ToastUtils.showToast(AppEnv.getContext(), emptyTip);
                        }
                        return;
                    }

                    if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
                        ToastUtils.showToast(AppEnv.getContext(), R.string.world_rpkg_tip_noline);
                        return;
                    }
                    // The field is cleared before onSend, but m keeps the text that was sent.
                    editText.getText().clear();
                    if (callback != null) {
                        callback.onSend(sendType, m);
                    }
                }
                break;
            case R.id.keyboard_dialog_root:
                // A tap on the full-screen root outside its children closes the keyboard and the
                // dialog.
                dismissKeyboard();
                break;
            default:
                break;
        }
    }

    private KeyBroadListener keyBroadListener = new KeyBroadListener() {
        @Override
        public void onKeyBroadStateChanged(boolean visiable, int keyBroadHeight) {
            // Only keyboard events pass true, so the emoji panel's height is never reported to the
            // callback.
            handleKeyboardChange(visiable, keyBroadHeight, true);
        }

        @Override
        public void onMenuStateChanged(boolean visiable, int menuHeight) {
            handleKeyboardChange(visiable, menuHeight, false);
        }

        @Override
        public void onViewClick(View view) {

        }
    };

    private void handleKeyboardChange(boolean visible, int menuHeight, boolean resultChange) {
        // The dialog closes only when a report says hidden with height zero, which means neither
        // the keyboard nor the panel takes space.
        if (!visible && menuHeight == 0) {
            dismissKeyboard();
        }

        if (!resultChange) {
            return;
        }

        if (menuHeight > 0) {
            hasPendingResult = true;
            if (callback != null) {
                callback.onKeyboardHeight(menuHeight);
            }
        }

    }


    /**
     * The keys match those read in onCreate. Omitted keys fall back there to emoji on, no length
     * limit and TYPE_TEXT.
     */
    public static class BundleBuilder {
        Bundle bundle;

        public BundleBuilder() {
            bundle = new Bundle();
        }

        public BundleBuilder supportEmoji(boolean support) {
            bundle.putBoolean(KEY_SUPPORT_EMOJI, support);
            return this;
        }

        public BundleBuilder maxAndToastLength(int maxLength, int toastLength) {
            bundle.putInt(KEY_MAX_LENGTH, maxLength);
            bundle.putInt(KEY_TOAST_LENGTH, toastLength);
            return this;
        }

        public BundleBuilder sendType(int sendType) {
            bundle.putInt(KEY_SEND_TYPE, sendType);
            return this;
        }

        public BundleBuilder sendText(String sendText) {
            bundle.putString(KEY_SEND_TEXT, sendText);
            return this;
        }

        public BundleBuilder editHint(String editHint) {
            bundle.putString(KEY_EDIT_HINT, editHint);
            return this;
        }

        public BundleBuilder emptyTip(String emptyTip) {
            bundle.putString(KEY_EMPTY_TIP, emptyTip);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }

    public interface KeyboardCallback {
        void onKeyboardClosed();

        void onSend(int type, String value);

        void onKeyboardHeight(int height);
    }

}
