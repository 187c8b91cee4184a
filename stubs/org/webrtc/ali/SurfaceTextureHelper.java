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

public class SurfaceTextureHelper {
    public void startListening(Object a0) {}
    public void getSurfaceTexture() {}
    public void stopListening() {}
    public void returnTextureFrame() {}

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int a0, float[] a1, long a2);
    }
}
