/*
 * Displays a replay collection card: an author row, and a cover that shows the collection count
 * over a blurred copy of the author's avatar. bindInfo records the info, fills the author row and
 * count, and starts an asynchronous avatar load. The load's callbacks post their UI updates back
 * to the main thread. Cover clicks reach the listener only once both a listener and bound info
 * exist. Because the view can be rebound while a load is still running, each callback checks the
 * info it captured against the one now bound before it touches the image.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.stackblur.StackBlurManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.main.feed.linear.component.header.LinearAuchorView;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;

public class LinearReplayCollectionView extends LinearLayout {

    private LinearAuchorView authorView;
    private SimpleDraweeView avatarView;
    private TextView countView;

    private Listener listener;

    /**
     * Holds the currently bound info. The click handler reads it, and the image callbacks compare
     * against it by identity to detect stale results.
     */
    private ReplayCollectionInfo collectionInfo;

    public LinearReplayCollectionView(Context context) {
        super(context);
        initView(context);
    }

    public LinearReplayCollectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearReplayCollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_replay_collection_view, this);
        authorView = findViewById(R.id.header_view);
        avatarView = findViewById(R.id.replay_author_cover);
        countView = findViewById(R.id.replay_count_tv);
        countView.setTypeface(GlobalFunctions.getCyrillicTypeface());
        // The listener field is read at click time, so setListener may be called before or after
        // setup. Clicks that come before bindInfo are dropped.
        findViewById(R.id.replay_cover_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && collectionInfo != null) {
                    listener.onCoverClick(collectionInfo, v);
                }
            }
        });
    }

    /**
     * A null info returns early and keeps whatever was bound before. The count is shown as its
     * decimal string, so 12 becomes "12". If the author is null, no image load starts and the
     * cover keeps its previous image.
     */
    public void bindInfo(final ReplayCollectionInfo info) {
        if (info == null) {
            return;
        }
        collectionInfo = info;
        AuchorBean bean = info.author;
        authorView.bindAuthor(bean, StringUtils.getString(R.string.feed_create_playback, new Object[0]), info.publishtime);
        countView.setText(String.valueOf(info.count));
        if (bean != null) {
            // the author's avatar, blurred, is used as the cover background
            FrescoImageLoader.getInstance().loadBitmap(bean.getAvatarM(), getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (collectionInfo == info) {
                                avatarView.setImageResource(R.drawable.head_default);
                            }
                        }
                    });
                }

                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The blur runs inside the callback, before the switch to the UI thread. A
                    // null or recycled bitmap is skipped and leaves the cover image unchanged.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        final Bitmap blurred = new StackBlurManager(bitmap).process(30);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This is an identity comparison. If bindInfo ran with a different
                                // info in the meantime, this result belongs to an older binding
                                // and is discarded.
                                if (collectionInfo == info && blurred != null && !blurred.isRecycled() && avatarView != null) {
                                    avatarView.setImageBitmap(blurred);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only the author row receives the listener; the cover click reads the field directly.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        authorView.setListener(listener);
    }

    /**
     * Adds the cover click on top of the author row's callbacks, passing the bound info and the
     * clicked view.
     */
    public interface Listener extends LinearAuchorView.Listener {
        void onCoverClick(ReplayCollectionInfo info, View view);
    }
}
