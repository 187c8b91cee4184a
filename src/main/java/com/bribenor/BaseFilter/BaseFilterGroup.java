/*
 * Holds an ordered set of child filters and fans init, release and output-size changes out to each
 * of them. The group builds no program of its own: init initializes the children and then only
 * marks the group initialized. Each addBaseFilter rebuilds a flat list of leaf filters, expanding
 * nested groups in order; the last leaf becomes the main filter and the rest become the pre
 * filters, which are exposed by index.
 */
package com.bribenor.BaseFilter;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

public class BaseFilterGroup extends BaseFilter {
    private static final String TAG = "BaseFilter.BaseFilterGroup";

    /**
     * Direct children in insertion order; nested groups stay unexpanded here.
     */
    private final ArrayList<BaseFilter> mBaseFilters = new ArrayList<>();
    /**
     * Flattened leaves in order, excluding the main filter.
     */
    private final ArrayList<BaseFilter> mPreBaseFilters = new ArrayList<>();
    private BaseFilter mMainBaseFilter;

    /**
     * Null is ignored and duplicates are kept. The flattened lists are rebuilt only here, so a
     * child group changed later is not reflected until this group's next add.
     */
    public void addBaseFilter(BaseFilter baseFilter) {
        if (baseFilter == null) {
            return;
        }
        mBaseFilters.add(baseFilter);
        updateBaseFilters();
    }

    @Override
    public int init(BaseFilterListener listener) {
        // A null listener is replaced by a no-op that reports 0 for source sizes, so unlike
        // BaseFilter a group can be initialized without one.
        if (listener == null) {
            listener = new BaseFilterListener() {
                @Override
                public void onSetAttribTextureCoordinate(MutilInputBaseFilter baseFilter, int textureUnit) {
                }
                @Override
                public void onSetUniformTexture(MutilInputBaseFilter baseFilter, int textureUnit) {
                }
                @Override
                public int onGetSourceWidth(int textureUnit) {
                    return 0;
                }
                @Override
                public int onGetSourceHeight(int textureUnit) {
                    return 0;
                }
            };
        }

        for (BaseFilter baseFilter: mBaseFilters) {
            // A child that is already built returns 1, which passes. On the first failure, release
            // tears down every child, including any initialized in earlier steps.
            if (baseFilter.init(listener) < 0) {
                release();
                return -1;
            }
        }

        // With no program of its own, the lookups in onInit return -1 and the texture type is
        // null; the call only sets the initialized flag.
        onInit();
        return 0;
    }

    @Override
    public void release() {
        for (BaseFilter baseFilter: mBaseFilters) {
            baseFilter.release();
        }
        super.release();
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);

        for (BaseFilter baseFilter: mBaseFilters) {
            baseFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public BaseFilter getMainBaseFilter() {
        return mMainBaseFilter;
    }

    public int getPreBaseFiltersSize() {
        return mPreBaseFilters.size();
    }

    public BaseFilter getPreBaseFilter(int index) {
        if (index < 0 || index >= mPreBaseFilters.size()) {
            LogDebug.e(TAG, "getPreBaseFilter() error! (index < 0 || index >= mPreBaseFilters.size())");
            return null;
        }

        return mPreBaseFilters.get(index);
    }

    protected ArrayList<BaseFilter> getBaseFilters() {
        return mBaseFilters;
    }

    /**
     * Example: children [A, G, D], with G holding [B, C]. G flattens to pre [B] and main C, so
     * this group collects [A, B, C, D] and then takes D as main, leaving pre [A, B, C]. An empty
     * nested group adds nothing.
     */
    private void updateBaseFilters() {
        if (mBaseFilters == null) {
            return;
        }

        mPreBaseFilters.clear();
        mMainBaseFilter = null;
        for (BaseFilter baseFilter: mBaseFilters) {
            if (baseFilter instanceof BaseFilterGroup) {
                BaseFilterGroup baseFilterGroup = (BaseFilterGroup)baseFilter;
                baseFilterGroup.updateBaseFilters();
                ArrayList<BaseFilter> baseFilters = baseFilterGroup.mPreBaseFilters;
                if (!baseFilters.isEmpty()) {
                    mPreBaseFilters.addAll(baseFilters);
                }
                if (baseFilterGroup.getMainBaseFilter() != null) {
                    mPreBaseFilters.add(baseFilterGroup.getMainBaseFilter());
                }
            } else {
                mPreBaseFilters.add(baseFilter);
            }
        }

        int size = mPreBaseFilters.size();
        if (size > 0) {
            mMainBaseFilter = mPreBaseFilters.remove(size - 1);
        }
    }
}
