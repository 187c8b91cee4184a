package com.qihoo.faceapi;

/** The answer of the face detector's licence check: 0 when it may be used. */
public interface IQhFaceAuthorizeCallback {
    void onFaceAuthorizeCallback(int result);
}
