/*
 * Lists the users on mic and tracks which of them are selected, keyed by author uid. bindItem
 * draws each row's avatar, a text set from the item's position, its host role and the shared
 * ProomData.linkMode, and a highlight when the row's uid is marked true in selectedUids. The
 * toggle, select-only, select-all and clear methods change selectedUids, and getSelectedAnchors
 * matches that map against the current data. The selection methods, setNewData and
 * getSelectedAnchors log the data and the selection through two private helpers.
 */
package com.bralefen.proom.adpter;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.proom.page.ProomData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProomMicListAdapter extends BaseQuickAdapter<ContentsBean, BaseViewHolder> {

    private static final String TAG = "ProomMicListAdapter";


    /**
     * A missing key and false both mean unselected, which is why lookups check for null before
     * unboxing. Items with the same uid share one state, and keys survive setNewData.
     */
    private Map<String, Boolean> selectedUids = new ArrayMap<>();

    /**
     * getSelectedAnchors clears and refills this one list on each call, so a list it returned
     * earlier changes with later calls.
     */
    private List<ContentsBean> selectedAnchors = new ArrayList<>();

    public ProomMicListAdapter() {
        super(R.layout.bj);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ContentsBean contentsBean) {
        bindItem(baseViewHolder, contentsBean);
    }

    protected void bindItem(BaseViewHolder holder, ContentsBean item) {
        AuchorBean authorBean = item.getContent().getAuthor();
        SimpleDraweeView linkHeadSdv = (SimpleDraweeView) holder.getView(R.id.uC);
        // A non-null entry under privilege key "12" wins and loads a drawable resource. Otherwise
        // a non-empty avatar URL is loaded rounded. With neither, no image is requested.
        // item.getContent() must be non-null here; a null author is tolerated.
        if (authorBean != null && authorBean.new_noble != null && authorBean.new_noble.my_privilege != null && authorBean.new_noble.my_privilege.get("12") != null) {
            FrescoImageLoader.getInstance().loadResourceId(linkHeadSdv, Integer.valueOf(R.drawable.rd));
        }else if (authorBean != null && !TextUtils.isEmpty(authorBean.avatar)){
            FrescoImageLoader.getInstance().loadRoundedImage(linkHeadSdv, authorBean.avatar);
        }

        // Hiding uE first means that with no position it stays hidden unless linkMode is 5 or 6,
        // each of which sets its own fixed text.
        if (TextUtils.isEmpty(item.getPosition())) {
            holder.setVisible(R.id.uE, false);
            if (ProomData.linkMode == 5) {
                holder.setText(R.id.uE, "\u4e3b\u64ad");
                holder.setVisible(R.id.uE, true);
            } else if (ProomData.linkMode == 6) {
                holder.setText(R.id.uE, "\u623f\u4e3b");
                holder.setVisible(R.id.uE, true);
            }
        } else {
            // A host-role item always shows uE: one text for mode 5, another for 6 and a third for
            // any other mode.
            if (item.isHostRole()) {
                holder.setVisible(R.id.uE, true);
                if (ProomData.linkMode == 5) {
                    holder.setText(R.id.uE, "\u4e3b\u64ad");
                }else if (ProomData.linkMode == 6) {
                    holder.setText(R.id.uE, "\u623f\u4e3b");
                }else {
                    holder.setText(R.id.uE, "\u4e3b\u6301");
                }
            } else {
                // Position "3" shows "3" followed by a fixed suffix.
                holder.setVisible(R.id.uE, true);
                holder.setText(R.id.uE, item.getPosition() + "\u9ea6");
            }
        }
        // The else branch resets the background and the color gw because a recycled row may still
        // carry another row's highlight.
        if (authorBean != null && selectedUids.get(authorBean.getUid()) != null && selectedUids.get(authorBean.getUid())) {
            holder.getView(R.id.uD).setBackgroundResource(R.drawable.wV);
            holder.setTextColor(R.id.uE, mContext.getResources().getColor(R.color.aR));
        } else {
            holder.getView(R.id.uD).setBackground(null);
            holder.setTextColor(R.id.uE, mContext.getResources().getColor(R.color.gw));
        }
    }

    //切换选中状态
    public void toggleAnchorSelection(String uid) {
        // The first toggle of an unseen uid stores true; later toggles flip between false and true
        // and keep the key.
        if (selectedUids.get(uid) != null && selectedUids.get(uid)) {
            selectedUids.put(uid, false);
        } else {
            selectedUids.put(uid, true);
        }
        notifyDataSetChanged();

        //测试日志
        HLog.log(TAG, "BagListPageView-onOnClickPosition--uid：" + uid);
        logAnchorUids("onOnClickPosition", getData());
        logSelectedUids("onOnClickPosition", selectedUids);
    }


    //只选中某一个用户
    public void selectOnlyAnchor(String uid) {
        // Clearing first drops every other mark, so {a:true, b:true} becomes {c:true}.
        selectedUids.clear();
        selectedUids.put(uid, true);

        HLog.log(TAG, "BagListPageView-setSelectOneAnchor--uid：" + uid);
        logAnchorUids("setSelectOneAnchor", getData());
        logSelectedUids("setSelectOneAnchor", selectedUids);
    }


    /**
     * With false this leaves the selection empty, like clearAllMicSelection. With true, each
     * item's content and author are dereferenced unchecked, so both must be non-null.
     */
    public void setAllMicSelected(boolean enablePackage) {
        List<ContentsBean> bagMicList = getData();
        selectedUids.clear();

        if (enablePackage) {
            for (ContentsBean item : bagMicList) {
                selectedUids.put(item.getContent().getAuthor().uid, true);
            }
        }

        notifyDataSetChanged();

        //测试日志
        logAnchorUids("setAllMic", bagMicList);
        logSelectedUids("setAllMic", selectedUids);
    }


    public void clearAllMicSelection() {
        selectedUids.clear();

        notifyDataSetChanged();

        //测试日志
        logAnchorUids("clearAllMic", getData());
        logSelectedUids("clearAllMic", selectedUids);
    }

    public void iterateData() {
        List<ContentsBean> bagMicList = getData();
        for (ContentsBean item : bagMicList) {

        }
    }

    @Override
    public void setNewData(List data) {
        // selectedUids is kept, so a uid selected before is highlighted again if it appears in the
        // new data.
        super.setNewData(data);

        //测试日志
        logAnchorUids("setNewData", data);
        logSelectedUids("setNewData", selectedUids);
    }

    /**
     * Items come back in data order, once per row, so two rows with one uid both appear; marked
     * uids absent from the data yield nothing.
     */
    public List<ContentsBean> getSelectedAnchors() {
        selectedAnchors.clear();

        List<ContentsBean> data = getData();

        //测试日志
        logAnchorUids("getSelectAnchorList", data);
        logSelectedUids("getSelectAnchorList", selectedUids);

        for (ContentsBean item : data) {
            if (selectedUids.get(item.getContent().getAuthor().getUid()) != null && selectedUids.get(item.getContent().getAuthor().getUid())) {
                selectedAnchors.add(item);
            }
        }

        return selectedAnchors;
    }



    //log selected uids
    private void logSelectedUids(String dec, Map<String, Boolean> selectedUids) {
        // {a:true} logs as "a : true,"; a null or empty map logs an empty list.
        String userids = "";
        if (selectedUids != null && selectedUids.size() > 0) {
            for (Map.Entry<String, Boolean> entry : selectedUids.entrySet()) {
                userids += entry.getKey() + " : " + entry.getValue() + ",";
            }
        }
        HLog.log( TAG, "ProomMicListAdapter--" + dec + "--userids：" + userids);
    }

    //log anchor uids
    private void logAnchorUids(String dec, List<ContentsBean> data) {
        // Uids a and b give "a,b,"; entries with null content or author are skipped instead of
        // failing.
        String userids = "";
        if (data != null && data.size() > 0) {
            for (ContentsBean entry : data) {
                if (entry != null && entry.getContent() != null && entry.getContent().getAuthor() != null) {
                    userids += entry.getContent().getAuthor().getUid() + ",";
                }
            }
        }
        HLog.log( TAG, "ProomMicListAdapter--" + dec + "--userids：" + userids);
    }
}
