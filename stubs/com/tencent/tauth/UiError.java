// Stand-in for the Tencent QQ open SDK (not served by any registry here): QQ sign-in/share; answers not available.
package com.tencent.tauth;

public class UiError {
    public Object errorCode;
    public Object errorMessage;
}
