package com.bralefen.imagepicker.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.bralefen.R;
import com.bralefen.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The gallery picker's camera tile: the photo the camera app takes is the picker's result, also when
 * the picker was recreated (the phone turned) while the camera app was open.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void cameraPhotoIsTheResultAfterThePickerIsRecreated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.id_listview);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        controller.recreate();
        // The camera app writes the photo where it was asked to, then answers OK.
        File photo = new File(FileUtils.getTempDir(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        GalleryActivity picker = controller.get();
        picker.onActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<?> paths = (ArrayList<?>) shadowOf(picker).getResultIntent().getBundleExtra("pics").getSerializable("pics_array");
        assertEquals(photo.getAbsolutePath(), new File((String) paths.get(0)).getAbsolutePath());
    }
}
