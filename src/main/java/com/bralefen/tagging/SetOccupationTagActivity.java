/*
 * Shows the occupation tags the server offers, lets the user pick at most one, and saves the pick
 * back. onCreate subscribes to the event bus and calls loadTags. The load response fills the
 * shared tags list, records the stored choice in both savedOccupation and selectedOccupation, and
 * hands the list to the UnsetTagContainerLayout. Each Tag event the container posts after a tap
 * runs updateSaveButton, which enables Save only while the pick differs from the stored one. Save
 * sends the pick and, on success, updates the local user data, broadcasts a ChangeOccupationTag
 * and closes; the requesting flag keeps the load and save requests from overlapping.
 */
package com.bralefen.tagging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.bralefen.tagging.bean.ChangeOccupationTag;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.UnsetTagContainerLayout;
import com.bralefen.user.UserUtils;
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

/**
 * 选择职业标签列表
 */
public class SetOccupationTagActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tag grid set up in initViews for single selection; its selection decides selectedOccupation.
     */
    private UnsetTagContainerLayout occupationTagLayout;

    /**
     * Filled by loadTags from the response and passed by reference to the tag layout in bindTags;
     * cleared at the start of every load.
     */
    private List<Tag> tags = new ArrayList<Tag>();

    /**
     * Covers the tag grid while loading, failing or empty; the four show* methods toggle it
     * together with the three state views below.
     */
    private View contentCoverLayout;
    private View loadingView;
    private View emptyView;
    private View errorView;

    /**
     * True while a load or save request is in flight; loadTags and saveOccupation both return
     * early while it is set, and each response handler clears it unless the activity is finishing.
     */
    private boolean requesting;

    private TopBarView topBar;

    /**
     * Exit confirmation, built lazily in showExitConfirm and dropped again by the dialog's Trigger
     * callback.
     */
    private CustomDialogNew dialog;

    /**
     * Occupation as stored on the server, set only from the load response; selectedOccupation is
     * the current pick, recomputed on each tap and sent by saveOccupation. Save is enabled only
     * while the two differ, compared with TextUtils.equals so two nulls count as equal.
     */
    private String savedOccupation;
    private String selectedOccupation;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this to be started from a context that is not an Activity,
     * such as the application context.
     */
    public static void start(Context cxt) {
        Intent intent = new Intent(cxt, SetOccupationTagActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so the same subscriber is not registered twice; onDestroy removes it behind the
        // same check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }

        setContentView(R.layout.activity_set_occupation_tag_view);
        // initViews must run before loadTags, because loadTags immediately switches the state
        // views that initViews looks up.
        initViews();
        loadTags();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        View refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        contentCoverLayout = findViewById(R.id.content_cover_layout);
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.my_profession));
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.save));
        // Save starts disabled and stays so until updateSaveButton sees a pick that differs from
        // the stored occupation.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        topBar.rightButton.setVisibility(View.VISIBLE);

        occupationTagLayout = (UnsetTagContainerLayout) findViewById(R.id.occupation_tag_layout);
        // A limit of 1 puts the container into single-select mode, so tapping one tag deselects
        // any other.
        occupationTagLayout.setMaxSelectedTagCount(1);
        // Custom tags are capped at 4 characters; the minimum of 0 makes the container mark new
        // custom tags with enableTagSuffixCount.
        occupationTagLayout.setEditMaxLength(4,0);
        occupationTagLayout.titleView.setText(StringUtils.getString(R.string.tagging_select_profession_label));
        // The selected-count label is hidden, since single-select mode does not update it.
        occupationTagLayout.countView.setVisibility(View.GONE);

    }

    private void loadTags() {
        // A request already running, whether a load or a save, makes this call do nothing.
        if (requesting) {
            return;
        }
        showLoadingView();
        requesting = true;
        tags.clear();
        final JsonRequestListener lsn = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                // Once the activity is finishing, the response is ignored.
                if (isFinishing()) {
                    return;
                }
                requesting = false;
                // Missing keys at any level just skip that part: without my_tags nothing is
                // preselected, and without all_tags the list stays empty and the empty view is
                // shown.
                if (json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data.has("my_tags")) {
                        JSONObject my_tags = data.optJSONObject("my_tags");
                        if (my_tags!=null&&my_tags.has("occupation")) {
                            JSONArray my_tag_array = my_tags.optJSONArray("occupation");
                            if (my_tag_array != null && my_tag_array.length() > 0) {
                                // Only the first element of my_tags.occupation is used; it becomes
                                // both the current pick and the saved baseline.
                                selectedOccupation = my_tag_array.optString(0);
                                savedOccupation = selectedOccupation;
                            }
                        }
                    }
                    if (data.has("all_tags")) {
                        JSONObject all_tags = data.optJSONObject("all_tags");
                        if (all_tags!=null&&all_tags.has("occupation")) {
                            JSONArray tag_array = all_tags.optJSONArray("occupation");
                            if (tag_array != null && tag_array.length() > 0) {
                                for (int i = 0; i < tag_array.length(); i++) {
                                    String text = tag_array.optString(i);
                                    Tag tag = new Tag();
                                    // position is the tag's index in this list, which the
                                    // container treats as the index of its child view when a tap
                                    // is reported.
                                    tag.position = i;
                                    tag.edit = false;
                                    tag.text = text;
                                    tag.selected = false;
                                    // Preselects the saved occupation: saved "Teacher" with
                                    // all_tags ["Doctor","Teacher"] selects the tag at position 1.
                                    // With nothing saved, selectedOccupation is null and matches
                                    // no text.
                                    if (TextUtils.equals(selectedOccupation, text)) {
                                        tag.selected = true;
                                    }
                                    tags.add(tag);
                                }
                            }
                        }
                    }
                }
                // An empty list covers both a response without usable occupation data and an
                // occupation array of length zero.
                if (tags.isEmpty()) {
                    showEmptyView();
                } else {
                    showContentView();
                    bindTags();
                }
            }

            @Override
            public void onFailure(HttpError error, int statuCode, String msg, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                requesting = false;
                // The refresh button handled in onClick retries through loadTags.
                showErrorView();
            }
        };
        JsonRequest request = new JsonRequest(
                HttpConstant.Tags.GET_TAGS,
                lsn);
        // With retries off, a failure goes straight to onFailure and the error view.
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    private void bindTags() {
        // The container clears its own selection map before taking the list.
        occupationTagLayout.setTags(tags);
    }

    /**
     * Save is hidden in every non-content state, which also lets onBackPressed leave without the
     * confirmation dialog.
     */
    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCoverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding contentCoverLayout reveals the tag grid; Save becomes visible again but keeps
     * whatever enabled state updateSaveButton last set.
     */
    public void showContentView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        contentCoverLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike showLoadingView, these two only toggle the spinner and leave the tag grid uncovered
     * during a save.
     */
    private void showLoadingIndicator() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Runs for every Tag posted on the shared bus. The container posts an empty Tag after each
     * selection change, so the payload is ignored and the state is read back from the container.
     * ThreadMode.MAIN keeps the button update on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        updateSaveButton();
    }


    private void updateSaveButton() {
        // Reset first so that clearing the only selection yields null, which differs from a saved
        // value and enables Save. Example: saved "Teacher", a tap on "Doctor" makes the pick
        // "Doctor" and enables Save; tapping "Teacher" again restores equality and disables it.
        selectedOccupation = null;
        List<Tag> selectedTagList = occupationTagLayout.getSelectedTags();
        if (selectedTagList != null && selectedTagList.size() > 0) {
            selectedOccupation = selectedTagList.get(0).text;
        }

        boolean changed = !TextUtils.equals(selectedOccupation,savedOccupation);

        topBar.rightButton.setEnabled(changed);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case R.id.top_bar_right_btn:
                saveOccupation();
                break;
            case R.id.refresh_btn:
                // loadTags shows the loading view itself; this earlier call only matters when
                // loadTags returns early because a request is still running.
                showLoadingView();
                loadTags();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only for an unsaved change, meaning Save is enabled and visible;
        // this rules out the loading, error and empty states.
        if (topBar.rightButton.isEnabled()&&topBar.rightButton.isShown()){
            showExitConfirm();
        }else{
            super.onBackPressed();
        }
    }

    private void saveOccupation() {

        // Shares the requesting flag with loadTags, so a save cannot start during a load, and a
        // second tap on Save while one is pending is ignored.
        if (requesting){
            return;
        }
        requesting = true;
        showLoadingIndicator();

        final JsonRequestListener requestListener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                hideLoadingIndicator();
                requesting = false;
                LivingLog.debug("tagdev", "SetMy--onResponse");
                // onSaveSuccess finishes the activity; the toast uses the application context so
                // it can still show after that.
                onSaveSuccess();
                ToastUtils.showToast(BaseApplication.getContext(), R.string.save_tags_suc_text);
            }

            @Override
            public void onFailure(HttpError error, int statuCode, String msg, final JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                hideLoadingIndicator();
                requesting = false;
                LivingLog.debug("tagdev", "SetMy--onFailure");
                // Prefers the server's message and falls back to the generic network text when it
                // is empty. The pick and the Save state are kept, so the user can tap Save again.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.network_disabled);
                }
            }
        };

        JsonRequest jsRequest = new JsonRequest(1,
                HttpConstant.Tags.SET_TAGS,
                requestListener);

        // The only post parameter is selectedOccupation as last computed by updateSaveButton,
        // which is null when no tag is selected.
        jsRequest.addPostParameter("occupation", selectedOccupation);
        jsRequest.setRetry(false);
        HttpClient.addRequest(jsRequest);

    }

    private void onSaveSuccess() {
        // Updates the locally stored user data, then notifies subscribers with a TYPE_ME
        // ChangeOccupationTag carrying the new label before closing.
        UserUtils.setOccupation(selectedOccupation);
        ChangeOccupationTag message = new ChangeOccupationTag(ChangeOccupationTag.TYPE_ME);
        message.occupationLabel = selectedOccupation;
        EventBusManager.getInstance().getEventBus().post(message);
        finish();
    }

    private void showExitConfirm() {
        if (isFinishing()) {
            return;
        }
        // The dialog is reused across back presses until its Trigger callback clears the field.
        if (dialog == null) {
            dialog = new CustomDialogNew(this);
            dialog.setMessageText(StringUtils.getString(R.string.delete_content_tip));
        }
        dialog.setOkText(StringUtils.getString(R.string.comfirm));
        dialog.setCancelText(StringUtils.getString(R.string.think_again));
        dialog.show();
        // Confirming closes the screen without sending the unsaved pick; cancelling leaves
        // everything as it is.
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object obj) {
                dialog = null;
            }

            @Override
            public void onCLickOk() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops Tag events from reaching the destroyed activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
