/*
 * Shows one media folder as a paged three-column grid, lets the user pick items in order, and
 * returns the picked list to the host activity as its result. Pages come from the MyListener the
 * host supplies. Taps go through toggleSelection, which keeps selectedMedia, each item's
 * selectIndex and the folder's selectedCount in step and reports the count back. upload checks the
 * first picked item, then either crops it with UCrop or goes straight to compressAndUpload, which
 * prepares files on an IO thread and ends in finishWithResult. Camera, crop and preview screens
 * are started on the activity, so the host must pass their results to handleActivityResult, which
 * reads cameraPhotoPath, cropOutputPath and pendingMedia as they were set before the launch.
 */
package com.bralefen.main.media.gallery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.view.buff.HandlerScheduler;
import com.bralefen.main.media.scan.ImageNewScanActivity;
import com.bralefen.main.media.scan.ImageScanBuilder;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.PermisionUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.yuewan.video.VideoBuilder;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

public class GalleryVideoFragment extends GalleryBaseFragment<LocalMediaData> {
    /**
     * Folder whose items are shown. toggleSelection changes its selectedCount, so it must be set,
     * by showFolder or directly, before any tap.
     */
    public LocalMediaFolder folder;
    /**
     * Limits and options for picking, cropping, compressing and the camera tile. It is read in
     * initRecyclerView, so it must be set before onViewCreated runs.
     */
    public MediaPrepareActivity.BuilderBean builderBean;
    /**
     * Evaluates to 1002. handleActivityResult compares the incoming request code with it to
     * recognise a camera capture.
     */
    public final int requestCodeCamera = 1000 + 2;
    public HeaderEasyAdapter<LocalMediaData> adapter;
    protected MyListener listener;
    private GridLayoutManager layoutManager;
    /**
     * Set just before the capture intent is sent and read when its result comes back. It may be
     * replaced by the path of a smaller copy.
     */
    private String cameraPhotoPath;
    /**
     * Item being cropped. cropImage sets it, and the crop result gives it a new path and size
     * before it is sent on.
     */
    private LocalMediaData pendingMedia;
    private final int requestCodeOther = 1000 + 3;
    /**
     * Items in pick order. The item at index i has selectIndex i + 1, and the numbers shown on the
     * grid rely on this.
     */
    private List<LocalMediaData> selectedMedia = new ArrayList<>();
    /**
     * Crop destination. cropImage fills it in and the crop result reads it back.
     */
    private String cropOutputPath = "";

    @Override
    protected void loadPage(int pageNum) {
        // With no listener nothing loads. With no adapter the page is fetched but dropped.
        if (listener != null) {
            // Asks for the given page with a limit argument of 1, filtered to the current folder.
            List<LocalMediaData> list = listener.loadMedia(pageNum, 1, folder);
            if (adapter != null) {
                setPageData(list, pageNum);
                // A fresh first page puts the grid back at the top, for example after showFolder
                // switches folders.
                if (pageNum == 1) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
    }

    @Override
    public void upload() {
        // This is the same list object as selectedMedia, not a copy, so later path and size
        // changes show up on the selected items themselves.
        List<LocalMediaData> media = selectedMedia;
        // Every selected file must still exist. The first missing one stops the upload with a
        // toast naming its path.
        for (LocalMediaData m : selectedMedia) {
            if (!FileUtils.fileExists(m.getPath())) {
                ToastUtils.showToastText(BaseApplication.getContext(), String.format("文件%s不存在" ,m.getPath()));
                return;
            }
        }

        if (media.isEmpty()) {
            return;
        }

        // The gif, size and crop checks all look only at the first selected item.
        if(!builderBean.allowGif &&  media.get(0).path.endsWith(".gif")){
            ToastUtils.showToastText(BaseApplication.getContext(), String.format("暂不支持上传动态图"));
            return;
        }

        // The toast shows the limit in whole megabytes by integer division. For example, 5242880
        // bytes shows as 5.
        if(media.get(0).fileSize > builderBean.maxFileSize){
            ToastUtils.showToastText(BaseApplication.getContext(), String.format("仅支持%sM以内的图片上传",(builderBean.maxFileSize/1024/1024)));
            return;
        }

        // Only a non-gif image goes to the cropper, and cropImage crops just the first item of the
        // list.
        if (builderBean.needCrop && media.get(0).isImage() && !media.get(0).path.endsWith(".gif")) {
            cropImage(media);
        } else {
            compressAndUpload(media);
        }
    }

    /**
     * The mapping runs off the main thread and the result is delivered through
     * HandlerScheduler.mainThread(), since the subscriber touches the activity. Images
     * are re-encoded only when selfCompress is set. Gifs keep their path.
     */
    private void compressAndUpload(final List<LocalMediaData> list) {
        // The loading view is hidden again in finishWithResult or in the error handler.
        showLoading();
        Observable.just(list)
                .map(new Function<List<LocalMediaData>, List<LocalMediaData>>() {
                    @Override
                    public List<LocalMediaData> apply(@NonNull List<LocalMediaData> localMediaData) throws Exception {
                        // 视频不压缩，保持原样
                        if (localMediaData.size() > 0 && localMediaData.get(0).isVideo()) {
                            if (!localMediaData.get(0).isVideoThumbExist()) { //生成视频缩略图
                                // A thumbnail is generated into the shared cache directory only
                                // when the item has none yet.
                                String thumbPath = BitmapUtils.getVideoThumbPath(localMediaData.get(0).path, getCacheDir());
                                localMediaData.get(0).thumb = thumbPath;
                            }
                            return localMediaData;
                        }
                        // Each non-gif item is re-encoded into the temp directory under a file
                        // name made from the current time in milliseconds. Its path then points at
                        // the copy, and its size is read from the copy.
                        if (builderBean.selfCompress) {
                            String cacheDir = FileUtilsLite.getTempDir(BaseApplication.getContext());
                            for (LocalMediaData mediaData : localMediaData) {
                                if (mediaData.isGif())
                                    continue;
                                File file = new File(cacheDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                                ImageFileUtils.compressToFile(mediaData.path, file);
                                mediaData.path = file.getAbsolutePath();
                                int[] dem = ImageFileUtils.getImageSize(mediaData.path);
                                if (dem != null) {
                                    mediaData.width = dem[0];
                                    mediaData.height = dem[1];
                                }
                            }
                        } else {
                            List<String> paths = new ArrayList<>();
                            if (!paths.isEmpty()) {
                                List<File> results = Luban.a(BaseApplication.getContext()).b(getCameraDir()).a(paths).b();
                                for (int i = 0; i < results.size(); i++) {
                                    String path = paths.get(i);
                                    String compressPath = results.get(i).getAbsolutePath();
                                    for (LocalMediaData mediaData : localMediaData) {
                                        if (mediaData.path.equals(path)) {
                                            mediaData.path = compressPath;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Sizes are read for every item here, gifs included. getImageSize
                            // returns null when a dimension reads as zero, and then the stored
                            // width and height are left as they were.
                            for (LocalMediaData mediaData : localMediaData) {
                                int[] dem = ImageFileUtils.getImageSize(mediaData.path);
                                if (dem != null) {
                                    mediaData.width = dem[0];
                                    mediaData.height = dem[1];
                                }
                            }
                        }
                        return localMediaData;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<List<LocalMediaData>>() {
            @Override
            public void accept(@NonNull List<LocalMediaData> localMediaData) throws Exception {
                // The activity may have finished while files were being prepared. In that case
                // nothing is delivered.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    finishWithResult(localMediaData);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // The toast is always shown, but the loading view is hidden only while the
                // activity is still alive.
                ToastUtils.showToastText(getContext(), "发送失败");
                if (getActivity() != null && !getActivity().isFinishing())
                    hideLoading();
            }
        });
    }

    /**
     * Static so that code without a fragment instance, such as the mapping step, can use the same
     * cache location.
     */
    public static String getCacheDir() {
        return FileUtils.getCacheDirectory(BaseApplication.getContext());
    }

    private void finishWithResult(List<LocalMediaData> list) {
        hideLoading();
        // Copied into a raw ArrayList because putParcelableArrayListExtra accepts only an
        // ArrayList. The receiver reads the list under the key "param1".
        ArrayList ar = new ArrayList();
        ar.addAll(list);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("param1", ar);
        // The caller has already checked that the activity is present and not finishing.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    private void notifySelectCount() {
        if (listener != null) {
            listener.onSelectCountChanged(selectedMedia.size());
        }
    }


    /**
     * The folder is assigned before loading so that loadPage queries the new folder.
     */
    public void showFolder(LocalMediaFolder loadFolder) {
        folder = loadFolder;
        loadPage(1);
        if (adapter == null) {
            return;
        }
        // Checking the footer count means that repeated folder switches add the 100dp blank footer
        // only once. The span lookup lets it fill the full row width.
        if (adapter.getFooterViewsCount() == 0) {
            View footerView = new View(getContext());
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(100f)));
            adapter.addFooterView(footerView);
        }
    }

    public void previewSelected() {

        // The kind of preview is chosen by the first selected item, either an image pager or a
        // single video player.
        if (adapter.getRealItemCount() > 0 && selectedMedia.size() > 0) {
            if (selectedMedia.get(0).isImage()) {
                List<LocalMediaData> images = new ArrayList<>();
                List<Rect> rects = new ArrayList<>();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    LocalMediaData data = selectedMedia.get(i);
                    // Each item carries a Rect of its on-screen cell for the preview transition.
                    // When the cell is off screen or in another folder, the Rect stays empty, and
                    // rects keeps the same order as images.
                    if (data.selectIndex > 0) {
                        images.add(data);
                        Rect rect = new Rect();
                        int realIndex = adapter.getItems().indexOf(data);
                        if (realIndex >= 0) {
                            // The adapter index is shifted by the header count, so the camera tile
                            // does not offset the lookup.
                            View view = layoutManager.findViewByPosition(realIndex + adapter.getHeaderViewsCount());
                            if (view != null) {
                                view.getGlobalVisibleRect(rect);
                            }
                        }
                        rects.add(rect);
                    }
                }
                ImageScanBuilder builder = new ImageScanBuilder(images).setShowConfirm(true).setPosition(0).setHighlightRects(rects);
                // If the preview screen returns a result, handleActivityResult calls upload.
                ImageNewScanActivity.newBuilder().setScanBuilder(builder).start(getActivity());
            } else if (selectedMedia.get(0).isVideo()) {
                VideoBuilder builderVideo = new VideoBuilder();
                builderVideo.setVideoData(selectedMedia.get(0)).build(getContext());
            }
        }
    }

    /**
     * media选中或反选
     *
     * @param position
     * @param media
     */
    private void toggleSelection(int position, LocalMediaData media) {
        // A tap on a selected item deselects it. The remaining items are renumbered in pick order.
        if (media.selectIndex > 0) {
            media.selectIndex = 0;
            adapter.notifyItemChanged(position);
            selectedMedia.remove(media);
            // Example: A, B and C hold 1, 2 and 3. After B is removed, A stays 1, C changes from 3
            // to 2, and only C's cell is refreshed.
            for (int i = 0; i < selectedMedia.size(); i++) {
                LocalMediaData m = selectedMedia.get(i);
                if (m.selectIndex != i + 1) {
                    m.selectIndex = i + 1;
                    int idx = adapter.getItems().indexOf(m);
                    if (idx >= 0) {
                        adapter.notifyItemChanged(idx + adapter.getHeaderViewsCount());
                    }
                }
            }
            folder.selectedCount--;
            notifySelectCount();
            return;
        }
        int selectCount = selectedMedia.size();
        // A full selection rejects the tap with a toast. Because the test also needs at least one
        // selected item, a maxSelectCount of 0 never blocks.
        if (selectCount == builderBean.maxSelectCount && selectCount > 0) {
            if (media != null && "video".equals(media.mimeType)) {
            } else {
            }
            ToastUtils.showToastText(getActivity(), String.format("只能选取%d个", builderBean.maxSelectCount));
            notifySelectCount();
            return;
        }
        // 大约20M
        if (media.isImage() && media.fileSize > (20 * 1024 * 1024)) {
            ToastUtils.showToastText(getActivity(), "请选择小于20M的图片");
            notifySelectCount();
            return;
        }
        adapter.notifyItemChanged(position);
        // The guard stops a repeated add from counting twice. The item then gets the next number,
        // for example 3 when two are already selected.
        if (selectedMedia.indexOf(media) < 0) {
            selectedMedia.add(media);
            folder.selectedCount++;
        }
        media.selectIndex = selectedMedia.size();
        notifySelectCount();
    }


    protected void initRecyclerView() {
        // The selector callback and the whole-cell click both lead to toggleSelection, so either
        // one toggles the item.
        adapter = new HeaderEasyAdapter<LocalMediaData>(getActivity(), new ArrayList<>(), new GalleryImageItemListener() {
            @Override
            public void onItemSelect(int position, LocalMediaData item) {
                toggleSelection(position, item);
            }
        }) {
            @Override
            protected ItemViewHolder getViewHolder(int type) {
                return new GalleryItemHolder();
            }
        };
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int p, Object item) {
                handleItemClick(p, (LocalMediaData) item);
            }

            public void handleItemClick(int position, LocalMediaData item) {
                toggleSelection(position, item);
            }
        });
        // Three columns. The span lookup below lets the footer take all of them.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        getRecyclerView().setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFooter(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        getRecyclerView().setNestedScrollingEnabled(true);
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The column is derived from the adapter position, headers included, so the camera
                // tile counts as column 0.
                int ipos = parent.getChildAdapterPosition(view);
                int i = ipos % 3;
                if (i == 0) {
                    // Left, middle and right cells each give up 3dp in total (3+0, 2+1, 0+3), so
                    // all three columns keep equal widths.
                    outRect.left = DensityUtil.dpToPx(parent.getContext(), 3);
                } else if (i == 1) {
                    outRect.left = DensityUtil.dpToPx(parent.getContext(), 2);
                    outRect.right = DensityUtil.dpToPx(parent.getContext(), 1);
                } else {
                    outRect.right = DensityUtil.dpToPx(parent.getContext(), 3);
                }
                outRect.top = DensityUtil.dpToPx(parent.getContext(), 2);
            }
        });
        initAdapter(adapter, true);

        // A cameraType of 1 puts a camera tile in front of the grid as a header.
        if (builderBean.cameraType == 1) {
            ImageView imageView = new ImageView(getActivity());
            // The cells lose 9dp across a row, so the tile matches a grid cell. Example: a 1080px
            // screen at 3x density gives (1080 - 27) / 3 = 351px.
            int dim = (DisplayUtils.getScreenWidth() - DensityUtil.dpToPx(9)) / 3;
            imageView.setLayoutParams(new ViewGroup.LayoutParams(dim, dim));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.jb);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If any of the three permissions is missing, they are requested with code
                        // 10024, and the camera is not opened on this tap.
                        if (PermisionUtils.hasAllPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            // The capture is written to a file named by the current time in
                            // milliseconds, inside getCameraDir.
                            cameraPhotoPath = new File(getCameraDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // From Android Q on, the output Uri comes from FileProvider using the
                            // package name plus ".fileProvider" as the authority. Older versions
                            // use Utils.getFileUri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? FileProvider.getUriForFile(AppEnvLite.getAppContext(), AppEnvLite.getPackageName2() + ".fileProvider", new File(cameraPhotoPath)) : Utils.getFileUri(getActivity(), new File(cameraPhotoPath)));
                            PackageManager pm = getActivity().getPackageManager();
                            // The capture is launched only when some activity can handle the
                            // intent. Otherwise the tap does nothing.
                            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                getActivity().startActivityForResult(intent, requestCodeCamera);
                            }
                        } else {
                            PermisionUtils.requestMissingPermissions(getActivity(), 10024, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});

                        }
                    } catch (Exception v_e) {
                        // Any failure while building or launching the intent is only logged.
                        HLog.log("BaseFragment", "initView onClick:" + v_e.getMessage());
                    }
                }
            });
            if (builderBean.cameraType == 1)
                adapter.addHeaderView(imageView);
        }
    }




    private void fixImageOrientation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are handled. Normal, flipped or missing orientation
            // leaves the file untouched.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
            }
            if (rotation != 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotation);
                // The whole image is decoded, rotated and written back over the same path. Both
                // bitmaps are then recycled to free their memory.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
                FileUtils.saveBitmap(rotated, path);
                if (bitmap != null && bitmap.isRecycled() == false) {
                    bitmap.recycle();
                }
                if (rotated != null && rotated.isRecycled() == false) {
                    rotated.recycle();
                }
            }
        } catch (Exception exif) {
            // If reading EXIF or writing the file fails, the error is logged and the file is kept
            // as it was.
            LivingLog.logError("BaseFragment", "ExifInterface error", exif);
        }
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeCamera) {
            // Any result other than a cancel counts, provided the capture file exists.
            if (resultCode != Activity.RESULT_CANCELED && FileUtils.fileExists(cameraPhotoPath)) {
                fixImageOrientation(cameraPhotoPath);
                BitmapUtilsLite.BitmapWH bmpWH = null;
                try {
                    bmpWH = BitmapUtils.readBitmapSize(cameraPhotoPath);
                    // A capture wider than maxWidth is scaled and center-cropped to exactly
                    // maxWidth by maxHeight, then saved as a JPEG at quality 80 in the cache.
                    // Example: 4000 wide with a 1080 by 1920 limit gives 1080 by 1920.
                    if (bmpWH.width > builderBean.maxWidth) {
                        Bitmap bmp = BitmapFactory.decodeFile(cameraPhotoPath);
                        bmp = ThumbnailUtils.extractThumbnail(bmp, builderBean.maxWidth, builderBean.maxHeight);
                        String tempDir = FileUtils.getCacheDirectory(getContext());
                        File file = new File(tempDir, System.currentTimeMillis() + ".jpg");
                        BitmapUtils.saveJpegToFile(bmp, file, 80);
                        cameraPhotoPath = file.getAbsolutePath();
                        bmpWH = BitmapUtils.readBitmapSize(cameraPhotoPath);
                    }
                } catch (Exception e) {
                    LivingLog.logError("BaseFragment", "readBitmapSize error", e);
                }
                // If the size could not be read, the capture is dropped without a message.
                if (bmpWH == null) {
                    return;
                }
                List<LocalMediaData> list = new ArrayList<>();
                LocalMediaData media = new LocalMediaData();
                media.path = cameraPhotoPath;
                media.width = bmpWH.width;
                media.height = bmpWH.height;
                list.add(media);
                // The same crop-or-compress choice as in upload, but for the single captured
                // photo.
                if (builderBean.needCrop && media.isImage() && !media.path.endsWith(".gif")) {
                    cropImage(list);
                } else {
                    compressAndUpload(list);
                }
                return;
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The result code is not looked at here. Size is read straight from cropOutputPath and
            // resized by the same rule as a capture.
            try {
                BitmapUtilsLite.BitmapWH bmpWH = BitmapUtils.readBitmapSize(cropOutputPath);
                if (bmpWH.width > builderBean.maxWidth) {
                    Bitmap bmp = BitmapFactory.decodeFile(cropOutputPath);
                    bmp = ThumbnailUtils.extractThumbnail(bmp, builderBean.maxWidth, builderBean.maxHeight);
                    String tempDir = FileUtils.getCacheDirectory(getActivity());
                    File file = new File(tempDir, System.currentTimeMillis() + ".jpg");
                    BitmapUtils.saveJpegToFile(bmp, file, 80);
                    // pendingMedia is the item cropImage stored, so the edited file replaces its
                    // original path.
                    pendingMedia.path = file.getAbsolutePath();
                    bmpWH = BitmapUtils.readBitmapSize(pendingMedia.path);
                } else {
                    pendingMedia.path = cropOutputPath;
                }
                List<LocalMediaData> list = new ArrayList<>();
                pendingMedia.width = bmpWH.width;
                pendingMedia.height = bmpWH.height;
                list.add(pendingMedia);
                compressAndUpload(list);
                // Returning here skips the preview check below. If an exception occurs instead,
                // control falls through to that check.
                return;
            } catch (Exception e) {
            }
        }

        // Any other request is tried as a preview result. A confirmed preview starts the normal
        // upload of the current selection.
        if (ImageNewScanActivity.parseResult(requestCode, resultCode, data) != null) {
            upload();
        }
    }

    private void cropImage(List<LocalMediaData> list) {
        try {
            // Only the first item is cropped. Its reference is kept for the crop result.
            pendingMedia = list.get(0);
            Uri sourceUri = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? FileProvider.getUriForFile(AppEnvLite.getAppContext(), AppEnvLite.getPackageName2() + ".fileProvider", new File(pendingMedia.path)) : Utils.getFileUri(getActivity(), new File(pendingMedia.path));
            cropOutputPath = FileUtils.getTempFilePath(getContext().getApplicationContext());
            // The crop writes into a fresh temp file, whose path handleActivityResult reads back.
            UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(cropOutputPath)));
            // The manufacturer string decides which pair of aspect-ratio fields from builderBean
            // is applied.
            if(Build.MANUFACTURER.equals("HUAWEI")){
                uCrop.withAspectRatio(builderBean.huaweiAspectX, builderBean.huaweiAspectY);
            }else{
                uCrop.withAspectRatio(builderBean.aspectX, builderBean.aspectY);
            }
              uCrop.withMaxResultSize(builderBean.cropMaxWidth, builderBean.cropMaxHeight).start(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            // If the cropper cannot be started, the list is sent on uncropped.
            compressAndUpload(list);
        }
    }

    //排除谷歌相册的编辑器
    private boolean isAllowedEditor(ComponentName cmp) {
        if (cmp == null) {
            return false;
        }
        boolean isGoogleEditor = "com.google.android.apps.photos.editor.intents.EditActivity".equals(cmp.getClassName()) || "com.google.android.apps.photos".equals(cmp.getPackageName());
        return !isGoogleEditor;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid must be built first, because loadPage needs both adapter and layoutManager to
        // show and scroll the page.
        initRecyclerView();
        loadPage(1);
        notifySelectCount();
    }

    public void clearSelection() {

        // The count is reported as zero before the cells are reset. That reset runs only if the
        // grid exists.
        selectedMedia.clear();
        if (folder != null) {
            folder.selectedCount = 0;
        }
        notifySelectCount();
        if (adapter == null) {
            return;
        }
        List<LocalMediaData> list = adapter.getItems();

        // Only items currently in the adapter are reset. Each one's position is shifted by the
        // header count.
        for (int i = 0; i < list.size(); i++) {
            LocalMediaData media = list.get(i);
            if (media.selectIndex > 0) {
                media.selectIndex = 0;
                adapter.notifyItemChanged(i + adapter.getHeaderViewsCount());
            }
        }
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    private String getCameraDir() {
        // The folder sits directly under the external storage root. mkdir creates just this one
        // level, and null is returned if that fails.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(rootPath, "相册");
        if (!file.exists()) {
            if (!file.mkdir()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public interface MyListener {
        /**
         * Returns the items for one page of the given folder. Page 1 is the first.
         */
        List<LocalMediaData> loadMedia(int page, int limit, LocalMediaFolder folder);

        /**
         * Called with the current number of selected items after every selection change and on
         * start.
         */
        void onSelectCountChanged(int count);
    }

}
