package com.qihoo.qchatkit.common;

import android.content.Intent;

/** Gets the result of a screen that the chat view started, as onActivityResult would. */
public interface RecieveActivityBackData {
    void recieveBackData(int requestCode, int resultCode, Intent data);
}
