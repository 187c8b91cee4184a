/*
 * Plain holder of two public strings with no behavior of its own.
 */
package com.bralefen.payment;

public class PaymentPageEvent {
    /**
     * from 表示从哪进入的页面
     */
    public String from;
    /**
     * 跳转动作
     */
    public String action;
}
