/*
 * Screen where the user arranges explore tags in a drag view. The current categories arrive as a
 * parcelable array extra "categories" and seed the drag area, then loadAllTags refills the drag
 * and add areas from the server. When the drag view reports completion, the adapter's rank names
 * are posted through saveMyTags. On success the list is city-resolved, cached and stored through
 * ExploreTagManager, posted on the event bus as TitleCategoryChangeBean, and the activity
 * finishes.
 */
package com.bralefen.main.exploretag.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.main.exploretag.manager.easytagdragview.EasyTipDragView;
import com.bralefen.main.exploretag.manager.easytagdragview.adapter.DragTipAdapter;
import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;
import com.bralefen.manager.EventBusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExploreTagManagerActivity extends BaseActivity implements ExploreTagManager.LoadAllTagListener, ExploreTagManager.SaveMyTagListener, EasyTipDragView.OnCompleteCallback {
    private static final String TAG = "ExploreTagManagerActivi";
    private ExploreTagManager manager;
    private EasyTipDragView dragView;
    private DragTipAdapter adapter;

    /**
     * Seeded from the intent extra, in the same order as the extra.
     */
    private List<TitleCategoryBeanTip> tips = new ArrayList<>();
    /**
     * Used as a set of rank names: every value is one shared placeholder, so only key presence
     * matters.
     */
    private Map<String, Object> selectedTags = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_tag_manager);

        Intent intent = getIntent();
        if(intent != null) {
            readCategoriesFromIntent(intent);
        }

        manager = new ExploreTagManager();
        manager.loadAllTags(this);
        dragView = (EasyTipDragView) findViewById(R.id.easy_tip_drag_view);
        // The drag area starts with the intent categories; the add area stays empty until the
        // server responds.
        dragView.setDragData(currentTips());
        dragView.setAddData(new ArrayList<Tip>());
        // Both onComplete and onSaveSuccess read the chosen tags from this adapter.
        adapter = dragView.getDragTipAdapter();//get the adapter,then you can operate on the data
        dragView.setOnCompleteCallback(this);
        dragView.open();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Copies into a List of Tip because a List of TitleCategoryBeanTip is not assignable to it.
     */
    private List<Tip> currentTips() {
        List<Tip> tipList = new ArrayList<>();
        for (TitleCategoryBeanTip tip : tips) {
            tipList.add(tip);
        }
        return tipList;
    }

    private void readCategoriesFromIntent(Intent intent) {
        Parcelable[] beans = intent.getParcelableArrayExtra("categories");
        tips.clear();
        Object EMPTY = new Object();
        for (Parcelable parcelable : beans) {
            if (parcelable != null) {
                TitleCategoryBean bean = (TitleCategoryBean) parcelable;
                tips.add(new TitleCategoryBeanTip(bean));
                selectedTags.put(bean.rank_name, EMPTY);
            }
        }
    }


    /**
     * First fills the add area with server tags not already selected. Non-null server lists then
     * replace both areas. For example, with intent [A], my [A] and other [B], the drag area ends
     * as [A] and the add area as [B]. The filtered list survives only when otherCategorys is null.
     */
    @Override
    public void onLoadSuccess(List<TitleCategoryBean> myCategorys, List<TitleCategoryBean> otherCategorys) {
        List<TitleCategoryBean> allCategories = new ArrayList<TitleCategoryBean>();
        if (myCategorys != null) {
            allCategories.addAll(myCategorys);
        }
        if (otherCategorys != null) {
            allCategories.addAll(otherCategorys);
        }
        List<Tip> otherTips = new ArrayList<>();
        for (TitleCategoryBean bean : allCategories) {
            if (selectedTags.get(bean.rank_name) == null) {
                otherTips.add(new TitleCategoryBeanTip(bean));
            }
        }
        dragView.setAddData(otherTips);
        if (myCategorys != null) {
            dragView.setDragData(toTips(myCategorys));
        }
        if (otherCategorys != null) {
            dragView.setAddData(toTips(otherCategorys));
        }
    }

    @Override
    public void onLoadFailure() {
    }

    /**
     * source must be non-null; both callers check before calling.
     */
    public List<Tip> toTips(List<TitleCategoryBean> source) {
        List<Tip> result = new ArrayList<>();
        for (TitleCategoryBean tip : source) {
            result.add(new TitleCategoryBeanTip(tip));
        }
        return result;
    }

    /**
     * Set when a save request is sent and cleared by either listener callback, so repeated
     * completions cannot send parallel saves.
     */
    private boolean saving = false;
    @Override
    public void onComplete(ArrayList<Tip> tips) {
        // The argument is only null-checked; the saved order comes from adapter.getData().
        if (tips == null || saving) {
            return;
        }
        List<String> myTags = new ArrayList<>();
        for (Tip tip : adapter.getData()) {
            if (tip != null && tip instanceof TitleCategoryBeanTip) {
                myTags.add(((TitleCategoryBeanTip) tip).rank_name);
            }
        }
        saving = true;
        manager.saveMyTags(myTags, this);
    }

    /**
     * Names are resolved before saving, so the stored JSON and the posted event both carry the
     * current map display name for a city entry.
     */
    @Override
    public void onSaveSuccess() {
        saving = false;
        if (adapter != null) {
            ArrayList<Tip> my = adapter.getData();
            List<TitleCategoryBean> list = new ArrayList<>();
            for (Tip tip: my) {
                list.add((TitleCategoryBeanTip) tip);
            }
            ExploreTagManager.resolveCityNames(list);
            ExploreTagManager.saveCategories(list);
            EventBusManager.getInstance().getEventBus().post(new TitleCategoryChangeBean(list));
            finish();
        }
    }

    /**
     * Only clears the flag, so the user can retry; the server message has already been toasted by
     * the manager.
     */
    @Override
    public void onSaveFailure() {
        saving = false;
    }


    public static class TitleCategoryChangeBean {
        public List<TitleCategoryBean> beans;

        public TitleCategoryChangeBean(List<TitleCategoryBean> beans) {
            this.beans = beans;
        }
    }


    /**
     * Wraps a category as a drag-view Tip. Its id is the hash of rank_name and setId is ignored,
     * so tips with equal rank names share an id. displayName and requestName are not copied, which
     * is why onSaveSuccess runs resolveCityNames on these copies.
     */
    public static class TitleCategoryBeanTip extends TitleCategoryBean implements Tip {

        @Override
        public void setId(int id) {

        }

        @Override
        public int getId() {
            return rank_name.hashCode();
        }

        public TitleCategoryBeanTip(TitleCategoryBean bean) {
            this.rank_name = bean.rank_name;
            this.name = bean.name;
            this.icon = bean.icon;
            this.position = bean.position;
            this.display = bean.display;
            this.card_exist = bean.card_exist;
            this.card_name = bean.card_name;
            this.hasCard = bean.hasCard;
            this.hot_name = bean.hot_name;
        }
    }

}
