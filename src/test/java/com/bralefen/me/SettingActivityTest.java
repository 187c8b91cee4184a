package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.login.LoginAuthAct;
import com.bralefen.me.dialog.NobleSettingDialog;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.AccoutSafeActivity;
import com.bralefen.user.safety.AccountProtection;
import com.bralefen.user.safety.AccountProtectionEdit;
import com.bralefen.upgrade.UpgradeDialogNew;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings' rows wired in their layouts: About's update check and its dialog, account security and its account protection and common devices, noble settings, the link PK switch, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void tap(Activity activity, String word) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static void logIn() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
    }

    @Test
    public void aboutsUpdateRowShowsANewerVersion() throws Exception {
        logIn();
        FakeServer server = FakeServer.install().reply("/upgrade/check",
                "{\"need_upgrade\":1,\"upgrade_data\":{\"title\":\"v9\",\"content\":\"New gifts\\nBug fixes\",\"url\":\"http://dl.example/a.apk\"}}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ab).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();

        tap(about, "检查更新");
        for (int i = 0; i < 500 && server.sent("/upgrade/check").isEmpty(); i++) {
            Thread.sleep(10);
        }
        server.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialogNew);
        // Its notes read one line under another; its worded button starts the download and its close closes it.
        PhoneScreen.layOut(dialog.getWindow().getDecorView());
        ViewGroup notes = dialog.findViewById(R.id.vq);
        View first = notes.getChildAt(0);
        View second = notes.getChildAt(1);
        assertTrue(PhoneScreen.inSight(first) && PhoneScreen.inSight(second) && second.getTop() >= first.getBottom());
        TextView button = dialog.findViewById(R.id.fO);
        assertTrue(PhoneScreen.inSight(button) && button.getText().length() > 0);
        button.performClick();
        assertTrue(dialog.findViewById(R.id.lA).isShown());
        assertTrue(PhoneScreen.inSight(dialog.findViewById(R.id.eW)));
        dialog.findViewById(R.id.eW).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The account security row opens the account safety page, which shows the bound phone the server lists. */
    @Test
    public void accountSecurityOpensTheAccountSafetyPage() {
        logIn();
        FakeServer server = FakeServer.install().reply("/user/getBinds", "{\"binds\":[{\"source\":\"mobile\",\"rid\":\"13800001111\"}]}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.nc).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccoutSafeActivity.class.getName(), intent.getComponent().getClassName());

        AccoutSafeActivity safe = Robolectric.buildActivity(AccoutSafeActivity.class, intent).setup().get();
        server.settle();
        assertEquals("138****1111", ((TextView) safe.findViewById(R.id.bind_phone_num)).getText().toString());
    }

    /** Account security's Account protection, opened once the bound phone has come. */
    private static AccountProtection accountProtectionFrom(AccoutSafeActivity safe, FakeServer server) {
        server.settle();
        PhoneScreen.tap(safe.findViewById(R.id.account_protect));
        AccountProtection protection = Robolectric.buildActivity(AccountProtection.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        server.settle();
        return protection;
    }

    /** Account protection, turned on from account security, is sent and shown as on under Settings' Account security. */
    @Test
    public void accountProtectionTurnedOnShowsOnUnderAccountSecurity() {
        logIn();
        FakeServer server = FakeServer.install()
                .reply("/user/getBinds", "{\"binds\":[{\"source\":\"mobile\",\"rid\":\"13800001111\"}]}")
                .reply("/user/getCommonDevices", "{\"devices\":[{\"device\":\"Pixel 8\",\"addtime\":\"2026-12-01\",\"deviceid\":\"d1\"}]}")
                .reply("/profile/sync", "{}");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        PhoneScreen.tap(settings.findViewById(R.id.nc));
        controller.pause();
        AccoutSafeActivity safe = Robolectric.buildActivity(AccoutSafeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        AccountProtection protection = accountProtectionFrom(safe, server);

        PhoneScreen.tap(protection.findViewById(R.id.toggle_account_protection));
        server.settle();
        assertEquals("Y", FakeServer.param(server.sent("/profile/sync").get(0), "option_check_device"));
        protection.finish();
        safe.finish();
        controller.resume();
        assertEquals(settings.getString(R.string.sl), ((TextView) settings.findViewById(R.id.av)).getText().toString());
    }

    /** Account protection whose common devices fail to load still opens its Edit. */
    @Test
    public void accountProtectionWhoseDevicesFailStillOpensEdit() {
        logIn();
        FakeServer server = FakeServer.install()
                .reply("/user/getBinds", "{\"binds\":[{\"source\":\"mobile\",\"rid\":\"13800001111\"}]}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PhoneScreen.tap(settings.findViewById(R.id.nc));
        AccoutSafeActivity safe = Robolectric.buildActivity(AccoutSafeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        AccountProtection protection = accountProtectionFrom(safe, server);

        PhoneScreen.tap(protection.findViewById(R.id.top_bar_right_btn));
        Intent edit = shadowOf(protection).getNextStartedActivity();
        assertEquals(AccountProtectionEdit.class.getName(), edit == null ? null : edit.getComponent().getClassName());
    }

    /** Account protection's Edit: a common device's row tapped and deleted is sent and leaves the list. */
    @Test
    public void aCommonDeviceTickedAndDeletedLeavesTheList() {
        logIn();
        FakeServer server = FakeServer.install()
                .reply("/user/getBinds", "{\"binds\":[{\"source\":\"mobile\",\"rid\":\"13800001111\"}]}")
                .reply("/user/getCommonDevices", "{\"devices\":[{\"device\":\"Pixel 8\",\"addtime\":\"2026-12-01\",\"deviceid\":\"d1\"}]}")
                .reply("/user/deleteCommonDevices", "{}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PhoneScreen.tap(settings.findViewById(R.id.nc));
        AccoutSafeActivity safe = Robolectric.buildActivity(AccoutSafeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        AccountProtection protection = accountProtectionFrom(safe, server);
        PhoneScreen.tap(protection.findViewById(R.id.top_bar_right_btn));
        AccountProtectionEdit edit = Robolectric.buildActivity(AccountProtectionEdit.class, shadowOf(protection).getNextStartedActivity()).setup().get();

        ListView devices = edit.findViewById(R.id.common_devices_list);
        PhoneScreen.layOut(edit.getWindow().getDecorView());
        PhoneScreen.tap(devices.getChildAt(0));
        // The list hands a row's tap on once the row has shown itself pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((CheckBox) devices.getChildAt(0).findViewById(R.id.checkmark_common_device)).isChecked());
        PhoneScreen.tap(edit.findViewById(R.id.text_delete_device));
        PhoneScreen.tap(((CustomDialogNew) ShadowDialog.getLatestDialog()).confirmButton);
        server.settle();
        assertEquals("d1", FakeServer.param(server.sent("/user/deleteCommonDevices").get(0), "duis"));
        assertEquals(0, devices.getAdapter().getCount());
    }

    /** Noble settings, for a user the server gives no noble switches, shows its dialog: the served word, a worded way to the noble page, which opens it, and Close. */
    @Test
    public void nobleSettingsOfANonNobleOpensTheNoblePage() throws Exception {
        logIn();
        FakeServer server = FakeServer.install().reply("/nobleSetButton",
                "{\"jump_url\":\"https://h.liveapp.example/noble.html\",\"text\":\"Become a noble\",\"list\":[]}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PhoneScreen.tap(settings.findViewById(R.id.AU));
        server.settle();

        NobleSettingDialog dialog = (NobleSettingDialog) ShadowDialog.getLatestDialog();
        PhoneScreen.layOut(dialog.getWindow().getDecorView());
        assertEquals("Become a noble", dialog.confirmView.getText().toString());
        assertTrue(PhoneScreen.inSight(dialog.confirmView));
        assertTrue(PhoneScreen.inSight(dialog.titleView) && dialog.titleView.getText().length() > 0);
        assertTrue(PhoneScreen.inSight(dialog.contentView) && dialog.contentView.getText().length() > 0);

        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(dialog.titleView);
        Intent page = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(ActivityH5Inner.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(ActivityH5Inner.EXTRA_URL).startsWith("https://h.liveapp.example/noble.html"));
        assertFalse(dialog.isShowing());
    }

    /** My account's news badge goes once the bound accounts, asked for with the user's token, come. */
    @Test
    public void myAccountsNewsBadgeGoesOnceTheBoundAccountsCome() {
        logIn();
        FakeServer server = FakeServer.install().reply("/account/list", "{\"list\":[]}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        server.settle();

        assertEquals("token-1001", FakeServer.param(server.sent("/account/list").get(0), "token"));
        assertFalse(settings.findViewById(R.id.au).isShown());
    }

    /** The link PK switch, shown by its selected state, is in sight and flips with a tap. */
    @Test
    public void linkPkSwitchShowsAndToggles() {
        logIn();
        FakeServer.install();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PhoneScreen.layOut(settings.getWindow().getDecorView());
        View linkPk = settings.findViewById(R.id.SP);
        assertTrue(PhoneScreen.inSight(linkPk));

        boolean was = linkPk.isSelected();
        linkPk.performClick();
        assertEquals(!was, linkPk.isSelected());
    }

    @Test
    public void logOutGoesToTheLoginScreen() throws Exception {
        logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        tap(settings, RuntimeEnvironment.getApplication().getString(R.string.setting_log_out));
        ShadowDialog.getLatestDialog().findViewById(R.id.Uy).performClick();
        Intent login = null;
        for (int i = 0; i < 500 && login == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(LoginAuthAct.class.getName(), login.getComponent().getClassName());
        assertFalse(UserUtils.hasToken());
    }
}
