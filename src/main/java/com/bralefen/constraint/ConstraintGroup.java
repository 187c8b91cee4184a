/*
 * Keeps a group of child views, keyed by id, together with each child's own visibility, so the
 * group can be hidden and shown as one without losing each child's own setting. putView or
 * findAndPutView register children. setChildVisibility saves a child's value and applies it only
 * while the group is VISIBLE. setVisibility2 applies the group value to the optional root view and
 * then to the children.
 */
package com.bralefen.constraint;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

public class ConstraintGroup {
    private Object tag;
    /**
     * Views and visibilities are written with the same ids, and both sparse arrays keep their keys
     * sorted, so index i in one matches index i in the other.
     */
    private SparseArray<View> views = new SparseArray<>();
    private SparseIntArray visibilities = new SparseIntArray();
    private View rootView;

    private int visibility;

    public ConstraintGroup(int visibility) {
        this.visibility = visibility;
    }

    public ConstraintGroup(View rootView, int visibility) {
        this.rootView = rootView;
        this.visibility = visibility;
    }

    public void putView(View v, int id, int visibility) {
        this.views.put(id, v);
        this.visibilities.put(id, visibility);
    }

    public View findAndPutView(View parent, int viewId, int visibility) {
        // findViewById may return null; the null is still stored, and the loops in setVisibility2
        // skip it.
        View view = parent.findViewById(viewId);
        putView(view, viewId, visibility);
        return view;
    }

    public void setChildVisibility(int id, int visibility) {
        this.visibilities.put(id, visibility);
        if (this.visibility == View.VISIBLE) {
            // Needs a view registered under this id; while the group is hidden the value is only
            // saved and takes effect on the next setVisibility2(VISIBLE).
            views.get(id).setVisibility(visibility);
        }
    }

    public void setVisibility2(int visibility) {
        this.visibility = visibility;
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
        if (visibility == View.VISIBLE) {//显示，开始遍历子控件visibilities行显示的，进行显示，visibilities不显示的，则不显示
            int size = views.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    View v = views.valueAt(i);
                    if (v != null) {
                        if (visibilities.valueAt(i) == View.VISIBLE) {//子控件自身设置为显示
                            v.setVisibility(visibility);
                        } else {
                            // Children whose own setting is not VISIBLE take their saved value.
                            v.setVisibility(visibilities.valueAt(i));
                        }
                    }
                }
            }
        } else {//隐藏，则所有子控件都隐藏
            // Saved child values are left untouched here, so showing the group again puts a child
            // saved as GONE back to GONE rather than VISIBLE.
            int size = views.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    View v = views.valueAt(i);
                    if (v != null) {
                        v.setVisibility(visibility);
                    }
                }
            }
        }
    }

    public int getVisibility() {
        return visibility;
    }

    public void setTag(Object object){
       this.tag = object;
    }

    public Object getTag() {
        return tag;
    }
}
