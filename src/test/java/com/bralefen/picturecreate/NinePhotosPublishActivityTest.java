package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.view.PickPhotoGroup;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * Two photos picked in the album open the nine-photo page; publishing with a text uploads both and
 * posts them with the text to /image/add. With no photo, the page's own check refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class NinePhotosPublishActivityTest {

    private static NinePhotosPublishActivity openWithPicked(ArrayList<PhotoItem> picked) {
        // The intent the photo picker hands on when its selection is published.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NinePhotosPublishActivity.class);
        intent.putParcelableArrayListExtra("pending_publish", picked);
        intent.putExtra("from_type", "from_album");
        return Robolectric.buildActivity(NinePhotosPublishActivity.class, intent).setup().get();
    }

    private static PhotoItem photo(String id) throws Exception {
        File file = File.createTempFile("IMG_" + id, ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new PhotoItem(id, file.getPath(), "b1", 1L);
    }

    @Test
    public void publishesThePickedPhotosWithTheText() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Nine";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/image/upload", "{\"url\":\"http://img.example/p.jpg\",\"thumb\":\"t\"}");
        server.reply("/image/add", "{\"imageid\":\"i9\"}");

        NinePhotosPublishActivity empty = openWithPicked(new ArrayList<PhotoItem>());
        ((TopBarView) empty.findViewById(R.id.top_bar)).rightButton.performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(StringUtils.getString(R.string.picturecreate_not_select_pic), toast.getText().toString());
        assertTrue(server.requests.isEmpty());
        empty.finish();

        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(photo("1"));
        picked.add(photo("2"));
        NinePhotosPublishActivity page = openWithPicked(picked);
        // At 720x1280 the top bar is on top, above the full-width field; the text is typed and sent where drawn.
        PhoneScreen.layOut(page.getWindow().getDecorView());
        TopBarView bar = (TopBarView) page.findViewById(R.id.top_bar);
        EditText field = (EditText) page.findViewById(R.id.edit_content);
        assertTrue(PhoneScreen.inSight(bar) && bar.getBottom() <= ((View) field.getParent()).getTop() && field.getWidth() == PhoneScreen.WIDTH);
        PhoneScreen.tap(field);
        field.setText("two shots");
        PhoneScreen.tap(page.findViewById(R.id.img_share_wechat_circle)); // no share: the preselected channel off
        PhoneScreen.tap(bar.rightButton);
        for (int i = 0; i < 200 && server.sent("/image/add").isEmpty(); i++) {
            server.settle();
            Thread.sleep(10);
        }
        server.settle();

        assertEquals(2, server.sent("/image/upload").size());
        Request add = server.sent("/image/add").get(0);
        assertEquals("two shots", FakeServer.param(add, "content"));
        assertEquals("http://img.example/p.jpg,http://img.example/p.jpg", FakeServer.param(add, "urls"));
        ShadowLooper.idleMainLooper(NinePhotosPublishActivity.FINISH_DELAY_MS, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPhotoDeletedFromTheGridIsNotPublishedAndASecondTapPostsNothingMore() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Nine";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/image/upload", "{\"url\":\"http://img.example/p.jpg\",\"thumb\":\"t\"}");
        server.reply("/image/add", "{\"imageid\":\"i9\"}");
        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(photo("d1"));
        picked.add(photo("d2"));
        picked.add(photo("d3"));
        NinePhotosPublishActivity page = openWithPicked(picked);
        PhoneScreen.layOut(page.getWindow().getDecorView());
        PickPhotoGroup group = (PickPhotoGroup) page.findViewById(R.id.picImg);
        PhoneScreen.tap(group.getChildAt(1).findViewById(R.id.delete));
        assertEquals(2, group.getPhotoCount());
        PhoneScreen.tap(page.findViewById(R.id.img_share_wechat_circle));
        TopBarView bar = (TopBarView) page.findViewById(R.id.top_bar);
        PhoneScreen.tap(bar.rightButton);
        PhoneScreen.tap(bar.rightButton);
        for (int i = 0; i < 200 && server.sent("/image/add").isEmpty(); i++) {
            server.settle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        server.settle();

        assertEquals(2, server.sent("/image/upload").size());
        assertEquals(1, server.sent("/image/add").size());
        SelectedPhotoItemsManager.getInstance().clearSelection();
    }

    @Test
    public void ninePickedPhotosAreCountedWithNoAddTile() throws Exception {
        ArrayList<PhotoItem> picked = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            picked.add(photo("n" + i));
        }
        PickPhotoGroup group = (PickPhotoGroup) openWithPicked(picked).findViewById(R.id.picImg);
        assertEquals(9, group.getPhotoCount());
        SelectedPhotoItemsManager.getInstance().clearSelection();
    }
}
