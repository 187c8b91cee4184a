package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralefen.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The photo menu, opened for an avatar with "crop", hands an album photo to the phone's cropper. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoSourceChooseTest {

    @Test
    public void theCropperMayReadThePhotoAndWriteTheCrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, filter);
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        profile.startActivityForResult(new Intent(profile, ActivityPhotoSourceChoose.class).putExtra("crop", true), 1);
        ActivityPhotoSourceChoose menu = Robolectric.buildActivity(ActivityPhotoSourceChoose.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        menu.findViewById(R.id.photo_source_album).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        File photo = File.createTempFile("IMG_1", ".jpg", app.getCacheDir());
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, crop.getFlags() & grants);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(crop.getClipData() != null && output.equals(crop.getClipData().getItemAt(0).getUri()));
    }
}
