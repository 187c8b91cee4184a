// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): pull-to-refresh container.
package com.scwang.smartrefresh.layout;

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

public class SmartRefreshLayout extends android.widget.FrameLayout implements com.scwang.smartrefresh.layout.api.RefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener a0) {}
    public void o(boolean a0) {}
    public void j(boolean a0) {}
    public void g() {}
    public void f(boolean a0) {}
    public void a(com.scwang.smartrefresh.layout.listener.OnRefreshListener a0) {}
    public void c(int a0) {}
}
