/*
 * Shows a full-screen tag picker for one request module, lets the user choose at most five tags or
 * type custom ones, and checks the choice with the server before handing it to a listener.
 * onViewCreated reads the arguments, wires the views and calls requestTags; the response goes to
 * populateTags, which falls back first to the cached preference copy and then to built-in default
 * JSON, and shows the error view only if both fail. selectedTags is shared state: the tap handler,
 * the custom-tag callback and submitSelection all edit or read it. Closing after unsaved edits
 * asks for confirmation first.
 */
package com.bralefen.screenrecorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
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

public class SelectTagDialog extends DialogFragment {

    private View rootView;
    private UnsetTagView tagView;
    private TopBarView topBar;
    private ViewError errorView;
    private TextView selectedCountView;
    private ArrayList<String> tagNames = new ArrayList<>();
    private ArrayList<Tag> tagItems = new ArrayList<>();
    /**
     * Live list of chosen tag texts; it stays null until onViewCreated, and submit passes this
     * same list to the listener.
     */
    private ArrayList<String> selectedTags;
    private ViewLoading loadingView;
    private AddEditTagDialog addTagDialog;
    /**
     * Default module key; a non-empty MODULE_KEY argument replaces it. It is sent as the "module"
     * parameter, used as the preference cache key, and read as the field name in the server data.
     */
    private String requestModule = "tags_video_live";
    /**
     * Blocks a second CHECK_LABELS request while one is in flight; only the response callbacks
     * clear it.
     */
    private boolean submitting;
    /**
     * Set by every user edit and cleared after each successful populateTags; handleClose uses it
     * to decide whether to ask before closing.
     */
    private boolean dirty;
    private CustomDialogNew confirmDialog;
    /**
     * The same cap is enforced both when a tag is tapped and when a custom tag is about to be
     * added.
     */
    private static final int MAX_SELECT_COUNT = 5;
    public static final String TAG_LIST_KEY = "LISTS_TAG";
    public static final String MODULE_KEY = "REQUEST_MODULE";

    private TagSelectedListener selectedListener;
    /**
     * Built-in fallback used when nothing is cached for the module; it has the same shape as the
     * cached JSON, an object with a "tags" array, so it is parsed without the server wrapper.
     */
    private static final String DEFAULT_TAGS_JSON = "{\"tags\":[\"才艺认证\",\"直播中的精彩瞬间\",\"收到礼物的一刻\",\"主播的自我介绍\",\"超牛K歌达人\",\"主播颜值要逆天\",\"一分钟搞笑大赛\",\"小鲜肉\",\"那些好玩的姿势\",\"最萌的脸萌\",\"这才艺绝了\",\"最拿手的一首歌\",\"我家主播是逗比\",\"舞技大比拼\",\"乐器达人秀\",\"超人气直播间\",\"花音模仿帝\",\"发现土豪飘过\",\"教你学化妆\",\"宠物的逗比瞬间\",\"DIY小星人\",\"我的直播预告\",\"已被弹幕刷屏\"]}";

    private String defaultTagsJson = DEFAULT_TAGS_JSON;

    /**
     * The listener is stored as a plain field, not in the Bundle, so an instance the framework
     * recreates has none until setSelectedListener is called again.
     */
    public static SelectTagDialog newInstance(String module, ArrayList<String> selected, TagSelectedListener listener) {
        SelectTagDialog selectDialog = new SelectTagDialog();
        selectDialog.setSelectedListener(listener);
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(TAG_LIST_KEY, selected);
        arguments.putString(MODULE_KEY, module);
        selectDialog.setArguments(arguments);
        return selectDialog;
    }

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog.
     */
    public SelectTagDialog() {
    }

    public void setSelectedListener(TagSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only once, so a second onCreateView returns the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.select_tag_dialog, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A copy of the argument list is made, so the caller's list is not changed by edits here.
        // When there are no arguments or no list, an empty list is used, so later code can assume
        // selectedTags is non-null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> selected = arguments.getStringArrayList(TAG_LIST_KEY);
            if (selected != null) {
                this.selectedTags = new ArrayList<>(selected);
            } else {
                this.selectedTags = new ArrayList<>();
            }
            String module = arguments.getString(MODULE_KEY);
            if (!TextUtils.isEmpty(module)) {
                this.requestModule = module;
            }
        } else {
            this.selectedTags = new ArrayList<>();
        }
        tagView = (UnsetTagView) view.findViewById(R.id.unset_tag_view);
        topBar = (TopBarView) view.findViewById(R.id.dialogfragment_topbar);
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose();
            }
        });
        topBar.titleView.setText(StringUtils.getString(R.string.screenrecorder_select_topic_label));
        topBar.rightButton.setText(StringUtils.getString(R.string.save));
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        // Save stays disabled until populateTags succeeds; handleClose relies on this, so a dialog
        // that never loaded closes without confirmation.
        topBar.rightButton.setEnabled(false);
        errorView = (ViewError) view.findViewById(R.id.tag_empty_view);
        loadingView = (ViewLoading) view.findViewById(R.id.tag_loading_view);
        errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error view re-runs the same load path as the first open.
                showLoading();
                refresh();
            }
        });
        selectedCountView = (TextView) view.findViewById(R.id.tag_selected_count);
        tagView.setOnSelectedListener(onItemSelectedListener);
        showLoading();
        refresh();
    }

    public void refresh() {
        requestTags();
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void hideStatus() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed through handleClose, so it gets the same discard confirmation as the
        // top-left button.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                handleClose();
            }
        };
    }

    private void handleClose() {
        // Confirmation is needed only when the user changed something and the tag list actually
        // loaded.
        if (dirty && topBar.rightButton != null && topBar.rightButton.isEnabled()) {
            confirmDiscard();
        } else {
            dismiss();
        }
    }

    /**
     * Asks the server for the module's config. A body that parses goes to populateTags with
     * defaultTags false; a parse failure or a network failure both fall back to
     * loadFromCacheOrError.
     */
    public HttpTask requestTags() {
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object object) {
                handleAsync((BaseBean) object);
            }

            @Override
            public void onFailure(HttpError error, int reason, String message, Object object) {
                handleFailure(error, reason, message, (BaseBean) object);
            }

            @Override
            public void onResponse(Object object) {
                handleResponse((BaseBean) object);
            }

            public void handleResponse(BaseBean baseBean) {
                if (!populateTags(baseBean.data, false)) {
                    loadFromCacheOrError();
                }
            }

            public void handleFailure(HttpError error, int reason, String message, BaseBean baseBean) {
                loadFromCacheOrError();
            }

            public void handleAsync(BaseBean baseBean) {

            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.Other.MODULE_CONFIG, listener);
        request.addParam("module", requestModule);
        return HttpClient.addRequest(request);
    }

    /**
     * Reads the cached JSON stored under the module key, or the built-in default if none is
     * cached, and parses it directly as a {"tags":[...]} object.
     */
    private void loadFromCacheOrError() {
        boolean success = populateTags(PreferenceCacheManager.getString(requestModule, defaultTagsJson), true);
        if (!success) {
            showError();
        }
    }

    /**
     * Rebuilds the tag lists from JSON and returns false on empty input, on an empty result or on
     * any parse error. Example: server data
     * {"tags_video_live":{"value":"{\"tags\":[\"A\",\"B\"]}"}} unwraps to tags A, B; with
     * selectedTags [B, X] the list becomes A, B(selected), X(selected), then the add-custom entry.
     */
    private boolean populateTags(String json, boolean defaultTags) {
        // Cleared first, so a failed parse leaves both lists empty before the fallback reloads
        // them.
        tagItems.clear();
        tagNames.clear();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        boolean success = true;
        try {
            if (!defaultTags) {
                // Server data wraps the tag list in the module's "value" field
                JSONObject dataObject = new JSONObject(json);
                JSONObject moduleObject = dataObject.getJSONObject(requestModule);
                json = moduleObject.getString("value");
            }
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("tags");
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                String tag = array.getString(i);
                Tag item = new Tag(tag);
                tagItems.add(item);
                tagNames.add(tag);
            }
            // Only a non-empty list is cached. The unwrapped JSON is stored, which matches the
            // shape the fallback path reads back.
            if (tagNames.size() > 0) {
                PreferenceCacheManager.putString(requestModule, json);
            }
            // Selected tags that are missing from the loaded list are appended as selected, so
            // custom tags chosen earlier still show up.
            if (selectedTags != null && selectedTags.size() > 0) {
                for (String selectedTag : selectedTags) {
                    boolean exist = false;
                    for (Tag tag : tagItems) {
                        if (selectedTag.equals(tag.text)) {
                            exist = true;
                            tag.selected = true;
                            break;
                        }
                    }
                    if (!exist) {
                        Tag tag = new Tag(selectedTag);
                        tag.selected = true;
                        tagItems.add(tag);
                        tagNames.add(selectedTag);
                    }
                }
            }
            // With no loaded tags and no selections, this counts as a failure and the add-custom
            // entry is not added.
            if (tagItems.size() == 0) {
                return false;
            }
            // Trailing entry that opens the custom tag input
            Tag customTag = new Tag(StringUtils.getString(R.string.add_custom_topic));
            customTag.add = true;
            tagItems.add(customTag);
            tagNames.add(customTag.text);
            tagView.setTags(tagItems);
            hideStatus();
            topBar.rightButton.setEnabled(true);
            updateSelectedCount();
            // The view has just been rebuilt from selectedTags, so no edits are pending.
            dirty = false;
        } catch (Exception ex) {
            success = false;
        }
        return success;
    }

    private void submitSelection() {
        // With no selection, the server check is skipped and the empty list is returned straight
        // away.
        if (selectedTags.isEmpty()) {
            if (selectedListener != null) {
                selectedListener.onTagsSelected(selectedTags);
            }
            dismiss();
            return;
        }
        if (submitting) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        submitting = true;
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, JSONObject jsonObject) {
                // A late callback after the activity has gone returns without touching views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                submitting = false;
                loadingView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.network_disabled);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                submitting = false;
                loadingView.setVisibility(View.GONE);
                // Labels returned by the server are the rejected ones
                StringBuffer sb = new StringBuffer();
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        if (data.has("labels")) {
                            JSONArray array = data.optJSONArray("labels");
                            if (array != null) {
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        String str = array.optString(i);
                                        sb.append(str);
                                        sb.append("、");
                                    }
                                }
                            }
                        }
                    }
                }
                String labels = sb.toString();
                if (!TextUtils.isEmpty(labels)) {
                    int index = labels.lastIndexOf("、");
                    if (index != -1) {
                        labels = labels.substring(0, index);
                    }
                }
                if (TextUtils.isEmpty(labels)) {
                    if (selectedListener != null) {
                        selectedListener.onTagsSelected(selectedTags);
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.screenrecorder_disable_label, labels));
                }
            }
        };
        JsonRequest request = new JsonRequest(1, HttpConstant.Tags.CHECK_LABELS, listener);
        // The selection is sent as a JSON array string, e.g. ["A","B"].
        request.addParam("labels", new Gson().toJson(selectedTags));
        request.setShouldCache(false);
        HttpClient.addRequest(request);
    }

    /**
     * The input dialog is created once and reused. Each entered tag is added already selected and
     * appended to selectedTags. This keeps the model in step with the view, and it is why
     * showAddTagDialog checks the cap before opening.
     */
    private void initAddTagDialog() {
        if (addTagDialog == null) {
            addTagDialog = new AddEditTagDialog(getActivity());
            addTagDialog.setCallback(new AddEditTagDialog.TagInputCallBack() {
                @Override
                public void input(String tagText) {
                    Tag tag = new Tag(tagText);
                    tag.selected = true;
                    tagNames.add(tagNames.size() - 1, tagText);
                    selectedTags.add(tagText);
                    tagView.addTag(tag);
                    updateSelectedCount();
                    dirty = true;
                }

            });
        }
    }

    /**
     * The dialog is created on demand. Its Trigger callback clears the field, so the next call
     * builds a fresh one. The content text is set only at creation; the button texts and listener
     * are set on every call.
     */
    private void confirmDiscard() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new CustomDialogNew(getActivity());
            confirmDialog.setContent(StringUtils.getString(R.string.delete_content_tip));
        }
        confirmDialog.setCancelText(StringUtils.getString(R.string.think_again));
        confirmDialog.setOkText(StringUtils.getString(R.string.give_up));
        confirmDialog.show();
        confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dismiss();
            }

            @Override
            public void Trigger(Object object) {
                confirmDialog = null;
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    /**
     * Receives the tag's new selected state from the tag view. At the cap, a newly selected tag is
     * reverted in both the model and its child view, and a toast is shown; a tag already in
     * selectedTags is left unchanged.
     */
    UnsetTagContainerLayout.OnItemSelectedListener onItemSelectedListener = new UnsetTagContainerLayout.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Tag tag, int position) {
            int childs = tagView.getChildCount();
            // Positions outside the tag view's current children are ignored.
            if (position < 0 || position >= childs) {
                return;
            }
            if (tag.selected) {
                if (selectedTags.size() == MAX_SELECT_COUNT) {
                    if (!selectedTags.contains(tag.text)) {
                        tag.selected = false;
                        View child = tagView.getChildAt(position);
                        child.setSelected(false);
                        ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.screenrecorder_max_select, MAX_SELECT_COUNT));
                    }
                    return;
                }
                if (!selectedTags.contains(tag.text)) {
                    selectedTags.add(tag.text);
                }
            } else {
                // Removal is by text; removing a text that is not in the list changes nothing.
                selectedTags.remove(tag.text);
            }
            updateSelectedCount();
            dirty = true;
        }

        @Override
        public void onAddTagClicked() {
            showAddTagDialog();
        }

    };

    private void showAddTagDialog() {
        // A custom tag is added as selected, so adding one at the cap is refused in the same way
        // as a tap.
        if (selectedTags.size() == MAX_SELECT_COUNT) {
            ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.screenrecorder_max_select, MAX_SELECT_COUNT));
            return;
        }
        initAddTagDialog();
        // The current items are passed in before each show, so the dialog sees tags added since it
        // was last opened.
        addTagDialog.setExistingTags(tagItems);
        addTagDialog.show();
    }

    /**
     * Can run from network callbacks after the fragment has detached, or before onViewCreated has
     * set the fields, so each missing piece ends the call early. The text takes two values: the
     * current count and the cap.
     */
    private void updateSelectedCount() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (selectedCountView == null) {
            return;
        }
        if (selectedTags == null) {
            return;
        }
        selectedCountView.setText(StringUtils.getString(R.string.tagging_selected, selectedTags.size(), MAX_SELECT_COUNT));
    }
}
