/*
 * A single-photo picker. It loads all device photos and then the folder list through
 * ImagePickerUtils messages handled on a WeakHandler, shows one group at a time in a grid, and
 * returns the chosen path to its caller. Group 0 holds all photos. A folder tapped at list
 * position n is loaded lazily into imageGroups under key n, so folder positions and group keys
 * must stay aligned. Grid cell 0 starts the camera once the permission is granted, and other cells
 * open GalleryDetailActivity. Both paths end in finishWithPath.
 */
package com.bralefen.imagepicker.gallery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.imagepicker.MenuChooseDir;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewItemState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private GridView gridView = null;
    private GalleryListAdapter galleryAdapter = null;
    /**
     * Photo paths per group key, shared by reference with galleryAdapter. Key 0 is the all-photos
     * group, and every other key equals a folder list position. A key is absent until its load
     * message arrives.
     */
    private Map<Integer, List<String>> imageGroups = null;
    private ViewItemState stateView = null;
    private ListView folderList = null;
    private FolderListAdapter folderAdapter = null;
    /**
     * Shared by reference with folderAdapter and filled from the MSG_FOLDERS reply.
     */
    private List<FolderBean> folders = null;

    /**
     * The key of the group shown in the grid. It starts at 0, the all-photos group loaded in
     * onCreate.
     */
    private int currentGroup = 0;

    public static final int REQUEST_CAPTURE = 100;
    public static final int REQUEST_DETAIL = 101;

    /**
     * The target file for the camera app. It is saved in onSaveInstanceState so it survives the
     * activity being recreated while the camera is in front.
     */
    private String cameraPath = "";
    private TopBarView topBar;
    private MenuChooseDir folderMenu;
    private View mask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("camera_path") != null) {
            cameraPath = savedInstanceState.getString("camera_path");
        }
        setContentView(R.layout.imagepicker_activity_new);
        initViews();
        // Starts the load chain. The all-photos reply then calls loadFolders from handleMessage.
        ImagePickerUtils.loadAllPhotos(handler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", cameraPath);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.id_listview);
        topBar = (TopBarView) this.findViewById(R.id.headerlayout);
        stateView = (ViewItemState) this.findViewById(R.id.view_state);
        folderList = (ListView) this.findViewById(R.id.menu_list);
        folderMenu = (MenuChooseDir) findViewById(R.id.srcoll_menu);
        mask = findViewById(R.id.mask);

        topBar.rightButton.setText(StringUtils.getAppString(R.string.use));
        topBar.titleView.setText(StringUtils.getAppString(R.string.gallery_all_imgs));
        topBar.titleView.setCompoundDrawablePadding(10);
        topBar.rightButton.setVisibility(View.GONE);

        imageGroups = new HashMap<Integer, List<String>>();
        galleryAdapter = new GalleryListAdapter(this, imageGroups);
        gridView.setAdapter(galleryAdapter);

        folders = new ArrayList<FolderBean>();
        folderAdapter = new FolderListAdapter(this, folders);
        folderList.setAdapter(folderAdapter);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
            folderList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        // Shows the loading state until MSG_ALL_PHOTOS arrives and sets it back to 0.
        stateView.showPagerStatus(1);

        topBar.titleView.setOnClickListener(this);
        topBar.rightButton.setOnClickListener(this);
        mask.setOnClickListener(this);
        folderList.setOnItemClickListener(folderClickListener);
        gridView.setOnItemClickListener(photoClickListener);
    }

    private AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu closes on every tap, even when the tapped folder is already shown. In that
            // case nothing else changes.
            hideFolderMenu();

            if (currentGroup != position) {
                currentGroup = position;
                FolderBean item = folders.get(currentGroup);
                topBar.titleView.setText(item.getName());
                // The old selection index pointed to a position in the previous group, so it is
                // cleared.
                galleryAdapter.setSelectedIndex(-1);
                galleryAdapter.setGroupIndex(currentGroup);
                galleryAdapter.notifyDataSetChanged();
                // and not loaded, then load now
                if (!imageGroups.containsKey(currentGroup)) {
                    // For example, tapping folder 3 twice loads it once, and the second visit
                    // reads the cached list from imageGroups.
                    stateView.showPagerStatus(1);
                    // currentGroup comes back as msg.arg1, so the reply is stored under this
                    // folder's key even if the user has switched groups in the meantime.
                    ImagePickerUtils.loadBucketPhotos(item.getFolderId(), currentGroup, handler);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cell 0 is the camera tile drawn by GalleryListAdapter, so index 0 of a group's path
            // list is never opened as a photo.
            if (position == 0) {
                // The camera opens only in the granted callback onPermissionGranted(). onPermissionDenied() does nothing.
                new PermissionManager().requestCameraPermission(GalleryActivity.this, new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        openCamera();
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });
            } else {
                SelectPhotoBean bean = new SelectPhotoBean();
                bean.groupIndex = currentGroup;
                bean.position = position;
                // The detail screen starts checked only if this cell is the one currently selected
                // in the grid.
                bean.selected = galleryAdapter.getSelectedIndex() == position;
                // The path index equals the grid position, because the adapter shows this same
                // list.
                bean.path = imageGroups.get(currentGroup).get(position);
                Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
                intent.putExtra("info", bean);
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        }
    };

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new path is made for every capture and stored in the field, so onActivityResult and
        // state saving can see it.
        cameraPath =FileUtils.createPhotoPath(getApplicationContext());
        File mImageFile = new File(cameraPath);
        // The camera app writes to this file, so its directory must exist first.
        if (!mImageFile.getParentFile().exists()) {
            mImageFile.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriForFileCompat(GalleryActivity.this, new File(cameraPath)));
        GalleryActivity.this.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_center_top_tv:
                // The folder menu opens only after MSG_FOLDERS has delivered at least one folder.
                if (folders.size() > 0) {
                    showFolderMenu();
                }
                break;

            case R.id.top_bar_right_btn:
                // getSelectedPath returns an empty string when nothing is selected, and in that
                // case a toast is shown instead of returning.
                if(TextUtils.isEmpty(getSelectedPath())) {
                    Toast.makeText(this, StringUtils.getAppString(R.string.gallery_please_choose_img), Toast.LENGTH_SHORT).show();
                } else {
                    finishWithPath(getSelectedPath());
                }
                break;

            case R.id.mask:
                hideFolderMenu();
                break;
        }
    }

    /**
     * The result for the caller has the extra pics, a Bundle whose pics_array is an ArrayList
     * holding exactly one path. It is returned with RESULT_OK and the picker closes.
     */
    private void finishWithPath(String path) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        ArrayList<String> tmps = new ArrayList<>();
        tmps.add(path);
        b.putSerializable("pics_array", tmps);
        intent.putExtra("pics", b);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showArrowDown() {
        topBar.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_gallery_arrow_down), null);
    }

    private void showArrowUp() {
        topBar.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_gallery_arrow_up), null);
    }

    /**
     * The field initializer runs before onCreate, so the handler exists when the first load
     * starts. Messages reach handleMessage through WeakHandler.IHandler.
     */
    private Handler handler = new WeakHandler(this);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ImagePickerUtils.MSG_ALL_PHOTOS:
                // The all-photos list always becomes group 0, and the grid is reset to that group
                // with no selection. Folders are loaded only after this message arrives.
                List<String> lists = (List<String>) msg.obj;
                imageGroups.put(0, lists);
                stateView.showPagerStatus(0);
                galleryAdapter.setGroupIndex(0);
                galleryAdapter.setSelectedIndex(-1);
                galleryAdapter.notifyDataSetChanged();
                ImagePickerUtils.loadFolders(handler);
                break;

            case ImagePickerUtils.MSG_BUCKET_PHOTOS:
                // arg1 is the group key that was passed to loadBucketPhotos, and the list is
                // cached under it. The redraw shows the list only if that key is still the
                // adapter's group.
                int index = msg.arg1;
                List<String> newLists = (List<String>) msg.obj;
                imageGroups.put(index, newLists);
                galleryAdapter.notifyDataSetChanged();
                stateView.showPagerStatus(0);
                break;
            case ImagePickerUtils.MSG_FOLDERS:
                List<FolderBean> items = (List<FolderBean>) msg.obj;
                // The folders are appended to the list shared with folderAdapter, not swapped in.
                // The down arrow appears only when at least one folder exists.
                folders.addAll(items);
                folderAdapter.notifyDataSetChanged();
                if (folders.size() > 0) {
                    showArrowDown();
                }
                break;
        }
    }

    private void showFolderMenu() {
        folderMenu.setVisibility(View.VISIBLE);
        folderMenu.slideIn(200);
        // The mask fade runs only from Honeycomb on; below that, the mask is not made visible
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mask, "alpha", 0.0f, 0.7f);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(200);
            mask.setVisibility(View.VISIBLE);
            animator.start();
        }
        showArrowUp();
    }

    private void hideFolderMenu() {
        folderMenu.slideOut(200);
        showArrowDown();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mask, "alpha", 0.7f, 0.0f);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(200);
            animator.start();
            // The mask is set to GONE when the fade ends or is cancelled. It then stops catching
            // taps, and onBackPressed treats the menu as closed.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mask.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mask.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // A visible mask marks the folder menu as open, so the first back press closes the menu
        // and the next one leaves the screen.
        if (mask.isShown()) {
            hideFolderMenu();
        } else {
            super.onBackPressed();
        }
    }

    private String getSelectedPath() {
        int posIndex = galleryAdapter.getSelectedIndex();
        // Returns an empty string when no cell is selected (index -1) or when the current group
        // has not loaded yet. For example, group 2 with selection 5 returns entry 5 of that
        // group's list.
        if (posIndex >= 0) {
            if (imageGroups.containsKey(currentGroup)) {
                return imageGroups.get(currentGroup).get(posIndex);
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture counts only if the result is OK and the file exists. Otherwise the prepared
        // path is deleted and the whole picker closes, so cancelling the camera also cancels the
        // pick.
        if (requestCode == REQUEST_CAPTURE) {
            File photoFile = new File(cameraPath);
            if (photoFile.isFile() && resultCode == RESULT_OK) {
                finishWithPath(cameraPath);
            } else {
                FileUtils.deleteFile(cameraPath);
                finish();
            }
        } else if (requestCode == REQUEST_DETAIL) {
            // Only a RESULT_OK reply that carries an info bean returns a path. Cancelling the
            // detail screen leaves the grid open.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("info")) {
                SelectPhotoBean photo = data.getParcelableExtra("info");
                if (photo != null) {
                    finishWithPath(photo.getPath());
                }
            }
        }
    }
}
