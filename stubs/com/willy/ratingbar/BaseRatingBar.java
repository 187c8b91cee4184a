// Stand-in for the willy SimpleRatingBar library (not served by any registry here): rating bar view.
package com.willy.ratingbar;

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

public class BaseRatingBar extends android.widget.LinearLayout {
    public BaseRatingBar(Context context) {
        super(context);
    }

    public BaseRatingBar(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(float a0) {}
    public void c() {}
    public void setRating(float a0) {}

    public interface OnRatingChangeListener {
        void onRatingChange(com.willy.ratingbar.BaseRatingBar a0, float a1, boolean a2);
    }
}
