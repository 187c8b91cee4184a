package com.bralefen.music.listener;

import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.chooseasong.bean.SongsCategoryBean;

/**
 * 点歌面板中各子页面交给所在面板的操作：切换子页、翻页加载、点歌、点歌手或分类
 */
public interface FragmentListener {
    void onIndexChanged(int nowIndex);

    void onPageLoaded(int type);

    void onSongClicked(Songs song, int fromType, int adapterPosition, boolean isSelectedSong);

    void onSingerCategoryClicked(SingerCatetory data);

    void onSingerClicked(SingerBean data, int dataType, int fromType);

    void onSongsCategoryClicked(SongsCategoryBean data, int listType, int adapterPosition);

    void onItemRemoved(int type);

    boolean isLoading();

    void onRefresh();

    /**
     * 切到面板的第 index 个标签页；没有标签页的面板不处理
     */
    default void switchFragment(int index) {
    }

    /**
     * 显示第 index 个子页；由面板自己管理子页时不处理
     */
    default void showFragment(int index) {
    }

    /**
     * 点击了页面标题；没有标题操作的面板不处理
     */
    default void onTitleClick() {
    }
}
