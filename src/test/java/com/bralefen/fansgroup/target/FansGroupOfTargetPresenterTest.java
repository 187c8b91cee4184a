package com.bralefen.fansgroup.target;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.FakeServer;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.base.FansGroupFragmentInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fans group target tab lists the served tasks and the rule row. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupOfTargetPresenterTest {

    @Test
    public void openingATaskListsEachRowOnce() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("/club/targetTask", RedPacketGroupTest.secure("{\"star\":{\"balance\":3},"
                + "\"task\":[{\"name\":\"Gifts\"}],\"rule_url\":\"http://rule\"}"));
        server.replyBody("/club/clubConfig", RedPacketGroupTest.secure("{}"));
        FansGroupOfTargetViewManager viewManager = new FansGroupOfTargetViewManager();
        View page = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get()).inflate(viewManager.getCount(), null);
        viewManager.addContentView(page);
        FansGroupOfTargetContract.Presenter presenter = InjectHelper.INSTANCE.getPresenterFactory().create();
        presenter.attachView(viewManager);
        presenter.attachFragmentInterface(new FansGroupFragmentInterface() {
            @Override
            public void showLoading(Boolean show) {
            }

            @Override
            public void refreshData(Boolean refresh) {
            }

            @Override
            public void hideLoading() {
            }
        });
        presenter.updateAnchorId("2002");
        presenter.onResume();
        server.settle();

        presenter.onButtonClick();
        server.settle();
        // one task row and the rule row
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.content)).getChildCount());
    }
}
