// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

public class faceu_interf {
    public void onFaceu(int a0, int a1, int a2, boolean a3, long a4) {}
}
