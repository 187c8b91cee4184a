package com.welsatix.math;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A face-mask point is turned about the face's centre by the head's angle. */
@RunWith(RobolectricTestRunner.class)
public class MTMathUtilsTest {

    @Test
    public void aPointTurnsAboutTheCentreAndBack() {
        PointF centre = new PointF(100f, 100f);
        PointF turned = MTMathUtils.getRotatePoint(centre, new PointF(110f, 100f), 90f);
        assertEquals(100f, turned.x, 1e-3f);
        assertEquals(110f, turned.y, 1e-3f);

        PointF back = MTMathUtils.getRotatePoint(centre, turned, -90f);
        assertEquals(110f, back.x, 1e-3f);
        assertEquals(100f, back.y, 1e-3f);
    }

    @Test
    public void commonDivisorsAndMultiplesAgreeEitherWay() {
        assertEquals(6, MTMathUtils.maxCommonDivisor(12, 18));
        assertEquals(6, MTMathUtils.maxCommonDivisor2(12, 18));
        assertEquals(6, MTMathUtils.maxCommonDivisor2(18, 12));
        assertEquals(12, MTMathUtils.minCommonMultiple(4, 6));
        assertEquals(60, MTMathUtils.minCommonMultiple3(4, 6, 5));
    }
}
