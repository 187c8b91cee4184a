// Stand-in for AndroidTagView's TagView (not served by any registry here): one tag label that reports clicks to its listener.
package co.lujun.androidtagview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
    }

    void bindListener(final OnTagClickListener listener, final int position) {
        if (listener == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTagClick(position, getText().toString());
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onTagLongClick(position, getText().toString());
                return true;
            }
        });
    }
}
