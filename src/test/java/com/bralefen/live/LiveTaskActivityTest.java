package com.bralefen.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The anchor's task list, reloaded a second after the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LiveTaskActivityTest {

    /** The first load fails; Refresh loads the tasks, and they show without the error page over them. */
    @Test
    public void refreshAfterAFailedLoadShowsTheTasks() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        LiveTaskActivity activity = Robolectric.buildActivity(LiveTaskActivity.class).setup().get();
        idle(server);
        View errorView = activity.findViewById(R.id.error_view);
        assertTrue(errorView.isShown());

        server.reply("/task/authorTaskList", "{\"tasks\":[{\"taskid\":\"1\",\"title\":\"Go live\","
                + "\"desc\":\"Go live for 10 minutes\",\"limit\":\"1\",\"finish\":\"0\",\"state\":\"0\"}]}");
        activity.findViewById(R.id.refresh_btn).performClick();
        idle(server);

        assertFalse(errorView.isShown());
        assertTrue(activity.findViewById(R.id.list_task).isShown());
    }

    private static void idle(FakeServer server) {
        for (int round = 0; round < 3; round++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            server.settle();
        }
    }
}
