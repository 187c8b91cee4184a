/*
 * Loads the skill categories for a category fragment and flattens them into one list for display.
 * The fragment's cateType, read when requestCategoryData runs, picks which endpoint is queried.
 * Both branches parse the reply the same way: they walk a JSON array of category entries and
 * append each entry's category info followed by its skills. Parsing runs through RxUtils.runAsync,
 * and the flattened list reaches the Result callback through the Main step. A request failure
 * calls onFail instead. A later change to cateType only affects the next request.
 */
package com.bralefen.yuewan.reserve.util;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.reserve.ServeCategoryFragment;
import com.bralefen.yuewan.reserve.bean.SkillCategoryBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ServeCategoryHelper {

    /**
     * The bound fragment. Its cateType selects the endpoint, and its context is handed to RxUtils.
     */
    private ServeCategoryFragment context;

    public static ServeCategoryHelper bind(ServeCategoryFragment context) {
        return new ServeCategoryHelper(context);
    }

    public ServeCategoryHelper(ServeCategoryFragment context) {
        this.context = context;
    }

    /**
     * Neither branch adds any parameters; only the endpoint differs between them.
     */
    public void requestCategoryData(final Result result) {
        ModelRequest request;
        // category type 2 is served by its own endpoint
        if (context.cateType == 2){
            request = new ModelRequest<>(0, HttpConstant.Play.CATEGORY_TYPE_TWO_LIST, new ModelRequestListener<BaseBean>() {


                @Override
                public void onResponse(BaseBean response) {
                    RxUtils.runAsync(context.getContext(), new RxUtils.Work<List<SkillCategoryBean.SkillListBean>>() {
                        @Override
                        public List<SkillCategoryBean.SkillListBean> get() {
                            // Starts empty, so a null body or an empty data string yields an empty
                            // list rather than onFail.
                            List<SkillCategoryBean.SkillListBean> list = new ArrayList<>();
                            if (response != null && !TextUtils.isEmpty(response.data)) {
                                // The data string must be a JSON array. Gson's getAsJsonArray
                                // throws IllegalStateException for any other top-level value.
                                JsonArray array = new JsonParser().parse(response.data).getAsJsonArray();
                                for (JsonElement element : array) {
                                    SkillCategoryBean bean = JSONUtils.fromJson(element, SkillCategoryBean.class);
                                    if (bean != null) {
                                        // Each entry contributes its cate_info first and then its
                                        // skills, so headers and items share one list. For
                                        // example, two entries with 2 and 3 skills give 1 + 2 + 1
                                        // + 3 = 7 items: header, 2 skills, header, 3 skills.
                                        if (bean.getCate_info() != null) {
                                            list.add(bean.getCate_info());
                                        }
                                        // A null or empty skill list adds nothing, which leaves a
                                        // header with no items after it.
                                        if (bean.getSkill_list() != null && !bean.getSkill_list().isEmpty()) {
                                            list.addAll(bean.getSkill_list());
                                        }
                                    }
                                }
                            }
                            return list;
                        }
                    }, new RxUtils.Main<List<SkillCategoryBean.SkillListBean>>() {
                        @Override
                        public void doOnMain(List<SkillCategoryBean.SkillListBean> s) {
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
        }else {
            // Every cateType other than 2 uses the general skill category endpoint.
            request = new ModelRequest<>(0, HttpConstant.Play.skillCateUrl, new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {
                    RxUtils.runAsync(context.getContext(), new RxUtils.Work<List<SkillCategoryBean.SkillListBean>>() {
                        @Override
                        public List<SkillCategoryBean.SkillListBean> get() {
                            // Same flattening as the type 2 branch: each entry adds its category
                            // info, then its skills, in array order.
                            List<SkillCategoryBean.SkillListBean> list = new ArrayList<>();
                            if (response != null && !TextUtils.isEmpty(response.data)) {
                                JsonArray array = new JsonParser().parse(response.data).getAsJsonArray();
                                for (JsonElement element : array) {
                                    SkillCategoryBean bean = JSONUtils.fromJson(element, SkillCategoryBean.class);
                                    if (bean != null) {
                                        if (bean.getCate_info() != null) {
                                            list.add(bean.getCate_info());
                                        }
                                        if (bean.getSkill_list() != null && !bean.getSkill_list().isEmpty()) {
                                            list.addAll(bean.getSkill_list());
                                        }
                                    }
                                }
                            }
                            return list;
                        }
                    }, new RxUtils.Main<List<SkillCategoryBean.SkillListBean>>() {
                        @Override
                        public void doOnMain(List<SkillCategoryBean.SkillListBean> s) {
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
        }
        // The request built by whichever branch ran is queued once, here.
        HttpClient.enqueue(request);
    }


    /**
     * onSuccess receives the flattened list of headers and skills, never null.
     */
    public interface Result {
        void onSuccess(List<SkillCategoryBean.SkillListBean> result);

        void onFail();
    }
}
