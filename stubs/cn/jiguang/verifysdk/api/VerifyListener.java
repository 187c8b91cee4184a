// Stand-in for the JVerification SDK (not served by any registry here): result callback of loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String operator);
}
