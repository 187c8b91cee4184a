/*
 * A picker grid cell that shows one PhotoItem: a photo with a selection badge, or a video with its
 * duration, a thumbnail and an optional mask. bind stores the item and sets up the child views by
 * media type. Clicks go to a ViewClickListener for preview, video open or selection toggle, and a
 * video must first pass a duration check. The badge reads its state from the PhotoSelectManager
 * singleton, and refreshSelection re-reads it. Video thumbnails are resolved through MediaStore on
 * a JobWorker task and applied only if the cell still shows the same video.
 */
package com.bralefen.picturecreate.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.picturecreate.PhotoSelectManager;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.manager.RecyclerViewController;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;

public class PhotoItemView extends RecyclerViewController implements View.OnClickListener {

    /**
     * The mask covers videos in the INTENT_SHOW_PIC mode; clicks on it are taken and ignored in
     * onClick.
     */
    public ImageView maskView;

    /**
     * The stored width is also the Fresco decode size in loadImage, read at load time, so a width
     * set after bind only affects later loads. When the image has no layout params yet, only the
     * stored width changes.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    private int itemWidth;

    private SimpleDraweeView imageView;
    private View videoLayout;
    private TextView videoTimeView;
    private TextView selectedIndicator;

    /**
     * This is null until bind runs; onClick and onShowTypeChanged read it without a check.
     */
    public PhotoItem photoItem;
    /**
     * Both limits are in milliseconds. initViews raises the minimum to 5000, so clips must run
     * longer than 5s and shorter than 300000ms, which is 5 minutes.
     */
    long minVideoDuration = 3000L;
    long maxVideoDuration = 300000L;

    private ViewClickListener viewClickListener;

    public PhotoItemView(Context context) {
        super(context);
        initViews();
    }

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void bind(final PhotoItem photoItem, String showType) {
        // A null item leaves whatever was bound before on screen.
        if (photoItem == null) {
            return;
        }
        this.photoItem = photoItem;
        // Media types other than photo and video leave all child views as the previous bind set
        // them.
        switch (photoItem.getMediaType()) {
            case PhotoItem.MEDIA_TYPE_PHOTO:
                loadImage(imageView, this.photoItem.imagePath);
                selectedIndicator.setVisibility(View.VISIBLE);
                updateSelectionState(photoItem);
                videoLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                break;
            case PhotoItem.MEDIA_TYPE_VIDEO:
                videoLayout.setVisibility(View.VISIBLE);
                // The duration is stored in milliseconds and converted to seconds; for example,
                // 125000 becomes 125.
                videoTimeView.setText(TimeUtils.formatDuration(this.photoItem.duration / 1000));
                selectedIndicator.setVisibility(View.GONE);
                loadVideoThumbnail(this.photoItem.imageId, imageView);
                //大图浏览需要遮罩
                if (TextUtils.equals(showType, "INTENT_SHOW_PIC")) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void refreshSelection() {
        updateSelectionState(photoItem);
    }

    public void updateSelectionState(PhotoItem photoItem) {
        // A selected item shows the index reported by the manager; an unselected one shows an
        // empty badge.
        if (PhotoSelectManager.getInstance().isSelected(photoItem)) {
            selectedIndicator.setBackgroundResource(R.drawable.photo_pick_item_selected);
            selectedIndicator.setText(String.valueOf(PhotoSelectManager.getInstance().getSelectedIndex(photoItem)));
        } else {
            selectedIndicator.setBackgroundResource(R.drawable.photo_pick_item_unselected);
            selectedIndicator.setText("");
        }
    }

    private void loadImage(final SimpleDraweeView imageView, final String imagePath) {
        if (imageView == null) {
            return;
        }
        // The file is decoded at itemWidth by itemWidth.
        FrescoImageLoader.getInstance().loadImage(imageView, FrescoImageLoader.getFileUri(imagePath), itemWidth, itemWidth);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    private void initViews() {
        minVideoDuration = 5000L;
        // With attachToRoot set to true, inflate returns this view itself, so view and this find
        // the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_photo_pick, this, true);
        imageView = (SimpleDraweeView) view.findViewById(R.id.image);
        videoLayout = view.findViewById(R.id.photo_video_layout);
        videoTimeView = (TextView) this.findViewById(R.id.photo_video_time);
        selectedIndicator = (TextView) view.findViewById(R.id.selected_indicator);
        // Three views route to onClick, which tells them apart by id.
        imageView.setOnClickListener(this);
        selectedIndicator.setOnClickListener(this);
        maskView = (ImageView) view.findViewById(R.id.item_mask);
        maskView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                switch (photoItem.getMediaType()) {
                    case PhotoItem.MEDIA_TYPE_PHOTO:
                        if (viewClickListener != null) {
                            viewClickListener.onItemPreview(imageView, photoItem);
                        }
                        break;
                    case PhotoItem.MEDIA_TYPE_VIDEO:
                        // The bounds are exclusive, so 300000ms is rejected as too long and 5000ms
                        // as too short, while 5001ms passes.
                        if (photoItem.duration >= maxVideoDuration) {
                            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.picturecreate_video_length_more_5m));
                        } else if (photoItem.duration <= minVideoDuration) {
                            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.picturecreate_video_length_less_5s));
                        } else {
                            if (viewClickListener != null) {
                                viewClickListener.onItemVideoClick(imageView, photoItem);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.selected_indicator:
                if (viewClickListener != null) {
                    viewClickListener.onItemSelectToggle(selectedIndicator, photoItem);
                }
                break;
            case R.id.item_mask:
                break;
            default:
                break;
        }
    }

    /**
     * Formats seconds as MM:SS, or HH:MM:SS once an hour is reached. For example, 125 gives
     * "02:05" and 3725 gives "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
     */
    public static String formatDuration(long seconds) {
        int min = (int) ((seconds / 60) % 60);
        int hour = (int) (seconds / 3600);
        StringBuffer duration = new StringBuffer();
        if (hour > 0) {
            if (hour < 10) {
                duration.append("0");
            }
            duration.append(hour);
            duration.append(":");
        }
        if (min < 10) {
            duration.append("0");
        }
        duration.append(min);
        duration.append(":");
        int sec = (int) (seconds % 60);
        if (sec < 10) {
            duration.append("0");
        }
        duration.append(sec);
        return duration.toString();
    }

    /**
     * The resolver comes from the application context when the cell is created and is used on the
     * background thread.
     */
    private final ContentResolver contentResolver = BaseApplication.getContext().getContentResolver();

    private void loadVideoThumbnail(final String videoId, final SimpleDraweeView thumbnailView) {
        // The tag records which video this load belongs to; onComplete compares it before touching
        // the view.
        thumbnailView.setTag(photoItem.imageId);
        // The placeholder is shown at once, so a recycled cell does not keep the previous item's
        // thumbnail while the lookup runs.
        FrescoImageLoader.getInstance().loadResource(thumbnailView, R.drawable.bg_default_photo);
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                final String[] projection = {
                        MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA
                };
                Cursor cursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        projection, "video_id=?",
                        new String[]{videoId + ""}, null);
                String thumbPath = "";
                if (cursor != null && cursor.moveToFirst()) {
                    // When several thumbnail rows match, the loop keeps the DATA path of the last
                    // one.
                    do {
                        int dataColumn = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                        thumbPath = cursor.getString(dataColumn);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // When the cell was rebound during the query the task gives up and returns null.
                // onComplete then treats the result as empty and finds the cell no longer bound,
                // so nothing is drawn.
                if (!TextUtils.equals(videoId, photoItem.imageId)) {
                    LivingLog.e("selnetor", "doInBackground Interrupt");
                    return null;
                }
                // A thumbnail is generated when there is no recorded path or the file is gone; an
                // unparsable id becomes 0.
                if (TextUtils.isEmpty(thumbPath) || !new File(thumbPath).exists()) {
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, NumberUtils.parseLong(videoId, 0L), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    if (bitmap != null) {
                        // A recorded path whose file is missing is refilled with the generated
                        // bitmap.
                        if (!TextUtils.isEmpty(thumbPath)) {
                            FileUtils.saveBitmap(bitmap, thumbPath);
                        } else {
                            // With no recorded path the table is queried again, to pick up a path
                            // recorded after the thumbnail was generated.
                            cursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                    projection, "video_id=?",
                                    new String[]{videoId + ""}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    int dataColumn = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                                    thumbPath = cursor.getString(dataColumn);
                                } while (cursor.moveToNext());
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            FileUtils.saveBitmap(bitmap, thumbPath);
                        }
                    }
                }
                // The result may be an empty string when no path was ever found.
                return thumbPath;
            }

            @Override
            public void onComplete(Object pair) {
                String videoThumbPath = (String) pair;
                // The result is applied only when both the view's tag and the bound item still
                // match the requested video id.
                boolean stillBound = thumbnailView.getTag() != null && thumbnailView.getTag().equals(videoId) && TextUtils.equals(videoId, photoItem.imageId);
                if (!TextUtils.isEmpty(videoThumbPath)) {
                    if (stillBound) {
                        loadImage(thumbnailView, videoThumbPath);
                    } else {
                        LivingLog.e("selnetor", "not same");
                    }
                } else if (stillBound) {
                    // With no usable path, a still-bound cell gets the placeholder again.
                    FrescoImageLoader.getInstance().loadResource(thumbnailView, R.drawable.bg_default_photo);
                }
            }
        });
    }

    @Override
    public void onShowTypeChanged(String showType) {
        //大图浏览需要遮罩
        if (TextUtils.equals(showType, "INTENT_SHOW_PIC") && photoItem.getMediaType() != PhotoItem.MEDIA_TYPE_PHOTO) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }
}
