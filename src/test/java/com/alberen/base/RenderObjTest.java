package com.alberen.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Releasing a render node frees what it holds. */
@RunWith(RobolectricTestRunner.class)
public class RenderObjTest {

    @Test
    public void aNodeWithoutChildrenIsReleasedToo() {
        final boolean[] released = {false};
        RenderObj node = new RenderObj() {
            @Override
            public void release_child() {
                released[0] = true;
            }
        };
        node.release();
        assertTrue(released[0]);
    }
}
