// Stand-in for wasabeef fresco-processors (not served by any registry here): a blur with RenderScript's Gaussian
// blur (radius up to 25).
package jp.wasabeef.fresco.processors.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RSBlur {
    /** Blurs bitmap in place and returns it; RenderScript errors come out as RSRuntimeException. */
    public static Bitmap a(Context context, Bitmap bitmap, int radius) {
        RenderScript renderScript = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(input);
            blur.setRadius(radius);
            blur.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            renderScript.destroy();
        }
    }
}
