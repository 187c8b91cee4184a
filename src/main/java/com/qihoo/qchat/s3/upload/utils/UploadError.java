package com.qihoo.qchat.s3.upload.utils;

/** Why an upload failed: the server's status code (or -1) and its message. */
public class UploadError {
    private final int errCode;
    private final String errMsg;

    public UploadError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "UploadError{errCode=" + errCode + ", errMsg=" + errMsg + "}";
    }
}
