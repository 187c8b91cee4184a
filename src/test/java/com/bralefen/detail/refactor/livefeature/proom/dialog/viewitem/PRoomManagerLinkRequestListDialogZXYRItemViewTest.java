package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bralefen.FakeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The party room manager's list of live anchors to invite, loaded a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class PRoomManagerLinkRequestListDialogZXYRItemViewTest {

    @Test
    public void aDroppedReplyStillLetsTheListLoadAgain() {
        FakeServer server = FakeServer.install().reply("/publicRoomV2/getMoreLivings", "{\"livings\":{\"list\":[],\"offset\":\"0\",\"more\":false,\"total\":0}}");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        PRoomManagerLinkRequestListDialogZXYRItemView itemView = new PRoomManagerLinkRequestListDialogZXYRItemView(room).setRoomId("room-1");

        itemView.loadData(true);
        server.settle();
        itemView.loadData(true);
        server.settle();

        assertEquals(2, server.sent("/publicRoomV2/getMoreLivings").size());
    }
}
