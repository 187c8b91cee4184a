/*
 * Decodes a local image file into a bitmap scaled to the given width and height off the main
 * thread, then shows it in a TouchImageView while toggling a ProgressBar around the load.
 * onPreExecute chooses the initial visibility, doInBackground decodes, and onPostExecute either
 * caches a successful result in ImageCache under the file path or falls back to a bundled default
 * image.
 */
package com.qihoo.qchatkit.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.ImageCache;
import com.qihoo.qchatkit.view.TouchImageView;

/**
 * 本地加载大图异步任务
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private String path;
    private TouchImageView photoView;
    private ProgressBar pb;
    private int width;
    private int height;

    public LoadLocalBigImgTask(Context context, String path, TouchImageView photoView, ProgressBar pb, int width, int height) {
        this.context = context;
        this.path = path;
        this.photoView = photoView;
        this.pb = pb;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
		/*
		 * 旋转过的图片加载时只显示加载进度，加载完成后再显示图片
		 */
        if (ImageUtils.readPictureDegree(path) != 0) {
            pb.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.INVISIBLE);
        } else {
            pb.setVisibility(View.INVISIBLE);
            photoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Runs on a worker thread; a null return here means the decode failed, and onPostExecute
        // handles that case.
        return ImageUtils.decodeScaleImage(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        pb.setVisibility(View.INVISIBLE);
        photoView.setVisibility(View.VISIBLE);
        // Only real decodes are cached; the default placeholder is decoded again on each failure
        // and is never stored under the path.
        if (bitmap != null) {
            ImageCache.getInstance().put(path, bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
        }
        photoView.setImageBitmap(bitmap);

    }

}
