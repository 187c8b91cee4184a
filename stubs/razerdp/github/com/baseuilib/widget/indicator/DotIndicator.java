// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.baseuilib.widget.indicator;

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

public class DotIndicator extends android.widget.LinearLayout {
    public DotIndicator(Context context) {
        super(context);
    }

    public DotIndicator(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentSelection(int a0) {}
}
