package com.qihoo.qchatkit.emoji;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel's content: the emoji names listed in a raw resource (one SmileUtils field name
 * a line), NumAtPage of them on each page of the panel.
 */
public class EmojiController {
    /** Emojis on one page: a 3 x 7 grid less the delete key. */
    public static final int NumAtPage = 20;

    private static final EmojiController sInstance = new EmojiController();

    public static EmojiController getInstance() {
        return sInstance;
    }

    public List<String> getEmojiList(Context context, int rawRes) {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawRes), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
        }
        return list;
    }

    public int getEmojiViewPagerCount(List<String> list) {
        return (list.size() + NumAtPage - 1) / NumAtPage;
    }

    /** The landscape panel pages the same list in the same slices. */
    public int getEmojiViewPagerCount_LANDSCAPE(List<String> list) {
        return getEmojiViewPagerCount(list);
    }
}
