package com.bralefen.music.lyrics.karaoke;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line: its time span in ms from the song start, its text and its words, each word
 * with its own start and duration so that the line can be filled word by word.
 */
public class KaraokeLine {

    public int startDelay;
    public int endDelay;
    public String text = "";
    public List<String> words = new ArrayList<>();
    public List<Integer> wordStarts = new ArrayList<>();
    public List<Integer> wordDurations = new ArrayList<>();

    /**
     * The index of the word sung at the given time: the last word that has started, 0 before
     * the first.
     */
    public int getCharIndexAt(long time) {
        int index = 0;
        for (int i = 0; i < wordStarts.size(); i++) {
            if (wordStarts.get(i) <= time) {
                index = i;
            }
        }
        return index;
    }

    /**
     * How much of the word at index is sung at the given time, from 0 to 1.
     */
    public float getCharProgress(long time, int index) {
        if (index < 0 || index >= wordStarts.size()) {
            return 0;
        }
        int duration = wordDurations.get(index);
        long passed = time - wordStarts.get(index);
        if (duration <= 0 || passed >= duration) {
            return passed >= 0 ? 1 : 0;
        }
        return passed <= 0 ? 0 : (float) passed / duration;
    }

    void addWord(String word, int start, int duration) {
        words.add(word);
        wordStarts.add(start);
        wordDurations.add(duration);
        text += word;
    }

    @Override
    public String toString() {
        return String.valueOf(startDelay);
    }
}
