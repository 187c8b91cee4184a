/*
 * Shared result codes, event codes and the two callback interfaces: one for manager-wide messages
 * and per-style detection buffers, one for messages tagged with a render instance name.
 */
package net.melraro.gdxImpl;

public class RDGdxNotify {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NONE = 0;
    public static final int CODE_ERROR = -1;

    public static final int EVENT_SET_PATH = 100;
    public static final int EVENT_LOAD = 101;
    public static final int EVENT_RELEASE = 102;


    private static final String CONTEXT_TAG  = "GLTFContext";

    public interface LibGdxManagerListen {
        void notifyMsg(int cmd, int code, String msg);
        /**
         * RDEntityMgr treats a null return as no data for that style on this frame.
         */
        byte[] getDetectInfo(int detectStyle);
    }

    public interface LibGdxInstanceListen {
        void notifyMsg(String instanceName, int cmd, int code, String msg);
    }

}
