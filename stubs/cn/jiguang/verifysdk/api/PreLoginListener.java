// Stand-in for the JVerification SDK (not served by any registry here): result callback of preLogin.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content, String operator, String securityNum);
}
