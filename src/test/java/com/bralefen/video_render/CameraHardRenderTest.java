package com.bralefen.video_render;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;

import com.bralefen.video_render.base.CameraControlCallback;
import com.bralefen.video_render.manager.LiveCameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The camera render tells its listeners what the opened camera supports. */
@RunWith(RobolectricTestRunner.class)
public class CameraHardRenderTest {

    @Test
    public void openingACameraWithZoomAndNoFlashReportsZoomSupport() {
        // Both cameras zoom and neither has a flash.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            camera.getParameters().set("zoom-supported", "true");
            camera.getParameters().set("flash-mode-values", "off");
            camera.release();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHardRender render = new CameraHardRender();
        List<Boolean> zoomReports = new ArrayList<>();
        render.setCameraControlCallback(new CameraControlCallback() {
            @Override
            public void onPreviewSizeChanged(int width, int height) {
            }

            @Override
            public void onFlashStateChanged(boolean flashOn) {
            }

            @Override
            public void onFrontCameraChanged(boolean isFront) {
            }

            @Override
            public void onZoomSupportChanged(boolean isZoomSupport) {
                zoomReports.add(isZoomSupport);
            }
        });
        // The render binds the camera manager on its GL thread; clearing the surface waits for it.
        render.setActivity(activity);
        render.start(0);
        render.setSurface(null, 0, 0);

        LiveCameraManager.getInstance(activity).openCamera(false);

        assertEquals(1, zoomReports.size());
        assertEquals(true, zoomReports.get(0));
        assertEquals(false, render.isSupportFlash());
    }
}
