package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.logoff.LogoffUserInfoActivity;
import com.bralefen.yuewan.bean.AccountReasonBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The log-off button opens the reason list, which shows the reasons the server sends. */
@RunWith(RobolectricTestRunner.class)
public class AccountCancelReasonActTest {

    @Test
    public void showsTheReasonsOfTheReply() {
        FakeServer server = FakeServer.install();
        server.reply("/userDestroy/reasons", "[{\"type\":\"1\",\"title\":\"Too busy\"},"
                + "{\"type\":\"2\",\"title\":\"Other\",\"need_comment\":true}]");
        LogoffUserInfoActivity info = Robolectric.buildActivity(LogoffUserInfoActivity.class).setup().get();
        info.findViewById(R.id.fu).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        AccountCancelReasonAct reasons = Robolectric.buildActivity(AccountCancelReasonAct.class, next).setup().get();
        server.settle();

        RecyclerView list = reasons.findViewById(R.id.ao);
        List<String> titles = new ArrayList<>();
        for (AccountReasonBean reason : reasons.getAdapter().getData()) {
            titles.add(reason.title);
        }
        assertEquals("[Too busy, Other]", titles.toString());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
