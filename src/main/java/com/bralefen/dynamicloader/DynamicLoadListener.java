/*
 * Callback for a dynamic load: onProgress reports progress as a float, and onComplete2 reports the
 * end with a boolean result and a CompleteType naming the outcome, either SUCCESS or one of the
 * error kinds.
 */
package com.bralefen.dynamicloader;

public interface DynamicLoadListener {

    enum CompleteType {
        /**
         * 完成-成功
         */
        SUCCESS,
        /**
         * 网络错误
         */
        NETWORK_ERROR,
        /**
         * 无网络错误
         */
        NO_NETWORK_ERROR,
        /**
         * 空闲磁盘不足
         */
        NO_DISK_FREE_SPACE,
        /**
         * 下载文件的文件大小校验错误
         */
        CHECK_DOWNLOAD_FILE_SIZE_ERROR,
        /**
         * 下载文件的文件不存在校验错误
         */
        CHECK_DOWNLOAD_FILE_NOEXIST_ERROR,
        /**
         * 下载文件的文件解压校验错误
         */
        CHECK_DOWNLOAD_FILE_UNZIP_ERROR,
        /**
         * 下载文件的文件哈希校验错误
         */

        CHECK_DOWNLOAD_FILE_HASH_ERROR,

        /**
         * 未知错误
         */
        UNKNOWN_ERROR;

        /**
         * Returns an empty string for every constant, since no constant overrides it.
         */
        public String describe() {
            return "";
        }
    }

    void onProgress(float progress);

    void onComplete2(boolean result, CompleteType e);
}
