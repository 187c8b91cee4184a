package com.engine.imageloader;

import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/** The image pipeline's settings: images are downsampled to their views; debug builds log verbosely. */
public class FrescoConfig {

    public static ImagePipelineConfig getConfig(Context context, boolean debug) {
        if (debug) {
            FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        }
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
    }
}
