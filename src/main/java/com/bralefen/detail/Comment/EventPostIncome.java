/*
 * Plain holder of two income counts, incomeValue and incomeTotal, with no behaviour.
 */
package com.bralefen.detail.Comment;

public class EventPostIncome {
    public EventPostIncome() {

    }

    public int incomeValue;
    public int incomeTotal;

}
