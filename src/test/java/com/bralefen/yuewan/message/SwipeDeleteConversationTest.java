package com.bralefen.yuewan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.main.MainActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the message tab at 720x1280, a letter row and a notification row swiped left stay open with
 * Delete in sight; a touch on Delete removes that row and the other rows stay.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeDeleteConversationTest {

    @Test
    public void swipedRowStaysOpenAndDeleteRemovesIt() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ImMsgReceiver.getInstance().init();
        String[] names = {"Amy", "Ben", "Cat"};
        for (int i = 0; i < names.length; i++) {
            letter(i, names[i]);
        }
        long now = System.currentTimeMillis();
        NotifyInfoProvider.getInstance().updateNotifyInfo(16, "followed you", now);
        NotifyInfoProvider.getInstance().updateNotifyInfo(20, "liked you", now + 1);

        activity.findViewById(R.id.eQ).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup root = PhoneScreen.layOut((ViewGroup) activity.getWindow().getDecorView());
        swipeThenDelete(root, "Ben", "Amy", "Cat");

        PhoneScreen.tap(rowOf(root, "通知"));
        frames(root, 40);
        PhoneScreen.layOut(root);
        swipeThenDelete(root, "liked you", "followed you");
    }

    /** Swipes the row showing the text left, checks it stays open on Delete, touches Delete; the others stay. */
    private static void swipeThenDelete(ViewGroup root, String text, String... others) {
        View row = rowOf(root, text);
        RecyclerView list = (RecyclerView) row.getParent();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 650, y, 0));
        for (int x = 610; x >= 130; x -= 40) {
            frames(root, 1);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 130, y, 0));
        frames(root, 40);

        View delete = row.findViewById(R.id.XA);
        View content = ((ViewGroup) row).getChildAt(1);
        assertTrue(PhoneScreen.inSight(delete) && delete.getWidth() < row.getWidth());
        assertEquals(-delete.getWidth(), content.getTranslationX(), 1f);
        PhoneScreen.tap(delete);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PhoneScreen.layOut(root);
        assertNull(rowOf(list, text));
        for (String other : others) {
            assertTrue(other, rowOf(list, other) != null);
        }
    }

    /** Frames on the phone: each lets 16 ms pass and draws the window, as the screen draws it. */
    private static void frames(View root, int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(Bitmap.createBitmap(PhoneScreen.WIDTH, PhoneScreen.HEIGHT, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The list row (a RecyclerView's child) holding a shown text view with this text, or null. */
    private static View rowOf(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** A private letter "hi" to 1001 from user 30i with this nickname, as the IM connection hands it on. */
    private static void letter(int i, String nickname) {
        ImMsgReceiver.getInstance().handleMessage("{\"type\":39,\"userid\":\"1001\",\"time\":"
                + System.currentTimeMillis() / 1000 + ",\"traceid\":\"swipe-" + i + "\",\"text\":"
                + "\"{\\\"type\\\":1,\\\"text\\\":\\\"hi\\\",\\\"url1\\\":\\\"\\\",\\\"url2\\\":\\\"\\\"}\","
                + "\"extends\":{\"messageid\":\"swipe-m" + i + "\",\"userid\":\"30" + i + "\",\"avatar\":\"\",\"nickname\":\"" + nickname + "\"}}");
    }
}
