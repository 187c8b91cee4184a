/*
 * Loads the paged anchor list for a skill and the filter options for that skill, and reports each
 * through its own callback interface. requestAnchorsList turns a missing body or list into an
 * empty list, so callers see onFail only when onFailure fires. requestFilterData parses the raw
 * data string into filter beans inside RxUtils.runAsync before passing the list to FilterResult.
 * Both requests send the skill id. The list request also sends the page number and any filter
 * pairs the caller supplies.
 */
package com.bralefen.yuewan.reserve.util;

import androidx.annotation.Nullable;

import com.engine.utils.JSONUtils;
import com.bralefen.main.square.question.util.Utils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.reserve.ServeAnchorsSelectFragment;
import com.bralefen.yuewan.reserve.bean.AnchorFilterBean;
import com.bralefen.yuewan.reserve.bean.AnchorListBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServeAnchorsSelectHelper {

    /**
     * The bound fragment. Here it is used only for its context when scheduling the filter parsing.
     */
    private ServeAnchorsSelectFragment context;

    public static ServeAnchorsSelectHelper bind(ServeAnchorsSelectFragment context){
        return new ServeAnchorsSelectHelper(context);
    }

    public ServeAnchorsSelectHelper(ServeAnchorsSelectFragment context){
        this.context = context;
    }

    /**
     * filter may be null. When present, its key/value pairs are added to the request alongside the
     * page and skill id.
     */
    public void requestAnchorsList(int page, String skillId, @Nullable HashMap<String,String> filter, final Result result){
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.ANCHOR_LIST, new ModelRequestListener<AnchorListBean>() {


            @Override
            public void onResponse(AnchorListBean response) {
                // A null body or a null list is treated as an empty page rather than a failure, so
                // onFail is reserved for onFailure.
                if (response != null && response.getList() != null){
                    result.onSuccess(response.getList());
                }else {
                    result.onSuccess(new ArrayList<>());
                }
            }

            @Override
            public void onAsyncResponse(AnchorListBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AnchorListBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Utils.HttpParam.Key.PAGE, String.valueOf(page));
        request.addGetParameter(Constants.HttpParam.Key.SKILL_ID, skillId);
        // An empty map is skipped the same way as null, so addParams is only called with at least
        // one pair.
        if (filter != null && !filter.isEmpty()){
            request.addParams(filter);
        }
        HttpClient.enqueue(request);
    }

    public void requestFilterData(String skillId, final FilterResult result){
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.ANCHOR_FILTER, new ModelRequestListener<BaseBean>() {


            @Override
            public void onResponse(BaseBean response) {
                // Parsing runs in the Work step's get(). The list it returns is the value handed
                // to doOnMain, which forwards it to the caller.
                RxUtils.runAsync(context.getContext(), new RxUtils.Work<List<AnchorFilterBean>>(){
                    @Override
                    public List<AnchorFilterBean> get() {
                        // response.data is parsed as an array of AnchorFilterBean entries.
                        List<AnchorFilterBean> list = JSONUtils.parseList(AnchorFilterBean[].class, response.data);
                        // Null or empty data parses to null; an empty list is handed on instead.
                        return list != null ? list : new ArrayList<AnchorFilterBean>();
                    }
                }, new RxUtils.Main<List<AnchorFilterBean>>(){
                    @Override
                    public void doOnMain(List<AnchorFilterBean> s) {
                        result.onSuccess(s);
                    }
                });
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Constants.HttpParam.Key.SKILL_ID, skillId);
        HttpClient.enqueue(request);
    }


    /**
     * Callback for requestAnchorsList. onSuccess receives a non-null list, which is empty when the
     * server sent none.
     */
    public interface Result{
        void onSuccess(List<AnchorListBean.AnchorItemBean> result);
        void onFail();
    }
    /**
     * Callback for requestFilterData. onSuccess receives the parsed list, never null.
     */
    public interface FilterResult{
        void onSuccess(List<AnchorFilterBean> result);
        void onFail();
    }
}
