/*
 * LianmaiCtrlView's click handler forwards each of its four button actions here.
 */
package com.prinono.zego.linkapp.callback;

public interface LianmaiCtrlCallback {
    void onFaceuSetting();
    void onMeiyanSetting();
    void onSwitchCamera();
    void onQuitLink();
}
