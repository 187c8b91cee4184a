package com.bralefen.yuewan.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quick-message labels filled from the hot-words reply. */
@RunWith(RobolectricTestRunner.class)
public class QuicklySpeakViewTest {

    @Test
    public void eachHotWordGoesIntoItsOwnLabel() {
        FakeServer server = FakeServer.install();
        server.reply("/chat/getHotWords", "[\"Hello\",\"Nice song\",\"Encore\"]");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        QuicklySpeakView view = new QuicklySpeakView(room);
        room.setContentView(view);
        view.setLiveId("42");
        server.settle();

        TextView[] labels = {view.findViewById(R.id.FX), view.findViewById(R.id.FY), view.findViewById(R.id.FZ)};
        String[] words = {"Hello", "Nice song", "Encore"};
        for (int i = 0; i < 3; i++) {
            assertEquals(words[i], labels[i].getText().toString());
            assertEquals(View.VISIBLE, labels[i].getVisibility());
        }
    }
}
