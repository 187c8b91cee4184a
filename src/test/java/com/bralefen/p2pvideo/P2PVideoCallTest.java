package com.bralefen.p2pvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.manager.EventBusManager;
import com.bralefen.live.commnet.bean.AuthorInfo;
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedBean;
import com.bralefen.p2pvideo.view.CommentView;
import com.bralefen.push.bean.P2PVideoInviteBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.engine.utils.HttpEncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okio.Buffer;

/** The 1:1 video call at 720x1280: the author's page invites, the call-out hangs up, the call shows who one talks to and closes, the author's page then rates it, each by a touch where drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class P2PVideoCallTest {

    private FakeServer server;
    private Activity from;

    @Before
    public void logIn() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server = FakeServer.install();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theAuthorsPageShowsNameAndPriceAndItsInviteOpensTheCallOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server.reply("/OneToOne/authorDetail", "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"price\":60,\"status\":2}")
                .reply("/OneToOne/invite", "{\"invitedid\":\"inv-1\",\"authorinfo\":{\"uid\":\"2002\",\"nickname\":\"Bob\",\"avatar\":\"\"}}");
        P2PInfoActivity.Companion.start(from, "2002");
        Activity page = open();
        TextView invite = page.findViewById(R.id.invent_btn);
        assertShown(page, R.id.name_tv, "Bob");
        assertShown(page, R.id.price, "60");
        assertShown(page, R.id.invent_btn, page.getString(R.string.invite));
        PhoneScreen.tap(invite);
        server.settle();
        Intent callOut = shadowOf(page).getNextStartedActivity();
        assertEquals(P2PVideoCallOutActivity.class.getName(), callOut.getComponent().getClassName());
        assertEquals("inv-1", callOut.getStringExtra("inviteid"));
    }

    @Test
    public void theCallOutShowsTheAuthorAndItsHangUpCancelsTheCall() throws Exception {
        server.reply("/OneToOne/userCancel", "{}");
        AuthorInfo author = new AuthorInfo();
        author.uid = "2002";
        author.nickname = "Bob";
        P2PVideoCallOutActivity.launch(from, "inv-1", author, "");
        Activity callOut = open();
        assertShown(callOut, R.id.text_host_icon, "Bob");
        View hangUp = callOut.findViewById(R.id.iv_callout_drop);
        assertTrue(PhoneScreen.inSight(hangUp));
        PhoneScreen.tap(hangUp);
        server.settle();
        assertEquals("inv-1", FakeServer.param(server.sent("/OneToOne/userCancel").get(0), "invitedid"));
        assertTrue(callOut.isFinishing());
    }

    @Test
    public void theCallShowsWhoOneTalksToAndItsCloseEndsIt() throws Exception {
        server.reply("/OneToOne/end", "{}");
        P2PVideoInviteBean invite = new P2PVideoInviteBean();
        invite.inviteid = "inv-1";
        invite.userinfo.uid = "2002";
        invite.userinfo.nickname = "Bob";
        invite.userinfo.avatar = "";
        P2PVideoActivity.startWithInvite(from, true, invite);
        Activity call = open();
        assertShown(call, R.id.text_host_icon, "Bob");
        assertShown(call, R.id.iv_p2p_video_close, call.getString(R.string.close));
        PhoneScreen.tap(call.findViewById(R.id.iv_p2p_video_close));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        PhoneScreen.tap(PhoneScreen.layOut(confirm.getWindow().getDecorView()).findViewById(R.id.tv_close));
        server.settle();
        assertEquals("inv-1", FakeServer.param(server.sent("/OneToOne/end").get(0), "invitedid"));
        assertTrue(call.isFinishing());
    }

    /** An invite read back from a Parcel, as an intent extra is, keeps its push's header and stays expired once expired. */
    @Test
    public void anInviteThroughAParcelKeepsItsPushTime() {
        P2PVideoInviteBean invite = new P2PVideoInviteBean();
        invite.mType = 184;
        invite.mTime = 100;
        invite.expire_time = 130;
        invite.recv_time = System.currentTimeMillis() - 40000;
        invite.inviteid = "inv-1";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(invite, 0);
        parcel.setDataPosition(0);
        P2PVideoInviteBean read = parcel.readParcelable(P2PVideoInviteBean.class.getClassLoader());
        parcel.recycle();
        assertEquals(184, read.mType);
        assertEquals("inv-1", read.inviteid);
        assertFalse(P2PVideoInviteBean.isAliveTime(read));
    }

    /**
     * The caller's side: once the called author accepts, the call shows whom it called; Gift opens the panel and a
     * gift sent goes to that author, and a report reason reports that author.
     */
    @Test
    public void afterTheAcceptTheCallShowsTheCalleeAndGiftsAndReportsThem() throws Exception {
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"44\":{\"giftid\":\"44\",\"giftname\":\"Sun\","
                + "\"subtype\":3,\"platform\":\"26\",\"amount\":1,\"property\":{}}},\"category\":[{\"name\":\"Gifts\",\"gift\":[\"44\"]}]}"))
                .reply("/pocket/getMyPocket?userid", "{\"account\":{\"uid\":\"1001\",\"sun_balance\":10}}")
                .reply("/Gift/sunSend", "{}")
                .reply("/report/add", "{}");
        AuthorInfo author = new AuthorInfo();
        author.uid = "2002";
        author.nickname = "Bob";
        P2PVideoCallOutActivity.launch(from, "inv-1", author, "");
        Activity callOut = open();
        P2PVideoAcceptedBean accepted = new P2PVideoAcceptedBean();
        accepted.mType = 187;
        accepted.inviteid = "inv-1";
        EventBusManager.getInstance().getEventBus().post(accepted);
        Intent started = shadowOf(callOut).getNextStartedActivity();
        assertEquals(P2PVideoActivity.class.getName(), started.getComponent().getClassName());
        Activity call = Robolectric.buildActivity(P2PVideoActivity.class, started).setup().get();
        server.settle();
        PhoneScreen.layOut(call.getWindow().getDecorView());
        assertShown(call, R.id.text_host_icon, "Bob");

        PhoneScreen.tap(call.findViewById(R.id.btn_present_gift));
        server.settle();
        TextView sun = findText(PhoneScreen.layOut(call.getWindow().getDecorView()), "Sun");
        assertTrue(PhoneScreen.inSight(sun));
        PhoneScreen.tap(sun);
        PhoneScreen.tap(call.findViewById(R.id.tv_send));
        server.settle();
        Buffer sent = new Buffer();
        server.sent("/Gift/sunSend").get(0).body().writeTo(sent);
        String gift = HttpEncryptUtils.decrypt(sent.readUtf8());
        assertTrue(gift, gift.contains("\"giftid\":\"44\"") && gift.contains("\"receiver\":\"2002\""));

        // A touch beside the panel closes it; the report button is then tapped.
        PhoneScreen.tap(call.findViewById(R.id.gift_view));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PhoneScreen.inSight(call.findViewById(R.id.iv_p2p_video_report)));
        PhoneScreen.tap(call.findViewById(R.id.iv_p2p_video_report));
        Dialog report = ShadowDialog.getLatestDialog();
        View reason = PhoneScreen.layOut(report.getWindow().getDecorView()).findViewById(R.id.cx);
        assertTrue(PhoneScreen.inSight(reason) && ((TextView) reason).length() > 0);
        PhoneScreen.tap(reason);
        server.settle();
        assertEquals("2002", FakeServer.param(server.sent("/report/add").get(0), "uid"));
    }

    /**
     * The caller's side: the call made from the author's page, accepted and closed, brings that page back with its
     * rating form for the call; Satisfied, a tag and commit rate that call with that tag.
     */
    @Test
    public void afterTheCallTheAuthorsPageAsksForItsComment() throws Exception {
        Dialog form = formAfterACall();
        View drawn = PhoneScreen.layOut(form.getWindow().getDecorView());
        TextView kind = findText(drawn, "Kind");
        TextView funny = findText(drawn, "Funny");
        TextView satisfied = drawn.findViewById(R.id.satisfy);
        TextView commit = drawn.findViewById(R.id.commit);
        assertTrue(PhoneScreen.inSight(kind) && PhoneScreen.inSight(funny) && PhoneScreen.inSight(satisfied) && PhoneScreen.inSight(commit));
        assertTrue(satisfied.length() > 0 && commit.length() > 0);
        PhoneScreen.tap(satisfied);
        PhoneScreen.tap(funny);
        PhoneScreen.tap(commit);
        server.settle();
        Request comment = server.sent("/OneToOne/comment").get(0);
        assertEquals("inv-1", FakeServer.param(comment, "invitedid"));
        assertEquals("1", FakeServer.param(comment, "score"));
        assertEquals("9", FakeServer.param(comment, "tag"));
    }

    /** Satisfied, a tag tapped and tapped again, and commit rate the call with no tag. */
    @Test
    public void aTagTakenBackIsNotSentWithTheComment() throws Exception {
        View drawn = PhoneScreen.layOut(formAfterACall().getWindow().getDecorView());
        TextView funny = findText(drawn, "Funny");
        PhoneScreen.tap(drawn.findViewById(R.id.satisfy));
        PhoneScreen.tap(funny);
        PhoneScreen.tap(funny);
        PhoneScreen.tap(drawn.findViewById(R.id.commit));
        server.settle();
        assertEquals(null, FakeServer.param(server.sent("/OneToOne/comment").get(0), "tag"));
    }

    /**
     * Not satisfied, a tag and commit open the reason dialog, whose reasons and close are in sight, each reason read
     * whole on at most two lines (drawn with the phone's fonts), and whose commit waits for a reason; the second reason
     * and commit rate the call unsatisfied with that tag and reason and close both dialogs. A tapped tag shows chosen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterTheCallNotSatisfiedSendsTheReasonPicked() throws Exception {
        Dialog form = formAfterACall();
        View drawn = PhoneScreen.layOut(form.getWindow().getDecorView());
        TextView kind = findText(drawn, "Kind");
        TextView funny = findText(drawn, "Funny");
        PhoneScreen.tap(drawn.findViewById(R.id.unsatisfy));
        PhoneScreen.tap(funny);
        assertTrue(funny.getBackground().getCurrent() != kind.getBackground().getCurrent());
        PhoneScreen.tap(drawn.findViewById(R.id.commit));
        Dialog reasons = ShadowDialog.getLatestDialog();
        View dialog = PhoneScreen.layOut(reasons.getWindow().getDecorView());
        RadioGroup radio = dialog.findViewById(R.id.radio);
        TextView second = (TextView) radio.getChildAt(1);
        assertTrue(PhoneScreen.inSight(second) && second.length() > 0 && PhoneScreen.inSight(dialog.findViewById(R.id.close)));
        for (int i = 0; i < radio.getChildCount(); i++) {
            TextView reason = (TextView) radio.getChildAt(i);
            assertTrue(reason.getText() + ": " + reason.getLineCount() + " lines", reason.getLineCount() <= 2
                    && reason.getLayout().getHeight() <= reason.getHeight() - reason.getCompoundPaddingTop() - reason.getCompoundPaddingBottom());
        }
        assertTrue(!dialog.findViewById(R.id.commit).isEnabled());
        PhoneScreen.tap(second);
        PhoneScreen.tap(dialog.findViewById(R.id.commit));
        server.settle();
        Request comment = server.sent("/OneToOne/comment").get(0);
        assertEquals("inv-1", FakeServer.param(comment, "invitedid"));
        assertEquals("0", FakeServer.param(comment, "score"));
        assertEquals("9", FakeServer.param(comment, "tag"));
        assertEquals(second.getText().toString(), FakeServer.param(comment, "complain"));
        assertTrue(!reasons.isShowing() && !form.isShowing());
    }

    /** The author's page serving the tags Kind and Funny invites; the call, accepted, is closed; returns the page's rating form for it. */
    private Dialog formAfterACall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server.reply("/OneToOne/authorDetail", "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"price\":60,\"status\":2,"
                    + "\"choice_tags\":[{\"id\":\"7\",\"name\":\"Kind\"},{\"id\":\"9\",\"name\":\"Funny\"}]}")
                .reply("/OneToOne/invite", "{\"invitedid\":\"inv-1\",\"authorinfo\":{\"uid\":\"2002\",\"nickname\":\"Bob\",\"avatar\":\"\"}}")
                .reply("/OneToOne/end", "{}")
                .reply("/OneToOne/comment", "{}");
        P2PInfoActivity.Companion.start(from, "2002");
        Activity page = open();
        PhoneScreen.tap(page.findViewById(R.id.invent_btn));
        server.settle();
        Activity callOut = Robolectric.buildActivity(P2PVideoCallOutActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        P2PVideoAcceptedBean accepted = new P2PVideoAcceptedBean();
        accepted.mType = 187;
        accepted.inviteid = "inv-1";
        EventBusManager.getInstance().getEventBus().post(accepted);
        Activity call = Robolectric.buildActivity(P2PVideoActivity.class, shadowOf(callOut).getNextStartedActivity()).setup().get();
        server.settle();
        PhoneScreen.tap(PhoneScreen.layOut(call.getWindow().getDecorView()).findViewById(R.id.iv_p2p_video_close));
        PhoneScreen.tap(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.tv_close));
        server.settle();
        assertTrue(call.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing() && ((CommentView) form).getHostContext() == page);
        return form;
    }

    /** The 1v1 list, with its banners served, shows its rows, and a tap on a row opens that author's page. */
    @Test
    public void theListsRowOpensThatAuthorsPage() throws Exception {
        server.reply("/OneToOne/getList", "{\"offset\":\"4\",\"more\":true,\"title\":\"1v1\",\"banner_position\":2,"
                    + "\"banner\":[{\"url\":\"https://h.liveapp.example/b\",\"image\":\"\"}],\"corner\":[{\"url\":\"https://h.liveapp.example/c\",\"image\":\"\"}],"
                    + "\"list\":[{\"uid\":2101,\"nickname\":\"Ann\",\"status\":2},{\"uid\":2102,\"nickname\":\"Cy\",\"status\":2},"
                    + "{\"uid\":2103,\"nickname\":\"Di\",\"status\":2},{\"uid\":2104,\"nickname\":\"Ed\",\"status\":2}]}");
        P2PListActivity.start(from);
        Activity list = open();
        View row = (View) findText(list.getWindow().getDecorView(), "Cy").getParent();
        assertTrue(PhoneScreen.inSight(row));
        PhoneScreen.tap(row);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(P2PInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2102", page.getStringExtra("authorid"));
    }

    /** The shown text view holding the text, or null. */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the screen the first one started, lays it out on the phone screen once its replies are in. */
    private Activity open() throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        server.settle();
        PhoneScreen.layOut(activity.getWindow().getDecorView());
        return activity;
    }

    /** The text view shows the text, drawn whole on the screen. */
    private static void assertShown(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertEquals(text, view.getText().toString());
        assertTrue(PhoneScreen.inSight(view));
    }
}
