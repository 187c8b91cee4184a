// Stand-in for the Zhima (Sesame) certification SDK (not served by any registry here): identity verification; answers not passed.
package com.zmxy;

public interface ZMCertificationListener {
    void onFinish(boolean a0, boolean a1, int a2);
}
