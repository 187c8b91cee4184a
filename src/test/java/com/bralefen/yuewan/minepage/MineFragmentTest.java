package com.bralefen.yuewan.minepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

        mine.getView().findViewById(R.id.zA).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
