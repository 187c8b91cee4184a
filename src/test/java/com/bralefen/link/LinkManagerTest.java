package com.bralefen.link;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.AuchorBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThreadNew;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A chat link from the anchor becomes a slave link through chatToSlaveLink; the co-host engine side
 * joins without an engine and hands on speaker volumes; a co-host tile dragged follows the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkManagerTest {

    @Test
    public void chatLinkKeepsItsLinkId() {
        LinkWatchManager manager = new LinkWatchManager(RuntimeEnvironment.getApplication(), "live1");
        ChatLink chatLink = new ChatLink();
        chatLink.sn = "sn1";
        chatLink.linkid = "link1";
        chatLink.author = new AuchorBean();
        assertEquals("link1", manager.chatToSlaveLink(chatLink).getLinkid());
    }

    @Test
    public void joinWithoutEngineReturns() {
        // The stand-in engine factory creates no engine, as on a failed creation.
        new WorkerThreadNew().joinChannel("room1");
    }

    @Test
    public void speakerVolumesReachListeners() {
        final Map<?, ?>[] got = new Map<?, ?>[1];
        HostInCallBackEvent listener = new HostInCallBackEvent() {
            @Override public void onJoinChannelSuccess(String channel, String uid, int elapsed) { }
            @Override public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) { }
            @Override public void onLeaveChannel() { }
            @Override public void onError(int err, int code) { }
            @Override public void onUserOffline(String uid, int reason) { }
            @Override public void onConnectionLost(int code) { }
            @Override public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) { }
            @Override public void onNetworkQuality(String uid, int txQuality, int rxQuality) { }
            @Override public void onAudioVolumeIndication(Map<String, Integer> speakers) { got[0] = speakers; }
            @Override public void onRtmpStreamingStateChanged(String url, int state, int errCode) { }
        };
        HostInCallback.getInstance().addCallBack(listener);
        try {
            HostInCallback.getInstance().onAudioVolumeIndication(new QHLiveCloudEngineEventHandler.AudioVolumeInfo[]{
                    new QHLiveCloudEngineEventHandler.AudioVolumeInfo("1001", 120)}, 120);
        } finally {
            HostInCallback.getInstance().removeCallBack(listener);
        }
        assertEquals(120, got[0].get("1001"));
    }

    @Test
    public void linkTileFollowsTheFinger() {
        LinkVideoView tile = new LinkVideoView(RuntimeEnvironment.getApplication());
        View dragView = tile.findViewById(R.id.vQ);
        int[][] touches = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_MOVE, 150}};
        for (int[] touch : touches) {
            dragView.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 50, 0));
        }
        assertEquals(50f, tile.getX(), 0f);
    }
}
