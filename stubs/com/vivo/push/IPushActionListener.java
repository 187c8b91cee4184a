// Stand-in for the vivo push SDK (not served by any registry here): told the state a push request ended in (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
