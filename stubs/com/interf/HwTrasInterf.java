// Stand-in for the nativecore engine's interface package (not served by any registry here): the hardware transcoder the engine drives.
package com.interf;

public interface HwTrasInterf {
    int HwTrasCreate(int videoType, int encodeType);

    int HwTrasDetroy();

    int HwTrasProc(int flag);
}
