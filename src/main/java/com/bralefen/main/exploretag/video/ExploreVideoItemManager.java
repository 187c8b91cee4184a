/*
 * Keeps a fixed, ordered registry of the video tabs: hot, new, discovery and nearby. Each entry is
 * a singleton that supplies a title from string resources, a constant name, and a factory that
 * builds a new fragment on every call. The list is filled once in a static block, and getFragItems
 * hands out that same list.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.R;
import com.bralefen.main.exploretag.video.discovery.VideoDiscoveryFragment;
import com.bralefen.main.exploretag.video.fresh.NewVideoFragment;
import com.bralefen.main.exploretag.video.hot.HotVideoFragment;
import com.bralefen.main.exploretag.video.nearby.NearbyVideoFragment;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreVideoItemManager {

    private static List<ExploreVideoFragItem> fragItems = new ArrayList<>();

    static {
        // The order of insertion here is the order in which getFragItems returns the tabs.
        fragItems.add(HotVideoFragItem.getInstance());
        fragItems.add(NewVideoFragItem.getInstance());
        fragItems.add(DiscoveryVideoFragItem.getInstance());
        fragItems.add(NearbyVideoFragItem.getInstance());
    }

    public static List<ExploreVideoFragItem> getFragItems() {
        return fragItems;
    }

    static class HotVideoFragItem implements ExploreVideoFragItem {

        /**
         * Constant identifier returned by getName, independent of the title shown to users.
         */
        private static final String NAME = "HotVideoFragItem";

        static HotVideoFragItem INSTANCE = new HotVideoFragItem();

        private HotVideoFragItem() {

        }

        static HotVideoFragItem getInstance() {
            return INSTANCE;
        }


        @Override
        public String getTitle() {
            // Reads the title from a string resource with no format arguments.
            return StringUtils.getString(R.string.exploretag_hot, new Object[0]);
        }

        @Override
        public ExploreVideoBaseFrag createFragment() {
            // Builds a new fragment on every call, while the item itself is shared.
            return HotVideoFragment.newInstance();
        }

        @Override
        public String getName() {
            return NAME;
        }
    }


    static class NearbyVideoFragItem implements ExploreVideoFragItem {

        private static final String NAME = "NearbyVideoFragItem";

        static NearbyVideoFragItem INSTANCE = new NearbyVideoFragItem();

        private NearbyVideoFragItem() {

        }

        static NearbyVideoFragItem getInstance() {
            return INSTANCE;
        }


        @Override
        public String getTitle() {
            return StringUtils.getString(R.string.nearby, new Object[0]);
        }

        @Override
        public ExploreVideoBaseFrag createFragment() {
            // Like the other items, this one returns a new fragment on each call.
            return NearbyVideoFragment.newInstance();
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    static class DiscoveryVideoFragItem implements ExploreVideoFragItem {

        private static final String NAME = "DiscoveryVideoFragItem";

        static DiscoveryVideoFragItem INSTANCE = new DiscoveryVideoFragItem();

        private DiscoveryVideoFragItem() {

        }

        static DiscoveryVideoFragItem getInstance() {
            return INSTANCE;
        }


        @Override
        public String getTitle() {
            return StringUtils.getString(R.string.exploretag_find, new Object[0]);
        }

        @Override
        public ExploreVideoBaseFrag createFragment() {
            return VideoDiscoveryFragment.newInstance();
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * The only public item class, so code outside this package can reach it through getInstance.
     */
    public static class NewVideoFragItem implements ExploreVideoFragItem {

        private static final String NAME = "NewVideoFragItem";

        static NewVideoFragItem INSTANCE = new NewVideoFragItem();

        private NewVideoFragItem() {

        }

        public static NewVideoFragItem getInstance() {
            return INSTANCE;
        }


        @Override
        public String getTitle() {
            return StringUtils.getString(R.string.exploretag_fresh, new Object[0]);
        }

        @Override
        public ExploreVideoBaseFrag createFragment() {
            return NewVideoFragment.newInstance();
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

}
