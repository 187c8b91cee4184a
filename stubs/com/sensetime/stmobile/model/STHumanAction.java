// Stand-in for the SenseTime mobile SDK (not served by any registry here): the bodies found in one image.
package com.sensetime.stmobile.model;

public class STHumanAction {
    public STMobileBodyInfo[] bodys = new STMobileBodyInfo[0];
}
