package com.qihoo.qchatkit.common;

import android.content.Intent;

/**
 * Carries a result back from a screen that the chat view started to the chat view, which is not
 * an activity: the view sets requestCode before it starts the screen and registers its receiver;
 * the screen sends its result with sendBackData.
 */
public class GetActivityBackData {
    public static int requestCode;
    private static RecieveActivityBackData sReceiver;

    public static void setRecieveActivityBackData(RecieveActivityBackData receiver) {
        sReceiver = receiver;
    }

    public static void sendBackData(int resultCode, Intent data) {
        RecieveActivityBackData receiver = sReceiver;
        if (receiver != null) {
            receiver.recieveBackData(requestCode, resultCode, data);
        }
    }
}
