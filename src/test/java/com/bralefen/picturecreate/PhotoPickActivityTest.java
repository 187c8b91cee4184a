package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.views.TopBarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo picker, opened as the post screens open it, lists the phone's photos from MediaStore by
 * folder (Camera first) and keeps the photos the post already holds selected; a photo picked by its
 * badge, Preview opens on that photo, and a preview of a folder with no item list, or of one no longer
 * held, closes; the folder list, opened from the title, shows each folder under its bar and opens the
 * one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickActivityTest {

    @After
    public void tearDown() {
        PhotoSelectManager.getInstance().clearSelection();
    }

    /** The phone's photos as MediaStore lists them: rows of id, path, bucket id, bucket name, date. */
    private static void phoneHolds(final Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    for (Object[] row : rows) {
                        cursor.addRow(row);
                    }
                }
                return cursor;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** Opens the picker as a post screen does, once its folders have loaded. */
    private static PhotoPickActivity openPicker(ArrayList<PhotoItem> inPost) {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPickActivity.start(post, "INTENT_SHOW_PIC", null, 0, false, inPost);
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 50 && loading.isShowing(); i++) {
            Shadow.<ShadowPausedLooper>extract(Looper.getMainLooper()).poll(100);
            ShadowLooper.idleMainLooper();
        }
        return picker;
    }

    @Test
    public void showsTheCameraFolderWithThePostsPhotosSelected() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        final File shot = File.createTempFile("Screenshot_1", ".png", dir);
        final File photo = File.createTempFile("IMG_1", ".jpg", dir);
        phoneHolds(new Object[]{"11", shot.getPath(), "b2", "Screenshots", 2L}, new Object[]{"12", photo.getPath(), "b1", "Camera", 1L});
        ArrayList<PhotoItem> inPost = new ArrayList<>();
        inPost.add(new PhotoItem("12", photo.getPath(), "b1", 1L));
        PhotoPickActivity picker = openPicker(inPost);

        assertEquals("Camera", ((TopBarView) picker.findViewById(R.id.top_bar)).titleView.getText().toString());
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) picker.findViewById(R.id.complete_num)).getText().toString());
        assertEquals(picker.getString(R.string.done), ((TextView) picker.findViewById(R.id.complete_btn)).getText().toString());
    }

    @Test
    public void previewOpensOnThePhotoPicked() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File newer = File.createTempFile("IMG_2", ".jpg", dir);
        File older = File.createTempFile("IMG_1", ".jpg", dir);
        phoneHolds(new Object[]{"21", newer.getPath(), "b1", "Camera", 2L}, new Object[]{"22", older.getPath(), "b1", "Camera", 1L});
        PhotoPickActivity picker = openPicker(new ArrayList<PhotoItem>());
        PhoneScreen.layOut(picker.getWindow().getDecorView());

        // The second photo's badge, then Preview, tapped where they are drawn.
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerView);
        PhoneScreen.tap(grid.getChildAt(1).findViewById(R.id.selected_indicator));
        PhoneScreen.tap(picker.findViewById(R.id.preview_btn));
        PhotoPreViewActivity preview = Robolectric.buildActivity(PhotoPreViewActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();

        // The preview shows that photo, marked as the first picked.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.preview_pager)).getCurrentItem());
        assertEquals("1", ((TextView) preview.findViewById(R.id.selected_num_topbar)).getText().toString());
    }

    @Test
    public void aFolderWithNoItemListClosesThePreview() {
        ArrayList<PhotoBucket> buckets = new ArrayList<>();
        buckets.add(new PhotoBucket("b1", "Camera", null));
        PhotoSelectManager.getInstance().setBuckets(buckets);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreViewActivity.class)
                .putExtra(PhotoPreViewActivity.EXTRA_PREVIEW_DATA, "b1");

        assertTrue(Robolectric.buildActivity(PhotoPreViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aPreviewOfAFolderNoLongerHeldCloses() {
        PhotoSelectManager.getInstance().clearSelection();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreViewActivity.class)
                .putExtra(PhotoPreViewActivity.EXTRA_PREVIEW_DATA, "b1");

        assertTrue(Robolectric.buildActivity(PhotoPreViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theAlbumListShowsEachFolderUnderTheBarAndOpensTheOneTapped() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            rows.add(new Object[]{"3" + i, File.createTempFile("IMG_" + i, ".jpg", dir).getPath(), "f" + i, "Folder " + i, 100L - i});
        }
        phoneHolds(rows.toArray(new Object[0][]));
        PhotoPickActivity picker = openPicker(new ArrayList<PhotoItem>());

        // The folder list opens from the title's indicator, tapped where drawn.
        PhoneScreen.tap(picker.findViewById(R.id.center_tv_indicator));
        PhotoBucketSelectionActivity albums = Robolectric.buildActivity(PhotoBucketSelectionActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        PhoneScreen.layOut(albums.getWindow().getDecorView());
        TopBarView bar = (TopBarView) albums.findViewById(R.id.top_bar);
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.picture);
        View row = list.getChildAt(1);
        assertTrue(PhoneScreen.inSight(bar.leftButton) && bar.getBottom() <= list.getTop());
        assertTrue(PhoneScreen.inSight(row.findViewById(R.id.prepage_image)) && PhoneScreen.inSight(row.findViewById(R.id.bucket_name)));
        assertEquals("Folder 1", ((TextView) row.findViewById(R.id.bucket_name)).getText().toString());

        PhoneScreen.tap(row);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        assertEquals("Folder 1", ((TopBarView) picker.findViewById(R.id.top_bar)).titleView.getText().toString());
    }
}
