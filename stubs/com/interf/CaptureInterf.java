// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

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

public class CaptureInterf {
    public void onErr(int a0, int a1) {}
    public void onCapAAC(ByteBuffer a0, int a1, int a2, long a3, int a4) {}
}
