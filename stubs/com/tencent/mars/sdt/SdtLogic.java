// Stand-in for Tencent Mars (not served by any registry here): long-link network core.
package com.tencent.mars.sdt;

public class SdtLogic {

    public interface ICallBack {

    }
}
