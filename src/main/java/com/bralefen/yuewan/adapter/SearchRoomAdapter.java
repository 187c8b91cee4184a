/*
 * Binds room search results: the cover, the name, and an ID line that shows the room's beautiful
 * number in bold highlight colour when there is one, or else "ID " plus the out id. If the room's
 * noble privilege map has an entry under key "12", the ID line is then overwritten with fixed
 * text, whatever the first branch chose. Tapping the row builds a "live" jump carrying the live
 * id, sends a kolDot report with the search keyword, opens the room, and finally logs the room's
 * live status as a code.
 */
package com.bralefen.yuewan.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.env.AppEnv;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.yuewan.bean.SearchResultRoomInfoBean;
import com.bralefen.yuewan.net.HttpNetHelper;

import java.util.HashMap;
import java.util.List;

public class SearchRoomAdapter extends BaseQuickAdapter<SearchResultRoomInfoBean, BaseViewHolder> {

    /**
     * Set by the parent page adapter and passed to HttpNetHelper.kolDot on each click; null if it
     * was never set.
     */
    String keyword;

    public SearchRoomAdapter(List<SearchResultRoomInfoBean> data) {
        super(R.layout.bs, data);
    }

    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void convert(BaseViewHolder helper, final SearchResultRoomInfoBean item) {

        SimpleDraweeView imageView = helper.getView(R.id.MG);
        FrescoImageLoader.getInstance().loadRoundedImage(imageView,item.getCover());
        helper.setText(R.id.MF, item.getPrname());
        // A beautiful number counts only if it is non-empty and not "0"; for example "" or "0"
        // falls to the else branch, which shows "ID " followed by getOut_id().
        if (item != null && !TextUtils.isEmpty(item.getBeautiful_number()) && !TextUtils.equals("0", item.getBeautiful_number())) {
            helper.setVisible(R.id.vl, true);
            helper.setTextColor(R.id.ME, Color.parseColor("#FFFE481E"));
            helper.setText(R.id.ME, item.getBeautiful_number());
            helper.setTypeface(R.id.ME, Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            // setGone with false makes the badge GONE. Colour and typeface are reset here so that
            // a recycled row does not keep the bold highlight.
            helper.setGone(R.id.vl, false);
            helper.setTextColor(R.id.ME, mContext.getResources().getColor(R.color.ay));
            helper.setText(R.id.ME, "ID " + item.getOut_id());
            helper.setTypeface(R.id.ME, Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        NewNobleBean nobleBean= item.getNew_noble();

        // This check runs after the number branch so its override wins; it also hides the badge
        // and resets the styling, even when a beautiful number exists.
        if(nobleBean!=null&&nobleBean.my_privilege!=null&&nobleBean.my_privilege.get("12")!=null){
            helper.setGone(R.id.vl, false);
            helper.setTextColor(R.id.ME, mContext.getResources().getColor(R.color.ay));
            helper.setText(R.id.ME, "ID:99999999");
            helper.setTypeface(R.id.ME, Typeface.defaultFromStyle(Typeface.NORMAL));

        }
        helper.setOnClickListener(R.id.MD, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The jump's data map carries only the "liveid" entry taken from the item.
                BaseJumpData jump = new BaseJumpData();
                jump.type = "live";
                jump.data = new HashMap<>();
                jump.data.put("liveid", item.getLiveid());

                HttpNetHelper.kolDot(item.getOut_id(), item.getPrid(), keyword, null);
                CommonJumpUtils.getInstance().jump(mContext, jump);
                // Status codes are "not" to "0", "living" to "1", "offline" to "2" and "old" to
                // "-1"; any other status sends no event.
                if ("not".equals(item.getLive_status())) {
                    //上报房间是否关播
                    EventAgentWrapper.onOnclickSearchRoom(AppEnv.getAppContext(), item.getSettle_type(), "0");
                } else if ("living".equals(item.getLive_status())) {
                    //上报房间是否关播
                    EventAgentWrapper.onOnclickSearchRoom(AppEnv.getAppContext(), item.getSettle_type(), "1");
                } else if ("offline".equals(item.getLive_status())) {
                    //上报房间是否关播
                    EventAgentWrapper.onOnclickSearchRoom(AppEnv.getAppContext(), item.getSettle_type(), "2");
                } else if ("old".equals(item.getLive_status())) {
                    //上报房间是否关播
                    EventAgentWrapper.onOnclickSearchRoom(AppEnv.getAppContext(), item.getSettle_type(), "-1");
                }
            }
        });
    }
}
