/*
 * Data holder for one lottery, with a LotteryGiftBean, a list of condition strings and a numeric
 * status.
 */
package com.bralefen.focuslottery.bean;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class LotteryBean extends BaseBean {

    /**
     * Values for the status field; 3 has no constant here, so compare status against these rather
     * than against raw numbers.
     */
    public static final int STATUS_PASS = 1;
    public static final int STATUS_END = 2;
    public static final int STATUS_AUDIT = 4;
    public static final int STATUS_REJECT = 5;

    public String id;
    public String name;
    public String liveid;
    public long countdown;
    public long total_beans;
    public long nper;
    public long fans_beans;
    public long fans_price;
    public long num;
    public long lottery_time;
    /**
     * 1: 审核通过
     * 2: 开奖
     * 4: 审核中
     * 5: 未通过
     */
    public int status;
    public ArrayList<String> conditions;
    public String instruction;
    public LotteryGiftBean gift;

}
