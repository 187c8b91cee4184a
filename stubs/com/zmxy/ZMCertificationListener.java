// Stand-in for the Zhima (Sesame) identity certification SDK (not served by any registry here): told how a certification ended.
package com.zmxy;

public interface ZMCertificationListener {
    void onFinish(boolean isCanceled, boolean isPassed, int errorCode);
}
