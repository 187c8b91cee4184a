/*
 * Adapter for one page of sticker thumbnails and for downloading each sticker's resources. Cell
 * size is fixed at construction from the panel mode and from whether the category is wide or
 * square, and it is applied to the thumbnail when each holder is created. A tap notifies the
 * StickerListener of the selection, then either starts a download or reports the sticker as
 * downloaded. Downloads go through HttpClient to a zip beside the sticker folder and are unpacked
 * on a worker thread. They end in tasks posted with JobWorker.submitOnUiThread that set the item's
 * status and refresh its cell.
 */
package com.bralefen.live.pannel.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.live.pannel.bean.StickerItem;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.io.File;
import java.util.List;

/**
 * 网格适配器
 */


public class StickerGridAdapter extends RecyclerView.Adapter {
    /**条目是否按宽幅比例显示（文字类分类），否则为方形*/
    private boolean wideAspect = false;
    /**是否为右侧滑出的面板布局*/
    private boolean fullWidthLayout = false;

    /**
     * Thumbnail size in pixels, set once by computeItemSize; every holder created later uses it.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * The same list the owning StickerCategory holds, so status changes made here stay on the
     * items when a page is rebuilt.
     */
    private List<StickerItem> items;

    private StickerListener listener;

    /**
     * fullWidthLayout receives the pager's compact flag, which is true in the right-slide panel;
     * wideAspect is true for text categories.
     */
    public StickerGridAdapter(boolean fullWidthLayout, boolean wideAspect) {
        this.fullWidthLayout = fullWidthLayout;
        this.wideAspect = wideAspect;
        computeItemSize();
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Wide items keep a 166:60 shape. In the right panel: wide is DisplayUtils.dip2px(166) by
     * DisplayUtils.dip2px(166)*60/166; square has a side of DisplayUtils.dip2px(156)/2. In the bottom panel,
     * for example with screenWidth 1080 and DisplayUtils.dip2px(42) = 126: wide width is (1080-126)/2 =
     * 477 and height is 477*60/166 = 172 after truncation. Square is a quarter of the screen width
     * after DisplayUtils.dip2px(62) is taken off. The divisors 2 and 4 must match the span counts in
     * StickerPagerAdapter.
     */
    private void computeItemSize() {
        if (fullWidthLayout) {
            if (wideAspect) {
                itemWidth = DisplayUtils.dip2px(166);
                itemHeight = (int) (DisplayUtils.dip2px(STICKER_GRID_WIDTH_DP) * 60 / 166.0F);
            } else {
                itemHeight = DisplayUtils.dip2px(STICKER_GRID_RATIO_WIDTH_DP) / 2;
                itemWidth = itemHeight;
            }
        } else {
            int screenWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
            if (wideAspect) {
                itemWidth = (screenWidth - DisplayUtils.dip2px(STICKER_GRID_RATIO_WIDTH_MARGIN)) / 2;
                itemHeight = (int) (itemWidth * 60 / 166.0F);
            } else {
                // Bottom-panel square: with screenWidth 1080 and 62dp = 186 px, (1080 - 186) / 4 =
                // 223 px.
                itemHeight = (screenWidth - DisplayUtils.dip2px(62)) / 4;
                itemWidth = itemHeight;
            }
        }
    }

    @Override
    public StickerGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_grid_item, parent, false);
        StickerGridHolder holder = new StickerGridHolder(view);
        // The size goes on the thumbnail view, not the whole cell, and is set once here because
        // every cell on a page shares it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        } else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }
        holder.thumbView.setLayoutParams(layoutParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        final StickerItem item = items.get(position);
        if (item == null || holder == null) {
            return;
        }
        // Called before status is read, so anything it changes on the item shows in this bind.
        item.checkDownload();
        StickerGridHolder gridHolder = (StickerGridHolder) holder;
        FrescoImageLoader.getInstance().loadImage(gridHolder.thumbView, item.texiao_img_normal);
        // Status drives the overlay: 0 shows the download icon, 2 the progress bar and 1 neither.
        // startDownload sets 2, a finished unzip sets 1 and any failure resets to 0.
        switch (item.status) {
            case 0:
                gridHolder.progressBar.setVisibility(View.GONE);
                gridHolder.downloadIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                gridHolder.progressBar.setVisibility(View.GONE);
                gridHolder.downloadIcon.setVisibility(View.GONE);
                break;
            case 2:
                gridHolder.progressBar.setVisibility(View.VISIBLE);
                gridHolder.downloadIcon.setVisibility(View.GONE);
                break;
        }
        // Each bind installs a fresh listener bound to this item, so a recycled holder never acts
        // on the item it showed before.
        gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivingLog.e("xyz-grid", "item width:" + v.getWidth() + ", height:" + v.getHeight());
                onStickerClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class StickerGridHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbView;
        public ProgressBar progressBar;
        public ImageView downloadIcon;

        public StickerGridHolder(View itemView) {
            super(itemView);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.sticker_grid_item_img);
            progressBar = (ProgressBar) itemView.findViewById(R.id.sticker_grid_item_progress);
            downloadIcon = (ImageView) itemView.findViewById(R.id.sticker_grid_item_download);
        }
    }

    private void onStickerClick(final StickerItem item) {
        // Items without a texiao_id are ignored entirely, including the selection callback.
        if (item == null || TextUtils.isEmpty(item.texiao_id)) {
            return;
        }
        // Selection is reported on every tap, including while a download is running (status 2); in
        // that state nothing else happens.
        if (listener != null) {
            listener.onStickerSelected(item);
        }
        switch (item.status) {
            case 0:
                // 开始下载资源表情
                startDownload(item);
                break;
            case 1:
                // With status 1 but isDownload false, the download is started again.
                if (!item.isDownload()) {
                    startDownload(item);
                } else {
                    // 表情已下载
                    if (listener != null) {
                        listener.onStickerDownloaded(item);
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface StickerListener {
        void onStickerSelected(StickerItem item);
        void onStickerDownloaded(StickerItem item);
    }

    /**网格贴纸宽度*/
    private static final int STICKER_GRID_WIDTH_DP = 166;
    /**方形条目两列的总宽度*/
    private static final int STICKER_GRID_RATIO_WIDTH_DP = 156;
    /**宽幅条目两列时的总边距*/
    private static final int STICKER_GRID_RATIO_WIDTH_MARGIN = 42;

    /**
     * Marks the item as downloading and redraws its cell. notifyItemChanged is given
     * item.position, so that value must equal the item's index in this adapter's list.
     * StickerDownloadRequest writes the zip to folderPath + ".zip".
     */
    private void startDownload(StickerItem item) {
        item.status = 2;
        notifyItemChanged(item.position);
        String path = item.getFolderPath();
        DownloadFileListener listener = new DownloadFileListener(item) {
            @Override
            public void onResponse(final File file) {
                // Unzipping and file moves run on a separate thread; every adapter or listener
                // call from here is posted through JobWorker.submitOnUiThread instead of being
                // made on this thread.
                new Thread("StickerGridAdapter-download") {
                    @Override
                    public void run() {
                        if (file != null && file.exists() && file.isFile()) {
                            // 解压到临时目录
                            boolean unzip = FileUtils.unzip(file.getAbsolutePath(), StickerItem.getResFolder(), "stickertemp_");
                            String unzipFolder = StickerItem.getResFolder() + "stickertemp_" + getTextureId();
                            if (unzip) {
                                // The old sticker folder is deleted first so the rename can take
                                // its path.
                                File folder = new File(getFolderPath());
                                if (folder != null && folder.exists()) {
                                    // 清除旧缓存
                                    FileUtils.deleteFile(folder);
                                }
                                // Only a successful rename counts as finished: status becomes 1,
                                // the cell is redrawn, onStickerDownloaded fires and the zip is
                                // deleted.
                                if (new File(unzipFolder).renameTo(folder)) {
                                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                        @Override
                                        public void onComplete(Object object) {
                                            StickerItem task = getItem();
                                            task.status = 1;
                                            try {
                                                // Any exception from notifyItemChanged is ignored;
                                                // the status change on the item is kept either way.
                                                notifyItemChanged(task.position);
                                            } catch (Exception e) {

                                            }
                                            // 表情下载完成
                                            if (StickerGridAdapter.this.listener != null) {
                                                StickerGridAdapter.this.listener.onStickerDownloaded(task);
                                            }
                                        }
                                    });
                                    FileUtils.deleteFile(file);
                                } else {
                                    // When the rename fails, both the target folder and the
                                    // temporary folder are removed, so neither path keeps partial
                                    // resources.
                                    FileUtils.deleteFile(new File(getFolderPath()));
                                    FileUtils.deleteFile(new File(unzipFolder));
                                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                        @Override
                                        public void onComplete(Object object) {
                                            HttpError error = new HttpError("[unzip failed]");
                                            error.setErrorType(4);
                                            // This routes to this listener's own onFailure(HttpError) on
                                            // the UI thread, which sets status back to 0. setErrorType
                                            // gets 4 for unzip failures and 3 for a missing file.
                                            onFailure(error);
                                        }
                                    });
                                }
                            } else {
                                // An unzip failure clears the same two paths and is reported with
                                // error type 4.
                                FileUtils.deleteFile(new File(getFolderPath()));
                                FileUtils.deleteFile(new File(unzipFolder));
                                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                    @Override
                                    public void onComplete(Object object) {
                                        HttpError error = new HttpError("[unzip failed]");
                                        error.setErrorType(4);
                                        onFailure(error);
                                    }
                                });
                            }
                        } else {
                            // A missing or non-file download is reported with error type 3.
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object object) {
                                    HttpError error = new HttpError("[download failed]");
                                    error.setErrorType(3);
                                    onFailure(error);
                                }
                            });
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(HttpError error) {
                // Resets status to 0 so the cell shows the download icon again and a later tap
                // retries.
                super.onFailure(error);
                StickerItem task = getItem();
                task.status = 0;
                try {
                    notifyItemChanged(task.position);
                } catch (Exception e) {

                }
            }
        };
        HttpClient.addRequest(new StickerDownloadRequest(path, item.texiao_url, listener), false);
    }

    /**
     * Carries the item into the callbacks. folderPath and textureId are captured when the request
     * is built, so the worker thread reads those values rather than anything set on the item
     * later.
     */
    static class DownloadFileListener implements HttpListener<File> {
        public StickerItem item;
        public String folderPath;
        public String textureId;

        public DownloadFileListener(StickerItem item) {
            this.item = item;
            this.folderPath = item.getFolderPath();
            this.textureId = item.texiao_id;
        }

        public String getFolderPath() {
            return folderPath;
        }

        public String getTextureId() {
            return textureId;
        }

        public StickerItem getItem() {
            return item;
        }

        @Override
        public void onResponse(File file) {

        }

        @Override
        public void onFailure(HttpError error) {

        }
    }

    /**
     * Points the download at folderPath + ".zip" through getFile, and ignores progress callbacks.
     */
    static class StickerDownloadRequest extends DownloadFileRequest {
        private String folderPath;

        public StickerDownloadRequest(String folderPath, String url, HttpListener listener) {
            super(url, listener);
            this.folderPath = folderPath;
            setNoCache(true);
        }

        @Override
        public void onDownloadProgress(long completed, long total, boolean isSpeed) {

        }

        @Override
        public File getFile() {
            return new File(folderPath + ".zip");
        }
    }
}
