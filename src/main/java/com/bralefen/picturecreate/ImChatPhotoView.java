package com.bralefen.picturecreate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.engine.logfile.LogManagerLite;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.im.R;
import com.bralefen.imchat.photodraweeview.OnViewTapListener;
import com.bralefen.imchat.photodraweeview.PhotoDraweeView;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.io.File;

//思信里面的图片浏览界面
public class ImChatPhotoView extends BaseActivity {
    private PhotoDraweeView photoView;
    private ProgressBar progressBar;
    /**
     * Optional; when null or empty, no low-resolution request is built for other users' images.
     */
    private String thumbUrl;
    private String originalUrl;
    /**
     * Chooses the loading path in onCreate, whether the progress bar is ever shown, and how
     * saveImage writes the file.
     */
    private boolean isSelf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review_view_new);
        Intent intent = getIntent();
        // TextUtils.isEmpty also covers a null extra; every later step, including isRemoteOriginal
        // and the MD5 in the save file name, depends on originalUrl being non-empty, so the screen
        // closes before reaching them.
        if (intent == null || !intent.hasExtra("originalUrl") || TextUtils.isEmpty(intent.getStringExtra("originalUrl"))) {
            finish();
            return;
        }
        thumbUrl = intent.getStringExtra("thumbUrl");
        originalUrl = intent.getStringExtra("originalUrl");
        isSelf = intent.getBooleanExtra("isSelf", false);
        initViews();
        // Must follow initViews: before it progressBar is null and showProgress would do nothing.
        showProgress();
        LivingLog.d("zs", "ActivityPhotoReview-----thumbUrl==" + thumbUrl + "    originalUrl===" + originalUrl);
        if (!isSelf) {
            ImageRequest originalImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUrl)).
                    setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true).build();
            // With no thumbUrl the low-resolution request is null, so the controller shows only
            // the original once it arrives.
            ImageRequest thumbImageRequest = TextUtils.isEmpty(thumbUrl) ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl)).
                    setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true).build();
            // setOldController lets Fresco reuse the view's current controller instead of building
            // a fresh one, and setAutoPlayAnimations starts animated images as soon as they are
            // set.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(originalImageRequest)
                    .setLowResImageRequest(thumbImageRequest).setOldController(photoView.getController()).setAutoPlayAnimations(true);
            builder.setControllerListener(new ControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    this.handleFinalImage(id, (ImageInfo) imageInfo, anim);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    this.handleIntermediateImage(id, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    // The bar is hidden as soon as the thumbnail fails, even while the original is
                    // still loading.
                    hideProgress();
                }

                private void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    hideProgress();
                    if (imageInfo == null) {
                        return;
                    }
                    // Gives the zoom view the decoded width and height so it can fit and scale the
                    // image; skipped when Fresco reports no image info.
                    photoView.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                }

                private void handleIntermediateImage(String id, ImageInfo imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    hideProgress();
                    LogManagerLite.getInstance().e("fresco sixin originalimage Loadfailed url=" + id);
                    if (null != throwable) {
                        LogManagerLite.getInstance().e("fresco sixin originalimage Loadfailed error=" + throwable.toString());
                    }
                }

                @Override
                public void onRelease(String id) {
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                }
            });
            AbstractDraweeController controller = builder.build();
            photoView.setController(controller);
        } else {
            // Own images may be a remote URL or a local path.
            if (isRemoteOriginal()) {
                loadOriginalImage();
            } else {
                // showProgress never shows the bar for own images, so hiding it here only makes
                // sure it stays gone.
                hideProgress();
                ImageRequest originalImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + originalUrl)).
                        setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true).build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().
                        setImageRequest(originalImageRequest).setOldController(photoView.getController()).
                        setAutoPlayAnimations(true);
                builder.setControllerListener(new ControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        this.handleFinalImage(id, (ImageInfo) imageInfo, anim);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        this.handleIntermediateImage(id, (ImageInfo) imageInfo);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        hideProgress();
                    }

                    private void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                        hideProgress();
                        if (imageInfo == null) {
                            return;
                        }
                        photoView.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                    }

                    private void handleIntermediateImage(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        hideProgress();
                        // Unlike the remote paths, a failed local load also tells the user with a
                        // toast, besides logging.
                        ToastUtils.showToast(getApplicationContext(), StringUtilsLite.getString(R.string.picturecreate_this_pic_is_bad_or_deleted));
                        LogManagerLite.getInstance().e("fresco sixin local originalimage Loadfailed url=" + id);
                        if (null != throwable) {
                            LogManagerLite.getInstance().e("fresco sixin local originalimage Loadfailed error=" + throwable.toString());
                        }
                    }

                    @Override
                    public void onRelease(String id) {
                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }
                });

                AbstractDraweeController controller = builder.build();
                photoView.setController(controller);
            }
        }
    }

    private void initViews() {
        photoView = (PhotoDraweeView) findViewById(R.id.imageview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // A long press opens the save dialog; returning true marks the press as handled so no
        // other click handling follows.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });
        // A tap anywhere on the image closes the screen.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ImChatPhotoView.this.finish();
            }
        });
    }

    private void showProgress() {
        // The bar appears only for other users' images; own images never show it.
        if (progressBar != null && !isSelf) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Only the http, https and ftp prefixes count as remote; anything else is read as a file path. */
    private boolean isRemoteOriginal() {
        return originalUrl.startsWith("http://") || originalUrl.startsWith("https://") || originalUrl.startsWith("ftp://");
    }

    private void showSaveDialog() {
        // Only OK in this dialog starts a save; cancel and the Trigger callback do nothing.
        CustomDialog dialog = new CustomDialog(this, R.style.CustomDialog, R.layout.save_img_to_mobile_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void Trigger(Object result) {
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                saveImage();
            }
        });
    }

    //保存图片
    private void saveImage() {
        // Runs on the AsyncTask pool so the file copy or image fetch stays off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The name is the save directory plus "capture_", the MD5 of originalUrl and
                // ".jpg", so the same image always maps to the same target path, whatever its real
                // format.
                String filePath = FileUtilsLite.getSaveImageDir() + File.separator + "capture_" + MD5Util.md5(originalUrl) + ".jpg";
                final File targetFile = new File(filePath);
                // The same test onCreate uses to pick the local loading path, so saving follows
                // how the image was shown.
                if (isSelf && !isRemoteOriginal()) {
                    // For own local images, originalUrl is read as a path and the file is copied
                    // byte for byte. If no file exists there, the save ends with no message.
                    final File file = new File(originalUrl);
                    if (!file.exists())//判断旧文件是否存在
                    {
                        return;
                    }
                    FileUtilsLite.copyFile(file, targetFile);
                    FileUtilsLite.refreshGallery(filePath);//刷新系统相册
                    ToastUtils.showToast(ImChatPhotoView.this, StringUtilsLite.getString(R.string.picturecreate_save_success));
                } else {
                    // Other users' images and own remote images are fetched and decoded again as a bitmap, which is then
                    // written to the target file.
                    ImageRequest imageRequests = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUrl)).setProgressiveRenderingEnabled(true).build();
                    // Asks Fresco's pipeline for the decoded image again; it may come from cache
                    // if it was just displayed.
                    DataSource<CloseableReference<CloseableImage>> dataSources = Fresco.getImagePipeline().fetchDecodedImage(imageRequests, getApplicationContext());
                    dataSources.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                            // With no bitmap nothing is written and no message is shown.
                            if (bitmap == null) {
                                return;
                            }
                            // The bitmap handed to onNewResultImpl is valid only until this method
                            // returns, so it is copied before any later use.
                            if (Looper.getMainLooper() != Looper.myLooper()) {
                                // An immutable ARGB_8888 copy that the posted task can still use
                                // after Fresco releases the original bitmap.
                                final Bitmap copyBmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                                // Posting to the view runs the write, gallery refresh and toast on
                                // the main thread.
                                photoView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (copyBmp == null || copyBmp.isRecycled()) {
                                            return;
                                        }
                                        BitmapUtilsLite.saveBitmap(copyBmp, targetFile);
                                        FileUtilsLite.refreshGallery(filePath);//刷新系统相册
                                        ToastUtils.showToast(ImChatPhotoView.this, StringUtilsLite.getString(R.string.picturecreate_save_success));
                                    }

                                });
                            } else {
                                // On the main thread the bitmap is copied and written at once,
                                // before the callback returns.
                                Bitmap copyBmp = Bitmap.createBitmap(bitmap);
                                if (copyBmp == null || copyBmp.isRecycled()) {
                                    return;
                                }
                                BitmapUtilsLite.saveBitmap(copyBmp, targetFile);
                                FileUtilsLite.refreshGallery(filePath);//刷新系统相册
                                ToastUtils.showToast(ImChatPhotoView.this, StringUtilsLite.getString(R.string.picturecreate_save_success));

                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource dataSource) {
                            ToastUtils.showToast(ImChatPhotoView.this, StringUtilsLite.getString(R.string.picturecreate_save_fail));
                        }
                    }, CallerThreadExecutor.getInstance());

                }


            }
        });
    }

    /**
     * Used only for own remote images; it builds no low-resolution request, and a failure is only
     * logged, with no toast.
     */
    private void loadOriginalImage() {
        if (TextUtils.isEmpty(originalUrl)) {
            return;
        }
        ImageRequest originalImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUrl)).
                setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true).build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().
                setImageRequest(originalImageRequest).setOldController(photoView.getController()).
                setAutoPlayAnimations(true);
        builder.setControllerListener(new ControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                this.handleFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                this.handleIntermediateImage(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                hideProgress();
            }

            private void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                hideProgress();
                if (imageInfo == null) {
                    return;
                }
                photoView.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
            }

            private void handleIntermediateImage(String id, ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                hideProgress();
                LogManagerLite.getInstance().e("fresco sixin originalimage Loadfailed url=" + id);
                if (null != throwable) {
                    LogManagerLite.getInstance().e("fresco sixin originalimage Loadfailed error=" + throwable.toString());
                }
            }

            @Override
            public void onRelease(String id) {
            }

            @Override
            public void onSubmit(String id, Object callerContext) {
            }
        });

        AbstractDraweeController controller = builder.build();
        photoView.setController(controller);
    }
}
