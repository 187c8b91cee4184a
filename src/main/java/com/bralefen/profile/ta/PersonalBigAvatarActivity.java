/*
 * Full-screen avatar viewer. onCreate sets both the container and the zoomable photo view to close
 * on tap, prepares a rotating loading indicator, and loads the "imgUrl" extra if one is present.
 * loadAvatar asks FrescoImageLoader for a bitmap, passes it through copyBitmap, and then switches
 * to the main thread to hide the loader and show either the image or a failure toast. Without an
 * "imgUrl" extra nothing loads and the screen stays blank until tapped.
 */
package com.bralefen.profile.ta;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 个人头像大图页
 */
public class PersonalBigAvatarActivity extends BaseFragmentActivity
{
    private GalleryPhotoView photoView;
    private View avatarView;
    private String imgUrl;
    private ImageView loadingView;
    private Animation loadingAnimation;
    private final String TAG = PersonalBigAvatarActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_big_avatar);
        avatarView = findViewById(R.id.personal_avatar);
        avatarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        photoView = (GalleryPhotoView) findViewById(R.id.photo_view_personal_avatar);
        // Zoom is enabled, and a single tap on the photo closes the screen, just as a tap on the
        // surrounding view does.
        photoView.setZoomable(true);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
        {
            @Override
            public void onViewTap(View view, float x, float y)
            {
                finish();
            }
        });
        loadingView = (ImageView) findViewById(R.id.img_avatar_loading);
        // The loader is INVISIBLE, so it keeps its space, until showLoading; hideLoading later
        // sets it GONE.
        loadingView.setVisibility(View.INVISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate_anim);

        if (getIntent().hasExtra("imgUrl"))
        {
            imgUrl = getIntent().getStringExtra("imgUrl");
            loadAvatar(imgUrl);
        }
    }

    /**
     * A null or empty url only shows the load-failure toast and never starts the loader. Otherwise
     * the loader keeps spinning until one of the two subscriber callbacks hides it. Each view
     * change from those callbacks is posted through ThreadUtils.runOnMainThread.
     */
    public void loadAvatar(final String url)
    {
        if (TextUtils.isEmpty(url))
        {
            ToastUtils.showToast(PersonalBigAvatarActivity.this,
                    StringUtils.getString(R.string.pic_load_fail, new Object[0]));
        }
        else
        {
            showLoading();
            FrescoImageLoader.getInstance().loadBitmap(url, this, new BaseBitmapDataSubscriber()
            {
                @Override
                protected void onNewResultImpl(final Bitmap bitmap)
                {
                    LivingLog.d(TAG, "bitmap=" + bitmap + ",byte count=" + (bitmap == null ? 0 : bitmap.getByteCount())
                            + ",bitmap is available:" + BitmapUtils.isAvailable(bitmap) + ",url=" + url);
                    // A null bitmap is routed to onFailureImpl with a null data source, so both
                    // cases share the same hide-loader-and-toast path.
                    if (bitmap == null)
                    {
                        onFailureImpl(null);
                    }
                    else
                    {
                        // Fresco's bitmap subscriber only guarantees the bitmap during this
                        // callback, so copyBitmap runs here before the main-thread hop, and only
                        // its result reaches photoView.
                        final Bitmap photoBitmap = copyBitmap(bitmap);
                        LivingLog.d(TAG, "photoBitmap=" + photoBitmap + ",photoBitmap byte count="
                                + (photoBitmap == null ? 0 : photoBitmap.getByteCount()) + ",photoBitmap is available:"
                                + BitmapUtils.isAvailable(photoBitmap));
                        ThreadUtils.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LivingLog.d(TAG, "runnable***start");
                                hideLoading();
                                // A null or unusable result from copyBitmap ends in the failure
                                // toast instead of an image.
                                if (BitmapUtils.isAvailable(photoBitmap))
                                {
                                    photoView.setImageBitmap(photoBitmap);
                                    LivingLog.d(TAG, "runnable***end");
                                }
                                else
                                {
                                    ToastUtils.showToast(PersonalBigAvatarActivity.this,
                                            StringUtils.getString(R.string.pic_load_fail, new Object[0]));
                                }
                            }
                        });
                    }
                }

                // Runs both for pipeline failures and for the null-bitmap case above. dataSource
                // is not read, so passing null is fine.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
                {
                    ThreadUtils.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoading();
                            ToastUtils.showToast(PersonalBigAvatarActivity.this,
                                    StringUtils.getString(R.string.pic_load_fail, new Object[0]));
                        }
                    });
                }
            });
        }
    }

    private void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    private void hideLoading()
    {
        // The animation is cancelled and cleared from the view before hiding, which stops the
        // rotation. GONE also releases the view's layout space.
        loadingAnimation.cancel();
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns null when the source is unusable or when createBitmap throws. Catching Throwable
     * also covers OutOfMemoryError. Both failure paths show the toast through the application
     * context.
     */
    private Bitmap copyBitmap(Bitmap source)
    {
        if (!BitmapUtils.isAvailable(source))
        {
            ToastUtils.showToast(BaseApplication.getContext(),
                    StringUtils.getString(R.string.pic_load_fail, new Object[0]));
            return null;
        }

        Bitmap photoBitmap = null;
        try
        {
            photoBitmap = Bitmap.createBitmap(source);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            ToastUtils.showToast(BaseApplication.getContext(),
                    StringUtils.getString(R.string.pic_load_fail, new Object[0]));
        }
        return photoBitmap;
    }
}
