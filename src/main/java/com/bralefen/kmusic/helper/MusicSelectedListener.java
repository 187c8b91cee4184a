package com.bralefen.kmusic.helper;

import com.bralefen.kmusic.bean.search.Songs;

/**
 * 点歌面板中选中了一首歌
 */
public interface MusicSelectedListener {
    void onMusicSelected(Songs song);
}
