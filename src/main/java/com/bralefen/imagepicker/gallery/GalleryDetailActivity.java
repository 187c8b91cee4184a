/*
 * A full-screen, zoomable preview of one photo, passed in as a SelectPhotoBean under the extra
 * info, with a check icon that reflects its selected flag. Choosing or using the photo marks it
 * selected and returns the same bean with RESULT_OK. Cancel closes without setting a result, which
 * the caller treats as no choice. Without a bean the screen closes at once.
 */
package com.bralefen.imagepicker.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.views.TextViewWithFont;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageView = null;
    private ImageView chooseIcon = null;
    private TextView cancelText = null;
    private TextViewWithFont useText = null;

    private PhotoViewAttacher attacher;
    private SelectPhotoBean photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        initViews();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("info")) {
            photo = intent.getParcelableExtra("info");
        }
        // A missing or unreadable extra leaves photo null, and the screen closes before anything
        // is shown.
        if (photo == null) {
            finish();
        } else {
            imageView.setImageURI(Uri.parse(photo.path));
            // PhotoViewAttacher must be told that the drawable changed, so its zoom and pan bounds
            // match the new image.
            attacher.update();
            updateChooseIcon();
        }
    }

    private void initViews() {
        imageView = (ImageView)findViewById(R.id.img_view);
        chooseIcon = (ImageView)findViewById(R.id.img_choose);
        cancelText = (TextView)findViewById(R.id.text_cancel);
        useText = (TextViewWithFont) findViewById(R.id.tv_use);

        cancelText.setOnClickListener(this);
        chooseIcon.setOnClickListener(this);
        useText.setOnClickListener(this);

        attacher = new PhotoViewAttacher(imageView);
    }

    private void updateChooseIcon() {
        if (photo.isSelected()) {
            chooseIcon.setImageResource(R.drawable.clear_box_selected);
        } else {
            chooseIcon.setImageResource(R.drawable.clear_box_normal);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_choose:
            // Both the check icon and the use text accept the photo. It is never unselected here,
            // so the returned bean always has selected set to true.
            case R.id.tv_use:
                if (!photo.isSelected()) {
                    photo.selected = true;
                    updateChooseIcon();
                }
                Intent intent = new Intent();
                intent.putExtra("info", photo);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.text_cancel:
                finish();
                break;
        }
    }
}
