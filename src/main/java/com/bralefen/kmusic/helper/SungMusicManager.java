/*
 * Base for the list behaviours that SungMusicFactory creates for a SungMusicFragment. Subclasses
 * supply the list URL, adapter, empty text, data request and bean conversion, while the lifecycle,
 * tab, header and listener hooks default to doing nothing.
 */
package com.bralefen.kmusic.helper;

import android.view.View;
import android.widget.ListAdapter;

import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.SungDeleteCallBack;
import com.bralefen.kmusic.fragment.SungMusicFragment;

public abstract class SungMusicManager<T> {

    /**
     * These values match createManager's styles 0 and 1.
     */
    public static final int TYPE_COMPERE = 0;
    public static final int TYPE_SPECTATOR = 1;

    protected SungMusicFragment fragment;
    protected String selectedId;
    protected String compereId;

    /**
     * Result of one list load: a converted BaseSongBean on success or only an error number on
     * failure.
     */
    public interface RequestDataCallBack {
        void onSuccess(BaseSongBean baseBean);

        void onError(int errno);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public boolean isRefreshable() {
        return true;
    }

    public View getHeaderView() {
        return null;
    }

    public String getTabTitle() {
        return "";
    }

    public void onTabSelected(int position) {

    }

    public String getSubtitle() {
        return null;
    }

    public void setSelectListener(KMVonSelectListener selectListener) {
    }

    public abstract String getListUrl();

    public abstract ListAdapter getAdapter();

    public abstract String getEmptyText();

    protected abstract void requestData(String url, RequestDataCallBack callBack);

    /**
     * Converts one server item of type T into the BaseSongBean form that RequestDataCallBack
     * returns.
     */
    protected abstract BaseSongBean toSongBean(T bean);

    public void setDeleteCallBack(SungDeleteCallBack sungDeleteCallBack) {
    }

    /**
     * Final public entry point for loading; subclasses change how data is fetched only through
     * requestData.
     */
    public final void loadData(String url, final RequestDataCallBack callBack) {
        requestData(url, callBack);
    }
}
