package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The one-tap payment page, started as the web page's dispatch starts it, follows the order it was last given. */
@RunWith(RobolectricTestRunner.class)
public class FastPaymentActivityTest {

    @Test
    public void aNewOrderShowsItsPrice() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FastPaymentActivity.startFastPayment(page, "ts-1", "6", "0");
        ActivityController<FastPaymentActivity> payment = Robolectric.buildActivity(FastPaymentActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        assertEquals("6", ((TextView) payment.get().findViewById(R.id.hb)).getText().toString());

        FastPaymentActivity.startFastPayment(page, "ts-2", "30", "0");
        payment.newIntent(shadowOf(page).getNextStartedActivity());
        assertEquals("30", ((TextView) payment.get().findViewById(R.id.hb)).getText().toString());
    }
}
