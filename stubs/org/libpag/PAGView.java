// Stand-in for Tencent libpag (not served by any registry here): PAG animation renderer; plain stand-in.
package org.libpag;

import java.nio.ByteBuffer;
import java.io.File;
import java.util.List;
import java.util.HashMap;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.database.Cursor;
import android.content.res.AssetManager;

public class PAGView extends android.view.TextureView {
    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() { return false; }
    public void stop() {}
    public void setFile(org.libpag.PAGFile a0) {}
    public void play() {}
    public void setRepeatCount(int a0) {}

    public interface PAGViewListener {
        void onAnimationCancel(org.libpag.PAGView a0);
        void onAnimationEnd(org.libpag.PAGView a0);
        void onAnimationRepeat(org.libpag.PAGView a0);
        void onAnimationStart(org.libpag.PAGView a0);
    }
}
