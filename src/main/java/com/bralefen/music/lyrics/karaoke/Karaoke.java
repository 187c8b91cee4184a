package com.bralefen.music.lyrics.karaoke;

import android.graphics.Paint;

import com.bralefen.music.lyrics.TwoColorCharacter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word-timed lyrics of one song. Parsed from text lines of the form
 * "[lineStartMs,lineDurationMs]&lt;wordOffsetMs,wordDurationMs,0&gt;word&lt;...&gt;word", with
 * "[ti:name]" and "[ar:singer]" tags; a line without word tags is one word.
 */
public class Karaoke {

    private static final Pattern LINE = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+)(?:,\\d+)?>([^<]*)");
    private static final Pattern TAG = Pattern.compile("^\\[(ti|ar):(.*)\\]$");

    public List<KaraokeLine> lines = new ArrayList<>();
    public String songName = "";
    public String singer = "";

    /**
     * Lines wider than totalWidth, as TwoColorCharacter draws them, are split at word
     * boundaries into lines that fit.
     */
    public static Karaoke parse(List<String> source, int totalWidth) {
        Karaoke karaoke = new Karaoke();
        Paint paint = TwoColorCharacter.newTextPaint();
        for (String raw : source) {
            String s = raw.trim();
            Matcher tag = TAG.matcher(s);
            if (tag.matches()) {
                if ("ti".equals(tag.group(1))) {
                    karaoke.songName = tag.group(2).trim();
                } else {
                    karaoke.singer = tag.group(2).trim();
                }
                continue;
            }
            Matcher m = LINE.matcher(s);
            if (!m.matches()) {
                continue;
            }
            int start = Integer.parseInt(m.group(1));
            int end = start + Integer.parseInt(m.group(2));
            KaraokeLine line = newLine(start);
            Matcher w = WORD.matcher(m.group(3));
            boolean hasWords = false;
            while (w.find()) {
                hasWords = true;
                int wordStart = start + Integer.parseInt(w.group(1));
                int duration = Integer.parseInt(w.group(2));
                String word = w.group(3);
                if (totalWidth > 0 && !line.words.isEmpty()
                        && paint.measureText(line.text + word) > totalWidth) {
                    line.endDelay = wordStart;
                    karaoke.lines.add(line);
                    line = newLine(wordStart);
                }
                line.addWord(word, wordStart, duration);
            }
            if (!hasWords) {
                line.addWord(m.group(3), start, end - start);
            }
            line.endDelay = end;
            karaoke.lines.add(line);
        }
        return karaoke;
    }

    private static KaraokeLine newLine(int start) {
        KaraokeLine line = new KaraokeLine();
        line.startDelay = start;
        return line;
    }

    public int getStartTime() {
        return lines.isEmpty() ? 0 : lines.get(0).startDelay;
    }

    public int getEndTime() {
        return lines.isEmpty() ? 0 : lines.get(lines.size() - 1).endDelay;
    }

    /**
     * The line sung at the given time, or -1 when no line spans it.
     */
    public int getLineIndexAt(long time) {
        for (int i = 0; i < lines.size(); i++) {
            KaraokeLine line = lines.get(i);
            if (line.startDelay <= time && time < line.endDelay) {
                return i;
            }
        }
        return -1;
    }
}
