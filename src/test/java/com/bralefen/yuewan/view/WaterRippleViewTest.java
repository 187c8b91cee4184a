package com.bralefen.yuewan.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.PhoneScreen;
import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order waiting screen's searching ripple. */
@RunWith(RobolectricTestRunner.class)
public class WaterRippleViewTest {

    @Test
    public void theRippleDrawsAgainWhenItsPageIsReattached() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(screen);
        screen.setContentView(host);
        View page = LayoutInflater.from(screen).inflate(R.layout.layout_place_order_release, null);
        host.addView(page);
        // The page leaves the window and comes back, as a pager page or a recycled list item does.
        host.removeView(page);
        host.addView(page);
        PhoneScreen.layOut(host.getRootView());

        int[] centreImages = {0};
        page.findViewById(R.id.water_ripple_view).draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                centreImages[0]++;
            }
        });
        assertEquals(1, centreImages[0]);
    }
}
