package com.bralefen.yuewan.minepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.main.MainActivity;
import com.bralefen.me.SettingActivity;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A logged-in user's mine tab opens the mine page, whose settings entry opens the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabOpensThePageAndItsSettings() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(main.onTabClicked(6, 10));
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_tag_fragment");
        assertTrue(mine.isVisible());
        assertEquals(mine, main.currentFragment);

        // At 720x1280 the settings row, the page's last, lies in sight above the bottom tabs.
        ViewGroup screen = PhoneScreen.layOut((ViewGroup) main.getWindow().getDecorView());
        View settings = mine.getView().findViewById(R.id.zA);
        Rect row = new Rect(0, 0, settings.getWidth(), settings.getHeight());
        screen.offsetDescendantRectToMyCoords(settings, row);
        assertTrue(settings.isShown() && !row.isEmpty() && row.top >= 0 && row.bottom <= main.findViewById(R.id.xZ).getTop());

        mine.getView().findViewById(R.id.zA).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
