/*
 * Process-wide store for the photo picker. It holds the folders to preview, keyed by bucketId, and
 * the current selection, keyed by imagePath in the order photos were added. select numbers photos
 * from 1 by appending, and deselect closes the gap by shifting higher numbers down. Screens read a
 * photo's number from the stored item through getSelectedIndex.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectManager {

    interface OnPhotoItemSelectedIndexDecrease {
        void onIndexDecreased(PhotoItem items);
    }

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PhotoSelectManager instance;

    private final ArrayMap<String, PhotoBucket> buckets = new ArrayMap<>();
    /**
     * Insertion order is the selection order returned by getSelectedItems; selecting a second item
     * with the same imagePath replaces the first.
     */
    private final LinkedHashMap<String, PhotoItem> selectedItems = new LinkedHashMap<>();

    public static PhotoSelectManager getInstance() {
        if (instance == null) {
            synchronized (PhotoSelectManager.class) {
                if (instance == null) {
                    instance = new PhotoSelectManager();
                }
            }
        }
        return instance;
    }

    private PhotoSelectManager() {
    }

    public boolean isSelectionEmpty() {
        return selectedItems == null || selectedItems.size() == 0;
    }

    /**
     * Drops the folders too, so a preview opened afterwards finds no bucket.
     */
    public void clearSelection() {
        selectedItems.clear();
        buckets.clear();
    }

    /**
     * Replaces all folders; when bucketIds repeat, the later folder wins.
     */
    public void setBuckets(final List<PhotoBucket> buckets) {
        this.buckets.clear();
        for (int i = 0; i < buckets.size(); i++) {
            final PhotoBucket bucket = buckets.get(i);
            this.buckets.put(bucket.bucketId, bucket);
        }
    }

    /**
     * Adds items without assigning a selected index; an imagePath already present keeps its place
     * in the order.
     */
    public void addSelectedItems(final List<PhotoItem> items) {
        for (PhotoItem item : items) {
            selectedItems.put(item.imagePath, item);
        }
    }

    public int select(final PhotoItem item) {
        //use imagePath as the key.
        final int selectedIndex = selectedItems.size() + 1;
        item.setSelectedIndex(selectedIndex);
        selectedItems.put(item.imagePath, item);
        return selectedIndex;
    }

    /**
     * The item must be selected: for an unselected imagePath, remove returns null and the next
     * line throws. Example: with photos numbered 1, 2 and 3, removing 2 returns 2 and renumbers 3
     * to 2; the removed item is then marked -1.
     */
    public int deselect(final PhotoItem item, OnPhotoItemSelectedIndexDecrease listener) {
        final PhotoItem removed = selectedItems.remove(item.imagePath);
        final int removedIndex = removed.getSelectedIndex();
        decrementIndexesAbove(removedIndex, listener);
        item.setSelectedIndex(-1);
        return removedIndex;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns a new list in selection order, so callers may change it without touching the
     * selection.
     */
    public ArrayList<PhotoItem> getSelectedItems() {
        final ArrayList<PhotoItem> items = new ArrayList<>();
        for (Map.Entry<String, PhotoItem> entry : selectedItems.entrySet()) {
            items.add(entry.getValue());
        }
        return items;
    }

    public boolean isSelected(final PhotoItem item) {
        if (item == null || selectedItems == null) {
            return false;
        }
        return selectedItems.containsKey(item.imagePath);
    }

    /**
     * Returns 0 for a null item. A non-null item must be selected, or the lookup yields null and
     * throws.
     */
    public int getSelectedIndex(final PhotoItem item) {
        if (item == null || selectedItems == null) {
            return 0;
        }
        return selectedItems.get(item.imagePath).getSelectedIndex();
    }

    public PhotoBucket getBucket(String id) {
        return buckets.get(id);
    }

    /**
     * Uses only the first selected photo, opening the preview on that photo's folder at that
     * photo; with nothing selected, the intent is unchanged.
     */
    public void fillPreviewIntent(Intent intent) {
        for (Map.Entry<String, PhotoItem> item : selectedItems.entrySet()) {
            intent.putExtra("preview_data", item.getValue().bucketID);
            intent.putExtra("begin_id_position", item.getValue().imageId);
            break;
        }
    }

    public void putPreviewExtra(Intent intent, PhotoItem item) {
        intent.putExtra(PhotoPreViewActivity.EXTRA_BEGIN_ID_POSITION, item.imageId);
        intent.putExtra(PhotoPreViewActivity.EXTRA_PREVIEW_DATA, item.bucketID);
    }

    /**
     * Shifts every number above the removed one down by one and reports each shifted item to the
     * listener, if one is given.
     */
    private void decrementIndexesAbove(final int removedIndex, OnPhotoItemSelectedIndexDecrease listener) {
        for (Map.Entry<String, PhotoItem> entry : selectedItems.entrySet()) {
            final PhotoItem item = entry.getValue();
            if (item == null) {
                continue;
            }
            if (item.getSelectedIndex() > removedIndex) {
                item.setSelectedIndex(item.getSelectedIndex() - 1);
                if (listener != null) {
                    listener.onIndexDecreased(item);
                }
            }
        }
    }
}
