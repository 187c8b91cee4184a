// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): the adapter that gives
// PhotoContents its images.
package razerdp.github.com.widget.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class PhotoContentsBaseAdapter {
    private Runnable dataChangedListener;

    /** The image view for position, reusing convertView when it is not null. */
    public abstract ImageView a(ImageView convertView, ViewGroup parent, int position);

    /** Shows position's image in view. */
    public abstract void a(int position, ImageView view);

    /** How many images there are. */
    public abstract int b();

    /** Tells the PhotoContents showing this adapter that the images changed. */
    public void d() {
        if (dataChangedListener != null) {
            dataChangedListener.run();
        }
    }

    /** Set by the PhotoContents that shows this adapter. */
    public void setDataChangedListener(Runnable listener) {
        dataChangedListener = listener;
    }
}
