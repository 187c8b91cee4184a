/*
 * Lets the user pick one appearance tag and one occupation tag and posts the picks to the server.
 * On create it registers with the event bus, builds the views and requests the user's current tags
 * together with the full tag catalogue. The response fills four catalogue lists, marks the current
 * picks as selected, and switches the screen among loading, empty, error and content states. Bus
 * events then rebind the appearance layout or recompute the picks, and Save is enabled only when
 * the picks differ from the loaded values. Save posts the picks and closes on success, while Back
 * asks for confirmation as long as unsaved changes are shown.
 */
package com.bralefen.tagging;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.bralefen.tagging.bean.SexTagBean;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.TagContainerLayout;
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
 * Screen for editing the user's tags; it handles clicks from the top bar buttons and the refresh
 * button itself, all routed through onClick.
 */
@Deprecated
public class SetMyTagsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Loading, error and empty placeholders; only one of them is meant to be visible at a time,
     * switched by the show*State methods below.
     */
    private View loadingView;
    private View errorView;
    private View emptyView;
    private TopBarView topBar;
    private View contentCoverLayout;
    /**
     * Shows how many of the two possible picks are currently made.
     */
    private TextView selectedTagsCountTv;
    /**
     * Show the chosen appearance and occupation texts, or the "not added" text when nothing is
     * picked.
     */
    private TextView secondTagBtn;
    private TextView thirdTagBtn;

    private TagContainerLayout liveTagLayout;
    private TagContainerLayout markingsTagLayout;
    private TagContainerLayout occupationTagLayout;

    private CustomDialogNew tipDialog;

    /**
     * Set before a load or save request is queued and cleared in both callbacks, so a second
     * loadTags or saveTags call made while it is true returns at once.
     */
    private boolean isRequesting;

    /**
     * Current picks, each holding the first entry of its server array or null; updateSelectedTags
     * rewrites makingsTag and occupationTag from the layouts, and restores liveTag to its loaded
     * value.
     */
    private String liveTag;
    private String makingsTag;
    private String occupationTag;

    /**
     * Values as loaded from the server; the Save button is enabled only while a current pick
     * differs from these.
     */
    private String initialLiveTag;
    private String initialMakingsTag;
    private String initialOccupationTag;

    /**
     * Sex of the appearance list that is shown, sent with a save when an appearance tag is picked;
     * it starts as "M", is replaced by the server value or the user's own gender on load, and
     * later follows the sex of the picked appearance tag.
     */
    private String gender = "M";

    /**
     * Catalogue lists rebuilt on every load; appearance tags are split by sex so the layout can
     * switch between the two sets.
     */
    private List<Tag> liveTags = new ArrayList<>();
    private List<Tag> maleMarkingTags = new ArrayList<>();
    private List<Tag> femaleMarkingTags = new ArrayList<>();
    private List<Tag> occupationTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Greenrobot EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        setContentView(R.layout.activity_set_my_tags_view);
        initViews();
        // Loading starts only after initViews, because the state methods and response handler use
        // the views found there.
        loadTags();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        contentCoverLayout = findViewById(R.id.content_cover_layout);

        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.tagging_my_label));
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.save));
        // Save starts disabled; only updateSelectedTags enables it, once a pick differs from the
        // loaded values.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton
                .setTextColor(getResources().getColorStateList(
                        R.color.right_btn_text_color_bingbing));

        selectedTagsCountTv = (TextView) findViewById(R.id.selected_tags_count_tv);

        secondTagBtn = (TextView) findViewById(R.id.second_tag_btn);
        thirdTagBtn = (TextView) findViewById(R.id.third_tag_btn);

        liveTagLayout = (TagContainerLayout) findViewById(R.id.live_tag_layout);
        liveTagLayout.titleView.setText(StringUtils.getString(R.string.tagging_live_content));
        liveTagLayout.descView.setText(
                StringUtils.getString(R.string.tagging_choose_right_content));
        liveTagLayout.descView.setVisibility(View.VISIBLE);
        liveTagLayout.countView.setVisibility(View.GONE);
        // The live layout is hidden and no tags are bound to it on this screen, so the live pick
        // cannot change here.
        liveTagLayout.setVisibility(View.GONE);

        markingsTagLayout = (TagContainerLayout) findViewById(R.id.markings_tag_layout);
        markingsTagLayout.titleView.setText(
                StringUtils.getString(R.string.tagging_temperament_appearance));
        markingsTagLayout.countView.setVisibility(View.GONE);
        markingsTagLayout.descView.setVisibility(View.GONE);
        // Only the appearance layout shows the sex selector; its male and female buttons are
        // checked from refreshTagViews.
        markingsTagLayout.sexGroup.setVisibility(View.VISIBLE);

        occupationTagLayout = (TagContainerLayout) findViewById(R.id.occupation_tag_layout);
        occupationTagLayout.titleView.setText(StringUtils.getString(R.string.my_profession));
        occupationTagLayout.countView.setVisibility(View.GONE);

    }


    private void loadTags() {
        // A load or save is already in flight; the refresh button can be pressed again once it
        // finishes.
        if (isRequesting) {
            return;
        }
        showLoadingState();
        this.isRequesting = true;

        // Cleared before each request so a reload replaces the catalogue instead of appending
        // duplicates.
        liveTags.clear();
        maleMarkingTags.clear();
        femaleMarkingTags.clear();
        occupationTags.clear();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject data) {
                // Nothing is updated once the activity is closing; isRequesting stays set, which
                // no longer matters.
                if (isFinishing()) {
                    return;
                }
                SetMyTagsActivity.this.isRequesting = false;

                if (data.has("data")) {
                    JSONObject mainObj = data.optJSONObject("data");

                    // extract tags_gender
                    String genderStr = null;
                    // Gender resolution: a non-empty tags_gender wins, e.g. "F" gives gender "F";
                    // if it is missing or empty and the user's gender is "M" or "F", that is used;
                    // any other user value leaves the current gender, "M" by default.
                    if (mainObj.has("tags_gender")) {
                        genderStr = mainObj.optString("tags_gender");
                        if (!TextUtils.isEmpty(genderStr)) {
                            gender = genderStr;
                        }
                    }
                    if (TextUtils.isEmpty(genderStr)
                            && !TextUtils.isEmpty(
                            UserUtils.getGender())) {
                        String userGender = UserUtils.getGender();
                        if (TextUtils.equals(userGender, "M")
                                || TextUtils.equals(userGender,
                                "F")) {
                            gender = userGender;
                        }
                    }

                    // Only the first element of each my_tags array is kept, e.g. live ["a","b"]
                    // gives liveTag "a"; a missing or empty array leaves the field and its initial
                    // copy as they were.
                    if (mainObj.has("my_tags")) {
                        JSONObject myTagsObj = mainObj.optJSONObject("my_tags");
                        if (myTagsObj != null) {
                            if (myTagsObj.has("live")) {
                                JSONArray liveTagsArray = myTagsObj.optJSONArray("live");
                                if (liveTagsArray != null && liveTagsArray.length() > 0) {
                                    String liveTagText = liveTagsArray.optString(0);
                                    liveTag = liveTagText;
                                    initialLiveTag = liveTag;
                                }
                            }
                            if (myTagsObj.has("makings")) {
                                JSONArray makingsTagsArray = myTagsObj.optJSONArray("makings");
                                if (makingsTagsArray != null && makingsTagsArray.length() > 0) {
                                    String makingsTagText = makingsTagsArray.optString(0);
                                    makingsTag = makingsTagText;
                                    initialMakingsTag = makingsTag;
                                }
                            }
                            if (myTagsObj.has("occupation")) {
                                JSONArray occupationTagsArray = myTagsObj
                                        .optJSONArray("occupation");
                                if (occupationTagsArray != null
                                        && occupationTagsArray.length() > 0) {
                                    String occupationTagText = occupationTagsArray.optString(0);
                                    occupationTag = occupationTagText;
                                    initialOccupationTag = occupationTag;
                                }
                            }
                        }
                    }
                    // Each catalogue entry becomes a Tag holding its index as position, not
                    // editable, and selected only when its text equals the current pick of that
                    // category.
                    if (mainObj.has("all_tags")) {
                        JSONObject allTagsObj = mainObj.optJSONObject("all_tags");
                        if (allTagsObj != null) {
                            if (allTagsObj.has("live")) {
                                JSONArray liveTagsArray = allTagsObj.optJSONArray("live");
                                if (liveTagsArray != null && liveTagsArray.length() > 0) {
                                    for (int i = 0; i < liveTagsArray.length(); i++) {
                                        String liveTagText = liveTagsArray.optString(i);
                                        Tag tag = new Tag();
                                        tag.position = i;
                                        tag.edit = false;
                                        tag.text = liveTagText;
                                        tag.selected = false;
                                        if (TextUtils.equals(liveTag, tag.text)) {
                                            tag.selected = true;
                                        }
                                        liveTags.add(tag);
                                    }
                                }
                            }
                            if (allTagsObj.has("makings")) {
                                JSONObject markingsTagsObj = allTagsObj.optJSONObject("makings");
                                if (markingsTagsObj != null) {
                                    if (markingsTagsObj.has("male")) {
                                        JSONArray maleMarkingTagsArray = markingsTagsObj
                                                .optJSONArray(
                                                        "male");
                                        if (maleMarkingTagsArray != null
                                                && maleMarkingTagsArray.length() > 0) {
                                            for (int i = 0; i < maleMarkingTagsArray.length();
                                                    i++) {
                                                String maleMarkingTagText = maleMarkingTagsArray
                                                        .optString(
                                                                i);
                                                Tag tag = new Tag();
                                                tag.position = i;
                                                tag.edit = false;
                                                tag.text = maleMarkingTagText;
                                                tag.selected = false;
                                                tag.sex = "M";
                                                // A male appearance tag is selected only when the
                                                // text matches and the gender is "M", so a text
                                                // present in both lists is selected in one list
                                                // only; e.g. makingsTag "cool" with gender "F"
                                                // selects only the female "cool".
                                                if (TextUtils.equals(makingsTag, tag.text)
                                                        && TextUtils.equals(gender, "M")) {
                                                    tag.selected = true;
                                                }
                                                maleMarkingTags.add(tag);
                                            }
                                        }
                                    }
                                    if (markingsTagsObj.has("female")) {
                                        JSONArray femaleMarkingTagsArray = markingsTagsObj
                                                .optJSONArray(
                                                        "female");
                                        if (femaleMarkingTagsArray != null
                                                && femaleMarkingTagsArray.length() > 0) {
                                            for (int i = 0; i < femaleMarkingTagsArray.length();
                                                    i++) {
                                                String femaleMarkingTagText = femaleMarkingTagsArray
                                                        .optString(
                                                                i);
                                                Tag tag = new Tag();
                                                tag.position = i;
                                                tag.edit = false;
                                                tag.text = femaleMarkingTagText;
                                                tag.selected = false;
                                                tag.sex = "F";

                                                if (TextUtils.equals(makingsTag, tag.text)
                                                        && TextUtils.equals(gender, "F")) {
                                                    tag.selected = true;
                                                }
                                                femaleMarkingTags.add(tag);
                                            }
                                        }
                                    }
                                }
                            }
                            if (allTagsObj.has("occupation")) {
                                JSONArray occupationTagsArray = allTagsObj.optJSONArray(
                                        "occupation");
                                if (occupationTagsArray != null && occupationTagsArray.length() > 0) {
                                    for (int i = 0; i < occupationTagsArray.length(); i++) {
                                        String occupationTagText = occupationTagsArray.optString(i);
                                        Tag tag = new Tag();
                                        tag.position = i;
                                        tag.edit = false;
                                        tag.text = occupationTagText;
                                        tag.selected = false;
                                        if (TextUtils.equals(occupationTag, tag.text)) {
                                            tag.selected = true;
                                        }
                                        occupationTags.add(tag);
                                    }
                                }
                            }
                        }

                    }
                }

                // The empty state appears only when all four catalogue lists are empty, including
                // a missing "data" key; live tags count here even though their layout stays
                // hidden.
                if (liveTags.size() == 0 && maleMarkingTags.size() == 0
                        && femaleMarkingTags.size() == 0
                        && occupationTags.size() == 0) {

                    showEmptyState();

                } else {
                    showContent();

                    // Views are bound only on the content path, after showContent has made the
                    // content area visible.
                    refreshTagViews();

                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject data) {
                if (isFinishing()) {
                    return;
                }
                SetMyTagsActivity.this.isRequesting = false;
                showErrorState();
            }
        };
        // The request is queued on HttpClient and its outcome arrives in the listener above, which
        // clears isRequesting.
        JsonRequest request = new JsonRequest(HttpConstant.Tags.GET_MY_TAGS,
                listener);
        request.noCache = true;
        HttpClient.addRequest(request);
    }


    private void refreshTagViews() {
        // Binds the appearance list that matches gender and checks the matching sex button, then
        // binds the occupation list.
        LivingLog.d("tagdev",
                "resetViewData-------------mSelectedMarkingsSex=" + gender);
        if (TextUtils.equals(gender, "M")) {
            markingsTagLayout.bindTags(maleMarkingTags, 0);
            // The flag is set before setChecked, so an event raised by the check already sees it.
            suppressSexEvent = true;
            markingsTagLayout.maleButton.setChecked(true);

        } else {
            markingsTagLayout.bindTags(femaleMarkingTags, 0);
            suppressSexEvent = true;
            markingsTagLayout.femaleButton.setChecked(true);
        }

        occupationTagLayout.bindTags(occupationTags, 1);

    }

    /**
     * The empty, error and loading states all hide Save and cover the content, so Back then closes
     * the screen without asking.
     */
    private void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        contentCoverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves emptyView as it is; the loading state shown by loadTags has already hidden it.
     */
    public void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        contentCoverLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the spinner over the visible content and leaves Save visible; hideSaveLoading
     * undoes just that.
     */
    private void showSaveLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideSaveLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SexTagBean event) {

        // The flag is cleared here, so only the next sex event after a programmatic check is
        // skipped.
        if (suppressSexEvent) {
            suppressSexEvent = false;
            return;
        }

        if (event != null) {
            String sex = event.sex;
            // Rebinding swaps the shown appearance list but leaves gender alone; gender changes
            // only when a tag pick is recomputed. Sex values other than "M" and "F" are ignored.
            if (TextUtils.equals(sex, "M")) {

                LivingLog.d("tagdev", "mMarkingsMaleTagList--add");
                markingsTagLayout.bindTags(maleMarkingTags, 1);
            } else if (TextUtils.equals(sex, "F")) {
                markingsTagLayout.bindTags(femaleMarkingTags, 1);
                LivingLog.d("tagdev", "mMarkingsFemaleTagList--add");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag event) {

        // Any Tag event recomputes the picks from both layouts, whatever tag it carries.
        updateSelectedTags();
    }

    // Skips the sex event caused by checking the sex button programmatically.
    private boolean suppressSexEvent = false;

    private void updateSelectedTags() {

        int txColorWhite = Color.parseColor("#999999");
        int txColorPink = Color.parseColor("#ff5182");
        secondTagBtn.setText(StringUtils.getString(R.string.not_added));
        secondTagBtn.setSelected(false);
        thirdTagBtn.setText(StringUtils.getString(R.string.not_added));
        thirdTagBtn.setSelected(false);
        // Picks are reset before the layouts are read, so a cleared selection leaves null; liveTag
        // goes back to its loaded value.
        liveTag = initialLiveTag;
        makingsTag = null;
        occupationTag = null;

        List<Tag> selectedMarkingTags = markingsTagLayout.getSelectedTags();
        List<Tag> selectedOccupationTags = occupationTagLayout.getSelectedTags();

        int selectedCount = 0;
        // Only the first selected appearance tag counts, and gender follows its sex, so picking a
        // female tag switches the gender sent on save to "F".
        if (selectedMarkingTags != null && selectedMarkingTags.size() > 0) {
            Tag makingTag = selectedMarkingTags.get(0);
            makingsTag = makingTag.text;
            secondTagBtn.setText(makingsTag);
            secondTagBtn.setSelected(true);
            gender = makingTag.sex;
            LivingLog.d("tagdev",
                    "resetSelectedTags--text=" + makingsTag + ",sex=" + gender);
            selectedCount++;
        }
        if (selectedOccupationTags != null && selectedOccupationTags.size() > 0) {
            Tag occupationTag = selectedOccupationTags.get(0);
            this.occupationTag = occupationTag.text;
            thirdTagBtn.setText(this.occupationTag);
            thirdTagBtn.setSelected(true);
            selectedCount++;
        }

        // The count is shown out of two picks; e.g. with only an occupation picked the arguments
        // are 1 and 2.
        selectedTagsCountTv.setText(
                StringUtils.getString(R.string.tagging_added_count,
                        selectedCount, 2));

        // TextUtils.equals treats two nulls as equal, so an untouched empty category counts as
        // unchanged; e.g. initial makings "cool" and current null gives true and enables Save.
        boolean changed = !TextUtils.equals(liveTag, initialLiveTag) || !TextUtils
                .equals(makingsTag, initialMakingsTag) || !TextUtils
                .equals(occupationTag, initialOccupationTag);

        topBar.rightButton.setEnabled(changed);

    }

    private void saveTags() {
        // Shares the in-flight flag with loadTags, so a save cannot start during a load and a
        // second tap on Save is ignored.
        if (isRequesting) {
            return;
        }
        this.isRequesting = true;
        showSaveLoading();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject data) {
                if (isFinishing()) {
                    return;
                }
                // On success the spinner is hidden and the screen closes without any further
                // prompt.
                hideSaveLoading();
                SetMyTagsActivity.this.isRequesting = false;
                LivingLog.d("tagdev", "SetMy--onResponse");
                finishAfterSave();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject data) {
                if (isFinishing()) {
                    return;
                }
                hideSaveLoading();
                SetMyTagsActivity.this.isRequesting = false;
                LivingLog.d("tagdev", "SetMy--onFailure");
                // Shows the server message when one came back, otherwise a generic network string.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(
                            BaseApplication.getContext(),
                            msg);
                } else {
                    ToastUtils.showToast(
                            BaseApplication.getContext(),
                            R.string.network_disabled);
                }
            }
        };
        JsonRequest request = new JsonRequest(1,
                HttpConstant.Tags.SET_MY_TAGS,
                listener);

        // Picks are added as they are, null included; gender is sent only when an appearance tag
        // is picked.
        request.addParam("live", liveTag);
        request.addParam("makings", makingsTag);
        request.addParam("occupation", occupationTag);
        if (!TextUtils.isEmpty(makingsTag)) {
            request.addParam("gender", gender);
        }
        LivingLog.d("http", "live=" + liveTag + ",makings=" + makingsTag
                + ",occupation=" + occupationTag + ",gender=" + gender);
        request.noCache = true;
        HttpClient.addRequest(request);
    }


    private void finishAfterSave() {
        finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Right button saves, refresh reloads and the left button acts as Back; any other id does
        // nothing.
        if (id != R.id.top_bar_left_btn && id != R.id.refresh_btn) {
            if (id == R.id.top_bar_right_btn) {
                saveTags();
            }
        } else if (id == R.id.refresh_btn) {
            // Shows the loading state even when loadTags then returns early because a request is
            // still in flight.
            showLoadingState();
            loadTags();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation is needed only while Save is enabled and actually on screen; isShown is
        // false in the loading, empty and error states, so Back then closes directly.
        if (topBar.rightButton.isEnabled() && topBar.rightButton.isShown()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and reused, with its content set only on creation; the Trigger
        // callback clears the field, so the next call builds a fresh one.
        if (tipDialog == null) {
            tipDialog = new CustomDialogNew(this);
            tipDialog.setContent(StringUtils.getString(R.string.delete_content_tip));
        }
        tipDialog.setConfirmText(StringUtils.getString(R.string.comfirm));
        tipDialog.setCancelText(StringUtils.getString(R.string.think_again));
        tipDialog.show();
        // The listener is set again on every call; confirming closes the screen without saving,
        // and cancelling only dismisses the dialog.
        tipDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                finish();
            }

            @Override
            public void Trigger(Object paramObject) {
                tipDialog = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in onCreate, so the subscriber is removed only if it is
        // registered.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }

    }

}
