// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.widget.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.graphics.Bitmap;

public abstract class PhotoContentsBaseAdapter {
    public Bitmap getLoadingBitmap(int a0) { return null; }
    public ImageView a(ImageView a0, ViewGroup a1, int a2) { return null; }
    public int b() { return 0; }
    public void a(int a0, ImageView a1) {}
}
