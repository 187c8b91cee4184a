package com.bralefen.live;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.kmusic.KMusicDialogFragment;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The plain live screen, started with the extras the go-live form hands it. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /** The host's music menu opens the song dialog, which asks for the song list and lists its songs. */
    @Test
    public void musicMenuOpensTheSongDialogWithItsSongs() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/music/songList", "{\"offset\":\"\",\"more\":false,\"songs\":[{\"song\":{\"musicid\":\"m1\",\"songname\":\"Moon River\"},\"singer\":[{\"name\":\"Ann\"}]}]}");
        server.reply("/music/setting", "{\"setting\":{\"switch_allow\":1}}");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("CONTENTS", "Evening songs");
        intent.putExtra("IS_CAN_RECORD", true);
        intent.putExtra("SN", "sn-1");
        intent.putExtra("RTMP", "rtmp://push.example/live/sn-1");
        intent.putExtra("USIGN", "usign-1");
        intent.putExtra("TID", 0);
        intent.putExtra("IS_FRONT_CAMERA", true);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        LiveFragment liveFragment = (LiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.rl_main);

        liveFragment.getView().findViewById(R.id.musicMenu).performClick();
        server.settle();

        KMusicDialogFragment dialog = (KMusicDialogFragment) liveFragment.getChildFragmentManager().findFragmentByTag(KMusicDialogFragment.TAG);
        assertEquals(1, server.sent("/music/songList").size());
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.main_dialogfragment_listview);
        ListAdapter songs = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, songs.getCount());
        View row = songs.getView(0, null, list);
        assertEquals("Moon River", ((TextView) row.findViewById(R.id.main_song_listview_item_text_song_name)).getText().toString());
    }
}
