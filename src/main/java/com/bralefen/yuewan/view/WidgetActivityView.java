package com.bralefen.yuewan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.engine.utils.JSONUtils;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.yuewan.adapter.WidgetViewPagerAdapter;
import com.bralefen.yuewan.bean.WidgetViewBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The activity pendant of a page or room: the pendants the server gives for a position, shown as a looping pager of
 * images, each tap following its jump data. Hidden while there is none.
 */
public class WidgetActivityView extends FrameLayout {

    private final ViewPager viewPager;
    private List<WidgetViewBean> widgets;

    public WidgetActivityView(Context context) {
        this(context, null);
    }

    public WidgetActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /** Pendants of a page position; liveId and extra name the room when there is one. */
    public void updateWidgetViewData(String position, String liveId, String extra, String uid) {
        JsonRequest request = new JsonRequest(HttpConstant.ACTIVITY.pendantUrl, listener);
        request.addGetParameter("position", position);
        request.addGetParameter("liveid", liveId);
        request.addGetParameter("extra", extra);
        request.addGetParameter("uid", uid);
        HttpClient.enqueue(request);
    }

    /** Pendants of a position in a room of the given type. */
    public void updateWidgetViewData(String position, String type, String prid, String liveId, String uid) {
        JsonRequest request = new JsonRequest(HttpConstant.ACTIVITY.pendantUrl, listener);
        request.addGetParameter("position", position);
        request.addGetParameter("type", type);
        request.addGetParameter("prid", prid);
        request.addGetParameter("liveid", liveId);
        request.addGetParameter("uid", uid);
        HttpClient.enqueue(request);
    }

    private final JsonRequestListener listener = new JsonRequestListener() {
        @Override
        public void onResponse(JSONObject json) {
            JSONObject data = json == null ? null : json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            showWidgets(list == null ? null : JSONUtils.fromJsonArray(WidgetViewBean[].class, list.toString()));
        }

        @Override
        public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
            showWidgets(null);
        }
    };

    private void showWidgets(List<WidgetViewBean> list) {
        widgets = list;
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        WidgetViewPagerAdapter adapter = new WidgetViewPagerAdapter(list, new WidgetViewPagerAdapter.OnClickListen() {
            @Override
            public void onClick(int pos) {
                CommonJumpUtils.getInstance().jump(getContext(), widgets.get(pos % widgets.size()).getJump_data());
            }
        });
        adapter.setCircleImage(false);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(list.size() * 500, false);
        setVisibility(VISIBLE);
    }
}
