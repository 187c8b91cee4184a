package com.bralefen.main.emotion;

import android.graphics.Bitmap;
import android.text.Editable;
import android.widget.EditText;

import com.bralefen.imchat.face.facehelper.EmojiCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emotion codes such as "[smile]" in typed and shown text. The pictures are the chat emoji set
 * that EmojiHelper loads, whose cache is keyed by the bare code; before it is loaded a code has
 * no bitmap and stays plain text.
 */
public class EmotionUtils {

    public static final String EMOTION_REGEX = "\\[[^\\]]+\\]";

    public static Bitmap getEmotionBitmap(String code) {
        return EmojiCache.getBitmap(code);
    }

    /**
     * Works as a delete key: removes the selection, else the emotion code that ends at the cursor,
     * else the one character before it.
     */
    public static void deleteText(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            return;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end == 0) {
            return;
        }
        int from = end - 1;
        Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]$").matcher(text.subSequence(0, end));
        if (matcher.find()) {
            from = matcher.start();
        }
        text.delete(from, end);
    }
}
