/*
 * ViewPager that shows the frame images for a virtual number and category through its own adapter,
 * which is installed by both constructors. setData replaces the path list from BarResManager,
 * forces every page to be rebuilt, and then jumps to the page that BarResManager maps for the
 * category index.
 */
package com.bralefen.bar.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.view.FixedImageView;
import com.bralefen.bar.widget.helper.BarBitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class VirtualViewPager extends ViewPager {

    /**
     * Replaced as a whole by setData; the adapter reads this field directly, so count and pages
     * always follow the latest list.
     */
    private List<String> imageUrls = new ArrayList<>();
    private PagerAdapter imageAdapter = new PagerAdapter() {

        // Counts down how many more getItemPosition calls still answer POSITION_NONE.
        private int cachedCount;

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is inflated fresh and gets its image asynchronously; a null bitmap leaves
            // the inflated preview as it was.
            View item = View.inflate(getContext(), R.layout.bar_virtual_preview_item, null);
            final FixedImageView preview = item.findViewById(R.id.virtual_preview);
            // position is below getCount(), so it is a valid index into the current list.
            final String path = imageUrls.get(position);

            BarBitmapHelper.getInstance().loadBitmap(path, new BarBitmapHelper.BarLoadBitmapTaskCallBack(preview, path) {
                @Override
                public void onBitmapLoaded(String uriOrPath, Bitmap bitmap) {
                    if (bitmap != null) {
                        preview.setImageBitmap(bitmap);
                    }
                }
            });

            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // Recorded before super so getItemPosition covers every page currently shown.
            cachedCount = Math.max(getCount(), VirtualViewPager.this.getChildCount());
            super.notifyDataSetChanged();
        }

        // Returns POSITION_NONE for as many calls as there were items or pages at the last notify. For
        // example, with 4 images the first 4 calls force those pages to be destroyed and rebuilt
        // with the new images.
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (cachedCount > 0) {
                cachedCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    };

    public VirtualViewPager(@NonNull Context context) {
        super(context);
        initAdapter();
    }

    public VirtualViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        setAdapter(imageAdapter);
    }

    /**
     * The adapter is notified before the page is moved, so the pager's count already matches the
     * new list when setCurrentVirtual checks it.
     */
    public void setData(String number, String category, int position) {
        imageUrls = BarResManager.getInstance().getVirtualFramePaths(number, category);
        imageAdapter.notifyDataSetChanged();

        setCurrentVirtual(position);
    }

    /**
     * Maps the virtual category to a page and moves there only if that page exists.
     *
     * @param position virtual category
     */
    public void setCurrentVirtual(int position) {
        final int index = BarResManager.getInstance().getVirtualIndex(position);
        // The move is skipped when the mapped index is past the loaded frames; for example, index
        // 3 with 2 frames leaves the current page in place.
        if (index < imageUrls.size()) {
            setCurrentItem(index, false);
        }
    }
}
