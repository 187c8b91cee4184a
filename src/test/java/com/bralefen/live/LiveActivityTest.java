package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.finish.LiveFinishActivity;
import com.bralefen.kmusic.KMusicDialogFragment;
import com.bralefen.music.customviews.MusicLiveEffectMenu;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The plain live screen, started with the extras the go-live form hands it. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private ActivityController<LiveActivity> live;

    /** The screen ends as it does on a device, so its live kit (a process-wide one) is released for the next test. */
    @After
    public void closeLive() {
        live.pause().stop().destroy();
    }

    /** The host's music menu opens the song dialog, which asks for the song list and lists its songs. */
    @Test
    public void musicMenuOpensTheSongDialogWithItsSongs() throws Exception {
        FakeServer server = FakeServer.install();
        LiveFragment liveFragment = startLive(server);

        ListAdapter songs = openSongs(liveFragment, server);

        assertEquals(1, server.sent("/music/songList").size());
        assertEquals(1, songs.getCount());
        View row = songs.getView(0, null, null);
        assertEquals("Moon River", ((TextView) row.findViewById(R.id.main_song_listview_item_text_song_name)).getText().toString());
        // The list fills the dialog's width, so its rows' Sing buttons line up.
        KMusicDialogFragment dialog = (KMusicDialogFragment) liveFragment.getChildFragmentManager().findFragmentByTag(KMusicDialogFragment.TAG);
        PhoneScreen.layOut(dialog.getDialog().getWindow().getDecorView());
        View list = dialog.getDialog().findViewById(R.id.main_dialogfragment_listview);
        assertEquals(((View) list.getParent()).getWidth(), list.getWidth());
    }

    /** A picked song is fetched and sung in the live's music menu: the room hears of it, and the song list marks it as playing. */
    @Test
    public void pickedSongIsSungAndMarkedInTheSongList() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("music.example/m1.lrc", "");
        server.replyBody("music.example/m1.mp3", "ID3");
        server.reply("/music/startPlay", "{}");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        LiveFragment liveFragment = startLive(server);

        openSongs(liveFragment, server).getView(0, null, null).findViewById(R.id.main_song_listview_item_button_choose).performClick();
        for (int i = 0; i < 100 && server.sent("/music/startPlay").isEmpty(); i++) {
            Thread.sleep(50);
            server.settle();
        }

        assertEquals(1, server.sent("music.example/m1.mp3").size());
        assertEquals(1, server.sent("/music/startPlay").size());
        // The singing menu's buttons, apart in sight and tapped where drawn: effect opens the effect panel, end asks to
        // finish, next song opens the song list.
        View menu = PhoneScreen.layOut(liveFragment.getActivity().getWindow().getDecorView()).findViewById(R.id.musicLiveMenu);
        View effect = menu.findViewById(R.id.music_menu_effect);
        View end = menu.findViewById(R.id.music_menu_end);
        View next = menu.findViewById(R.id.music_play_end_tv);
        assertTrue(PhoneScreen.inSight(effect) && PhoneScreen.inSight(end) && PhoneScreen.inSight(next));
        assertTrue(effect.getRight() <= end.getLeft() && end.getRight() <= next.getLeft());
        PhoneScreen.tap(effect);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MusicLiveEffectMenu && ShadowDialog.getLatestDialog().isShowing());
        PhoneScreen.tap(end);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomBottomDialog && ShadowDialog.getLatestDialog().isShowing());
        PhoneScreen.tap(next);
        ShadowLooper.idleMainLooper();
        KMusicDialogFragment songDialog = (KMusicDialogFragment) liveFragment.getChildFragmentManager().findFragmentByTag(KMusicDialogFragment.TAG);
        assertTrue(songDialog != null && songDialog.getDialog().isShowing());
        View row = songsOf(liveFragment, server).getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.compere_tips).getVisibility());
    }

    /** Closing the live asks first; confirmed, it opens the finish screen, which shows the stats of the stop request's reply. */
    @Test
    public void closedLiveShowsTheFinishScreenWithItsStats() throws Exception {
        FakeServer server = FakeServer.install();
        server.reply("/live/reportDuration", "{\"praises\":12,\"beans\":34,\"score\":88,\"rank\":60}");
        server.reply("/feed/getMoments", "{\"list\":[]}");
        LiveFragment liveFragment = startLive(server);

        liveFragment.getActivity().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cu).performClick();
        server.settle();

        Intent finish = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveFinishActivity finishScreen = Robolectric.buildActivity(LiveFinishActivity.class, finish).setup().get();
        server.settle();
        assertEquals(1, server.sent("/live/reportDuration").size());
        assertEquals("12", ((TextView) finishScreen.findViewById(R.id.finish_text_praise)).getText().toString());
        assertEquals("34", ((TextView) finishScreen.findViewById(R.id.finish_text_huajiaodou)).getText().toString());
        // At 720x1280 the close is in sight, so the screen can be left.
        PhoneScreen.layOut(finishScreen.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(finishScreen.findViewById(R.id.finish_close)));
    }

    /** On the finish screen a tap on the host's avatar opens the host's profile. */
    @Test
    public void finishScreensAvatarOpensTheHostsProfile() throws Exception {
        FakeServer server = FakeServer.install();
        server.reply("/live/reportDuration", "{\"praises\":12,\"beans\":34,\"score\":88,\"rank\":60}");
        server.reply("/feed/getMoments", "{\"list\":[]}");
        LiveFragment liveFragment = startLive(server);
        liveFragment.getActivity().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cu).performClick();
        server.settle();
        Intent finish = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveFinishActivity finishScreen = Robolectric.buildActivity(LiveFinishActivity.class, finish).setup().get();
        server.settle();

        PhoneScreen.tap(finishScreen.findViewById(R.id.finish_img_user_author_new));

        Intent profile = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("userid"));
    }

    private LiveFragment startLive(FakeServer server) {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server.reply("/music/songList", "{\"offset\":\"\",\"more\":false,\"songs\":[{\"song\":{\"musicid\":\"m1\",\"songname\":\"Moon River\","
                + "\"accompaniment\":\"http://music.example/m1.mp3\",\"lyrics\":\"http://music.example/m1.lrc\"},\"singer\":[{\"name\":\"Ann\"}]}]}");
        // The song list takes its rows in a post from the setting's reply thread, which a list not yet attached to its window
        // can lose as the window attaches; on a phone the dialog is drawn long before that reply, so here it comes on settling.
        server.replyOnSettle("/music/setting", "{\"setting\":{\"switch_allow\":1}}");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("CONTENTS", "Evening songs");
        intent.putExtra("IS_CAN_RECORD", true);
        intent.putExtra("SN", "sn-1");
        intent.putExtra("RTMP", "rtmp://push.example/live/sn-1");
        intent.putExtra("USIGN", "usign-1");
        intent.putExtra("TID", 0);
        intent.putExtra("IS_FRONT_CAMERA", true);
        live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return (LiveFragment) live.get().getSupportFragmentManager().findFragmentById(R.id.rl_main);
    }

    /** Taps the music menu where it is drawn on the live screen at 720x1280 and returns the song dialog's list of songs. */
    private static ListAdapter openSongs(LiveFragment liveFragment, FakeServer server) throws InterruptedException {
        View music = PhoneScreen.layOut(liveFragment.getActivity().getWindow().getDecorView()).findViewById(R.id.musicMenu);
        assertTrue(PhoneScreen.inSight(music));
        PhoneScreen.tap(music);
        server.settle();
        return songsOf(liveFragment, server);
    }

    /** The songs of the shown song dialog. */
    private static ListAdapter songsOf(LiveFragment liveFragment, FakeServer server) throws InterruptedException {
        KMusicDialogFragment dialog = (KMusicDialogFragment) liveFragment.getChildFragmentManager().findFragmentByTag(KMusicDialogFragment.TAG);
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.main_dialogfragment_listview);
        ListAdapter songs = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The list fills once the song list's reply and then the setting's reply are in.
        for (int i = 0; i < 100 && songs.getCount() == 0; i++) {
            Thread.sleep(50);
            server.settle();
        }
        return songs;
    }
}
