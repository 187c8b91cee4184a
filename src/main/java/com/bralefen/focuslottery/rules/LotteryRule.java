package com.bralefen.focuslottery.rules;

/**
 * One choice in the lottery settings: a condition (id "follow" or "fans") or an opening time (id
 * and value the minutes), with the text shown for it and whether it is chosen.
 */
public class LotteryRule {

    public String id;
    public String text;
    public int value;
    public boolean selected;

    public LotteryRule(String id, String text, boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    public LotteryRule(String id, String text, int value, boolean selected) {
        this(id, text, selected);
        this.value = value;
    }
}
