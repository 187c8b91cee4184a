/*
 * Integer command ids for long-link tasks, plus a formatter that turns an id into a log label.
 */
package com.qihoo.qchat.net.longlink;

public class TaskCmd {
    public static final int NOOP = 1;
    public static final int SIGNALKEEP = 2;
    public static final int INIT_LOGIN = 16;
    public static final int LOGIN = 17;
    public static final int LOGOUT = 18;
    public static final int GET_MSG = 19;
    public static final int PUSH_MSG = 20;

    /**
     * Ids with no matching constant, including the unassigned 3 to 15, keep the label "unk". For
     * example, getString(19) gives "cmd 19(GET_MSG)" and getString(3) gives "cmd 3(unk)".
     */
    public static String getString(int typeId) {
        String type = "unk";
        switch (typeId) {
            case NOOP:
                type = "NOOP"; // 1
                break;
            case SIGNALKEEP:
                type = "SIGNALKEEP"; // 2
                break;

            case INIT_LOGIN:
                type = "INIT_LOGIN"; // 16
                break;
            case LOGIN:
                type = "LOGIN"; // 17
                break;
            case LOGOUT:
                type = "LOGOUT"; //18
                break;
            case GET_MSG:
                type = "GET_MSG"; // 19
                break;
            case PUSH_MSG:
                type = "PUSH_MSG"; // 20
                break;
            default:
                break;
        }
        return "cmd "+typeId +"("+type+")";
    }
}
