/*
 * Supplies Mars AppLogic with the directory and account object set by LongLinkManager. It answers
 * the remaining queries with fixed values: client version 0 and an empty DeviceInfo, and it
 * ignores signal-detect reports.
 */
package com.qihoo.qchat.net.longlink;

import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;

public class MarsAppCallback implements AppLogic.ICallBack, SdtLogic.ICallBack {
    public String marsConfigPath;
    /**
     * The same instance is returned by getAccountInfo and mutated by LongLinkManager.doLogin.
     */
    public AppLogic.AccountInfo marsAccount =  new AppLogic.AccountInfo();

    @Override
    public String getAppFilePath() {
        return marsConfigPath;
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return marsAccount;
    }

    @Override
    public int getClientVersion() {
        return 0;
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        return new AppLogic.DeviceInfo("", "");
    }

    @Override
    public void reportSignalDetectResults(String resultsJson) {

    }
}
