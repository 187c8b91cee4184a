// Stand-in for Tencent Mars (not served by any registry here): long-link signal detection; plain stand-in.
package com.tencent.mars.sdt;

public class SdtLogic {

    /** Told the results of a network signal detection, which the core runs. */
    public interface ICallBack {
        void reportSignalDetectResults(String resultsJson);
    }
}
