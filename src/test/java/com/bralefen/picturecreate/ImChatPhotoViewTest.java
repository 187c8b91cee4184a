package com.bralefen.picturecreate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.im.R;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A long press on a chat picture offers Save and Cancel; Save stores the picture in the pictures folder. */
@RunWith(RobolectricTestRunner.class)
public class ImChatPhotoViewTest {

    @Test
    public void longPressThenSaveStoresThePicture() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        File sent = File.createTempFile("IMG_", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(sent)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As ChatAdapter opens a picture the user sent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatPhotoView.class);
        intent.putExtra("originalUrl", sent.getPath());
        intent.putExtra("isSelf", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ImChatPhotoView page = Robolectric.buildActivity(ImChatPhotoView.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // A finger held on the middle of the picture past the long-press time.
        View root = page.getWindow().getDecorView();
        View picture = page.findViewById(R.id.imageview);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        float px = at[0] + picture.getWidth() / 2f;
        float py = at[1] + picture.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Both rows are drawn with their words in the dialog's own floating window; Save is touched there.
        TextView save = (TextView) dialog.findViewById(R.id.av);
        TextView cancel = (TextView) dialog.findViewById(R.id.bz);
        assertEquals("Save", save.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0 && cancel.getWidth() > 0 && cancel.getHeight() > 0);
        View window = save.getRootView();
        save.getLocationInWindow(at);
        float x = at[0] + save.getWidth() / 2f;
        float y = at[1] + save.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        File stored = new File(FileUtilsLite.getSaveImageDir() + File.separator + "capture_" + MD5Util.md5(sent.getPath()) + ".jpg");
        for (int i = 0; i < 200 && stored.length() < sent.length(); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(stored.toPath()));
    }
}
