/*
 * Lets the user pick up to two topic tags before going live, and returns the choice to the caller.
 * onCreate reads the incoming tags, then requestTags loads the server's tag list. It marks the
 * incoming tags as selected and appends custom ones and an "add custom" entry. Every Tag event on
 * the EventBus recomputes the selection through updateSaveButton and enables saving only when the
 * selection differs from the incoming tags. Saving first sends custom tags to the server for
 * checking, and finishWithResult returns only if none are rejected. One loading flag serialises
 * both requests.
 */
package com.bralefen.tagging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.UnsetTagContainerLayout;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPrepareLiveTagActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TopBarView topBar;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private View contentCover;
    private UnsetTagContainerLayout tagLayout;
    /**
     * Shared by the load and the check requests, so neither starts while the other is in flight.
     */
    private boolean loading;

    private CustomDialogNew dialog;
    /**
     * Texts of the currently selected tags, returned as "labels".
     */
    private ArrayList<String> selectedLabels = new ArrayList<>();
    /**
     * Custom tag texts sent for server checking; rebuilt on each save.
     */
    private ArrayList<String> checkedLabels = new ArrayList<>();

    /**
     * Returned as "livelabel"; updateSaveButton resets it to empty.
     */
    private String liveLabel = "";

    /**
     * Tags shown in the layout; rebuilt from scratch by each requestTags.
     */
    private List<Tag> tagList = new ArrayList<>();
    /**
     * Starts as the caller's tags and is replaced by the layout's selection in updateSaveButton;
     * submitLabels and the result both use it.
     */
    private ArrayList<Tag> topicTags = new ArrayList<>();

    /**
     * Texts of the first two incoming tags, used to detect a changed selection; empty when absent.
     */
    private String initialTagText1 = "";
    private String initialTagText2 = "";

    private Tag firstTopicTag = null;
    private Tag secondTopicTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the extras is swallowed, leaving the defaults above.
        try {
            Intent intent = getIntent();
            topicTags = intent.getParcelableArrayListExtra("topicTags");

            if (topicTags != null && topicTags.size() > 0){
                for (int i = 0;i < topicTags.size();i++){
                    // Only the first two incoming tags are kept; any more are ignored.
                    if (i == 0){
                        firstTopicTag = topicTags.get(i);
                        initialTagText1 = firstTopicTag.text;
                    }else if (i == 1){
                        secondTopicTag = topicTags.get(i);
                        initialTagText2 = secondTopicTag.text;
                    }
                }
            }

        }catch (Exception e){

        }

        // The guard keeps a second registration from happening.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // The layout must be set before initViews looks up its views, and requestTags needs those
        // views for the loading state.
        setContentView(R.layout.activity_select_prepare_live_tag_view);
        initViews();

        requestTags();
        DisplayUtils.setupWindow(this);
    }


    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        View v = findViewById(R.id.refresh_btn);
        v.setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);

        topBar = (TopBarView)findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.tagging_add_topic_label));
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.save));
        topBar.rightButton.setOnClickListener(this);
        // Disabled until a Tag event shows a changed selection.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setVisibility(View.VISIBLE);
        @SuppressLint("ResourceType") ColorStateList colorStateList = getResources().getColorStateList(R.color.right_btn_text_color_bingbing);
        topBar.rightButton.setTextColor(colorStateList);
        contentCover = findViewById(R.id.content_cover_layout);
        tagLayout = (UnsetTagContainerLayout) this.findViewById(R.id.topic_tag_layout);
        tagLayout.setEditMaxLength(6 , 1);
        // Two selectable tags, matching the two remembered incoming tags.
        tagLayout.setMaxSelectedTagCount(2);
    }

    private void refreshTags(){
        tagLayout.setTags(tagList);
    }

    private void requestTags() {
        // A load already running makes this call a no-op, so the refresh button cannot start a
        // second one.
        if (loading) {
            return;
        }
        showLoading();
        loading = true;
        selectedLabels.clear();
        tagList.clear();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // When finishing, it returns before resetting loading, so no further request is
                // made from this screen.
                if (isFinishing()) {
                    return;
                }
                loading = false;

                if (json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data.has("usertag")) {
                        JSONObject usertag = data.optJSONObject("usertag");
                        JSONArray others = usertag.optJSONArray("others");
                        if (others != null && others.length() > 0) {
                            for (int j = 0; j < others.length(); j++) {
                                String label = String.valueOf(others.opt(j));
                            }
                        }
                    }
                    if (data.has("feedtag")) {
                        JSONObject feedTab = data.optJSONObject("feedtag");
                        JSONArray checkeds = feedTab.optJSONArray("checked");

                        JSONArray others = feedTab.optJSONArray("others");
                        if (others != null && others.length() > 0) {
                            // A server label that equals a non-custom incoming tag is created
                            // selected. The loop index becomes the tag id.
                            for (int i = 0; i < others.length(); i++) {
                                String label = String.valueOf(others.opt(i));
                                if ( firstTopicTag != null && !firstTopicTag.edit && TextUtils.equals(firstTopicTag.text, label)) {
                                    tagList.add(new Tag(i, label, false, true));
                                    selectedLabels.add(label);
                                } else if ( secondTopicTag != null && !secondTopicTag.edit && TextUtils.equals(secondTopicTag.text, label)){
                                    tagList.add(new Tag(i, label, false, true));
                                    selectedLabels.add(label);
                                }else {
                                    tagList.add(new Tag(i, label, false, false));
                                }
                            }

                            // Custom incoming tags go after the server labels, selected and
                            // editable. With 3 server labels and one custom tag, the ids are 0–2,
                            // then 3, and the trailing custom entry gets 4.
                            int index = tagList.size();
                            if (firstTopicTag != null && firstTopicTag.edit && !TextUtils.isEmpty(firstTopicTag.text)){
                                tagList.add(new Tag(index, firstTopicTag.text, true, true));
                                selectedLabels.add(firstTopicTag.text);
                                index ++;
                            }
                            if (secondTopicTag != null && secondTopicTag.edit && !TextUtils.isEmpty(secondTopicTag.text)){
                                tagList.add(new Tag(index, secondTopicTag.text, true, true));
                                selectedLabels.add(secondTopicTag.text);
                                index++;
                            }
                            // Added only when the server sent labels, so an empty list leads to
                            // the empty state rather than showing just this entry.
                            tagList.add(new Tag(index,StringUtils.getString(R.string.tagging_custom_topic), true, false, true));
                        }

                    }
                }

                // Empty also covers a response without "data" or "feedtag".
                if (tagList.size() == 0) {
                    showEmpty();
                } else {
                    showContent();
                    refreshTags();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String error_description, JSONObject errdata) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                showError();
            }
        };
        JsonRequest request = new JsonRequest(HttpConstant.Tags.GET_TAGS, listener);
        // Always fetched fresh, never from cache.
        request.noCache = true;
        HttpClient.addRequest(request);
    }

    /**
     * Each state view hides the others and keeps the content cover visible; only showContent
     * removes the cover.
     */
    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The save button is hidden in non-content states, which also turns off the back-press
        // confirmation.
        topBar.rightButton.setVisibility(View.GONE);
        contentCover.setVisibility(View.VISIBLE);

    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCover.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCover.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        contentCover.setVisibility(View.GONE);
    }

    /**
     * Only toggles the spinner; the tag content stays visible during a save check.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            // requestTags also calls showLoading, and it returns early if a load is already
            // running.
            showLoading();
            requestTags();
        } else if (id == R.id.top_bar_left_btn) {
            this.onBackPressed();
        } else if (id == R.id.top_bar_right_btn) {
            submitLabels();
        }
    }

    private void submitLabels() {
        checkedLabels.clear();
        // Only custom tags need server approval; tags taken from the server list are not checked.
        for (Tag tag : topicTags) {
            if (tag.edit){
                checkedLabels.add(tag.text);
            }
        }

        // With no custom tags, the result returns at once without a request.
        if (checkedLabels.isEmpty()) {
            finishWithResult();
            return;
        }

        // Checked after the empty case, so a save without custom tags still finishes while a load
        // is running.
        if (loading) {
            return;
        }
        showLoadingView();
        loading = true;

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LivingLog.debug("tagdev","onResponse");
                if (isFinishing()) {
                    return;
                }
                loading = false;
                hideLoadingView();
                StringBuffer tagstext = new StringBuffer();

                // the server returns the custom labels that are not allowed
                if (json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data!= null && data.has("labels")){
                        JSONArray labels = data.optJSONArray("labels");
                        if (labels != null && labels.length() > 0) {
                            for (int j = 0; j < labels.length(); j++) {
                                String label = labels.optString(j);
                                tagstext.append(label);
                                tagstext.append("、");
                            }
                        }
                    }
                }

                String availablelabels = tagstext.toString();
                // Removes the trailing separator, so "a、b、" becomes "a、b".
                if (!TextUtils.isEmpty(availablelabels) && availablelabels.lastIndexOf("、") != -1){
                    availablelabels = availablelabels.substring(0,availablelabels.lastIndexOf("、"));
                }

                if (TextUtils.isEmpty(availablelabels)){
                    finishWithResult();
                }else {
                    // The toast names the rejected labels, and the screen stays open so the user
                    // can change them.
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.tagging_label_disabled,availablelabels));
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String error_description, JSONObject errdata) {
                LivingLog.debug("tagdev","onFailure");
                if (isFinishing()) {
                    return;
                }
                loading = false;
                hideLoadingView();
                if (!TextUtils.isEmpty(error_description)) {
                    ToastUtils.showToast(BaseApplication.getContext(), error_description);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.network_disabled);
                }

            }
        };
        // The list goes as one "labels" parameter holding a JSON array, for example ["x","y"].
        JsonRequest request = new JsonRequest(1, HttpConstant.Tags.CHECK_LABELS, listener);
        request.addPostParameter("labels", new Gson().toJson(checkedLabels));
        request.noCache = true;
        HttpClient.addRequest(request);
    }

    /**
     * Returns the tag objects, their texts and liveLabel to the caller.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("livelabel", liveLabel);
        data.putParcelableArrayListExtra("topicTags", topicTags);
        data.putStringArrayListExtra("labels", selectedLabels);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when there is a changed selection that can be saved.
        if (topBar.rightButton.isEnabled() && topBar.rightButton.isShown()) {
            showExitDialog();
            return;
        }
        super.onBackPressed();
    }

    private void showExitDialog() {
        if (this.isFinishing()) {
            return;
        }
        // Built once and reused. The dismiss callback clears the field, so a later call builds it
        // again.
        if (dialog == null) {
            dialog = new CustomDialogNew(SelectPrepareLiveTagActivity.this);
            dialog.setContent(StringUtils.getString(R.string.delete_content_tip));
        }
        dialog.setConfirmText(StringUtils.getString(R.string.comfirm));
        dialog.setCancelText(StringUtils.getString(R.string.think_again));
        dialog.show();
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // Confirming leaves without saving.
                finish();
            }

            @Override
            public void Trigger(Object obj) {
                dialog = null;
            }

            @Override
            public void onClickCancel() {
            }
        });
    }

    /**
     * The event's tag is not read; any Tag event re-reads the whole selection from the layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        updateSaveButton();
    }

    private void updateSaveButton() {
        String checked1 = "";
        String checked2 = "";
        liveLabel = "";
        selectedLabels.clear();

        // From here on, submitLabels and finishWithResult use the layout's selection instead of
        // the incoming tags.
        topicTags = tagLayout.getSelectedTags();

        for (int i = 0; i < topicTags.size();i++){
            Tag tag = topicTags.get(i);
            selectedLabels.add(tag.text);
            if (i == 0){
                checked1 = tag.text;
            }else if (i == 1){
                checked2 = tag.text;
            }
        }
        // saving is only possible when the selection differs from the initial tags, in either order
        boolean enable;
        // With incoming "A" and "B", a selection of B then A matches the swapped pair and stays
        // disabled. Selecting only "A" gives checked2 "" against "B", so saving is enabled.
        enable = !((TextUtils.equals(initialTagText1,checked1)  && TextUtils.equals(initialTagText2,checked2))  ||
                (TextUtils.equals(initialTagText1,checked2) && TextUtils.equals(initialTagText2,checked1)));
        topBar.rightButton.setEnabled(enable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here, pairing with the registration in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
