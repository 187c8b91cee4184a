package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A bottom menu that slides up into place when it pops and back down when it is dismissed.
 */
public class MenuRelativeLayout extends RelativeLayout {

    private long menuPopTime = 300;
    private long menuDismissTime = 200;

    public MenuRelativeLayout(Context context) {
        super(context);
    }

    public MenuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuPopTime(long millis) {
        menuPopTime = millis;
    }

    public void setMenuDismissTime(long millis) {
        menuDismissTime = millis;
    }

    /**
     * Slides in from below its own height. Before the first layout the height is 0 and the menu
     * simply shows.
     */
    public void PopMenu() {
        setVisibility(View.VISIBLE);
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(menuPopTime).start();
    }

    public void DismissMenu() {
        animate().translationY(getHeight()).setDuration(menuDismissTime).start();
    }
}
