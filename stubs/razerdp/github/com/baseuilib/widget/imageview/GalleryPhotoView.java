// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.baseuilib.widget.imageview;

import android.content.Context;
import android.view.View;
import android.graphics.Rect;

public class GalleryPhotoView extends uk.co.senab.photoview.PhotoView {
    public GalleryPhotoView(Context context) {
        super(context);
    }

    public GalleryPhotoView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setCleanOnDetachedFromWindow(boolean a0) {}
    public static void setPhotoViewCallback(View a0) {}
    public static void t() {}
    public static void a(Rect a0, Object a1) {}
    public static void setCenterCropMode(boolean a0) {}
    public void setDragToDismiss(boolean a0) {}

    public interface OnExitAnimaEndListener {
        void a();
    }
}
