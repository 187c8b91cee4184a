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

public class DbUtils {
    public void execNonQuery(String a0) {}
    public void execQuery(String a0) {}
    public void configAllowTransaction(boolean a0) {}
    public void configDebug(boolean a0) {}
    public void createTableIfNotExist(Class<?> a0) {}
    public void tableIsExist(Class<?> a0) {}
    public void save(Object a0) {}
    public void saveBindingId(Object a0) {}
    public void saveOrUpdateAll(List<?> a0) {}
    public void saveAll(List<?> a0) {}
    public void saveOrUpdate(Object a0) {}
    public void findAll(com.lidroid.xutils.db.sqlite.Selector a0) {}
    public void update(Object a0, com.lidroid.xutils.db.sqlite.WhereBuilder a1, String[] a2) {}
    public void updateAll(List<?> a0, String[] a1) {}
    public void updateAll(List<?> a0, com.lidroid.xutils.db.sqlite.WhereBuilder a1, String[] a2) {}
    public void findAll(Class<?> a0) {}
    public void delete(Class<?> a0, com.lidroid.xutils.db.sqlite.WhereBuilder a1) {}
    public void delete(Object a0) {}
    public void deleteAll(List<?> a0) {}
    public void count(com.lidroid.xutils.db.sqlite.Selector a0) {}
    public void dropTable(Class<?> a0) {}
    public static void e(List<?> a0) {}
    public void a(String a0) {}
    public void b(String a0) {}

    public static class DaoConfig {

    }

    public interface DbUpgradeListener {
        void onUpgrade(com.lidroid.xutils.DbUtils a0, int a1, int a2);
    }
}
