// Stand-in for wasabeef fresco-processors (not served by any registry here): a Fresco postprocessor that blurs the
// decoded image.
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

import jp.wasabeef.fresco.processors.internal.FastBlur;

public class BlurPostprocessor extends BasePostprocessor {
    private final int radius;

    /** radius: how many pixels on each side are averaged into each pixel. */
    public BlurPostprocessor(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public void process(Bitmap bitmap) {
        FastBlur.a(bitmap, radius, true);
    }

    @Override
    public String getName() {
        return "BlurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("radius=" + radius);
    }
}
