/*
 * Feeds a ViewPager with full-page VideoLoadingView pages, one per element of a subclass-supplied
 * list, each loaded from the subclass's getItemUrl. Pages removed by destroyItem go into a pool
 * that instantiateItem draws from before creating a new view. Pages on screen are tracked by
 * position so hideLoadingAt and getLoadingView can reach them. Because getItemPosition answers
 * POSITION_NONE, each setData, appendData or removeItem makes the pager rebuild its pages through
 * this pool.
 */
package com.bralefen.video.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.utils.Utils;
import com.bralefen.views.live.VideoLoadingView;

import java.util.LinkedList;
import java.util.List;

/**
 * 视频加载界面的viewpager的adapter
 * 
 * 
 * @param <T>
 *            区别所继承的子类
 */
public abstract class BaseLoadingsAdapter<T> extends PagerAdapter
{
    private List<T> data;

    private int currentPosition = 0;

    private LinkedList<VideoLoadingView> recycledViews = new LinkedList<VideoLoadingView>();

    private SparseArray<VideoLoadingView> activeViews = new SparseArray<VideoLoadingView>();

    private VideoLoadingsCallback callback;

    /**
     * Starts true and is only ever cleared, so onPositionReady fires at most once per adapter. It
     * fires on the first instantiateItem for currentPosition that happens while a callback is set.
     */
    private boolean callbackPending = true;

    /**
     * -1 means no page is marked; otherwise a page rebuilt at this position gets its loading
     * hidden again in instantiateItem.
     */
    private int hiddenLoadingPosition = -1;

    /**
     * 数据适配器的适配item的url，该url用于加载封面url，必须实现此方法
     * 
     * @param position
     *            item所在的层级
     * @return 加载url
     */
    protected abstract String getItemUrl(int position);

    /**
     * 获取当前item的标题
     * 
     * @param position
     *            item所在的层级
     * @return 标题
     */
    public abstract String getItemTitle(int position);

    @Override
    public int getCount()
    {
        return Utils.getSize(data);
    }

    public void setCurrentPosition(int position)
    {
        currentPosition = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // poll takes the head and destroyItem adds at the head, so the most recently destroyed
        // view is reused first.
        VideoLoadingView view = recycledViews.poll();
        if (view == null)
        {
            view = new VideoLoadingView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setLoadingData(getItemUrl(position));
        container.addView(view);
        activeViews.put(position, view);
        if (hiddenLoadingPosition != -1 && position == hiddenLoadingPosition)
        {
            view.hideLoading(true);
        }
        if (position == currentPosition && callbackPending && callback != null)
        {
            callbackPending = false;
            callback.onPositionReady(currentPosition);
        }
        return view;
    }

    public T getItem(int position)
    {
        if (data != null && position >= 0 && position < data.size())
        {
            return data.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        VideoLoadingView view = (VideoLoadingView) object;
        container.removeView(view);
        activeViews.remove(position);
        recycledViews.addFirst(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Makes the ViewPager treat every page as gone on each notifyDataSetChanged, so
        // activeViews and the hidden position are re-applied to freshly instantiated pages.
        return POSITION_NONE;
    }

    public void setData(List<T> aData)
    {
        data = aData;
        notifyDataSetChanged();
    }

    public void appendData(List<T> aData)
    {
        if (Utils.isEmpty(aData))
        {
            return;
        }
        if (data == null)
        {
            data = aData;
        }
        else
        {
            // When data was first taken from a caller's list, addAll grows that same list object.
            data.addAll(aData);
        }
        notifyDataSetChanged();
    }

    public void hideLoadingAt(int position)
    {
        // Remembered so the hidden state survives the page being rebuilt; a view must be active at
        // this position when this is called.
        hiddenLoadingPosition = position;
        getLoadingView(position).hideLoading(true);
    }

    public VideoLoadingView getLoadingView(int position)
    {
        return activeViews.get(position);
    }

    public void setCallback(VideoLoadingsCallback aCallback)
    {
        callback = aCallback;
    }

    public static interface VideoLoadingsCallback
    {
        public void onPositionReady(int position);
    }

    public void removeItem(int position)
    {
        data.remove(position);
        notifyDataSetChanged();
    }
}
