package com.bralefen.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.mytask.view.TaskItemContentView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My tasks: each task row shows its reward, description, progress and state button apart; a finished task's reward is claimed by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAssignmentActivityTest {

    @Test
    public void aFinishedTasksRewardIsClaimedFromItsReadableRow() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/mission/list", "{\"list\":{\"active\":0,\"sections\":[{\"title\":\"Daily\",\"type\":1,\"missions\":["
                + "{\"id\":7,\"desc\":\"Watch a live for 10 minutes\",\"award_desc\":\"20 coins\",\"mission_status\":1,\"reward_status\":0,"
                + "\"progress\":{\"num\":\"10\",\"goal\":\"10\"}}]}]}}");
        server.reply("/mission/getReward", "{\"award_desc\":\"20 coins\",\"dialog\":{\"title\":\"Reward\",\"cancel_txt\":\"OK\","
                + "\"content\":{\"item_list\":[{\"name\":\"Coins\",\"num\":\"20\"}]}}}");
        Activity activity = Robolectric.buildActivity(MyAssignmentActivity.class).setup().get();
        idle(activity, server);

        TaskItemContentView row = find(activity.getWindow().getDecorView(), TaskItemContentView.class);
        View desc = row.findViewById(R.id.tv_task_desc);
        View progress = row.findViewById(R.id.tv_task_progress);
        View reward = row.findViewById(R.id.award_des_new);
        View claim = row.findViewById(R.id.tv_award_state);
        View[] parts = {row.findViewById(R.id.award_icon_layout), desc, progress, reward, claim};
        for (int i = 0; i < parts.length; i++) {
            assertTrue(PhoneScreen.inSight(parts[i]));
            for (int j = i + 1; j < parts.length; j++) {
                assertFalse("row parts " + i + " and " + j + " overlap", Rect.intersects(bounds(parts[i]), bounds(parts[j])));
            }
        }

        PhoneScreen.tap(claim);
        idle(activity, server);
        assertEquals("7", FakeServer.param(server.sent("/mission/getReward").get(0), "mission_id"));
        assertEquals(View.GONE, claim.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.award_state).getVisibility());
    }

    /** A reward granted without a dialog is claimed with no failure toast. */
    @Test
    public void aRewardGrantedWithoutADialogIsClaimedWithNoFailureToast() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/mission/list", "{\"list\":{\"active\":0,\"sections\":[{\"title\":\"Daily\",\"type\":1,\"missions\":["
                + "{\"id\":7,\"desc\":\"Watch a live\",\"mission_status\":1,\"reward_status\":0,\"progress\":{\"num\":\"1\",\"goal\":\"1\"}}]}]}}");
        server.reply("/mission/getReward", "{\"award_desc\":\"20 coins\"}");
        Activity activity = Robolectric.buildActivity(MyAssignmentActivity.class).setup().get();
        idle(activity, server);
        TaskItemContentView row = find(activity.getWindow().getDecorView(), TaskItemContentView.class);
        int toasts = ShadowToast.shownToastCount();

        PhoneScreen.tap(row.findViewById(R.id.tv_award_state));
        idle(activity, server);
        assertEquals(View.VISIBLE, row.findViewById(R.id.award_state).getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Runs the replies, laying out and drawing the screen at 720x1280 as a phone does. */
    private static void idle(Activity activity, FakeServer server) {
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int round = 0; round < 4; round++) {
            server.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            PhoneScreen.layOut(activity.getWindow().getDecorView()).draw(frame);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
