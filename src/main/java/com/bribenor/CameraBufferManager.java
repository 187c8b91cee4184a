/*
 * Hands NV21 camera frames from a producer to a consumer through three slots (producer, consumer
 * and idle), so arrays are recycled instead of allocated per frame. The producer passes each
 * filled array to producerUpdateBuffer and gets back an array to fill next. The consumer calls
 * consumerRequestBuffer to promote the newest frame. Slot moves happen under mLock, and both calls
 * return null until init has set a nonzero format.
 */
package com.bribenor;

import android.graphics.ImageFormat;

public class CameraBufferManager {

    private static final String TAG = "BribeNor.CameraBufferManager";

    private final Object mLock = new Object();
    private CameraBuffer mProducerBuffer;
    private CameraBuffer mConsumerBuffer;
    private CameraBuffer mIdleBuffer;

    /**
     * A zero format means not initialised; init sets it and release resets it, which allows init
     * again.
     */
    private int mFormat = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * 初始化, 仅支持NV21格式
     */
    public int init(int format, int width, int height) {
        synchronized (mLock) {
            // A second init without release in between is rejected.
            if (mFormat != 0) {
                return -1;
            }

            if (format != ImageFormat.NV21) {
                return -1;
            }

            if (width <= 0 || height <= 0) {
                return -1;
            }

            if (ImageFormat.getBitsPerPixel(format) < 0) {
                return -1;
            }

            mFormat = format;
            mWidth = width;
            mHeight = height;
            return 0;
        }
    }

    public void release() {
        synchronized (mLock) {
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;
            // All slots are emptied, so after a new init the first producerUpdateBuffer allocates
            // a fresh array.
            mProducerBuffer.release();
            mConsumerBuffer.release();
            mIdleBuffer.release();
        }
    }

    public int getFormat() {
        return mFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public CameraBufferManager() {
        mProducerBuffer = new CameraBuffer();
        mConsumerBuffer = new CameraBuffer();
        mIdleBuffer = new CameraBuffer();
    }

    /**
     * 请求读buffer
     * 若生产者有新数据, 则旧的消费者数据移入空闲buffer, 生产者数据移入消费者buffer
     * 未初始化时返回null
     */
    CameraBuffer consumerRequestBuffer() {
        synchronized (mLock) {
            if (mFormat == 0) {
                return null;
            }

            // Without new producer data the existing consumer frame is returned again. The result
            // is the live slot, whose fields change on the next promotion.
            if (mProducerBuffer.mBuffer != null ) {
                mIdleBuffer.transportFrom(mConsumerBuffer);
                mConsumerBuffer.transportFrom(mProducerBuffer);
            }
            return mConsumerBuffer;
        }
    }

    public byte[] producerUpdateBuffer() {
        return producerUpdateBuffer(null, false, 0, 0, 0);
    }

    /**
     * 更新数据, 并返回可复用的buffer
     * 若生产者buffer有未消费的数据则返回该数据, 否则返回空闲buffer的数据, 都没有则new byte[]返回
     * @return 未初始化时返回null
     */
    public byte[] producerUpdateBuffer(byte[] data, boolean isFacingFront,
            int cameraOrientation, int senserOrientation, int displayOrientation) {
        synchronized (mLock) {
            if (mFormat == 0) {
                return null;
            }

            // An unconsumed producer frame is taken back and dropped in favour of the new data.
            // Frames A then B arriving before any consumer request: the first call returns the
            // idle array and stores A, the second returns A's array and stores B.
            CameraBuffer buffer = mProducerBuffer.mBuffer != null ? mProducerBuffer : mIdleBuffer;
            byte[] ret = buffer.mBuffer;
            buffer.release();
            // With null data, as from the no-argument overload, the emptied slot stays empty and
            // only an array is handed out.
            if (data != null) {
                mProducerBuffer.transportFrom(data, isFacingFront, cameraOrientation, senserOrientation, displayOrientation);
            }
            if (ret == null) {
                // Allocates one frame at 12 bits per pixel, for example 460800 bytes for 640x480.
                ret = new byte[mWidth * mHeight * ImageFormat.getBitsPerPixel(mFormat) / 8];
            }

            return ret;
        }
    }

    /**
     * One frame array plus the camera facing and the orientations it was captured with.
     */
    static class CameraBuffer {

        private byte[] mBuffer;
        private boolean mFacingFront;
        private int mCameraOrientation;
        private int mSenserOrientation;
        private int mDisplayRotation;

        CameraBuffer() {
            mBuffer = null;
            mFacingFront = true;
            mCameraOrientation = 0;
            mSenserOrientation = 0;
            mDisplayRotation = 0;
        }

        /**
         * 重置为初始状态, mBuffer置为null
         */
        private void release() {
            mBuffer = null;
            mFacingFront = true;
            mCameraOrientation = 0;
            mSenserOrientation = 0;
            mDisplayRotation = 0;
        }

        /**
         * Moves rather than copies: other is reset afterwards, so the array leaves the source
         * slot.
         */
        private void transportFrom(CameraBuffer other) {
            if (other != null) {
                mBuffer = other.mBuffer;
                mFacingFront = other.mFacingFront;
                mCameraOrientation = other.mCameraOrientation;
                mSenserOrientation = other.mSenserOrientation;
                mDisplayRotation = other.mDisplayRotation;
                other.release();
            }
        }

        private void transportFrom(byte[] data, boolean isFacingFront,
                int cameraOrientation, int senserOrientation, int displayOrientation) {
            mBuffer = data;
            mFacingFront = isFacingFront;
            mCameraOrientation = cameraOrientation;
            mSenserOrientation = senserOrientation;
            mDisplayRotation = displayOrientation;
        }

        public byte[] getBuffer() {
            return mBuffer;
        }

        boolean isFacingFront() {
            return mFacingFront;
        }

        int getCameraOrientation() {
            return mCameraOrientation;
        }

        int getSenserOrientation() {
            return mSenserOrientation;
        }

        int getDisplayRotation() {
            return mDisplayRotation;
        }
    }

}
