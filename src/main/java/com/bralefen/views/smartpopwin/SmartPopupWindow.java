package com.bralefen.views.smartpopwin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window shown beside an anchor view. Vertical position: 0 centred on the anchor, 1 above
 * it, 2 below it. Horizontal position: 0 centred on the anchor, 1 left-aligned, 2 right-aligned.
 */
public class SmartPopupWindow extends PopupWindow {

    public SmartPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void showAtAnchorView(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x = 0;
        if (horizPos == 0) {
            x = (anchor.getWidth() - width) / 2;
        } else if (horizPos == 2) {
            x = anchor.getWidth() - width;
        }
        // showAsDropDown places the window below the anchor; y moves it from there.
        int y = 0;
        if (vertPos == 0) {
            y = -(anchor.getHeight() + height) / 2;
        } else if (vertPos == 1) {
            y = -(anchor.getHeight() + height);
        }
        showAsDropDown(anchor, x, y);
    }

    public static class Builder {
        private final View contentView;
        private boolean outsideTouchDismiss;

        private Builder(View contentView) {
            this.contentView = contentView;
        }

        public static Builder build(Activity activity, View contentView) {
            return new Builder(contentView);
        }

        public Builder setOutsideTouchDismiss(boolean dismiss) {
            outsideTouchDismiss = dismiss;
            return this;
        }

        public SmartPopupWindow createPopupWindow() {
            SmartPopupWindow window = new SmartPopupWindow(contentView);
            // A background is what lets touches outside reach the window and dismiss it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(outsideTouchDismiss);
            window.setFocusable(outsideTouchDismiss);
            return window;
        }
    }
}
