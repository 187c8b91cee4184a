package com.bralefen.main.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.utils.PermisionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media picker screen: the device's images or videos from MediaStore, grouped by folder, in a
 * GalleryVideoFragment grid. The picks come back as RESULT_OK with a parcelable list under "param1".
 * Callers set it up with builder().
 */
public class MediaPrepareActivity extends BaseFragmentActivity implements GalleryVideoFragment.MyListener {
    public static final int REQUEST_CODE = 1000 + 1;
    private static final String KEY_BUILDER = "builder";
    private static final int PAGE_SIZE = 60;
    private static final int REQUEST_PERMISSION = 10025;
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};

    private BuilderBean builderBean;
    private GalleryVideoFragment fragment;
    private final ArrayList<LocalMediaFolder> folders = new ArrayList<>();
    private LocalFolderAdapter folderAdapter;
    private RecyclerView folderList;
    private TextView titleView;
    private TextView confirmView;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The picked list when the result is this screen's own (started without a request code),
     * else null.
     */
    public static List<LocalMediaData> parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getParcelableArrayListExtra("param1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builderBean = (BuilderBean) getIntent().getSerializableExtra(KEY_BUILDER);
        if (builderBean == null) {
            builderBean = new BuilderBean();
        }
        setContentView(R.layout.media_prepare);
        titleView = findViewById(R.id.media_prepare_title);
        confirmView = findViewById(R.id.media_prepare_confirm);
        folderList = findViewById(R.id.media_prepare_folders);
        findViewById(R.id.media_prepare_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.media_prepare_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.previewSelected();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.upload();
            }
        });
        folderAdapter = new LocalFolderAdapter(this, folders);
        folderAdapter.setFolderSelectListener(new LocalFolderAdapter.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(LocalMediaFolder folder) {
                folderList.setVisibility(View.GONE);
                titleView.setText(folder.name);
                fragment.showFolder(folder);
            }
        });
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setAdapter(folderAdapter);

        fragment = (GalleryVideoFragment) getSupportFragmentManager().findFragmentById(R.id.media_prepare_content);
        if (fragment == null) {
            fragment = new GalleryVideoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.media_prepare_content, fragment).commitAllowingStateLoss();
        }
        fragment.builderBean = builderBean;
        fragment.setListener(this);

        if (PermisionUtils.hasAllPermissions(this, PERMISSIONS)) {
            loadFolders();
        } else {
            PermisionUtils.requestMissingPermissions(this, REQUEST_PERMISSION, PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && PermisionUtils.verifyGrantResults(permissions, grantResults)) {
            loadFolders();
        }
    }

    /**
     * Reads MediaStore off the main thread, then shows the folder of all items.
     */
    private void loadFolders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalMediaFolder> result = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        folders.clear();
                        folders.addAll(result);
                        folderAdapter.notifyDataSetChanged();
                        titleView.setText(folders.get(0).name);
                        fragment.showFolder(folders.get(0));
                    }
                });
            }
        }).start();
    }

    /**
     * All items newest first, then one folder per bucket. Videos outside the duration range are
     * left out.
     */
    private List<LocalMediaFolder> queryFolders() {
        boolean video = builderBean.mediaType == 2;
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, "bucket_display_name", MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, "bucket_display_name", MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE};
        LocalMediaFolder all = new LocalMediaFolder(video ? "所有视频" : "所有照片");
        Map<String, LocalMediaFolder> buckets = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                LocalMediaData data = new LocalMediaData();
                data.path = cursor.getString(0);
                data.width = cursor.getInt(2);
                data.height = cursor.getInt(3);
                data.fileSize = cursor.getLong(4);
                if (video) {
                    data.mimeType = "video";
                    data.duration = cursor.getLong(5);
                    if (data.duration < builderBean.minDuration || data.duration > builderBean.maxDuration) {
                        continue;
                    }
                }
                if (TextUtils.isEmpty(data.path)) {
                    continue;
                }
                all.mediaList.add(data);
                String bucket = cursor.getString(1);
                if (bucket != null) {
                    LocalMediaFolder folder = buckets.get(bucket);
                    if (folder == null) {
                        folder = new LocalMediaFolder(bucket);
                        buckets.put(bucket, folder);
                    }
                    folder.mediaList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<LocalMediaFolder> result = new ArrayList<>();
        result.add(all);
        result.addAll(buckets.values());
        return result;
    }

    /**
     * limit counts pages of PAGE_SIZE items. The page is a copy, as the grid adds to it.
     */
    @Override
    public List<LocalMediaData> loadMedia(int page, int limit, LocalMediaFolder folder) {
        List<LocalMediaData> list = new ArrayList<>();
        if (folder == null) {
            return list;
        }
        int from = (page - 1) * PAGE_SIZE * limit;
        int to = Math.min(folder.mediaList.size(), from + PAGE_SIZE * limit);
        if (from < to) {
            list.addAll(folder.mediaList.subList(from, to));
        }
        return list;
    }

    @Override
    public void onSelectCountChanged(int count) {
        confirmView.setText(count > 0 ? String.format("完成(%d/%d)", count, builderBean.maxSelectCount) : "完成");
        confirmView.setEnabled(count > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * How the picker behaves: what it lists, how many may be picked, and what is done to a
     * picked image before it is handed back.
     */
    public static class BuilderBean implements Serializable {
        /** 1 images, 2 videos. */
        public int mediaType = 1;
        public int maxSelectCount = 9;
        /** 1 puts a camera tile first in the grid. */
        public int cameraType;
        public int selectMode;
        public boolean needCrop;
        public boolean allowGif = true;
        public boolean selfCompress;
        public long maxFileSize = 20 * 1024 * 1024;
        public long minDuration;
        public long maxDuration = Long.MAX_VALUE;
        public int maxWidth = 1080;
        public int maxHeight = 1920;
        public int aspectX = 1;
        public int aspectY = 1;
        public int huaweiAspectX = 1;
        public int huaweiAspectY = 1;
        public int cropMaxWidth = 1080;
        public int cropMaxHeight = 1080;
    }

    public static class Builder {
        private final BuilderBean bean = new BuilderBean();

        public Builder setMediaType(int mediaType) {
            bean.mediaType = mediaType;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            bean.maxSelectCount = maxCount;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            bean.cameraType = showCamera ? 1 : 0;
            return this;
        }

        public Builder setSelectMode(int selectMode) {
            bean.selectMode = selectMode;
            return this;
        }

        public Builder setCrop(boolean crop) {
            bean.needCrop = crop;
            return this;
        }

        /** In milliseconds. */
        public Builder setMinDuration(int minDuration) {
            bean.minDuration = minDuration;
            return this;
        }

        /** In milliseconds. */
        public Builder setMaxDuration(int maxDuration) {
            bean.maxDuration = maxDuration;
            return this;
        }

        public void start(Activity activity) {
            startForResult(activity, REQUEST_CODE);
        }

        public void start(Activity activity, int requestCode) {
            startForResult(activity, requestCode);
        }

        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, MediaPrepareActivity.class);
            intent.putExtra(KEY_BUILDER, bean);
            activity.startActivityForResult(intent, requestCode);
        }

        public Builder setAllowGif(boolean allowGif) {
            bean.allowGif = allowGif;
            return this;
        }

        /** In bytes. */
        public Builder setMaxFileSize(long maxFileSize) {
            bean.maxFileSize = maxFileSize;
            return this;
        }
    }
}
