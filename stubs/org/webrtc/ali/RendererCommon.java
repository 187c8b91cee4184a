// Stand-in for the Alibaba WebRTC fork (not served by any registry here): camera/texture helpers.
package org.webrtc.ali;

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

public class RendererCommon {
    public static void horizontalFlipMatrix() {}
    public static void rotateTextureMatrix(float[] a0, int a1) {}

    public interface RendererEvents {
        void onFirstFrameRendered();
        void onFrameResolutionChanged(int a0, int a1, int a2);
    }
}
