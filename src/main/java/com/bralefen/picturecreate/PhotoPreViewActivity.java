/*
 * Shows the photos of one folder from the shared PhotoSelectManager in a swipeable pager and lets
 * the user toggle selection of the photo on screen, then either hand the selection back for
 * publishing or go back. onCreate calls loadPreviewData, which looks up the folder by the id in
 * the intent, drops videos and finds the start page from the photo id; only after that does it
 * build the top bar, pager and bottom controls. Selection lives in the manager singleton; the
 * activity mirrors its count in selectedCount and tracks toggled photos in modifiedList. Both
 * outcomes are reported to the caller through setResult before finish.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.imchat.photodraweeview.PhotoDraweeView;
import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.view.HackyViewPager;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreViewActivity extends BaseActivity implements View.OnClickListener,
        PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Carries the imageId of the photo to open first; findPositionById falls back to page 0 when
     * the extra is absent or matches no photo.
     */
    public static final String EXTRA_BEGIN_ID_POSITION = "begin_id_position";
    /**
     * Carries the bucketId of the folder to show, which is looked up in PhotoSelectManager.
     */
    static final String EXTRA_PREVIEW_DATA = "preview_data";
    /**
     * Same list object as the folder's items, so removing videos here also removes them from the
     * folder held by the manager.
     */
    private ArrayList<PhotoItem> photoItems;

    private final PhotoSelectManager selectManager = PhotoSelectManager.getInstance();

    private int currentPosition;

    private TextView selectedNumView;
    private TopBarView topBar;

    private TextView completeButton;
    private TextView numIndicator;

    /**
     * Photos whose selection changed on this screen. A photo is added on its first toggle and
     * removed when toggled back, so a photo toggled twice is not listed.
     */
    private final ArrayList<PhotoItem> modifiedList = new ArrayList<>();

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    /**
     * Local mirror of the manager's selected count. It is seeded in initCompleteViews, adjusted by
     * each toggle, and drives the bottom controls and the limit of 9.
     */
    private int selectedCount = 0;
    /**
     * Set on the first accepted complete tap so that further taps cannot start a second publish
     * before the screen finishes.
     */
    private boolean publishing = false;
    private int comeFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        overridePendingTransition(0, 0);
        loadPreviewData();
    }

    private void loadPreviewData() {
        final Intent intent = getIntent();
        comeFrom = intent.getIntExtra("INTENT_TYPE_COMEFROM", 0);
        final String beginID = intent.getStringExtra(EXTRA_BEGIN_ID_POSITION);
        selectedNumView = (TextView) findViewById(R.id.selected_num_topbar);
        selectedNumView.setVisibility(View.VISIBLE);
        final String bucketId = intent.getStringExtra(EXTRA_PREVIEW_DATA);
        // The manager holds its folders in memory only, so a screen recreated after the process
        // was killed finds none and closes below with the toast.
        final PhotoBucket bucket = selectManager.getBucket(bucketId);
        photoItems = bucket == null ? null : bucket.items;
        photoItems = removeVideoItems(photoItems);
        // Runs before the empty check, which works because findPositionById returns 0 for a null
        // list.
        currentPosition = findPositionById(photoItems, beginID);
        // Also true when the folder held only videos, since they were just removed.
        if (photoItems == null || photoItems.isEmpty()) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.picturecreate_not_get_preview_pic));
            finish();
            return;
        }
        // initTopBar must run first because it loads unselectedDrawable, which the badge code
        // below relies on. initCompleteViews must set selectedCount before updateCompleteButton
        // reads it.
        initTopBar();
        setupPager(currentPosition);
        initCompleteViews(intent);
        updateCompleteButton();
        // The badge shows the 1-based order in which the photo was selected, e.g. 2 when it was
        // the second photo picked.
        if (selectManager.isSelected(photoItems.get(currentPosition))) {
            selectedNumView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.photo_pick_item_selected));
            selectedNumView.setText(String.valueOf(selectManager.getSelectedIndex(photoItems.get(currentPosition))));
        } else {
            selectedNumView.setText("");
            selectedNumView.setBackgroundDrawable(unselectedDrawable);
        }
    }

    /**
     * Returns the first index whose imageId equals imageId, or 0 when none matches or items is
     * null. TextUtils.equals treats two nulls as equal.
     */
    private int findPositionById(ArrayList<PhotoItem> items, String imageId) {
        int position = 0;
        if (items == null) {
            return position;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            if (TextUtils.equals(items.get(i).imageId, imageId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Collects the videos first and removes them in one removeAll, because removing inside the
     * for-each would throw ConcurrentModificationException. Returns the same list it was given,
     * modified in place, or null for null.
     */
    private ArrayList<PhotoItem> removeVideoItems(ArrayList<PhotoItem> items) {
        if (items == null) {
            return null;
        }
        final ArrayList<PhotoItem> videos = new ArrayList<>();
        for (PhotoItem item : items) {
            if (item.getMediaType() == PhotoStateConfig.MEDIA_TYPE_VIDEO) {
                videos.add(item);
            }
        }
        items.removeAll(videos);
        return items;
    }

    /**
     * Seeds selectedCount from the manager; the complete button and the count badge share the same
     * click handling.
     */
    private void initCompleteViews(Intent intent) {
        completeButton = (TextView) findViewById(R.id.complete_preview_button);
        numIndicator = (TextView) findViewById(R.id.num_indicator);
        selectedCount = selectManager.getSelectedCount();
        completeButton.setOnClickListener(this);
        numIndicator.setOnClickListener(this);
    }

    private void setupPager(int position) {
        final HackyViewPager pager = (HackyViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new ImagePagerAdapter());
        // The first page is set before the listener is attached, so loadPreviewData sets the badge
        // for that page itself.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Kept in sync so the toggle and publish handlers act on the photo that is on
                // screen.
                currentPosition = position;
                final PhotoItem photo = photoItems.get(currentPosition);
                if (selectManager.isSelected(photo)) {
                    selectedNumView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.photo_pick_item_selected));
                    final int selectedIndex = selectManager.getSelectedIndex(photo);
                    selectedNumView.setText(String.valueOf(selectedIndex));
                } else {
                    selectedNumView.setText("");
                    selectedNumView.setBackgroundDrawable(unselectedDrawable);
                }
            }
        });
        pager.setCurrentItem(currentPosition, true);
    }

    /**
     * Loads both badge drawables once. loadPreviewData and the page listener later replace the
     * initial selected background set here to match the photo shown.
     */
    private void initTopBar() {
        final Resources res = getResources();
        selectedDrawable = res.getDrawable(R.drawable.xuanze);
        unselectedDrawable = res.getDrawable(R.drawable.weixuanze);
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.leftButton.setOnClickListener(this);
        // ARGB value with alpha 0x66, a partly transparent dark gray over the photo.
        topBar.setBackgroundColor(0x66222222);
        topBar.rightButton.setVisibility(View.GONE);
        selectedNumView.setBackgroundDrawable(selectedDrawable);
        topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_back_white, 0, 0, 0);
        findViewById(R.id.selected_num_topbar_layout).setOnClickListener(this);
    }

    /**
     * With nothing selected, the count badge is hidden and the button uses the preview color.
     * Otherwise the badge shows the count, e.g. 3.
     */
    private void updateCompleteButton() {
        if (selectedCount <= 0) {
            numIndicator.setVisibility(View.INVISIBLE);
            numIndicator.setText("");
            completeButton.setTextColor(getResources().getColor(R.color.preview_button_color));
        } else {
            numIndicator.setText(String.valueOf(selectedCount));
            numIndicator.setVisibility(View.VISIBLE);
            completeButton.setTextColor(getResources().getColor(R.color.complete_button_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case R.id.complete_preview_button:
            case R.id.num_indicator:
                // The finish broadcast goes out on every tap, before the checks, even when nothing
                // is selected or a publish has already started.
                BralefenCameraPluginUtilLite.sendJumpFinishBroadcast(this.getApplicationContext());
                // Publishing needs at least one selected photo and no publish already in progress.
                if (selectedCount < 1 || publishing) {
                    break;
                }
                publishing = true;
                startPublish();
                break;
            case R.id.selected_num_topbar_layout:
                // Toggles the on-screen photo in the shared selection.
                final PhotoItem selectedPhoto = photoItems.get(currentPosition);
                if (selectManager.isSelected(selectedPhoto)) {
                    // With a null listener, the manager renumbers the other selected photos
                    // without notifying anyone. Only the current photo's number is shown here, so
                    // nothing else needs refreshing.
                    selectManager.deselect(selectedPhoto, null);
                    selectedNumView.setBackgroundDrawable(unselectedDrawable);
                    selectedNumView.setText("");
                    selectedCount--;
                } else {
                    // The cap of 9 is checked against the local count, before the manager is
                    // touched.
                    if (selectedCount >= 9) {
                        PhotoPickActivity.showMaxSelectedToast();
                        return;
                    }
                    // select returns the previous count plus one, e.g. 4 when three photos were
                    // already selected.
                    int selectedIndex = selectManager.select(selectedPhoto);
                    selectedCount++;
                    selectedNumView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.photo_pick_item_selected));
                    selectedNumView.setText(String.valueOf(selectedIndex));
                }
                if (!modifiedList.contains(selectedPhoto)) {
                    modifiedList.add(selectedPhoto);
                } else {
                    modifiedList.remove(selectedPhoto);
                }
                updateCompleteButton();
                break;
        }
    }

    /**
     * Builds the result for the caller rather than starting NinePhotosPublishActivity. It carries
     * every selected photo from all folders, the bucketID of the photo on screen, and the position
     * of the first selected photo in this folder.
     */
    private void startPublish() {
        final Intent intent = new Intent(this, NinePhotosPublishActivity.class);
        intent.putParcelableArrayListExtra(PhotoStateConfig.PENDING_PUBLISH_KEY, selectManager.getSelectedItems());
        intent.putExtra(PhotoStateConfig.SELECTED_BUCKETS_KEY, photoItems.get(currentPosition).bucketID);
        // Each unselected photo before the first selected one writes 0, and the first selected
        // photo then overwrites it; if no photo in this folder is selected, the value stays 0.
        // Example: selected photos at list indexes 3 and 5 give the position of the photo at index
        // 3.
        for (PhotoItem item : photoItems) {
            if (selectManager.isSelected(item)) {
                intent.putExtra(PhotoStateConfig.SELECTED_BUCKET_POSITION_KEY, item.getPosition());
                break;
            }
            intent.putExtra(PhotoStateConfig.SELECTED_BUCKET_POSITION_KEY, 0);
        }
        intent.putExtra("from_type", "from_album");
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onOutsidePhotoTap() {
    }

    @Override
    public void onBackPressed() {
        // The currently selected photos are appended after the toggled ones, so the caller gets
        // both what changed here and what is selected now.
        modifiedList.addAll(selectManager.getSelectedItems());
        final Intent data = new Intent();
        data.putParcelableArrayListExtra("modified_list", modifiedList);
        setResult(RESULT_CANCELED, data);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
    }

    /**
     * One page per photo. Each page's root view is also its key object, which isViewFromObject
     * compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ImagePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        @Override
        public int getCount() {
            return photoItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates the page, points a Fresco controller at the local file and adds the page to the
         * container. setOldController lets Fresco reuse the view's previous controller.
         */
        public View createItemView(ViewGroup container, int position) {
            final String path = photoItems.get(position).imagePath;
            final View itemView = LayoutInflater.from(PhotoPreViewActivity.this).inflate(R.layout.item_photo_preview,
                    container, false);
            final PhotoDraweeView photoView = (PhotoDraweeView) itemView.findViewById(R.id.iv_media_image);
            final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setUri(Uri.parse("file://" + path));
            builder.setOldController(photoView.getController());
            builder.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    // Fresco passes the image info as Object here, so it is cast to ImageInfo
                    // before use.
                    this.showFinalImage(id, (ImageInfo) imageInfo, animatable);
                }
                public void showFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo != null && photoView != null) {
                        // Passes the decoded width and height to the view once the final image is
                        // set.
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            });
            photoView.setController(builder.build());
            container.addView(itemView, 0);
            return itemView;
        }
    }
}
