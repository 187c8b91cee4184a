/*
 * Runs one source image through a three-stage thumbnail chain on the calling thread and reports
 * the resulting paths to a listener. The Builder collects the context, conversation id, source
 * file and listener, and its launch builds the Compressor and runs it at once. Each stage reads
 * the previous stage's output file and writes to a newly generated cache path for the
 * conversation. A stage that yields null stops the chain and leaves the later paths null.
 */
package com.qihoo.qchat.thumbnails;

import android.content.Context;

import java.io.File;

public class Compressor {

    private File file;
    private CompressListener mCompressListener;

    public static Builder with(Context context,long conversationId) {
        return new Builder(context,conversationId);
    }

    private Compressor(Builder builder) {
        file=builder.file;
        mCompressListener=builder.onCompressListener;
    }

    public static class Builder {
        private Context context;
        private File file;
        private CompressListener onCompressListener;
        private long conversationId;

        Builder(Context context,long conversationId) {
            this.context = context;
            this.conversationId = conversationId;
        }

        private Compressor build() {
            return new Compressor(this);
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(CompressListener listener) {
            this.onCompressListener = listener;
            return this;
        }


        public void launch() {
            build().launch(context,conversationId);
        }
    }

    /**
     * Runs synchronously. The listener gets onError for a null file or for any Throwable thrown by
     * the stages, including OutOfMemoryError from decoding. Otherwise it gets onSuccess, where any
     * of the three paths may be null.
     */
    private void launch(Context context,long conversationId) {
        if (file == null && mCompressListener != null) {
            mCompressListener.onError(new NullPointerException("image file cannot be null"));
            return;
        }
        try {
            // Stage one writes the thumbnail from the source. A null result skips both tiny
            // stages.
            File thumbnail = new LubanCompressEngine(file, new File(ImageCacheManager.genImageCachePath(context,conversationId))).compress();
            String thumbnailPath=null;
            String tinyLocalPath=null;
            String tinyPath=null;
            if (thumbnail!=null){
                thumbnailPath=thumbnail.getAbsolutePath();
                File tinyLocal = new TinySizeCompressEngine(thumbnail, new File(ImageCacheManager.genTinyImageCachePath(context,conversationId))).compress();
                if (tinyLocal!=null){
                    tinyLocalPath=tinyLocal.getAbsolutePath();
                    // Stage three re-encodes the tiny local file under a byte limit. Its engine
                    // returns null when the limit cannot be met, which leaves tinyPath null while
                    // the other two paths are still reported.
                    File tiny = new TinyStorageCompressEngine(tinyLocal, new File(ImageCacheManager.genTinyImageCachePath(context,conversationId))).compress();
                    if (tiny!=null){
                        tinyPath= tiny.getAbsolutePath();
                    }
                }
            }
            mCompressListener.onSuccess(thumbnailPath,tinyLocalPath,tinyPath);
        } catch (Throwable e) {
            mCompressListener.onError(e);
        }
    }
}
