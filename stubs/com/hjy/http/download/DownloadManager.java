// Stand-in for the hjy http download library (not served by any registry here): file download manager with task and progress listeners.
package com.hjy.http.download;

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

public class DownloadManager {
    public void a(com.hjy.http.download.DownloadConfiguration a0) {}
    public void a(int a0, String a1, String a2, int a3, com.hjy.http.download.listener.OnDownloadingListener a4, com.hjy.http.download.listener.OnDownloadProgressListener a5) {}
    public void a(String a0, Integer a1) {}
    public void download(int a0, String a1, String a2, Object a3, int a4, Object a5, Object a6) {}
}
