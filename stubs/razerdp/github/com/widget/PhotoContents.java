// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class PhotoContents extends android.widget.FrameLayout {
    public PhotoContents(Context context) {
        super(context);
    }

    public PhotoContents(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicsFilledMode(boolean a0) {}
    public void setmOnItemClickListener(View a0) {}
    public void setAdapter(Object a0) {}
    public void m() {}
    public void setSingleAspectRatio(float a0) {}
    public void setGirdDisplay(boolean a0) {}

    public interface OnItemClickListener {
        void a(ImageView a0, int a1);
    }
}
