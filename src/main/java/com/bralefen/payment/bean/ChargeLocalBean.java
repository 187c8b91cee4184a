package com.bralefen.payment.bean;

/**
 * The last pay choice of a user, kept as JSON under "pay_local" + uid: the pay mode, the pack id or
 * amount, and the pay channel (28 or 58).
 */
public class ChargeLocalBean {

    public int pay_mode;
    public String pay_money;
    public int pay_type_pref;
}
