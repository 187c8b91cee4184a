/*
 * Lets the user pick a topic tag for a recorded video and hands the chosen tag names back to the
 * calling screen. Startup reads any preselected tags and a module name from the intent, then asks
 * the server's config endpoint for that module's tag list. If the request or parsing fails, it
 * falls back to the copy cached under the module key, or to the built-in default list. The list
 * callback and the custom-tag dialog share one selection state: selectedTags, selectedTag and
 * editedTags. Saving first sends any typed custom tag to the server for checking, while backing
 * out with changes asks whether to discard them.
 */
package com.bralefen.screenrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.AddEditTagDialog;
import com.bralefen.tagging.views.UnsetTagContainerLayout;
import com.bralefen.tagging.views.UnsetTagView;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectVideoTagActivity extends BaseFragmentActivity {
    //选择标签
    public final static int REQUEST_CODE_SELECT_TAG = 0x1001;
    //确定标签
    public final static int RESULT_TAGS_SELECTED = 0x1002;
    //标签列表额外数据
    public final static String EXTRA_TAG_LIST = "LISTS_TAG";
    //标签请求模块名
    public final static String EXTRA_REQUEST_MODULE = "REQUEST_MODULE";

    private TopBarView topBarView;
    private UnsetTagView unsetTagView;
    private ViewError emptyView;
    private TextView selectedCountView;
    private ViewLoading loadingView;
    /**
     * Blocks a second label-check request while one is in flight; both response paths reset it.
     */
    private boolean submitting;
    /**
     * Custom tags typed by the user that are currently selected; every writer clears it before
     * adding, so it holds at most one entry, and a non-empty list makes save validate it with the
     * server first.
     */
    private ArrayList<String> editedTags = new ArrayList<>();
    /**
     * Names kept in step with tags; the add-custom label is appended last, so typed names are
     * inserted at size() - 1 to stay before it.
     */
    private ArrayList<String> tagNames = new ArrayList<>();
    private ArrayList<Tag> tags = new ArrayList<>();
    /**
     * The list returned to the caller; it is a fresh copy of the intent list, so selection changes
     * do not alter the caller's ArrayList.
     */
    private ArrayList<String> selectedTags;
    /**
     * Snapshot of the caller's tags, restored when the user chooses to discard.
     */
    private ArrayList<String> initialTags = new ArrayList<>();
    /**
     * The tag whose child view is highlighted; its position is used to unhighlight that view when
     * another tag is picked.
     */
    private Tag selectedTag;
    private CustomDialogNew confirmDialog;
    private AddEditTagDialog addEditDialog;
    /**
     * Serves both as the "module" request parameter and as the preference cache key.
     */
    private String requestModule = "tags_bralefen_video";
    /**
     * Set by any user selection or typed tag and reset after each successful parse; handleBack
     * only prompts when it is true.
     */
    private boolean hasChanges;

    /**
     * Same {"tags":[...]} shape as the cached data, so parseTags reads it with isCacheData = true;
     * it is used only when nothing is cached under requestModule.
     */
    private static final String DEFAULT_TAGS_JSON =
            "{\"tags\":[" +
                    "\"才艺认证\"," +
                    "\"直播中的精彩瞬间\"," +
                    "\"收到礼物的一刻\"," +
                    "\"主播的自我介绍\"," +
                    "\"超牛K歌达人\"," +
                    "\"主播颜值要逆天\"," +
                    "\"一分钟搞笑大赛\"," +
                    "\"小鲜肉\"," +
                    "\"那些好玩的姿势\"," +
                    "\"最萌的脸萌\"," +
                    "\"这才艺绝了\"," +
                    "\"最拿手的一首歌\"," +
                    "\"我家主播是逗比\"," +
                    "\"舞技大比拼\"," +
                    "\"乐器达人秀\"," +
                    "\"超人气直播间\"," +
                    "\"花音模仿帝\"," +
                    "\"发现土豪飘过\"," +
                    "\"教你学化妆\"," +
                    "\"宠物的逗比瞬间\"," +
                    "\"DIY小星人\"," +
                    "\"我的直播预告\"," +
                    "\"已被弹幕刷屏\"" +
                    "]}";

    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);
        this.setContentView(R.layout.select_tag_dialog);
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> list = intent.getStringArrayListExtra(EXTRA_TAG_LIST);

            if (list != null) {
                // Guarantees selectedTags is non-null, since the selection callbacks call
                // contains, add and clear on it without checks.
                selectedTags = new ArrayList<String>(list);
                initialTags.addAll(list);
            }
            String moduleName = intent.getStringExtra(EXTRA_REQUEST_MODULE);
            // An empty or missing module name keeps the default "tags_bralefen_video". The module
            // also serves as the cache key.
            if (!TextUtils.isEmpty(moduleName)) {
                requestModule = moduleName;
            }
        }
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        initViews();
    }

    private void initViews() {
        unsetTagView = (UnsetTagView) findViewById(R.id.unset_tag_view);

        topBarView = (TopBarView) findViewById(R.id.dialogfragment_topbar);

        topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        topBarView.titleView.setText(StringUtils.getString(R.string.screenrecorder_select_topic_label));
        topBarView.rightButton.setText(StringUtils.getString(R.string.save));
        topBarView.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEditedTags();
            }
        });
        // Stays disabled until parseTags succeeds, so saving is impossible before a tag list is on
        // screen.
        topBarView.rightButton.setEnabled(false);

        emptyView = (ViewError) findViewById(R.id.tag_empty_view);
        loadingView = (ViewLoading) findViewById(R.id.tag_loading_view);
        // The error view's retry button repeats the full load, server first and then cache.
        emptyView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadTags();
            }
        });
        selectedCountView = (TextView) findViewById(R.id.tag_selected_count);
        selectedCountView.setVisibility(View.GONE);
        unsetTagView.setOnSelectedListener(onItemSelectedListener);

        showLoading();
        loadTags();
    }

    public void loadTags() {
        requestTags();
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void hideLoadingAndEmpty() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void handleBack() {
        // Leaves with finish() alone when nothing changed, so no result is set and the caller sees
        // the default canceled result.
        if (hasChanges && topBarView.rightButton != null && topBarView.rightButton.isEnabled()) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * A response whose data cannot be parsed is treated like a network failure, and both fall
     * through to loadCachedTags; the returned task is not kept by this class.
     */
    public HttpTask requestTags() {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (!parseTags(response.data, false)) {
                    loadCachedTags();
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode,
                                  String errorMessage, BaseBean response) {
                loadCachedTags();
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.Other.MODULE_CONFIG, listener);
        request.addParam("module", requestModule);
        return HttpClient.addRequest(request);
    }

    private void loadCachedTags() {
        // Falls back to DEFAULT_TAGS_JSON only when the key is absent; if even that parse yields
        // no tags, the retry view is shown.
        String json = PreferenceCacheManager.getString(requestModule, DEFAULT_TAGS_JSON);
        if (!parseTags(json, true)) {
            showEmpty();
        }
    }

    /**
     * Returns true only when tags were put on screen. Server data arrives as
     * {"<module>":{"value":"<string>"}}, where the value is itself a JSON string, so it is
     * unwrapped before the common parse. Cache data is already the inner string. Both lists are
     * cleared first, so a failed parse leaves them empty. Any JSON error returns false and lets
     * the caller fall back.
     */
    private boolean parseTags(String json, boolean isCacheData) {
        tags.clear();
        tagNames.clear();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            if (!isCacheData) {
                JSONObject object = new JSONObject(json);
                object = object.getJSONObject(requestModule);
                json = object.getString("value");
            }
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("tags");
            int index = array.length();
            for (int j = 0; j < index; j++) {
                String tagName = array.getString(j);
                Tag tag = new Tag(tagName, j);
                tags.add(tag);
                tagNames.add(tagName);
            }
            // Only the inner {"tags":[...]} string is cached, which is why cached data is read
            // with isCacheData = true; an empty server list never overwrites a good cache.
            if (tagNames.size() > 0) {
                PreferenceCacheManager.putString(requestModule, json);
            }
            // Preselected names missing from the fetched list are appended as selected tags, so a
            // custom tag from an earlier pick stays visible. For example, with three fetched tags
            // and a preselected "x", x gets position 3 and the add-custom entry follows as the
            // fifth tag.
            if (selectedTags != null && selectedTags.size() > 0) {
                for (String selected : selectedTags) {
                    boolean newTag = true;
                    for (Tag tag : tags) {
                        if (selected.equals(tag.text)) {
                            newTag = false;
                            tag.selected = true;
                            break;
                        }
                    }
                    if (newTag) {
                        Tag tag = new Tag(selected, index);
                        tag.selected = true;
                        tags.add(tag);
                        tagNames.add(selected);
                        index++;
                    }
                }
            }
            if (tags.size() == 0) {
                return false;
            }
            // The add-custom entry is always last, which the insert at tagNames.size() - 1 in the
            // custom-tag callback depends on.
            Tag addCustomTag = new Tag(StringUtils.getString(R.string.add_custom_topic));
            addCustomTag.add = true;
            tags.add(addCustomTag);
            tagNames.add(addCustomTag.text);
            unsetTagView.setTags(tags);
            hideLoadingAndEmpty();
            topBarView.rightButton.setEnabled(true);
            refreshSelectionState();
            // A fresh list counts as unchanged, so backing out right after loading does not
            // prompt.
            hasChanges = false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    UnsetTagContainerLayout.OnItemSelectedListener onItemSelectedListener = new UnsetTagContainerLayout.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Tag tag, int position) {
            // Ignores callbacks whose position lies outside the current child views.
            int childCount = unsetTagView.getChildCount();
            if (position >= 0 && position < childCount) {
                editedTags.clear();
                if (tag.selected) {
                    boolean refreshSelect = true;
                    // Picking a tag that is not already chosen clears the others, which keeps
                    // selection to one tag. For example, with ["A"] chosen, tapping B gives [] and
                    // then ["B"].
                    if (!selectedTags.contains(tag.text)) {
                        selectedTags.clear();
                    }
                    if (selectedTag != null && selectedTag.position >= 0 && selectedTag.position < childCount) {
                        // Unhighlights the previous tag both in the model and in its child view.
                        // Reselecting the same text skips the add, so no duplicate name is stored.
                        if (!TextUtils.equals(selectedTag.text, tag.text)) {
                            selectedTag.selected = false;
                            View child = unsetTagView.getChildAt(selectedTag.position);
                            child.setSelected(false);
                        } else {
                            refreshSelect = false;
                        }
                    }
                    if (refreshSelect) {
                        selectedTags.add(tag.text);
                        selectedTag = tag;
                    }
                    // Only a typed custom tag is marked edit, and it is the only kind that must
                    // pass the server check on save.
                    if (tag.edit) {
                        editedTags.add(tag.text);
                    }
                } else {
                    selectedTags.remove(tag.text);
                    selectedTag = null;
                }
                refreshSelectionState();
                hasChanges = true;
            }
        }

        @Override
        public void onAddTagClicked() {
            showAddEditDialog();
        }
    };

    private void submitEditedTags() {
        // With no custom tag selected, nothing needs checking and the selection is returned at
        // once.
        if (editedTags.isEmpty()) {
            returnResult();
            return;
        }
        if (submitting) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        submitting = true;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject responseJson) {
                // The activity may be destroyed before the reply arrives; the view and result
                // calls are then skipped.
                if (isDestroy) {
                    return;
                }
                submitting = false;
                loadingView.setVisibility(View.GONE);
                StringBuffer tags = new StringBuffer();
                // "data.labels" lists the labels the server rejects. They are joined with "、" and
                // the trailing separator is cut, e.g. ["a","b"] gives "a、b、" and then "a、b". An
                // empty result means acceptance and returns the selection; otherwise the rejected
                // labels are shown and the screen stays open.
                if (responseJson.has("data")) {
                    JSONObject data = responseJson.optJSONObject("data");
                    if (data != null && data.has("labels")) {
                        JSONArray array = data.optJSONArray("labels");
                        if (array != null && array.length() > 0) {
                            for (int index = 0; index < array.length(); index++) {
                                tags.append(array.optString(index));
                                tags.append("、");
                            }
                        }
                    }
                }
                String tagStr = tags.toString();
                if (!TextUtils.isEmpty(tagStr)) {
                    int separate = tagStr.lastIndexOf("、");
                    if (separate != -1) {
                        tagStr = tagStr.substring(0, separate);
                    }
                }
                if (TextUtils.isEmpty(tagStr)) {
                    returnResult();
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(R.string.screenrecorder_disable_label, tagStr));
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode,
                                  String errorMessage, JSONObject errorJson) {
                if (isDestroy) {
                    return;
                }
                submitting = false;
                loadingView.setVisibility(View.GONE);
                // Shows the server's message when one is present, else a generic network message;
                // the user stays on the screen to retry.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errorMessage);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            R.string.network_disabled);
                }
            }
        };
        JsonRequest request = new JsonRequest(1, HttpConstant.Tags.CHECK_LABELS, listener);

        Gson gson = new Gson();
        // Gson serializes the list as a JSON array string, e.g. ["mytag"], sent as the single
        // "labels" parameter.
        String jsonObject = gson.toJson(editedTags);
        request.addParam("labels", jsonObject);
        // Each save triggers a fresh check rather than a cached answer.
        request.noCache = true;
        HttpClient.addRequest(request);
    }

    /**
     * Creates the dialog once and reuses it; its callback makes the typed text the single selected
     * and edited tag.
     */
    private void ensureAddEditDialog() {
        if (addEditDialog != null) {
            return;
        }
        addEditDialog = new AddEditTagDialog(SelectVideoTagActivity.this);
        addEditDialog.setCallback(new AddEditTagDialog.TagInputCallBack() {
            @Override
            public void input(String text) {
                Tag tag = new Tag(text);
                tag.selected = true;
                tag.edit = true;
                // Inserted before the add-custom name, which is always last.
                tagNames.add(tagNames.size() - 1, text);
                if (selectedTag != null && selectedTag.position >= 0 && selectedTag.position < unsetTagView.getChildCount()) {
                    selectedTag.selected = false;
                    View child = unsetTagView.getChildAt(selectedTag.position);
                    child.setSelected(false);
                }
                selectedTags.clear();
                selectedTags.add(tag.text);
                editedTags.clear();
                editedTags.add(tag.text);
                selectedTag = tag;
                unsetTagView.addTag(tag);
                refreshSelectionState();
                hasChanges = true;
            }
        });
    }

    private void showDiscardDialog() {
        if (isDestroy) {
            return;
        }
        // The dialog is rebuilt after each dismissal, because the dismiss callback below sets the
        // field back to null.
        if (confirmDialog == null) {
            confirmDialog = new CustomDialogNew(SelectVideoTagActivity.this);
            confirmDialog.setContent(StringUtils.getString(R.string.delete_content_tip));
        }
        // The confirm button keeps the user editing and does nothing else; the cancel button
        // discards the changes.
        confirmDialog.setConfirmText(StringUtils.getString(R.string.think_again));
        confirmDialog.setCancelText(StringUtils.getString(R.string.give_up));
        confirmDialog.show();
        confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object changed) {
                confirmDialog = null;
            }

            @Override
            public void onCLickOk() {

            }

            @Override
            public void onClickCancel() {
                // Discarding restores the caller's original tags and still returns them as a
                // result, rather than finishing without one.
                selectedTags.clear();
                selectedTags.addAll(initialTags);
                returnResult();
            }
        });
    }

    private void showAddEditDialog() {
        ensureAddEditDialog();
        // The current tag list is passed to the dialog each time before it is shown.
        addEditDialog.setExistingTags(tags);
        addEditDialog.show();
    }

    private void refreshSelectionState() {
        if (isDestroy) {
            return;
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Uses the same extra key as the input, so the caller can pass this list straight back on
        // the next launch to preselect it.
        intent.putStringArrayListExtra(EXTRA_TAG_LIST, selectedTags);
        setResult(RESULT_TAGS_SELECTED, intent);
        finish();
    }

}
