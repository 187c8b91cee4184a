package com.bralefen.views.listview.footer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.baseui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A footer dragged up to load more shows loading, and goes back to its normal tip once reset after the load. */
@RunWith(RobolectricTestRunner.class)
public class RefreshFooterExampleTest {

    @Test
    public void resetAfterLoadingMoreHidesTheLoading() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshFooterExample footer = new RefreshFooterExample(host);
        footer.onMove(20, false, false);
        footer.onLoadMore();

        footer.setStateNormal();
        assertEquals(host.getString(R.string.footer_normal), ((TextView) footer.findViewById(R.id.footer_tips_text)).getText().toString());
        assertEquals(View.GONE, footer.findViewById(R.id.footer_loading_img).getVisibility());
    }
}
