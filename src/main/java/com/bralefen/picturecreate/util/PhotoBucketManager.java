/*
 * Builds a list of media folders (buckets) from the device's MediaStore, and resolves single
 * images by URI or by file path. loadBuckets runs as a JobWorker IO task. Depending on the show
 * type it queries images, videos or both, and groups the rows into PhotoBucket objects keyed by
 * bucket id. A folder that holds both kinds is merged into one bucket; each bucket is then sorted
 * and the list goes to a weakly held listener. Rows whose file is no longer on disk are skipped,
 * and the static lookups share the image projection and readPhotoItem and show a toast when
 * nothing matches.
 */
package com.bralefen.picturecreate.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoBucketManager {

    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile PhotoBucketManager instance = null;

    /**
     * Taken from the application context when the singleton is built, so it holds no activity;
     * every bucket query goes through it.
     */
    private final ContentResolver contentResolver = BaseApplication.getContext().getContentResolver();

    private PhotoBucketManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static PhotoBucketManager getInstance() {
        if (instance == null) {
            synchronized (PhotoBucketManager.class) {
                if (instance == null) {
                    instance = new PhotoBucketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Columns read for images by buildImageBuckets and readPhotoItem. Both look columns up by
     * name, so the order here does not matter, but dropping a column they fetch with
     * getColumnIndexOrThrow makes that call throw IllegalArgumentException.
     */
    static final String[] imageProjection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
    };

    /**
     * Columns for the video query; queryVideoBuckets also reads DURATION, so each video item
     * carries its length.
     */
    static final String[] videoProjection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE

    };

    /**
     * Returns at once, with no callback, when listener is null; otherwise the query work runs as
     * an IO job and the result reaches the listener through deliverBuckets.
     */
    public void loadBuckets(final String showType, final CompleteListener listener) {
        if (listener == null) {
            return;
        }

        JobWorker.submit_IO(new JobWorker.Task<List<PhotoBucket>>() {

            // Holds the listener weakly so a pending query does not keep it alive; if it has been
            // collected by the time the job completes, the result is dropped and no callback
            // fires.
            final WeakReference<CompleteListener> listenerRef = new WeakReference<>(listener);

            @Override
            public List<PhotoBucket> doInBackground() {
                return collectBuckets();
            }

            @Override
            public void onComplete(List<PhotoBucket> buckets) {
                deliverBuckets(buckets);
            }

            // Only INTENT_SHOW_BOTH, INTENT_SHOW_PIC and INTENT_SHOW_VIDEO trigger queries; any
            // other or empty show type runs no query and yields an empty list. With
            // INTENT_SHOW_BOTH, a folder holding photos and mp4 videos becomes one bucket whose
            // items are images first, then videos, until sortByDateModified reorders them.
            public List<PhotoBucket> collectBuckets() {
                final ArrayMap<String, PhotoBucket> map = new ArrayMap<>();
                // While map is still empty, every image bucket takes the else branch and is stored
                // as a new PhotoBucket built from the queried one.
                if (!TextUtils.isEmpty(showType) && (TextUtils.equals(showType, "INTENT_SHOW_BOTH") || TextUtils.equals(showType, "INTENT_SHOW_PIC"))) {
                    ArrayMap<String, PhotoBucket> imageBuckets = queryImageBuckets();
                    for (Map.Entry<String, PhotoBucket> entry : imageBuckets.entrySet()) {
                        PhotoBucket bucket = map.get(entry.getKey());
                        if (bucket != null) {
                            bucket.getItems().addAll(entry.getValue().getItems());
                        } else {
                            PhotoBucket copy = new PhotoBucket(entry.getValue());
                            map.put(copy.bucketId, copy);
                        }
                    }
                }
                // A video bucket whose id already came from the image pass has its items appended
                // to that bucket; new ids become their own bucket. Example: folder id 42 with 3
                // images and 2 videos becomes one bucket of 5 items.
                if (!TextUtils.isEmpty(showType) && (TextUtils.equals(showType, "INTENT_SHOW_BOTH") || TextUtils.equals(showType, "INTENT_SHOW_VIDEO"))) {
                    ArrayMap<String, PhotoBucket> videoBuckets = queryVideoBuckets();
                    for (Map.Entry<String, PhotoBucket> entry : videoBuckets.entrySet()) {
                        PhotoBucket bucket = map.get(entry.getKey());
                        if (bucket != null) {
                            bucket.getItems().addAll(entry.getValue().getItems());
                        } else {
                            PhotoBucket copy = new PhotoBucket(entry.getValue());
                            map.put(copy.bucketId, copy);
                        }
                    }
                }

                // The list follows the map's iteration order, not query order, so any bucket
                // ordering a caller needs must be applied to the returned list.
                final List<PhotoBucket> result = new ArrayList<>();
                for (PhotoBucket value : map.values()) {
                    // Sorting is needed because a merged bucket joins two lists that were each
                    // ordered separately.
                    value.sortByDateModified();
                    result.add(value);
                }

                return result;
            }

            public void deliverBuckets(List<PhotoBucket> result) {
                CompleteListener complete = listenerRef.get();
                if (complete == null) {
                    return;
                }
                complete.onBucketsLoaded(result);
            }
        });
    }

    /**
     * Restricts to JPEG, PNG and BMP rows on external storage, newest modification first, so items
     * are appended to each bucket in that order.
     */
    private ArrayMap<String, PhotoBucket> queryImageBuckets() {
        final Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png", "image/bmp"},
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        return buildImageBuckets(cursor);
    }

    /**
     * Groups image rows by bucket id and creates a bucket the first time an id appears. A null
     * cursor posts an error toast to the UI thread, because this runs on a worker, and an empty
     * cursor yields an empty map. The cursor is closed on both non-null paths.
     */
    private ArrayMap<String, PhotoBucket> buildImageBuckets(Cursor cursor) {
        final ArrayMap<String, PhotoBucket> result = new ArrayMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            final int imageIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            final int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int bucketIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            final int bucketNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int dateModifiedColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

            do {
                final String pictureFilePath = cursor.getString(pathColumnIndex);

                // Skips rows whose file no longer exists on disk; continue inside a do-while still
                // evaluates moveToNext, so the loop keeps advancing.
                if (!new File(pictureFilePath).exists()) {
                    continue;
                }
                final String id = cursor.getString(imageIdColumnIndex);
                final String bucketName = cursor.getString(bucketNameColumnIndex);
                final String bucketId = cursor.getString(bucketIdColumnIndex);
                final long dateModified = cursor.getLong(dateModifiedColumnIndex);

                PhotoBucket bucket = result.get(bucketId);
                if (bucket == null) {
                    bucket = new PhotoBucket(bucketId, bucketName, new ArrayList<PhotoItem>());
                    result.put(bucketId, bucket);
                }

                final PhotoItem item = new PhotoItem(id, pictureFilePath, bucketId, dateModified);
                bucket.getItems().add(item);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor == null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_album_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            cursor.close();
        }
        return result;
    }

    /**
     * Groups only mp4 videos, as buildImageBuckets does for images, but looks column indexes up
     * again for each row. A null cursor returns an empty map silently, with no toast.
     */
    private ArrayMap<String, PhotoBucket> queryVideoBuckets() {

        final ArrayMap<String, PhotoBucket> result = new ArrayMap<>();
        final Uri writeMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(writeMediaUri, videoProjection, MediaStore.Video.Media.MIME_TYPE + "=?", new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                // A null path would make new File throw NullPointerException, so null or empty
                // paths are skipped first; continue still runs moveToNext.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                if (!new File(path).exists()) {
                    continue;
                }
                PhotoBucket bucket = result.get(bucketId);
                if (bucket == null) {
                    bucket = new PhotoBucket(bucketId, bucketName, new ArrayList<PhotoItem>());
                    result.put(bucketId, bucket);
                }
                // The numeric video id is turned into a string so that video items carry the same
                // String id type as image items.
                PhotoItem item = new PhotoItem("" + id, bucketId, path, null, duration, dateModified);
                bucket.getItems().add(item);

            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Called once per loadBuckets run whose listener is still reachable when the job completes.
     */
    public interface CompleteListener {
        void onBucketsLoaded(@NonNull List<PhotoBucket> buckets);
    }

    /**
     * onNoPhotos is used when none of the requested paths resolved to an image, instead of passing
     * an empty list.
     */
    public interface GetPhotoListCallBack {
        void onPhotosLoaded(List<PhotoItem> list);
        void onNoPhotos();
    }

    /**
     * Resolves each file path to a PhotoItem in the background, keeping the input order and
     * dropping paths that MediaStore does not know. A null callback, or a null or empty list,
     * returns without calling either callback method. Example: paths a, b, c with only b indexed
     * gives onPhotosLoaded with b, plus one not-found toast each for a and c.
     */
    public static void loadPhotos(final Context context, final List<String> list, final GetPhotoListCallBack callback) {
        if (callback == null || list == null || list.size() == 0) {
            return;
        }

        JobWorker.submit(new JobWorker.Task<List<PhotoItem>>() {

            @Override
            public List<PhotoItem> doInBackground() {
                return collectPhotos();
            }

            @Override
            public void onComplete(List<PhotoItem> photos) {
                deliverPhotos(photos);
            }

            public List<PhotoItem> collectPhotos() {
                List<PhotoItem> photoItems = new ArrayList<>();
                for (String path : list) {
                    PhotoItem item = getPhotoItemByPath(context, path);
                    if (item != null) {
                        photoItems.add(item);
                    }
                }
                return photoItems;
            }

            public void deliverPhotos(List<PhotoItem> result) {
                if (result != null && result.size() > 0) {
                    callback.onPhotosLoaded(result);
                } else {
                    callback.onNoPhotos();
                }
            }
        });
    }

    /**
     * Reads the first row the URI returns, using the image projection. With no row it closes the
     * cursor, shows a not-found toast and returns null. Toast.makeText throws on a thread without
     * a Looper, so the failure path needs a thread that has one.
     */
    public static PhotoItem getPhotoItemFromUri(final Uri uri, final Context context) {
        final ContentResolver contentReolver = context.getContentResolver();
        final Cursor cursor = contentReolver.query(uri, imageProjection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            PhotoItem item = readPhotoItem(cursor);
            cursor.close();
            return item;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Toast.makeText(context, StringUtils.getString(R.string.picturecreate_pictures_not_found), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Builds an image PhotoItem from the row the cursor points at. The caller must have positioned
     * the cursor and still owns closing it.
     */
    @NonNull
    private static PhotoItem readPhotoItem(Cursor cursor) {
        final int imageIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        final int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        final int bucketIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
        final int bucketNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        final String pictureFilePath = cursor.getString(pathColumnIndex);
        final String id = cursor.getString(imageIdColumnIndex);
        cursor.getString(bucketNameColumnIndex);
        final String bucketId = cursor.getString(bucketIdColumnIndex);
        final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        return new PhotoItem(id, pictureFilePath, bucketId, dateModified);
    }

    /**
     * Looks up an image by an exact match on its stored file path. A path written in any other
     * form finds nothing; the method then closes the cursor, shows a toast and returns null.
     */
    public static PhotoItem getPhotoItemByPath(final Context context, final String path) {
        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, MediaStore.Images.Media.DATA + "= ?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            PhotoItem item = readPhotoItem(cursor);
            cursor.close();
            return item;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_no_pictures_were_found));
            return null;
        }
    }

    private boolean isSupportedImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith("jpg") || path.endsWith("png");
    }
}
