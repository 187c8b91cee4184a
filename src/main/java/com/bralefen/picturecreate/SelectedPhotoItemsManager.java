/*
 * Keeps one process-wide record of which PhotoItems are selected, in what order, and which
 * PhotoBucket each bucket id names. Order is stored twice: as the 1-based value in selectedIndices
 * and mirrored into each item's selectedIndex. select, deselect and clearSelection keep the two in
 * step. Deselecting renumbers later items and reports each one through
 * OnPhotoItemSelectedIndexDecrease. Preview extras take their item lists from buckets registered
 * with setBuckets.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

public class SelectedPhotoItemsManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SelectedPhotoItemsManager instance;
    /**
     * Static, so enable and disable change the setting for every caller at once.
     */
    private static boolean enabledFlag = true;
    private static boolean previewEnabled = true;
    /**
     * Keys match by PhotoItem equals (imageId, imagePath, bucketID). Values are 1-based selection
     * order and have no gaps after a deselect.
     */
    private final ArrayMap<PhotoItem, Integer> selectedIndices = new ArrayMap<PhotoItem, Integer>();
    private final ArrayMap<String, PhotoBucket> bucketMap = new ArrayMap<String, PhotoBucket>();

    private SelectedPhotoItemsManager() {
    }

    public static SelectedPhotoItemsManager getInstance() {
        if (instance == null) {
            synchronized (SelectedPhotoItemsManager.class) {
                if (instance == null) {
                    instance = new SelectedPhotoItemsManager();
                }
            }
        }
        return instance;
    }

    static boolean isEnabled() {
        return enabledFlag;
    }

    public static void disable() {
        enabledFlag = false;
    }

    public static void enable() {
        enabledFlag = true;
    }

    /**
     * The new index is one past the current count, so with two items already selected the next one
     * gets 3.
     */
    public int select(PhotoItem photoItem){
        int newIndex = selectedIndices.size() + 1;
        photoItem.setSelectedIndex(newIndex);
        selectedIndices.put(photoItem, newIndex);
        return newIndex;
    }

    /**
     * After the add, each selected item in the same bucket has its position raised by one. The new
     * item is already in the map, so it is raised too; for example positions 0 and 4 become 1 and
     * 5.
     */
    int selectWithShift(PhotoItem photoItem){
        int newIndex = selectedIndices.size() + 1;
        photoItem.setSelectedIndex(newIndex);
        selectedIndices.put(photoItem, newIndex);

        Set<Entry<PhotoItem, Integer>> entries = selectedIndices.entrySet();

        for ( Entry<PhotoItem, Integer> entry : entries) {
            PhotoItem key = entry.getKey();
            if (key.bucketID.equals(photoItem.bucketID) ){
                int position = key.getPosition() + 1;
                key.setPosition(position);
            }
        }

        return newIndex;
    }

    /**
     * The item must be selected, or remove returns null and unboxing it for decreaseIndicesAbove
     * throws. Example: A=1, B=2, C=3; deselecting B returns 2, C becomes 2 and the listener is
     * told about C.
     */
    public Integer deselect(PhotoItem photoItem ,
                         final OnPhotoItemSelectedIndexDecrease listener) {
        Integer removed = selectedIndices.remove(photoItem);
        photoItem.setSelectedIndex(-1);

        decreaseIndicesAbove(removed, listener);
        return removed;
    }

    /**
     * Clearing first drops buckets from an earlier call. If two buckets share an id, the later one
     * wins.
     */
    void setBuckets(@NonNull List<PhotoBucket> buckets) {
        bucketMap.clear();
        for (int i = 0; i < buckets.size(); i++) {
            PhotoBucket bucket = buckets.get(i);
            bucketMap.put(bucket.bucketId, bucket);
        }
    }

    public boolean isSelected(PhotoItem photoItem) {
        return selectedIndices.containsKey(photoItem);
    }

    boolean isEmpty() {
        return selectedIndices.isEmpty();
    }

    /**
     * Any selected item whose type is not photo counts, so an empty selection gives false.
     */
    public boolean hasVideo(){
        Set<PhotoItem> keys = selectedIndices.keySet();
        for ( PhotoItem key : keys) {
            if (key.getMediaType() != PhotoItem.MEDIA_TYPE_PHOTO){
                return true;
            }
        }
        return false;
    }

    int getSelectedCount() {
        return selectedIndices.size();
    }

    /**
     * Lowers each index above count by one, both in the map and on the item, then notifies the
     * listener for that item. Values change through setValue, so the map's size stays fixed during
     * the loop.
     */
    private void decreaseIndicesAbove(int count,
                                      OnPhotoItemSelectedIndexDecrease listener) {
        Set<Entry<PhotoItem, Integer>> entries = selectedIndices.entrySet();

        for ( Entry<PhotoItem, Integer> entry : entries) {
            Integer value = entry.getValue();
            if (value != null && value > count) {
                entry.setValue(value - 1);
                PhotoItem item = entry.getKey();
                item.setSelectedIndex(value - 1);

                if (listener != null) {
                    listener.onIndexDecreased(entry.getKey());
                }
            }
        }
    }

    /**
     * Unboxes the stored Integer, so the item must be selected or this throws a
     * NullPointerException.
     */
    public int getSelectedIndex(PhotoItem photoItem) {
        return selectedIndices.get(photoItem);
    }

    int getCount() {
        return selectedIndices.size();
    }

    PhotoBucket getBucket(String bucketId) {
        return bucketMap.get(bucketId);
    }

    /**
     * Resets each item's flag and index before the maps are emptied, so the items read as
     * unselected afterwards.
     */
    public void clearSelection() {
        Set<Entry<PhotoItem, Integer>> entries = selectedIndices.entrySet();
        for ( Entry<PhotoItem, Integer> entry : entries) {
            entry.getKey().setSelected(false);
            entry.getKey().setSelectedIndex(-1);
        }
        selectedIndices.clear();
        bucketMap.clear();
    }

    /**
     * Starts the preview at the item whose order is 1 and passes the whole of its bucket.
     * Comparing with Integer.valueOf(1).equals avoids unboxing. With no such item, the intent is
     * left unchanged.
     */
    void putPreviewExtras(Intent intent) {
        Set<Entry<PhotoItem, Integer>> entries = selectedIndices.entrySet();

        for ( Entry<PhotoItem, Integer> entry : entries) {
            if (java.lang.Integer.valueOf(1).equals(entry.getValue())) {
                intent.putParcelableArrayListExtra("preview_data",
                        bucketMap.get(entry.getKey().bucketID).getItems());
                intent.putExtra("begin_id_position", entry.getKey().imageId);
                break;
            }
        }
    }

    void putPreviewExtrasFor(Intent intent, PhotoItem photoItem){
        intent.putParcelableArrayListExtra("preview_data",
                bucketMap.get(photoItem.bucketID).getItems());
        intent.putExtra("begin_id_position", photoItem.imageId);
    }

    /**
     * The TreeSet orders items by PhotoItem.compareTo, which is ascending selectedIndex, so the
     * list comes out in selection order.
     */
    public ArrayList<PhotoItem> getSelectedItems(){
        return new ArrayList<>(new TreeSet<>(selectedIndices.keySet()));
    }

    /**
     * 默认是开启的
     */
    public static void setPreviewEnabled(boolean previewEnabled) {
        SelectedPhotoItemsManager.previewEnabled = previewEnabled;
    }

    public static boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Called once for each item whose index a deselect lowered.
     */
    interface OnPhotoItemSelectedIndexDecrease {
        void onIndexDecreased(PhotoItem photoItem);
    }

}
