package com.pelmevio.newdynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic's pictures and video full screen, paged, opened at the resource tapped; a tap on a picture closes it.
 */
public class DynamicNewStreamActivity extends Activity {

    private static final String KEY_POSITION = "position";
    private static final String KEY_FROM_LIST = "from_list";
    /** The dynamic being shown, handed over in process by start4. */
    private static DynamicNewStreamBean pendingBean;

    public static void start4(Activity activity, DynamicNewStreamBean item, boolean fromList, int position) {
        pendingBean = item;
        Intent intent = new Intent(activity, DynamicNewStreamActivity.class);
        intent.putExtra(KEY_FROM_LIST, fromList);
        intent.putExtra(KEY_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<MediaBean> resources = new ArrayList<>();
        if (pendingBean != null && pendingBean.resource != null) {
            resources.addAll(pendingBean.resource);
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return resources.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MediaBean media = resources.get(position);
                View view;
                if (TextUtils.equals(media.type, "video") && !TextUtils.isEmpty(media.url)) {
                    VideoView videoView = new VideoView(container.getContext());
                    videoView.setVideoURI(Uri.parse(media.url));
                    view = videoView;
                } else {
                    SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                    image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    FrescoImageLoader.getInstance().loadImage(image, TextUtils.isEmpty(media.url) ? media.thumb : media.url);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    view = image;
                }
                container.addView(view);
                return view;
            }

            private Object primaryItem;

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                if (object == primaryItem) {
                    return;
                }
                if (primaryItem instanceof VideoView) {
                    ((VideoView) primaryItem).pause();
                }
                primaryItem = object;
                if (object instanceof VideoView) {
                    ((VideoView) object).start();
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        pager.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0));
    }
}
