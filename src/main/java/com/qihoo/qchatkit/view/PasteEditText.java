package com.qihoo.qchatkit.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qihoo.qchatkit.utils.SmileUtils;

/** The chat's input box: pasted text comes in as plain text with its emoji tokens shown as images. */
public class PasteEditText extends EditText {

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence pasted = clip.getItemAt(0).coerceToText(getContext());
                int start = Math.max(0, getSelectionStart());
                int end = Math.max(0, getSelectionEnd());
                getEditableText().replace(Math.min(start, end), Math.max(start, end),
                        SmileUtils.getSmiledText(getContext(), pasted.toString(), getTextSize()));
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
