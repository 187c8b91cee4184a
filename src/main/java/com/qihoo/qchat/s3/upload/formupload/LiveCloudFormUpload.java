/*
 * Uploads either a file or an in-memory byte array to one URL as a single multipart form body that
 * carries a token, a name and the content, and reports the outcome to the upload manager.
 * uploadFile reads the whole file into memory and uploadData takes the bytes as given; both build
 * the body with getSendData and pass it to the inherited upload. The object registers itself as
 * its own HTTP callback, so results arrive in onSuccess, onFailed and onProgressAdd. On any
 * failure other than 401, it drops itself from the manager and asks the manager to start a new
 * form upload with a higher retry count. setToken must be called before either upload method,
 * because the token is written into the body.
 */
package com.qihoo.qchat.s3.upload.formupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.tools.Logger;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveCloudFormUpload extends LiveCloudHttp implements HttpCallBack {
    private String mToken;
    private LiveCloudUploadManager mManager;
    private String mUrl;
    /**
     * Seeded by the manager through setCurrRetry, raised by one in each doRetry, and sent with
     * every notification.
     */
    private AtomicInteger mCurrRetry = new AtomicInteger(0);
    private static final int DATA_TYPE_FILE = 1;
    private static final int DATA_TYPE_BYTEARRAY = 2;
    private int mUploadDataType;
    /**
     * Kept only for byte-array uploads so doRetry can hand the same bytes and name back to the
     * manager; file uploads keep nothing, since startFormUpload receives only the count.
     */
    private byte[] uploadByteArray;
    private String byteArrayName;

    public LiveCloudFormUpload(LiveCloudUploadManager manager, String url, LiveCloudHttpParam param){
        super(url,param,null);
        mUrl = url;
        mManager = manager;
        // Routes this request's own results back into onSuccess, onFailed and onProgressAdd.
        setCallBack(this);
    }

    public void setCurrRetry(int currRetry){
        mCurrRetry.set(currRetry);
    }

    public void setToken(String token){
        mToken = token;
    }

    public void uploadFile(File needUploadFile) {
        mUploadDataType = DATA_TYPE_FILE;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            //从流中构造byte[]
            byteArrayOutputStream = new ByteArrayOutputStream();
            fileInputStream = new FileInputStream(needUploadFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads until read returns -1, so the whole file ends up in memory; a 3000-byte file
            // takes reads of 1024, 1024 and 952 bytes.
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            //上传取结果
            super.upload(getSendData(mToken, needUploadFile.getName(), data));
        } catch (IOException e) {
            e.printStackTrace();
            // A read error restarts through the manager, and the finally block still closes both
            // streams.
            doRetry();
        }finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if(byteArrayOutputStream != null){
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadData(byte[] data, String fileName) {
        try {
            mUploadDataType = DATA_TYPE_BYTEARRAY;
            uploadByteArray = data;
            byteArrayName = fileName;
            super.upload(getSendData(mToken, byteArrayName, uploadByteArray));
        } catch (Exception e) {
            e.printStackTrace();
            doRetry();
        }
    }

    /**
     * Writes three parts, token, name and file, each opened by the boundary line "--1a2b3c",
     * followed by headers, a blank line and the value. Strings are encoded with the platform
     * default charset. For token "t", the body starts "--1a2b3c\r\nContent-Disposition: form-data;
     * name=\"token\"\r\n\r\nt\r\n".
     */
    private byte[] getSendData(String token,String filename,byte[] data){
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] entryBoundaryBytes = "--1a2b3c".getBytes();
        String twoHyphens = "--";
        String newLine = "\r\n";
        try {
            outStream.write(entryBoundaryBytes);
            outStream.write(newLine.getBytes());
            outStream.write("Content-Disposition: form-data; name=\"token\"".getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(token.getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(entryBoundaryBytes);
            outStream.write(newLine.getBytes());
            outStream.write("Content-Disposition: form-data; name=\"name\"".getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(filename.getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(entryBoundaryBytes);
            outStream.write(newLine.getBytes());
            outStream.write("Content-Disposition: form-data; name=\"file\"; filename=\"".getBytes());
            outStream.write(filename.getBytes());
            outStream.write("\"".getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(newLine.getBytes());
            outStream.write(data);
            outStream.write(newLine.getBytes());
            outStream.write(entryBoundaryBytes);
            // A trailing "--" after the last boundary closes the multipart body.
            outStream.write(twoHyphens.getBytes());
            outStream.write(newLine.getBytes());
            return outStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            doRetry();
        }finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void doRetry(){
        // Removed first, so the manager stops tracking this instance; the new attempt is a
        // separate upload started by the manager.
        mManager.removeHttp(this);
        // A first failure after seeding with 0 yields 1, which is logged and passed on.
        int currRetry = mCurrRetry.addAndGet(1);
        Logger.w("LiveCloudUpload", "LiveCloudUpload,FormUpload failed, currRetry: " + currRetry);
        // The type stored by the last upload call decides which restart method the manager gets.
        if(mUploadDataType == DATA_TYPE_FILE){
            mManager.startFormUpload(currRetry);
        }else{
            mManager.startFormUploadForByteArray(currRetry,uploadByteArray,byteArrayName);
        }
    }

    @Override
    public void onSuccess(String result) {
        Logger.d("LiveCloudUpload", "LiveCloudUpload, FormUpload success");
        mManager.removeHttp(this);
        // Reports success with 0 and -1 before passing the response text to the manager.
        doNotifyUploadData(getSt(), 0, -1, mCurrRetry.get());
        mManager.uploadFinish(result);
    }

    @Override
    public void onFailed(int errorCode, String errMessage) {
        Logger.w("LiveCloudUpload", "LiveCloudUpload, FormUpload failed, errCode: " + errorCode +" , errMessage: "+errMessage);
        // Every failure is reported, including failures that go on to retry.
        doNotifyUploadData(getSt(), errorCode, -1, mCurrRetry.get());
        // 401: token rejected, give up instead of retrying
        if(errorCode == 401){
            // Ends without retrying: sends a second notification with the fixed values 6 and -4,
            // then reports the failure to the manager.
            mManager.removeHttp(this);
            doNotifyUploadData(6, errorCode, -4, mCurrRetry.get());
            mManager.uploadFailed(errorCode, errMessage);
        } else {
            doRetry();
        }
    }

    @Override
    public void onProgressAdd(int value) {
        mManager.updateProgress(value);
    }

    private void doNotifyUploadData(int st, int s3, int s4, int currRetry){
        mManager.notifyUploadDataDot(st, s3, s4, currRetry, mUrl);
    }

    private int getSt(){
        // Returns 4 for byte-array uploads and 1 otherwise, including before any upload has set
        // the type.
        return mUploadDataType == DATA_TYPE_BYTEARRAY ? 4 : 1;
    }
}
