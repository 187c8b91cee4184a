// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

public interface HwTrasInterf {
    int HwTrasCreate(int a0, int a1);
    int HwTrasDetroy();
    int HwTrasProc(int a0);
}
