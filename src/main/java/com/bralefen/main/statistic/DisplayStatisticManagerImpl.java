/*
 * Collects display records for one key and batches them for upload. Reported or added items leave
 * the open-appearance set, and they enter the pending set only if they were shown for at least
 * MIN_DISPLAY_MS. Items already reported are ignored, because equality uses only tag and tjdot.
 * upload() first closes appearances that have been open long enough as of now, then moves pending
 * items that were not yet reported into a batch, marks them reported and hands the batch to the
 * shared uploader. Nothing uploads until enableUpload() has been called, and clear() forgets every
 * set, so items reported before can be reported again.
 */
package com.bralefen.main.statistic;

import android.view.View;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.FeedView;
import com.bralefen.utils.LivingLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DisplayStatisticManagerImpl implements DisplayStatisticManager {

    private static final String TAG = "DisplayStatisticManager";

    /**
     * Shortest display, in milliseconds, that counts. An item from 1000 to 2000 qualifies (2000 -
     * 1000 = 1000, and 1000 >= 1000), while one ending at 1999 does not.
     */
    public static final int MIN_DISPLAY_MS = 1000;

    /**
     * When the pending set holds more than this many items, cacheItem calls upload(). If uploading
     * is not enabled, that call returns at once and the set keeps growing.
     */
    private static final int MAX_CACHE_COUNT = 200;

    /**
     * Items already handed to the uploader. They keep equal items (same tag and tjdot) out of
     * later batches until clear().
     */
    private Set<ReportItem> reportedItems = new HashSet<>();

    /**
     * Items whose display was long enough, waiting for the next upload() to take them.
     */
    private Set<ReportItem> pendingItems = new HashSet<>();

    // items that have appeared but whose display end is not known yet
    private Set<ReportItem> appearItems = new HashSet<>();

    /**
     * Each manager instance gets the same static uploader from getInstance().
     */
    private DisplayStatisticUploader uploader = DisplayStatisticUploader.getInstance();

    /**
     * In this class the key is read only by the log message in clear().
     */
    private String key;

    /**
     * Set to true by enableUpload(). No method in this class sets it back to false.
     */
    private boolean uploadEnabled = false;

    public DisplayStatisticManagerImpl(String key) {
        this.key = key;
    }

    @Override
    public void reportDisplay(long attachTime, long untilTime, String tag, View view) {
        // buildReportItem returns null when the view is not a FeedView or does not carry a
        // LiveFeed, and addReportItem ignores null.
        ReportItem item = buildReportItem(attachTime, untilTime, tag, view);
        addReportItem(item);
    }

    @Override
    public void addReportItem(ReportItem item) {
        // Exceptions are caught and ignored, so this call does not throw to its caller, and the
        // item that caused the exception is dropped.
        try {
            LivingLog.e(TAG, "buildReportItem " + (item == null ? "null" : item.toString()));
            if (item == null) {
                return;
            }

            // Removing the matching appearance (same tag and tjdot) ends its open tracking, so
            // moveAppearToReport will not also queue it later with its own end time.
            if (appearItems.contains(item)) {
                appearItems.remove(item);
                LivingLog.e(TAG, "appearItems remove " + item.toString());
            }

            // A display that was too short is dropped here, even though its appearance was already
            // removed above.
            if (isDurationEnough(item.attachTime, item.untilTime)) {
                cacheItem(item);
            }
        } catch (Exception e) {

        }
    }


    private void cacheItem(ReportItem item) {

        if (item == null) {
            return;
        }

        // Checked before the pending set, so an item that was already uploaded does not return to
        // the pending set through this path.
        if (reportedItems.contains(item)) {
            LivingLog.e(TAG, item.toString() + " has reported");
            return;
        }

        // For an item that is already pending, the first copy stays, including its times, because
        // HashSet.add does not replace an equal element.
        if (pendingItems.add(item)) {
            LivingLog.e(TAG, "putInCache :" + item.toString());
        } else {
            LivingLog.e(TAG, item.toString() + " has exists");
        }


        // Example: the 201st distinct pending item makes the size exceed 200, which starts an
        // upload.
        if (pendingItems.size() > MAX_CACHE_COUNT) {
            LivingLog.e(TAG, "toReportItems > MAX_CACHE_COUNT try to upload");
            upload();
        }
    }

    /**
     * Returns null for a null view, for a view that is not a FeedView, and for a feed that is not
     * a LiveFeed.
     */
    private LiveFeed findLiveFeed(View view) {
        if (view != null && view instanceof FeedView) {
            BaseFeed data = ((FeedView) view).getFeed();
            if (data instanceof LiveFeed) {
                return (LiveFeed) data;
            }
        }
        return null;
    }

    /**
     * The item's identity is its tag plus the feed's tjdot string. The times only describe the
     * display.
     */
    private ReportItem buildReportItem(long attachTime, long untilTime, String tag, View view) {
        LiveFeed data = findLiveFeed(view);
        if (data != null) {
            return new ReportItem(attachTime, untilTime, tag, data.tjdot);
        }
        return null;
    }

    @Override
    public void upload() {
        // Until enableUpload() is called, items stay pending and appearances stay open.
        if (!uploadEnabled) {
            LivingLog.e(TAG, "not selected will not upload");
            return;
        }

        // Runs first, so appearances that have lasted long enough are taken into this same batch.
        moveAppearToReport();
        Set<ReportItem> cache = new HashSet<>();
        // Every pending item is removed. Only the ones not yet reported go into the batch, and
        // they are added to reportedItems before the uploader is called.
        for (Iterator<ReportItem> iterator = pendingItems.iterator(); iterator.hasNext(); ) {
            ReportItem item = iterator.next();
            iterator.remove();
            if (reportedItems.contains(item)) {
                continue;
            }
            reportedItems.add(item);
            cache.add(item);
            LivingLog.e(TAG, "report :" + item.toString());
        }

        // The uploader returns early for an empty batch, so a pass with nothing new sends no
        // request.
        uploader.upload(cache, new DisplayStatisticUploader.Callback() {
            @Override
            public void onUploadSuccess(Collection<ReportItem> successlist) {

            }

            @Override
            public void onUploadFailure(Collection<ReportItem> cache) {

            }
        });
    }

    /**
     * Closes appearances that have lasted at least MIN_DISPLAY_MS as of now and stamps that time
     * as their end; shorter ones stay open for a later pass. Example: an item that appeared at
     * 5000 and is checked at 6200 has lasted 1200 ms, so it moves with untilTime 6200. The loop in
     * upload() then skips any that were already reported.
     */
    private void moveAppearToReport() {
        long untilTime = System.currentTimeMillis();
        for (Iterator<ReportItem> iterator = appearItems.iterator(); iterator.hasNext(); ) {
            ReportItem result = iterator.next();
            if (isDurationEnough(result.attachTime, untilTime)) {
                // Changing untilTime does not change the item's hash or equality, because both
                // ignore the times.
                result.untilTime = untilTime;
                pendingItems.add(result);
                iterator.remove();
                LivingLog.e(TAG, "add appear to toReport " + result.toString());
            }
        }
    }

    @Override
    public void clear() {
        LivingLog.e(TAG, "clear " + key);
        reportedItems.clear();
        pendingItems.clear();
        appearItems.clear();
    }

    @Override
    public void processAppear(String tag, View view) {
        // Start and end are both set to now. The real end comes later, from addReportItem for the
        // same feed or from moveAppearToReport.
        long now = System.currentTimeMillis();
        ReportItem appearReportItem = buildReportItem(now, now, tag, view);
        LivingLog.e(TAG, "processAppear buildReport " + (appearReportItem == null ? "null" : appearReportItem.toString()));
        if (appearReportItem != null) {
            // Adding an appearance that is already open keeps the earlier start time, because
            // HashSet.add does not replace an equal element.
            appearItems.add(appearReportItem);
        }
    }

    @Override
    public void processAppearItem(String tag, ReportItem appearReportItem) {
        if (appearReportItem != null) {
            appearItems.add(appearReportItem);
        }
    }

    @Override
    public void enableUpload() {
        this.uploadEnabled = true;
    }

    /**
     * The bound is inclusive, and a negative span (end before start) never qualifies.
     */
    private boolean isDurationEnough(long start, long end) {
        return (end - start) >= MIN_DISPLAY_MS;
    }


    /**
     * A display record. equals and hashCode use only tag and tjdot, so two displays of the same
     * feed under one tag count as one item whatever their times.
     */
    public static class ReportItem {
        public long attachTime;
        public long untilTime;
        public String tag;
        public String tjdot;

        public ReportItem(long attachTime, long untilTime, String tag, String tjdot) {
            this.attachTime = attachTime;
            this.untilTime = untilTime;
            this.tag = tag;
            this.tjdot = tjdot;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReportItem that = (ReportItem) o;

            if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
            return tjdot != null ? tjdot.equals(that.tjdot) : that.tjdot == null;

        }

        @Override
        public int hashCode() {
            int result = tag != null ? tag.hashCode() : 0;
            result = 31 * result + (tjdot != null ? tjdot.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ReportItem{" +
                    "attachTime=" + attachTime +
                    ", until=" + untilTime +
                    ", tag='" + tag + '\'' +
                    ", tjdot='" + tjdot + '\'' +
                    '}';
        }
    }


}
