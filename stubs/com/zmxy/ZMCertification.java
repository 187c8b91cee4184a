// Stand-in for the Zhima (Sesame) certification SDK (not served by any registry here): identity verification; answers not passed.
package com.zmxy;

import java.util.HashMap;
import android.app.Activity;

public class ZMCertification {
    public static ZMCertification getInstance() { return new ZMCertification(); }
    public void setZMCertificationListener(Object a0) {}
    public void startCertification(Activity a0, String a1, Object a2, HashMap a3) {}
}
