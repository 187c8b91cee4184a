/*
 * Configures an explore-video fragment for the "video" rank, with no tag position and no banner,
 * and puts the inherited data loader into hot mode once the inherited list setup finishes.
 */
package com.bralefen.main.exploretag.video.hot;

import android.os.Bundle;

import com.bralefen.main.exploretag.video.ExploreVideoFragment;

public class HotVideoFragment extends ExploreVideoFragment {
    private static final String TAG = "HotVideoFragment";


    public static HotVideoFragment newInstance() {

        Bundle args = new Bundle();
        HotVideoFragment fragment = new HotVideoFragment();

        args.putInt("tagPosition", -1);
        args.putString("rank_name", "video");
        args.putBoolean("loadBanner", false);
        fragment.setArguments(args);
        return fragment;

    }
    @Override
    public void onListReady() {
        super.onListReady();
        dataLoader.setHot(true);
    }
}
