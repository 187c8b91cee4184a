/*
 * Pools byte arrays for reuse. alloc returns a previously freed array if one exists, or creates
 * and tracks a new one. free marks an array reusable by reference, and release drops the whole
 * pool. alloc and free lock on the instance, as does release through its synchronized modifier.
 * After release the list is null, so alloc returns null and free does nothing.
 */
package com.welsatix.utils;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MTBufferCache {
    private static final String TAG = "MTBufferCache";

    /**
     * Tracks every array handed out; free finds entries by reference, so only arrays from alloc
     * are recognized.
     */
    private List<bufferItem> bufferList = null;
    /**
     * Not changed anywhere in this class, so the pool can grow without a practical bound.
     */
    private int mCacheMaxSize = Integer.MAX_VALUE;// 缓存数上限
    public MTBufferCache(){
        bufferList = new ArrayList<bufferItem>();
    }


    private enum BufferStatus{
        IVALID,
        USEING,
        UNUSED,
    }

    /**
     * Pairs an array with its state: USEING means handed out, UNUSED means available for reuse.
     */
    private class bufferItem{
        public byte[] data = null;
        public int dataLenth = 0;
        public BufferStatus status = BufferStatus.IVALID;
        public int index = 0;
        public bufferItem(int length){
            data = new byte[length];
            dataLenth = length;
            status = BufferStatus.USEING;
        }

        /**
         * Replaces the array with a new one; the old contents are not carried over.
         */
        public int alloc(int length)throws IOException{
            data = new byte[length];
            dataLenth = length;
            status = BufferStatus.USEING;
            return dataLenth;
        }

        public void free(){
            data = null;
            dataLenth = 0;
            status = BufferStatus.IVALID;
        }

        public byte[] data(){
            return data;
        }

        public int lenth(){
            return dataLenth;
        }

        public BufferStatus status(){
            return status;
        }

    }

    public byte[] alloc(int dataLenth)throws IOException {
        synchronized (this) {
            if (bufferList == null){
                return null;
            }
            bufferItem ff = null;
            for (int i = 0; i < bufferList.size(); i++) {
                bufferItem tem = bufferList.get(i);
                // First fit: the first freed item is taken. If it is too small it is replaced by
                // an array of exactly dataLenth, so a returned array can be longer than requested,
                // e.g. a freed 4096-byte array reused for 100 bytes.
                if (tem != null && BufferStatus.UNUSED == tem.status) {
                    ff = tem;
                    if (tem.lenth() < dataLenth) {
                        ff.free();
                        ff.alloc(dataLenth);
                        Log.i(TAG, "alloc: reallc length:"+dataLenth);
                    }
                    ff.status = BufferStatus.USEING;
                    Log.i(TAG, "alloc: USE : size:"+bufferList.size()+" index,"+ff.index);
                    break;
                }
            }

            if (ff == null) {
                if (bufferList.size() <= mCacheMaxSize) {//还没用完
                    ff = new bufferItem(dataLenth);
                    bufferList.add(ff);
                    // The 1-based index equals the list size right after adding and is only used
                    // in log messages.
                    ff.index = bufferList.size();
                    Log.i(TAG, "alloc new: index=size:"+ff.index);
                }
            }

            return ff != null ? ff.data() : null;
        }
    }

    public int free(byte[] data){
        synchronized (this){
            if (bufferList == null){
                return 0;
            }
            for (int i = 0; i < bufferList.size(); i++) {
                bufferItem tem = bufferList.get(i);
                // Identity comparison; an array not from this pool is ignored and 0 is still
                // returned.
                if (data == tem.data()) {
                    tem.status = BufferStatus.UNUSED;
                    break;
                }
            }
            return 0;
        }
    }

    /**
     * Drops every array reference and the list itself; afterwards alloc returns null.
     */
    public  synchronized void release(){
        for (int i = 0; i < bufferList.size(); i++) {
            bufferItem tem = bufferList.get(i);
            tem.data = null;
        }
        bufferList.clear();
        bufferList = null;
    }

    public int getCacheSize(){
        return mCacheMaxSize;
    }

}
