// Stand-in for the Zhima (Sesame) certification SDK (not served by any registry here): identity verification; answers not passed.
package com.zmxy;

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

public class ZMCertification {
    public static ZMCertification getInstance() { return new ZMCertification(); }
    public void setZMCertificationListener(Object a0) {}
    public void startCertification(Activity a0, String a1, Object a2, HashMap a3) {}
}
