package com.bralefen.teenager;

/**
 * Posted by TeenagerMainAct when the teen mode time check fires while another page is on top:
 * timeUp is true when the day's allowed time is used up, false inside the forbidden hours.
 */
public class TimeCountDownBean {

    public boolean timeUp;
}
