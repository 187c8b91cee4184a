/*
 * Integer codes 0 through 5 for the stages of a long-link login, with a mapper that turns a code
 * into a log label.
 */
package com.qihoo.qchat.net.longlink;

public class UserLoginStep {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int INIT = 2;
    public static final int LOGIN = 3;
    public static final int OK = 4;
    public static final int  ERR = 5;

    /**
     * Although the parameter is named sub_module, it takes one of the step codes above. INIT maps
     * to "Longlink.login1" and LOGIN to "Longlink.login2". Any value outside 0 to 5 gives "unk".
     */
    public static String getString(int sub_module) {
        switch (sub_module) {
            case DISCONNECTED:
                return "Longlink.disconnected";
            case CONNECTING:
                return "Longlink.connecting";
            case INIT:
                return "Longlink.login1";
            case LOGIN:
                return "Longlink.login2";
            case OK:
                return "Longlink.ok";
            case ERR:
                return "Longlink.err";
            default:
                return "unk";

        }
    }
}
