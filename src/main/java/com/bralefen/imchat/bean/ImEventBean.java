/*
 * Wraps one integer event code; the three static codes are consecutive hex values.
 */
package com.bralefen.imchat.bean;

public class ImEventBean {
    public static int EVENT_CODE_FIRST = 0x1101;
    public static int EVENT_CODE_SECOND = 0x1102;
    public static int EVENT_CODE_THIRD = 0x1103;
    public int eventCode;
    public ImEventBean(int code){
        this.eventCode = code;
    }
}
