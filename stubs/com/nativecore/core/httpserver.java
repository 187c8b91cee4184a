// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.core;

public class httpserver {
    public void start(String a0, String a1, String a2, int a3) {}
    public void stop() {}
}
