/*
 * Static entry points that the native library calls to pass login status and received message
 * chunks to the callback stored by LongLinkManager.doInit. Both methods read that callback on
 * every call.
 */
package com.qihoo.qchat.net.longlink;

public class C2Java {
    // invoke by c/c++
    public static void onLonglinkLoginStatus(int err_step, int sub_module, int main_err, int sub_err, String err_msg) {
        LongLinkManager.getCallback().onLonglinkLoginStatus(err_step, sub_module, main_err, sub_err, err_msg);
    }

    // invoke by c/c++
    public static void onLonglinkGetMsg(int seq, byte[] chunk) {
        LongLinkManager.getCallback().onLonglinkGetMsg(seq, chunk);
    }
}
