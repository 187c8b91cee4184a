// Stand-in for the JVerification SDK (not served by any registry here): result callback of init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
