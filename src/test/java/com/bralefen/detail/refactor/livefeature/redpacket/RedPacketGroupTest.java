package com.bralefen.detail.refactor.livefeature.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.lashou.redpacket.WorldRedPacketHelper;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.ui.WorldRedPackageDetailDialog;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.Base64;
import com.bralefen.utils.Security;
import com.engine.utils.HttpEncryptUtils;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A world red packet pushed into a room: a user's first grab asks for the key, sends it and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketGroupTest {

    @Test
    public void firstGrabRefusesAnEmptyKeyThenSendsTheKeyAndShowsTheResult() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.replyBody("/WorldRedpacket/grab", secure("{\"ts_id\":\"ts-7\",\"amount\":\"88\",\"sender\":\"30003\"}"));
        server.replyBody("/WorldRedpacket/detail", secure("{\"senderinfo\":{\"uid\":30003},\"more\":false,\"offset\":\"1\","
                + "\"receivers\":[{\"uid\":\"10001\",\"nickname\":\"Mia\",\"amount\":\"88\"},{\"uid\":\"10002\",\"nickname\":\"Leo\",\"amount\":\"12\"}]}"));

        // The room's pieces as PlayView holds them, with the watched host and its feed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.live_huodong_view);
        ActivitySubscriptView subscript = (ActivitySubscriptView) activity.findViewById(R.id.activity_subscript_view);
        subscript.setLiveStateListener((LiveStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveStateListener.class}, (proxy, method, args) -> false));
        RedPacketGroup group = new RedPacketGroup();
        group.bind(activity, subscript, null, new ChipGiftAnimationContainer(activity));
        AuchorBean host = new AuchorBean();
        host.uid = "20002";
        host.followed = true;
        group.setAuthor(host);
        group.setFeedId("feed-5");
        group.watchFeed("20002");
        group.setPocketBean(new GetPocketWorldRedPKGBean());

        // The chat path's type-145 push, opened a second ago.
        long now = System.currentTimeMillis() / 1000;
        WorldRedPackageManager.getInstance().onEventAsync(ChatFactory.fromJson("{\"type\":145,\"time\":\"" + now
                + "\",\"extends\":{\"ts_id\":\"ts-7\",\"hostuid\":\"20002\",\"feedid\":\"feed-5\",\"sender\":\"30003\",\"amount\":50000,"
                + "\"status\":1,\"opentime\":" + (now - 1) + ",\"expiretime\":" + (now + 600) + ",\"senderinfo\":{\"uid\":\"30003\"}}}"));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        findTagged(subscript).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wrold_redpackage_get_open).performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(activity.getString(R.string.world_rpkg_tip_need_key), toast.getText().toString());
        assertTrue(server.sent("/WorldRedpacket/grab").isEmpty());

        ((EditText) dialog.findViewById(R.id.wrold_redpackage_edit_txt)).setText(" lucky ");
        dialog.findViewById(R.id.wrold_redpackage_get_open).performClick();
        server.settle();
        Buffer grab = new Buffer();
        server.sent("/WorldRedpacket/grab").get(0).body().writeTo(grab);
        assertTrue(HttpEncryptUtils.decrypt(grab.readUtf8()).contains("\"password\":\"lucky\""));

        Dialog detail = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof WorldRedPackageDetailDialog) {
                detail = shown;
            }
        }
        assertTrue(detail.isShowing());
        assertEquals("88", ((TextView) detail.findViewById(R.id.world_rpkg_user_getbeans)).getText().toString());
        ListView receivers = (ListView) detail.findViewById(R.id.world_rpkg_listview);
        assertEquals(2, receivers.getAdapter().getCount() - receivers.getHeaderViewsCount() - receivers.getFooterViewsCount());
        WorldRedPackageManager.getInstance().release();
    }

    /** A red packet message (type 88) that comes without its packet, while the room holds none, is passed over. */
    @Test
    public void packetMessageWithoutItsPacketIsPassedOver() {
        new RedPacketGroup().onChatMessage(ChatFactory.fromJson("{\"type\":88,\"roomid\":\"7\"}"));
    }

    /** A secure reply loses only its padding: the spaces inside its values stay. */
    @Test
    public void secureReplyKeepsTheSpacesInsideItsValues() throws Exception {
        assertEquals("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"nickname\":\"Mia Li\"}}",
                HttpEncryptUtils.decrypt(secure("{\"nickname\":\"Mia Li\"}")));
    }

    /** A reply the way the server sends it to the app's secure requests: padded with spaces and AES-encrypted. */
    public static String secure(String data) throws Exception {
        StringBuilder body = new StringBuilder("{\"errno\":0,\"errmsg\":\"\",\"data\":" + data + "}");
        while (body.length() % 16 != 0) {
            body.append(' ');
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Security.convertKey("1234567890").getBytes("ASCII"), "AES"));
        return Base64.encode(cipher.doFinal(body.toString().getBytes("UTF-8")));
    }

    private static View findTagged(View view) {
        if (view.getTag() instanceof WorldRedPacketHelper) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
