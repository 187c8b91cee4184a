/*
 * Lets the user pick one photo album from a list passed in through the intent and returns that
 * album's path to the caller. initViews reads an ArrayList of DisplayItem from EXTRA_BUCKETS and
 * shows it in a vertical RecyclerView; without the extra it shows a no-data toast and sets no
 * adapter. Each row binds one DisplayItem (name, photo count, cover thumbnail) and stores the item
 * as its view tag. Tapping a row puts that item's bucketPath into "selected_buckets", sets result
 * -1 and finishes. DisplayItem is Serializable so the list can travel in the intent.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoBucketSelectionActivity extends BaseActivity {


    public static final String EXTRA_BUCKETS = "buckets";
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_bucket);
        initViews();
        // Passing 0 for both animations opens the screen without a transition.
        overridePendingTransition(0, 0);
    }

    private void initViews() {
        TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.titleView.setText(StringUtils.getString(R.string.picturecreate_camera_film));
        ViewCompat.setPaddingRelative(topBarView, 0, topBarView.getPaddingTop(), 0, topBarView.getPaddingBottom());
        View mTvIndicator= findViewById(R.id.center_tv_indicator);
        mTvIndicator.setVisibility(View.VISIBLE);
        mTvIndicator.setRotation(180);

        Intent intent = getIntent();
        ArrayList<DisplayItem> displayBuckets = null;

        if (intent != null && intent.hasExtra(EXTRA_BUCKETS)) {
            // Unchecked cast: the caller must put an ArrayList of DisplayItem under this key.
            displayBuckets = (ArrayList<DisplayItem>) intent.getSerializableExtra(EXTRA_BUCKETS);

            ViewUtils.setPaddingSafe(topBarView.titleView, 0, topBarView.getPaddingTop(), 0,topBarView.getPaddingBottom());

            recyclerView= (RecyclerView) findViewById(R.id.picture);
            // setHasFixedSize tells RecyclerView that adapter changes never change its own size,
            // so it can skip some layout passes.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            recyclerView.setVerticalScrollBarEnabled(true);
            recyclerView.addItemDecoration(new InternalDecoration());

            recyclerView.setAdapter(new InternalAdapter(displayBuckets));
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.picturecreate_have_no_data));
        }

    }


    /**
     * Equality and hash use only bucketName and bucketPath; the cover and count are ignored, so
     * two entries for the same album with different counts are equal.
     */
    public static class DisplayItem implements Serializable {

        final String coverPath;
        final String bucketPath;
        final String bucketName;
        final int photoCount;

        DisplayItem(String bucketPath, int photoCount, String bucketName,
                           String coverPath) {
            this.bucketPath = bucketPath;
            this.photoCount = photoCount;
            this.bucketName = bucketName;
            this.coverPath = coverPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DisplayItem that = (DisplayItem) o;

            if (bucketName != null ? !bucketName.equals(that.bucketName) : that.bucketName != null) {
                return false;
            }
            return bucketPath != null ? bucketPath.equals(that.bucketPath) : that.bucketPath == null;

        }

        @Override
        public int hashCode() {
            int result = bucketName != null ? bucketName.hashCode() : 0;
            // Standard 31-based combination with null fields counted as 0; for example, a null
            // name and a null path give 31 * 0 + 0 = 0.
            result = 31 * result + (bucketPath != null ? bucketPath.hashCode() : 0);
            return result;
        }
    }

    class InternalAdapter extends RecyclerView.Adapter {

        private final ArrayList<DisplayItem> items;

        InternalAdapter(ArrayList<DisplayItem> displayBuckets) {
            this.items = displayBuckets;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBucketHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBucketHolder((BucketEntityHolder) holder, position);
        }

        public BucketEntityHolder createBucketHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's root layout attributes are ignored and
            // RecyclerView supplies default layout params.
            return new BucketEntityHolder(View.inflate(BaseApplication.getContext(),
                    R.layout.bucket_selection_item, null));
        }

        public void bindBucketHolder(BucketEntityHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list, as when the extra holds null, gives zero rows instead of a crash.
            return items == null ? 0 : items.size();
        }
    }

    public class BucketEntityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView amountView;
        TextView nameView;
        SimpleDraweeView coverView;

        public BucketEntityHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.amountView = (TextView) itemView.findViewById(R.id.bucket_amount);
            this.nameView = (TextView) itemView.findViewById(R.id.bucket_name);
            this.coverView = (SimpleDraweeView) itemView.findViewById(R.id.prepage_image);

        }

        void bind(PhotoBucketSelectionActivity.DisplayItem bucketEntity) {
            if (bucketEntity == null) {
                return;
            }

            // The tag is what onClick reads back to find the tapped album.
            itemView.setTag(bucketEntity);
            nameView.setText(bucketEntity.bucketName);
            // For example, a photoCount of 12 shows as "12 photos".
            amountView.setText(bucketEntity.photoCount + " photos");
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverView.getHierarchy().setPlaceholderImage(R.color.gallery_default_color);
            coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // Covers are requested at 100 by 100 and cropped to fill the view, with a plain colour
            // shown until they load.
            FrescoImageLoader.getInstance().loadImage(coverView, FrescoImageLoader.getFileUri(bucketEntity.coverPath), 100, 100);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("selected_buckets", ((DisplayItem)v.getTag()).bucketPath);
            // -1 is the value of Activity.RESULT_OK, so the caller treats this as a successful
            // pick.
            setResult(-1, intent);
            finish();
        }
    }

    static class InternalDecoration extends RecyclerView.ItemDecoration {

        private InternalDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each row gets the same top and left gap, read as a dp count from an integer resource
            // and converted to pixels; no right offset is set.
            outRect.top = outRect.left = DisplayUtils.dpToPx(BaseApplication.getContext().getResources().getInteger(R.integer.photo_bucket_padding));
            final RecyclerView.Adapter adapter = parent.getAdapter();
            final int pos = parent.getChildAdapterPosition(view);
            final int itemCount = adapter.getItemCount();
            // Only the last row gets an 8dp bottom gap; for example, with five rows only position
            // 4 gets it.
            if (pos == itemCount - 1) { //Last one, needs bottom space
                outRect.bottom = DisplayUtils.dpToPx(8f);
            } else {
                outRect.bottom = 0;
            }
        }
    }
}
