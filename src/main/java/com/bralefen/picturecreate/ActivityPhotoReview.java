/*
 * Full-screen viewer for one image named in the launching intent. A local thumbnail, when given,
 * is drawn first. The full image is then either decoded from a local file or fetched by URL
 * through the Fresco loader, and it replaces the thumbnail when it arrives. A PhotoViewAttacher
 * wraps the ImageView for zoom, closes the screen on tap and, if the caller asked for it, offers a
 * save dialog on long press. Saving runs on a background pool and either copies the source file or
 * encodes the bitmap kept in loadedBitmap, so the load and save paths share that field and
 * sourceIsFile.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.BaseActivity;
import com.bralefen.baseui.R;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityPhotoReview extends BaseActivity {
    private String smallImagePath;
    private int msgId;
    private String imagePath;
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    private ProgressBar progressBar;
    /**
     * Set only when the image path is not an http, https or ftp URL; saveImage then copies the
     * file itself instead of encoding loadedBitmap.
     */
    private boolean sourceIsFile;
    private Bitmap loadedBitmap;    // 已加载的bitmap，保存时使用
    private boolean needSave;       // 长按是否可保存图片，默认不可

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review_view);
        Intent intent = getIntent();
        // Without a non-empty image extra there is nothing to show, so the screen closes before
        // any view is set up.
        if (intent == null || !intent.hasExtra("image") || TextUtils.isEmpty(intent.getStringExtra("image"))) {
            finish();
            return;
        }
        smallImagePath = intent.getStringExtra("simage");
        msgId = intent.getIntExtra("msgId", 0);
        imagePath = intent.getStringExtra("image");
        // Must be read before setupPhotoAttacher, which registers the long-press save listener
        // only when this is true.
        needSave = intent.getBooleanExtra("needSave", false);
        LivingLog.e("fjh","ActivityPhotoReview file:" + imagePath);
        // Views are looked up first because the attacher wraps imageView.
        initViews();
        setupPhotoAttacher();

        LivingLog.d("showthm", "展示小图=="+smallImagePath);
        // The thumbnail gives an immediate picture and becomes the save source for a remote image
        // until the full download replaces it.
        if (!TextUtils.isEmpty(smallImagePath)) {
            LivingLog.e("fjh","show small image sync");
            File file = new File(smallImagePath);
            if (file != null && file.exists()) {
                Bitmap bitmap = BitmapUtilsLite.decodeFile(smallImagePath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    loadedBitmap = bitmap;
                    imageView.setImageBitmap(bitmap);
                    photoViewAttacher.update();
                }
            }
        }

        // Only these three URL schemes go to the network loader; any other string is treated as a
        // local file path.
        if (imagePath.startsWith("http://") || imagePath.startsWith("https://") || imagePath.startsWith("ftp://")) {
            loadRemoteImage(imagePath);
        }
        else {
            hideProgress();
            sourceIsFile = true;
            LivingLog.e("fjh","show big image sync");
            // This bitmap is not stored in loadedBitmap, because for a local source saveImage
            // copies the original file instead.
            Bitmap bitmap = LowMemoryBitmapUtils.decodeFileSampled(imagePath, 2);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                photoViewAttacher.update();
            } else {
                ToastUtils.showToast(ActivityPhotoReview.this, StringUtilsLite.getString(R.string.picturecreate_this_pic_is_bad_or_deleted));
            }
        }
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.imageview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void setupPhotoAttacher() {
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            public void N_() {
                finish();
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        if (needSave) {
            photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showSaveDialog();
                    // Returning false leaves the long press unconsumed, so other handlers still
                    // receive it.
                    return false;
                }
            });
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showSaveDialog() {
        CustomDialog dialog = new CustomDialog(this, R.style.CustomDialog, R.layout.save_img_to_mobile_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Only the confirm button triggers a save; cancel and the generic result callback do
        // nothing.
        dialog.setDismissListener(new CustomDialog.DismissListener() {

            @Override
            public void onCLickOk() {
                saveImage();
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object result) {

            }
        });
    }

    private void saveImage() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The file name hashes the source path, so saving the same image again targets the
                // same file name.
                String filePath = FileUtilsLite.getSaveImageDir() + File.separator + "capture_" + MD5Util.md5(imagePath) + ".jpg";
                File file = new File(filePath);
                if (sourceIsFile) {
                    File srcFile = new File(imagePath);
                    // A missing source file, or an absent or recycled bitmap, ends the task
                    // silently with no toast.
                    if (!srcFile.exists()) {
                        return;
                    }
                    FileUtilsLite.copyFile(srcFile, file);
                } else {
                    if (loadedBitmap == null || loadedBitmap.isRecycled()) {
                        return;
                    }
                    // For a remote image this is the downloaded copy, or the thumbnail if the
                    // download has not finished or has failed.
                    BitmapUtilsLite.saveBitmap(loadedBitmap, file);
                }
                FileUtilsLite.scanMediaFile(filePath);
                ToastUtils.showToast(ActivityPhotoReview.this, StringUtilsLite.getString(R.string.picturecreate_save_success));
            }
        });
    }

    private void loadRemoteImage(String url) {
        FrescoImageLoader.getInstance().loadBitmap(url, this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The pipeline's bitmap is only valid during this callback, so a copy is made
                    // before it is handed to the UI thread.
                    final Bitmap copy = Bitmap.createBitmap(bitmap);
                    ActivityPhotoReview.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            try {
                                if (copy != null && !copy.isRecycled()) {
                                    // The downloaded copy replaces the thumbnail as the bitmap
                                    // that saveImage will write.
                                    loadedBitmap = copy;
                                    imageView.setImageBitmap(copy);
                                    photoViewAttacher.update();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A result without a usable bitmap shows an error toast and closes the viewer.
                    ActivityPhotoReview.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            ToastUtils.showToast(ActivityPhotoReview.this, StringUtilsLite.getString(R.string.picturecreate_not_support_gift));
                            finish();
                        }
                    });
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure only the progress bar is hidden; any thumbnail already shown stays on
                // screen.
                ActivityPhotoReview.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference so the bitmap can be collected; it is not recycled here.
        loadedBitmap = null;
    }
}
