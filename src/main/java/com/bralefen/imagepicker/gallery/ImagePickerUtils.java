/*
 * Queries the external MediaStore for JPEG and PNG images on AsyncTask's shared thread pool. Each
 * result list goes to the caller's Handler as a Message whose what is one of the MSG_ constants
 * and whose obj is the list. Folder loads return FolderBean entries headed by an all-photos
 * folder. Photo loads return file paths headed by the string "camera". When the resolver or the
 * cursor is null, each loader falls back to a list holding only that head entry, so any message
 * sent carries at least one element.
 */
package com.bralefen.imagepicker.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：图片数据加载工具
 */
public class ImagePickerUtils {

    /**
     * Message.what values that let the receiving Handler tell the three result kinds apart.
     */
    public static final int MSG_ALL_PHOTOS = 100;
    public static final int MSG_FOLDERS = 101;
    public static final int MSG_BUCKET_PHOTOS = 102;

    public static void loadFolders(final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The last projection entry is a raw SQL expression. It takes the newest
                // date_modified within each group once the query is grouped by bucket.
                String[] thumbColumns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, " MAX (date_modified) AS photo_modify_lastest_time "};

                List<FolderBean> result = null;
                ContentResolver resolver = BaseApplication.getContext().getContentResolver();
                if (resolver != null) {
                    // The selection ends the WHERE condition with a closing parenthesis and
                    // appends GROUP BY bucket id. This relies on the provider wrapping the
                    // selection in parentheses. The query therefore returns one row per folder
                    // instead of one per image; for example, 40 images in 3 folders give 3 rows.
                    final String selection = MediaStore.Images.Media.MIME_TYPE + " =  ?  OR " +
                            MediaStore.Images.Media.MIME_TYPE + " =  ?  ) GROUP BY (" +
                            MediaStore.Images.Media.BUCKET_ID;
                    Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            thumbColumns, //要查询的列
                            selection,  // 过滤条件
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC ");
                    if (cur != null) {
                        // Capacity is rows plus 1, leaving room for the all-photos entry, which is
                        // added first and so always sits at index 0.
                        result = new ArrayList<FolderBean>(cur.getCount() + 1);
                        FolderBean allPhotoFolder = createAllPhotoFolder();
                        result.add(allPhotoFolder);
                        while (cur.moveToNext()) {
                            String floderId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String folderName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String imageName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            // The DATA path of each grouped row becomes that folder's preview
                            // image.
                            String preViewImage = cur.getString(
                                    cur.getColumnIndex(MediaStore.Images.Media.DATA));
                            FolderBean folderBean = new FolderBean();
                            folderBean.setName(folderName);
                            folderBean.setImage(preViewImage);
                            folderBean.setFolderId(floderId);
                            result.add(folderBean);
                        }
                        cur.close();
                    }
                }
                // Reached when there is no resolver or the query returned null. The caller still
                // receives the all-photos entry.
                if (result == null) {
                    result = new ArrayList<FolderBean>();
                    FolderBean allPhotoFolder = createAllPhotoFolder();
                    result.add(allPhotoFolder);
                }
                // Sent from the worker thread; the Handler delivers it on the looper it was
                // created with.
                Message msg = handler.obtainMessage(MSG_FOLDERS);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * Only the localized name is set; folder id and image keep their defaults.
     */
    private static FolderBean createAllPhotoFolder() {
        FolderBean folderBean = new FolderBean();
        folderBean.setName(StringUtils.getString(R.string.gallery_all_photo));
        return folderBean;
    }

    public static void loadAllPhotos(final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<String> result = null;
                ContentResolver resolver = BaseApplication.getContext().getContentResolver();
                if (resolver != null) {
                    String[] columns = { MediaStore.Images.Media.DATA };
                    // Matches JPEG and PNG across every bucket, newest DATE_MODIFIED first.
                    final String selection = MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=?";
                    Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, //要查询的列
                            selection,  // 过滤条件
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
                    if (cur != null) {
                        result = new ArrayList<String>(cur.getCount() + 1);
                        // The "camera" marker takes index 0, so kept paths start at index 1.
                        result.add("camera");
                        int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cur.moveToNext()) {
                            String absolutePath = cur.getString(dataColumn);
                            // Rows whose file no longer exists on disk are skipped. The list can
                            // therefore be shorter than the cursor count plus one, and the
                            // capacity is only an upper bound.
                            if (!new File(absolutePath).exists()) {
                                continue;
                            }
                            result.add(absolutePath);
                        }
                        cur.close();
                    }
                }
                if (result == null) {
                    result = new ArrayList<String>();
                    result.add("camera");
                }
                Message msg = handler.obtainMessage(MSG_ALL_PHOTOS);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * index plays no part in the query; it is returned unchanged in msg.arg1 alongside the result
     * list.
     */
    public static void loadBucketPhotos(final String bucketId, final int index, final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<String> result = null;
                ContentResolver resolver = BaseApplication.getContext().getContentResolver();
                if (resolver != null) {
                    String[] columns = { MediaStore.Images.Media.DATA };
                    // The bucket id binds to the first placeholder. The MIME test is parenthesized
                    // so the AND applies to both types.
                    final String selection = MediaStore.Images.Media.BUCKET_ID + " = ?  AND ("
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=?)";
                    Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, //要查询的列
                            selection,  // 过滤条件
                            new String[]{bucketId, "image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
                    if (cur != null) {
                        result = new ArrayList<String>(cur.getCount() + 1);
                        result.add("camera");
                        int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cur.moveToNext()) {
                            String absolutePath = cur.getString(dataColumn);

                            result.add(absolutePath);
                        }
                        cur.close();
                    }
                }
                if (result == null) {
                    result = new ArrayList<String>();
                    result.add("camera");
                }
                Message msg = handler.obtainMessage(MSG_BUCKET_PHOTOS);
                msg.arg1 = index;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

}
