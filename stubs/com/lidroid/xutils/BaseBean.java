// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils;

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

public class BaseBean implements java.io.Serializable {
    public int describeContents() { return 0; }
    public void storeData(Object a0) {}
    public void writeToParcel(Object a0, int a1) {}
    public void writeToParcel(android.os.Parcel a0, int a1) {}
    public int consume;
    public Object data;
    public Object errmsg;
    public int errno;
    public Object md5;
    public int time;
}
