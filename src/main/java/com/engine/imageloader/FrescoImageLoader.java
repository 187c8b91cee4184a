package com.engine.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.InstrumentedMemoryCache;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.bralefen.dynamicloader.ShareReflectUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.R;
import com.bralefen.utils.LivingLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class FrescoImageLoader {
    /**
     * getResourceUrl appends a resource id to this prefix, so id 42 gives this prefix followed by
     * "42".
     */
    private final static String resPrefix = "res://com.bralefen/";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile FrescoImageLoader instance;

    private final String tag = "FrescoImageLoader";
    //线程池
    private final ThreadFactory threadFactory = new PriorityThreadFactory(Thread.MAX_PRIORITY);
    /**
     * The pool size is twice the core count, so a 4-core device gets 8 threads, all built by
     * threadFactory at maximum priority. prefetchToDisk and prefetchWithSubscriber deliver their
     * results on this pool, not on the UI thread.
     */
    public final Executor executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2, threadFactory);

    /**
     * Every rounded view shares this one options object; it decodes animated formats as a single
     * still image.
     */
    private static ImageDecodeOptions roundedDecodeOptions = ImageDecodeOptions.newBuilder().setForceStaticImage(true).build();

    private FrescoImageLoader() {}

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static FrescoImageLoader getInstance() {
        if (instance == null) {
            synchronized (FrescoImageLoader.class) {
                if (instance == null) {
                    instance = new FrescoImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Call this once before any other method here, because they all use Fresco statics that need
     * an initialized pipeline; FrescoConfig builds that pipeline's configuration from the debug
     * flag.
     */
    public void init(Context appContext, boolean debug) {
        Fresco.initialize(appContext, FrescoConfig.getConfig(appContext, debug));
    }

    /**
     * Returns the static-image options only when the view's rounding params make it a circle or
     * give corner radii; a null view, hierarchy or rounding params falls through to Fresco's
     * defaults.
     */
    private ImageDecodeOptions getDecodeOptions(SimpleDraweeView draweeView) {
        if (draweeView != null && draweeView.getHierarchy() != null
                && draweeView.getHierarchy().getRoundingParams() != null
                && (draweeView.getHierarchy().getRoundingParams().getRoundAsCircle() || draweeView.getHierarchy().getRoundingParams().getCornersRadii() != null)) {
            return roundedDecodeOptions;
        } else {
            return ImageDecodeOptions.defaults();
        }
    }

    public void loadResourceId(SimpleDraweeView draweeView, Integer resource) {
        // A null Integer throws NullPointerException when it is unboxed here. draweeView is
        // dereferenced without a check, so it must not be null.
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resource)
                .setProgressiveRenderingEnabled(true)
                .setImageDecodeOptions(getDecodeOptions(draweeView))
                .setAutoRotateEnabled(true)
                .build();

        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // for each load.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true)
                .build();

        draweeView.setController(controller);
    }

    /**
     * 支持圆角/圆形图片URL加载
     */
    public void loadRoundedImage(SimpleDraweeView draweeView, String imageUrl) {
        if (draweeView == null) {
            return;
        }
        // This path needs both the hierarchy and the layout params to be present, since neither is
        // null-checked.
        RoundingParams roundingParams = draweeView.getHierarchy().getRoundingParams();
        // The height from the layout params can be negative for MATCH_PARENT or WRAP_CONTENT. -1 /
        // 2 and -2 / 2 give 0 and -1, so such views never reach the Glide rounding branch.
        int height = draweeView.getLayoutParams().height;

        boolean isRoundAsCircle = false;
        float[] cornerRadius = null;

        int radius = 0;
        if (roundingParams != null) {
            isRoundAsCircle = roundingParams.getRoundAsCircle();
            cornerRadius = roundingParams.getCornersRadii();
        }

        // A circle takes half the height, so 100 px gives 50. Otherwise only the first corner
        // radius is used, and Glide applies it to all four corners.
        if (isRoundAsCircle) {
            radius = height / 2;
        } else if (cornerRadius != null) {
            radius = (int)cornerRadius[0];
        }
        // The sentinel URL is swapped for the bundled drawable with a placeholder. Center-crop
        // plus rounded corners apply only when the radius is positive; otherwise center-crop
        // alone.
        if (TextUtils.equals(imageUrl, "http://mystery")) {
            Glide.with(AppEnvLite.getAppContext())
                    .load(R.drawable.mystery_image)
                    .apply(radius > 0 ? new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(radius)) : new RequestOptions().transform(new CenterCrop()))
                    .placeholder(R.drawable.mystery_image_default)
                    .into(draweeView);
        } else {
            // A positive radius loads through Glide straight into the view. Otherwise the Fresco
            // path runs, and the hierarchy's own rounding params take effect.
            if (radius > 0) {
                Glide.with(AppEnvLite.getAppContext())
                        .load(imageUrl)
            .apply(new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(radius)))
                        .into(draweeView);
            } else {
                loadImage(draweeView, imageUrl);
            }
        }
    }

    public void loadImage(SimpleDraweeView draweeView, String url) {
        // The same sentinel URL maps to the bundled resource. Every other URL goes to
        // loadImageWithOptions with autoplay and tap-to-retry on and no listener.
        if (TextUtils.equals(url, "http://mystery")) {
            loadResourceId(draweeView, R.drawable.mystery_image);
        } else {
            loadImageWithOptions(draweeView, url, true, true, null);
        }
    }

    /** A picture decoded down to width x height, as a grid cell shows it. */
    public void loadImage(SimpleDraweeView draweeView, Uri uri, int width, int height) {
        // ResizeOptions has the pipeline decode near width x height rather than at full size,
        // which saves memory for small cells.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .setAutoRotateEnabled(true)
                .build();
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build());
    }

    /**
     * This is the main URL loader that the other load paths call. A null or empty url returns
     * before touching the view, so the view keeps whatever it showed before. controllerListener
     * may be null.
     */
    public void loadImageWithOptions(SimpleDraweeView draweeView, String url, boolean isAutoPlayAnimation, boolean isTapToRetry, ControllerListener controllerListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setImageDecodeOptions(getDecodeOptions(draweeView))
                .setAutoRotateEnabled(true)
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setTapToRetryEnabled(isTapToRetry)
                .setControllerListener(controllerListener);
        DraweeController draweeController = controllerBuilder.setAutoPlayAnimations(isAutoPlayAnimation).build();

        draweeView.setController(draweeController);
    }

    public void loadResource(SimpleDraweeView draweeView, int res) {
        loadResourceNoDiskCache(draweeView, res, false);
    }

    public void loadResourceNoDiskCache(SimpleDraweeView draweeView, int res, boolean isAutoPlayAnimation) {
        // The request skips the disk cache, since the bytes already ship with the app. Progressive
        // rendering, autorotation and tap-to-retry are all off.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getResourceUrl(res)))
                .setProgressiveRenderingEnabled(false)
                .setImageDecodeOptions(getDecodeOptions(draweeView))
                .disableDiskCache()
                .setAutoRotateEnabled(false)
                .build();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(isAutoPlayAnimation)
                .build();

        draweeView.setController(draweeController);
    }

    public void loadThumbnail(SimpleDraweeView draweeView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Thumbnails turn off progressive rendering, autorotation and autoplay, but keep
        // tap-to-retry.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(false)
                .setImageDecodeOptions(getDecodeOptions(draweeView))
                .setAutoRotateEnabled(false)
                .build();

        // The view's old controller isn't passed here, so each call builds a new controller.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(false)
                .build();

        draweeView.setController(draweeController);
    }

    /**
     * Callback for prefetchImage; both methods run on the UI thread.
     */
    public interface LoadUrlStatusListener {
        void onSuccess(Bitmap bitmap);
        void onFailure(DataSource dataSource);
    }
    /**
     * Fetches and decodes the image, then delivers the Bitmap on the UI thread through the
     * immediate executor. BaseBitmapDataSubscriber closes its reference after the callback, so a
     * listener has to copy the bitmap to keep it. A null listener still fetches and logs.
     */
    public void prefetchImage(String url, final LoadUrlStatusListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, AppEnvLite.getAppContext());

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
                if (listener != null) {
                    listener.onSuccess(bitmap);
                }

                LivingLog.log("zs","onNewResultImpl--图片预加载------预加载完成---成功");
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // No cleanup required here.
                if( dataSource != null && listener != null) {
                    listener.onFailure(dataSource);
                }

                LivingLog.log("zs","onFailureImpl--图片预加载------预加载完成---失败");
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    /**
     * Starts two requests for the same URL. A decoded fetch whose subscriber only logs, delivered
     * on the shared pool, and prefetchToDiskCache, which stores the encoded bytes in the disk
     * cache.
     */
    public void prefetchToDisk(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, AppEnvLite.getAppContext());

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
                LivingLog.log("zs","onNewResultImpl--图片预加载------预加载完成---成功");
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // No cleanup required here.

                LivingLog.log("zs","onFailureImpl--图片预加载------预加载完成---失败");
            }
        }, executor);

        imagePipeline.prefetchToDiskCache(request, AppEnvLite.getAppContext());
    }

    /**
     * prefetchToBitmapCache decodes into the bitmap memory cache and reports nothing back to the
     * caller.
     */
    public void prefetchToMemory(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build();

        Fresco.getImagePipeline().prefetchToBitmapCache(request, AppEnvLite.getAppContext());
    }

    /**
     * The caller's subscriber runs on the shared pool, not the UI thread, so it must switch
     * threads before touching views.
     */
    public void prefetchWithSubscriber(String url, Context context, BaseBitmapDataSubscriber dataSubscriber) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, AppEnvLite.getAppContext());

        dataSource.subscribe(dataSubscriber, executor);
    }

    public void clearMemoryCache() {
        // Only the memory caches are cleared; the disk cache keeps its files.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Same as loadImageWithOptions with autoplay and tap-to-retry on, except autorotation is not
     * set.
     */
    public void loadImageWithListener(SimpleDraweeView draweeView, String url, ControllerListener controllerListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setImageDecodeOptions(getDecodeOptions(draweeView))
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setControllerListener(controllerListener)
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true);

        DraweeController draweeController = controllerBuilder.build();


        draweeView.setController(draweeController);
    }

    /**
     * The postprocessor runs on the decoded bitmap before it is shown. Decode options still follow
     * the view's rounding.
     */
    public void loadImageWithPostprocessor(SimpleDraweeView draweeView, String url, Postprocessor postprocessor) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setImageDecodeOptions(getDecodeOptions(draweeView))
                .setPostprocessor(postprocessor)
                .build();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true).build();
        draweeView.setController(draweeController);

    }

    public void loadBlurred(SimpleDraweeView draweeView, String url) {
        // The default blur radius is 70.
        loadBlurredWithRadius(draweeView, url, 70);
    }

    /**
     * Checking the URL here as well avoids building a BlurPostprocessor for an empty URL.
     */
    public void loadBlurredWithRadius(SimpleDraweeView draweeView, String url, int radius) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        loadImageWithPostprocessor(draweeView, url, new BlurPostprocessor(AppEnvLite.getAppContext(), radius));

    }

    public static String getResourceUrl(int resource) {
        return resPrefix + resource;
    }

    public static String getFileUrl(String uri) {
        return "file://com.bralefen/" + uri;
    }

    /**
     * Parses the string as a Uri. True only when a decoded bitmap for it is in the memory cache;
     * the disk cache is not checked.
     */
    public static boolean isInMemoryCache(String position) {
        return 	Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(position));

    }

    /**
     * Works in two steps. It first loads the full image with a listener. Once the final image is
     * set, it fetches the preview frame of the same URI and shows it cropped to a circle. Failures
     * fall back to resId through loadImage.
     */
    public void loadPreview(SimpleDraweeView view, String uri, int resId){

        loadImageWithListener(view, uri, new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, Object imageInfo,
                                        Animatable anim) {
                // The cast relies on Fresco's pipeline controllers passing an ImageInfo as the
                // final image object.
                handleFinalImage(id, (ImageInfo) imageInfo, anim);
            }
            public void handleFinalImage(String id, ImageInfo imageInfo,
                                         Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);

                if(view == null)
                    return;

                loadPreviewImage(view, uri, resId);
            }
        });
    }

    private void loadPreviewImage(final SimpleDraweeView view, final String uri, final int resId){
        // setDecodePreviewFrame asks the animated decoder to also produce a preview bitmap. The
        // fetch passes a null caller context.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(uri))
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);

        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                if(view == null)
                    return;

                // getResult returns a reference this subscriber owns, and the finally block closes
                // it on every path.
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                try {
                    CloseableImage image = imageReference.get();

                    // Only animated results carry a preview frame. A static image leaves the view
                    // as loadImageWithListener set it.
                    if (image instanceof CloseableAnimatedImage) {
                        CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) image;
                        CloseableReference<Bitmap> previewBitmapRef = closeableAnimatedImage.getImageResult().getPreviewBitmap();
                        if (previewBitmapRef.get() != null) {
                            try{
                                view.setImageBitmap(toCircleBitmap(previewBitmapRef.get()));
                            }catch (Throwable throwable){

                                loadImage(view,FrescoImageLoader.getResourceUrl(resId));
                            }
                        }
                        // toCircleBitmap draws into a new bitmap, so the view no longer depends on
                        // the preview and its reference can be closed here.
                        CloseableReference.closeSafely(previewBitmapRef);
                    }
                }catch (Exception e){
                    loadImage(view,FrescoImageLoader.getResourceUrl(resId));
                } finally {
                    CloseableReference.closeSafely(imageReference);
                }

            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure, the fallback resource is loaded on the UI thread.
                loadImage(view,FrescoImageLoader.getResourceUrl(resId));
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    /**
     * Crops the largest centered square and draws it as a circle into a new ARGB_8888 bitmap the
     * same size as the input, transparent elsewhere. For 300x200: left = 50, right = 250, bottom =
     * 200, r = 100, so a 200 px circle sits in the middle.
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        float r = 0f;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            top = 0;
            right = left + bitmap.getHeight();
            bottom = bitmap.getHeight();
            // The division is on ints before widening to float, so an odd side of 201 gives r =
            // 100.0.
            r = bitmap.getHeight() / 2;
        } else if (bitmap.getHeight() > bitmap.getWidth()) {
            left = 0;
            top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
            right = bitmap.getWidth();
            bottom = top + bitmap.getWidth();
            r = bitmap.getWidth() / 2;
        } else {
            left = 0;
            top = 0;
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
            r = bitmap.getWidth() / 2;
        }

        Bitmap bt = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bt);
        Paint paint = new Paint();
        Rect src = new Rect(left, top, right, bottom);
        RectF rect = new RectF(src);
        paint.setAntiAlias(true);
        // A fully transparent fill leaves alpha 0 outside the circle, which the SRC_IN step
        // depends on.
        canvas.drawARGB(0, 0, 0, 0);// 填充整个Canvas
        paint.setColor(0xFF424242);

        // The rounded rect's radius is half the square's side, so it draws a filled circle. Its
        // color only matters for its alpha.
        canvas.drawRoundRect(rect, r, r, paint);

        // SRC_IN keeps the source pixels only where the circle is already opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // src serves as both the source and the destination rect, so the circle stays in place
        // within the full-size output.
        canvas.drawBitmap(bitmap, src, src, paint);
        return bt;
    }

    /**
     * A snapshot of the bitmap memory cache, filled by getMemoryInfo. The MB fields are truncated
     * whole megabytes.
     */
    public static class MemoryInfo {
        public int count;  //所有资源个数
        public int sizeMb; //所有资源占用内存
        public int inUseSizeMb; //正在使用的资源占用的内存
        public int inUseCount; //正在使用的资源个数
        public List<String> cachedKeys = new ArrayList<>(); //cachedEntries中保存资源的cacheKey
        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "allCount=%d;allSize=%dMB;inUsedCount=%d;inUsedSize=%dMB", count, sizeMb, inUseCount, inUseSizeMb);
        }
    }

    /**
     * Reads the cache's inner fields by reflection. Any failure is caught and printed, and the
     * caller still gets a MemoryInfo. Fields set before the failure keep their values; the rest
     * stay 0 or empty.
     */
    public static MemoryInfo getMemoryInfo() {
        MemoryInfo info = new MemoryInfo();
        try {
            InstrumentedMemoryCache bitmapMemoryCache = (InstrumentedMemoryCache) Fresco.getImagePipeline().getBitmapMemoryCache();
            Field delegate = ShareReflectUtil.findField(bitmapMemoryCache, "mDelegate");
            CountingMemoryCache cache = (CountingMemoryCache) delegate.get(bitmapMemoryCache);
            info.count = cache.getCount();
            // Integer division truncates, so 3,145,727 bytes reports 2 MB.
            info.sizeMb = cache.getSizeInBytes() / 1024 / 1024;
            info.inUseCount = cache.getInUseCount();
            info.inUseSizeMb = cache.getInUseSizeInBytes() / 1024 / 1024;

            Field cachedEntries = ShareReflectUtil.findField(cache, "mCachedEntries");
            Object o = cachedEntries.get(cache);
            // getKeys is found and called by reflection on the cached-entries object, and its
            // result is cast to ArrayList unchecked.
            Method getKeys = ShareReflectUtil.findMethod(o, "getKeys", new Class[0]);
            ArrayList<CacheKey> keys = (ArrayList<CacheKey>) getKeys.invoke(o);
            for (CacheKey key : keys) {
                info.cachedKeys.add(key.getUriString());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * add file:// to the path of an existing local file
     */
    public static String addFileScheme(String path){
        if (!TextUtils.isEmpty(path) && !path.startsWith("file://") &&
                !path.startsWith("http:") && !path.startsWith("https:") && !path.startsWith("res:")) {
            try{
                File f = new File(path);
                if(f.exists()) {
                    path = "file://" + path;
                }
            } catch (Exception ex) {

            }
        }
        return path;
    }

    // 调用方使用的名字: displayImage/load 即 loadImage, 资源图即 loadResource
    public void displayImage(SimpleDraweeView draweeView, String url) {
        // Alias that forwards to loadImage.
        loadImage(draweeView, url);
    }

    public void load(SimpleDraweeView draweeView, String url) {
        loadImage(draweeView, url);
    }

    /** Shows placeholderRes until the image at url is loaded. */
    public void displayImage(SimpleDraweeView draweeView, String url, int placeholderRes) {
        // The placeholder is set on the hierarchy, so it stays for later loads into the same view.
        draweeView.getHierarchy().setPlaceholderImage(placeholderRes);
        loadImage(draweeView, url);
    }

    /**
     * This int overload treats its argument as a resource id, not a URL.
     */
    public void displayImage(SimpleDraweeView draweeView, int res) {
        loadResource(draweeView, res);
    }

    public void displayResource(SimpleDraweeView draweeView, int res) {
        loadResource(draweeView, res);
    }

    public void loadImageResource(SimpleDraweeView draweeView, int res) {
        loadResource(draweeView, res);
    }

    public static Uri getResourceUri(int resource) {
        // Parses the same string getResourceUrl returns.
        return Uri.parse(getResourceUrl(resource));
    }

    public void loadBitmap(String url, Context context, BaseBitmapDataSubscriber dataSubscriber) {
        // Forwards to prefetchWithSubscriber, so dataSubscriber runs on the shared pool.
        prefetchWithSubscriber(url, context, dataSubscriber);
    }

    /** A local file's path as the file:// Uri that Fresco loads. */
    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** The file Fresco's disk cache holds for url, or null when it has none. */
    public String getDiskCachePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Builds the encoded cache key the pipeline uses for a plain request from url with a null
        // caller context, then looks it up in the main disk cache. A path comes back only when the
        // cached resource is backed by a file.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource instanceof FileBinaryResource) {
            return ((FileBinaryResource) resource).getFile().getAbsolutePath();
        }
        return null;
    }
}
