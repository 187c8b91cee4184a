package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.bralefen.picturecreate.manager.PhotoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Photos picked for a post are numbered in order; dropping one renumbers those after it. */
@RunWith(RobolectricTestRunner.class)
public class SelectedPhotoItemsManagerTest {

    @After
    public void tearDown() {
        SelectedPhotoItemsManager.getInstance().clearSelection();
    }

    @Test
    public void deselectingAPhotoRenumbersTheLaterOnes() {
        SelectedPhotoItemsManager manager = SelectedPhotoItemsManager.getInstance();
        PhotoItem a = new PhotoItem("1", "/a.jpg", "cam", 1L);
        PhotoItem b = new PhotoItem("2", "/b.jpg", "cam", 2L);
        PhotoItem c = new PhotoItem("3", "/c.jpg", "cam", 3L);
        assertEquals(1, manager.select(a));
        assertEquals(2, manager.select(b));
        assertEquals(3, manager.select(c));

        List<PhotoItem> told = new ArrayList<>();
        assertEquals(Integer.valueOf(2), manager.deselect(b, told::add));

        assertFalse(manager.isSelected(b));
        assertEquals(-1, b.getSelectedIndex());
        assertEquals(2, manager.getSelectedIndex(c));
        assertEquals(2, c.getSelectedIndex());
        assertEquals(1, told.size());
        List<PhotoItem> inOrder = manager.getSelectedItems();
        assertEquals(a, inOrder.get(0));
        assertEquals(c, inOrder.get(1));
    }
}
