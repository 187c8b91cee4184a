package com.bralefen.yuewan.user.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.me.ModifyUserGenderActivity;
import com.bralefen.me.ModifyUserNickNameActivity;
import com.bralefen.me.ModifyUserSignActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.yuewan.user.UserDetailActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One's own profile page opens the editor, whose rows in sight open the nickname, gender and signature forms; its
 * nickname form shows its input below the top bar, refuses an empty name and sends a new one from its top bar's done,
 * and its gender form sends the gender chosen from its top bar's done; the editor shows what was sent. The nickname
 * form's top bar back asks before leaving. The birthday and location rows' wheel dialogs send what is picked. A wall
 * photo's sheet deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

    @Test
    public void editProfileSendsANewNickname() {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server);
        editor.findViewById(R.id.WP).performClick();
        Intent nick = shadowOf(editor).getNextStartedActivity();
        assertEquals(ModifyUserNickNameActivity.class.getName(), nick.getComponent().getClassName());
        ModifyUserNickNameActivity form = Robolectric.buildActivity(ModifyUserNickNameActivity.class, nick).setup().get();

        EditText name = form.findViewById(R.id.lX);
        PhoneScreen.layOut(form.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(name));
        name.setText("");
        ((TopBarView) form.findViewById(R.id.bc)).mRight.performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.iD), toast.getText().toString());
        assertTrue(server.sent("/profile/sync").isEmpty());

        server.reply("/profile/sync", "{}");
        name.setText("newname");
        ((TopBarView) form.findViewById(R.id.bc)).mRight.performClick();
        server.settle();
        assertTrue(FakeServer.param(server.sent("/profile/sync").get(0), "profiles").contains("\"nickname\":\"newname\""));
        // The synced form closes with OK, and the editor shows the new name.
        assertTrue(form.isFinishing());
        shadowOf(editor).receiveResult(nick, Activity.RESULT_OK, null);
        assertEquals("newname", ((TextView) editor.findViewById(R.id.AR)).getText().toString());
    }

    /** Laid out at 720x1280, the editor's nickname, gender and signature rows lie in sight and open their forms. */
    @Test
    public void rowsOpenTheirForms() {
        UserEditActivity editor = openEditor(FakeServer.install());
        PhoneScreen.layOut(editor.getWindow().getDecorView());
        int[] rows = {R.id.WP, R.id.NQ, R.id.OE};
        Class<?>[] forms = {ModifyUserNickNameActivity.class, ModifyUserGenderActivity.class, ModifyUserSignActivity.class};
        for (int i = 0; i < rows.length; i++) {
            View row = editor.findViewById(rows[i]);
            assertTrue(PhoneScreen.inSight(row));
            row.performClick();
            assertEquals(forms[i].getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The gender form offers both genders; the one chosen is sent and shown in the editor. */
    @Test
    public void genderFormSendsTheChosenGender() {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server);
        editor.findViewById(R.id.NQ).performClick();
        Intent sex = shadowOf(editor).getNextStartedActivity();
        ModifyUserGenderActivity form = Robolectric.buildActivity(ModifyUserGenderActivity.class, sex).setup().get();

        RadioButton female = form.findViewById(R.id.Ju);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.woman), female.getText().toString());
        female.performClick();
        ((TopBarView) form.findViewById(R.id.bc)).mRight.performClick();
        server.reply("/profile/sync", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.cu).performClick();
        server.settle();
        assertTrue(FakeServer.param(server.sent("/profile/sync").get(0), "profiles").contains("\"gender\":\"F\""));
        assertTrue(form.isFinishing());
        shadowOf(editor).receiveResult(sex, Activity.RESULT_OK, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.woman),
                ((TextView) editor.findViewById(R.id.NP)).getText().toString());
    }

    /** The nickname form's field spans the form; its top bar back, the name changed, asks before leaving and leaves on OK. */
    @Test
    public void nicknameFormsBackAsksBeforeLeaving() {
        Intent nick = new Intent(RuntimeEnvironment.getApplication(), ModifyUserNickNameActivity.class).putExtra("nameParam", "tester");
        ModifyUserNickNameActivity form = Robolectric.buildActivity(ModifyUserNickNameActivity.class, nick).setup().get();
        PhoneScreen.layOut(form.getWindow().getDecorView());
        assertTrue(form.findViewById(R.id.lX).getWidth() > 360);
        ((EditText) form.findViewById(R.id.lX)).setText("other");

        ((TopBarView) form.findViewById(R.id.bc)).mLeft.performClick();
        assertFalse(form.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cu).performClick();
        assertTrue(form.isFinishing());
    }

    /** The birthday row's wheels, turned to 15 June 1995 and confirmed where drawn, send that birthday. */
    @Test
    public void birthdayPickedOnTheWheelsIsSent() throws Exception {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server);
        PhoneScreen.tap(editor.findViewById(R.id.jj));
        Dialog dialog = ShadowDialog.getLatestDialog();
        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        ((WheelView) dialog.findViewById(R.id.rN)).setCurrentItem(thisYear - 1995);
        ((WheelView) dialog.findViewById(R.id.rK)).setCurrentItem(5);
        ((WheelView) dialog.findViewById(R.id.rJ)).setCurrentItem(14);
        server.reply("/profile/sync", "{}");
        PhoneScreen.tap(dialog.findViewById(R.id.kY));
        server.settle();
        JSONObject sent = new JSONObject(FakeServer.param(server.sent("/profile/sync").get(0), "profiles"));
        assertEquals("1995-06-15", sent.getString("birthday"));
    }

    /** The birthday row's wheels open on the stored birthday; confirmed unchanged, they close and send nothing. */
    @Test
    public void unchangedBirthdayIsNotSent() {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server);
        UserUtils.setBirthday("1995-06-15");
        PhoneScreen.tap(editor.findViewById(R.id.jj));
        Dialog dialog = ShadowDialog.getLatestDialog();
        PhoneScreen.tap(dialog.findViewById(R.id.kY));
        server.settle();
        assertTrue(server.sent("/profile/sync").isEmpty());
        assertFalse(dialog.isShowing());
    }

    /** The location row's wheels, turned to a province's second city and confirmed where drawn, send and show that place. */
    @Test
    public void locationPickedOnTheWheelsIsSentAndShown() throws Exception {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server);
        PhoneScreen.tap(editor.findViewById(R.id.xB));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.rL)).setCurrentItem(2);
        ((WheelView) dialog.findViewById(R.id.rI)).setCurrentItem(1);
        server.reply("/profile/sync", "{}");
        PhoneScreen.tap(dialog.findViewById(R.id.kY));
        server.settle();
        JSONObject sent = new JSONObject(FakeServer.param(server.sent("/profile/sync").get(0), "profiles"));
        assertEquals("\u6d59\u6c5f\u7701 \u5b81\u6ce2\u5e02", sent.getString("location"));
        assertEquals("\u6d59\u6c5f\u7701 \u5b81\u6ce2\u5e02", ((TextView) editor.findViewById(R.id.bn)).getText().toString());
    }

    /**
     * A photo on the wall, tapped where drawn, offers Re-upload above Delete and Cancel on the sheet's ground, each a
     * worded row with no blank one between; Delete removes that photo and saves the wall's other photo.
     */
    @Test
    public void photoWallsSheetDeletesAPhoto() {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server, "{\"uid\":\"1001\",\"nickname\":\"tester\",\"gift_wall\":{\"enable\":true},"
                + "\"medias\":[{\"url\":\"http://img.example/p1.jpg\",\"type\":\"image\",\"cate\":\"photo\"},"
                + "{\"url\":\"http://img.example/p2.jpg\",\"type\":\"image\",\"cate\":\"photo\"}]}");
        PhoneScreen.layOut(editor.getWindow().getDecorView());
        RecyclerView wall = editor.findViewById(R.id.jn);
        PhoneScreen.tap(wall.getChildAt(0).findViewById(R.id.rQ));

        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PhoneScreen.layOut(sheet.getRootView());
        ViewGroup ground = sheet.findViewById(R.id.eA);
        assertTrue(ground.getBackground() != null && ground.getBackground().getOpacity() == PixelFormat.OPAQUE);
        String[] words = {"\u91cd\u65b0\u4e0a\u4f20", "\u5220\u9664", RuntimeEnvironment.getApplication().getString(R.string.cancel)};
        ArrayList<View> rows = new ArrayList<>();
        for (int i = 0; i < ground.getChildCount(); i++) {
            if (ground.getChildAt(i).isShown()) {
                rows.add(ground.getChildAt(i));
            }
        }
        assertEquals(words.length, rows.size());
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], ((TextView) rows.get(i)).getText().toString());
            assertTrue(PhoneScreen.inSight(rows.get(i)));
        }

        server.reply("/saveImages", "[]");
        PhoneScreen.tap(rows.get(1));
        server.settle();
        String saved = FakeServer.param(server.sent("/saveImages").get(0), "images");
        assertTrue(saved, saved.contains("p2.jpg") && !saved.contains("p1.jpg"));
        assertEquals(1, ((HeaderEasyAdapter<?>) wall.getAdapter()).getRealItemCount());
    }

    /** A profile with no labels: a wanted tag, tapped where drawn in the row's dialog and confirmed, is sent and shown on the row. */
    @Test
    public void wantedTagPickedForAProfileWithoutLabelsIsShown() {
        FakeServer server = FakeServer.install();
        UserEditActivity editor = openEditor(server);
        server.reply("/userLabel/list", "[{\"id\":\"7\",\"name\":\"Gamer\",\"priority\":0}]");
        server.reply("/userLabel/update", "{}");
        editor.findViewById(R.id.QF).performClick();
        server.settle();

        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> tags = new ArrayList<>();
        sheet.findViewsWithText(tags, "Gamer", View.FIND_VIEWS_WITH_TEXT);
        PhoneScreen.tap(tags.get(0));
        ArrayList<View> confirm = new ArrayList<>();
        sheet.findViewsWithText(confirm, "\u786e\u5b9a", View.FIND_VIEWS_WITH_TEXT);
        PhoneScreen.tap(confirm.get(0));
        server.settle();

        assertEquals("7", FakeServer.param(server.sent("/userLabel/update").get(0), "labels"));
        PhoneScreen.layOut(editor.getWindow().getDecorView());
        ArrayList<View> shown = new ArrayList<>();
        editor.findViewById(R.id.QH).findViewsWithText(shown, "Gamer", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    /** A logged-in user's own profile page, whose edit button opens the editor. */
    private static UserEditActivity openEditor(FakeServer server) {
        return openEditor(server, "{\"uid\":\"1001\",\"nickname\":\"tester\",\"gift_wall\":{\"enable\":true}}");
    }

    /** As openEditor, the profile's reply being this. */
    private static UserEditActivity openEditor(FakeServer server, String profile) {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server.reply("/user/getInfo", profile);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDetailActivity.start(host, "1001");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // The button opens the editor once the profile's reply, parsed off the main thread, is in.
        Intent edit = null;
        for (int i = 0; i < 300 && edit == null; i++) {
            server.settle();
            page.findViewById(R.id.zY).performClick();
            edit = shadowOf(page).getNextStartedActivity();
            if (edit == null) {
                LockSupport.parkNanos(10_000_000L);
            }
        }
        return Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
    }
}
