package com.zenvoria.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.zenvoria.drawer.effect.GPFaceuEffect;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sticker effects are placed from the face points they are given. */
@RunWith(RobolectricTestRunner.class)
public class GPFaceuDrawerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawingLeavesTheGivenPointsAsTheyWere() throws Exception {
        File dir = folder.newFolder();
        try (FileWriter writer = new FileWriter(new File(dir, "config"))) {
            writer.write("{\"name\":\"a\",\"version\":\"1\",\"width\":1,\"height\":1,\"faceModel\":\"m\",\"texture\":[]}");
        }
        GPFaceuEffect effect = new GPFaceuEffect();
        assertTrue(effect.loadEffect(dir.getPath(), false));
        PointF[] points = new PointF[95];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(i, 2 * i);
        }
        GPFaceuDrawer drawer = new GPFaceuDrawer();
        drawer.setEffect(effect);
        drawer.setFacePositions(points, null, 1);

        drawer.drawOESTexture(0, new float[16], 720, 1280, 0, 0, 720, 1280);
        drawer.drawOESTexture(0, new float[16], 720, 1280, 0, 0, 720, 1280);

        assertEquals(39f, points[39].x, 0f);
        assertEquals(114f, points[57].y, 0f);
    }
}
