// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils.db.sqlite;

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

public class SqlInfoBuilder {
    public static void buildUpdateSqlInfo(com.lidroid.xutils.DbUtils a0, Object a1, String[] a2) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Object a1) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Object a1, String[] a2) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Object a1, com.lidroid.xutils.db.sqlite.WhereBuilder a2, String[] a3) {}
    public static void c(com.lidroid.xutils.DbUtils a0, Object a1) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Class<?> a1, com.lidroid.xutils.db.sqlite.WhereBuilder a2) {}
}
