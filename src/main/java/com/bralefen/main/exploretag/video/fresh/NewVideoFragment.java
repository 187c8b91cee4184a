/*
 * Configures an explore-video fragment for the "video_latest" rank, with no tag position and no
 * banner, and takes the inherited data loader out of hot mode once the list is ready.
 */
package com.bralefen.main.exploretag.video.fresh;

import android.os.Bundle;

import com.bralefen.main.exploretag.video.ExploreVideoFragment;

public class NewVideoFragment extends ExploreVideoFragment {
    private static final String TAG = "NewVideoFragment";


    public static NewVideoFragment newInstance() {

        Bundle args = new Bundle();
        NewVideoFragment fragment = new NewVideoFragment();

        args.putInt("tagPosition", -1);
        args.putString("rank_name", "video_latest");
        args.putBoolean("loadBanner", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onListReady() {
        super.onListReady();
        dataLoader.setHot(false);
    }
}
