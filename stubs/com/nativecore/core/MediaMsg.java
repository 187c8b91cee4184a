// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.core;

public class MediaMsg {
    public void GetOnlyInfo(String a0) {}
}
