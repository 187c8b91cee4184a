/*
 * Pools ByteBuffers for reuse. Buffers are heap or direct depending on the cache type, and the
 * pool is capped at a buffer count given at construction. alloc reuses the first freed buffer or
 * creates a new one while under the cap. free and clear mark buffers reusable, getByteBufferFrom
 * finds a buffer by its backing array, and release discards everything. Every public operation on
 * the list locks on the instance.
 */
package com.welsatix.utils;

import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MTByteBufferCache {
    private static final String TAG = "MTByteBufferCache";

    public static enum CacheType {            //缓冲区分配方式
        NORMAL,            // 通过ByteBuffer.allocate()函数分配
        DIRECT,            // 通过ByteBuffer.allocateDirect()函数分配
    }

    private List<byteBufferItem> byteBufferList;
    private int mCacheMaxSize = Integer.MAX_VALUE;// 缓存数上限


    private enum BufferStatus{
        IVALID,
        USEING,
        UNUSED,
    }

    /**
     * Read each time a buffer is created or regrown, so changing it only affects buffers allocated
     * afterwards.
     */
    private CacheType cacheType = CacheType.NORMAL;

    private class byteBufferItem{
        public ByteBuffer data = null;
        public int dataLenth = 0;
        public BufferStatus status = BufferStatus.IVALID;
        public int index = 0;
        public byteBufferItem(int length){
            // New buffers use the platform's native byte order and start at position 0.
            if(CacheType.NORMAL == cacheType) {
                data = ByteBuffer.allocate(length);
            } else {
                data = ByteBuffer.allocateDirect(length);
            }
            data.order(ByteOrder.nativeOrder());
            ((Buffer) data).position(0);
            dataLenth = length;
            status = BufferStatus.USEING;
        }

        /**
         * Replaces the buffer with a fresh one of the requested length and the current cache type;
         * old contents are lost.
         */
        public int alloc(int length)throws IOException{
            if(CacheType.NORMAL == cacheType) {
                data = ByteBuffer.allocate(length);
            } else {
                data = ByteBuffer.allocateDirect(length);
            }
            data.order(ByteOrder.nativeOrder());
            ((Buffer) data).position(0);
            dataLenth = length;
            status = BufferStatus.USEING;
            return dataLenth;
        }

        public void free() {
            data = null;
            dataLenth = 0;
            status = BufferStatus.IVALID;
        }

        public ByteBuffer data(){
            return data;
        }

        public int lenth(){
            return dataLenth;
        }

        public BufferStatus status(){
            return status;
        }

    }

    public MTByteBufferCache(CacheType type, int cnt){
        setCacheType(type);
        // A cnt of zero or less keeps the cap at Integer.MAX_VALUE.
        if(cnt>0) {
            mCacheMaxSize = cnt;
        }

        byteBufferList = new ArrayList<byteBufferItem>();
    }

    public ByteBuffer alloc(int dataLenth)throws IOException {
        synchronized (this) {
            if (byteBufferList == null) {
                return null;
            }
            byteBufferItem ff = null;
            for (int i = 0; i < byteBufferList.size(); i++) {
                byteBufferItem tem = byteBufferList.get(i);
                if (tem != null && BufferStatus.UNUSED == tem.status) {
                    ff = tem;
                    // A reused buffer keeps its old position, limit and contents; only a regrown
                    // buffer is fresh. Reuse is first fit, so a freed 1024-byte buffer may answer
                    // a 16-byte request.
                    if (tem.lenth() < dataLenth) {
                        ff.free();
                        ff.alloc(dataLenth);
                        Log.i(TAG, "alloc: reallc length:" + dataLenth);
                    }
                    ff.status = BufferStatus.USEING;
                    Log.i(TAG, "alloc: USE : size:" + byteBufferList.size() + " index," + ff.index);
                    break;
                }
            }

            if (ff == null) {
                // The cap counts buffers, not bytes; with cnt 2 and both buffers in use, a third
                // request returns null.
                if (byteBufferList.size() < mCacheMaxSize) {//还没用完
                    ff = new byteBufferItem(dataLenth);
                    byteBufferList.add(ff);
                    ff.index = byteBufferList.size();
                    Log.i(TAG, "alloc new: index=size:" + ff.index);
                }
            }

            return ff != null ? ff.data() : null;
        }
    }

    public ByteBuffer getByteBufferFrom(byte[] data){
        synchronized (this){
            if (byteBufferList == null) {
                return null;
            }

            ByteBuffer tem = null;
            for (int i = 0; i < byteBufferList.size(); i++) {
                byteBufferItem tp = byteBufferList.get(i);
                // Matches by backing-array identity. This only works for NORMAL caches, since
                // array() throws UnsupportedOperationException on a direct buffer.
                if (tp.data != null && data == tp.data.array()) {
                    tem = tp.data();
                    break;
                }
            }
            return tem;
        }
    }

    public int free(ByteBuffer data){
        synchronized (this){
            if (byteBufferList == null) {
                return 0;
            }
            for (int i = 0; i < byteBufferList.size(); i++) {
                byteBufferItem tem = byteBufferList.get(i);
                // Identity comparison; a buffer not from this pool is ignored and 0 is still
                // returned.
                if (data == tem.data()) {
                    tem.status = BufferStatus.UNUSED;
                    Log.i(TAG, "alloc: UNUSED : size:"+byteBufferList.size()+" index,"+tem.index);
                    break;
                }
            }
            return 0;
        }
    }

    public void clear(){
        synchronized (this){
            // Marks every buffer reusable without discarding it, so buffers still held by callers
            // can be handed out again.
            for (int i = 0; i < byteBufferList.size(); i++) {
                byteBufferItem tem = byteBufferList.get(i);
                tem.status = BufferStatus.UNUSED;
            }
        }
    }

    public  void release(){
        synchronized (this) {
            // Drops all buffers and the list; afterwards alloc and getByteBufferFrom return null.
            for (int i = 0; i < byteBufferList.size(); i++) {
                byteBufferItem tem = byteBufferList.get(i);
                tem.data = null;
            }
            byteBufferList.clear();
            byteBufferList = null;
        }
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public int getCacheSize(){
        return mCacheMaxSize;
    }
}
