// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.widget.adapter;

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

public abstract class PhotoContentsBaseAdapter {
    public Bitmap getLoadingBitmap(int a0) { return null; }
    public ImageView a(ImageView a0, ViewGroup a1, int a2) { return null; }
    public int b() { return 0; }
    public void a(int a0, ImageView a1) {}
}
