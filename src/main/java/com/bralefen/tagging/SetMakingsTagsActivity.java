package com.bralefen.tagging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.UnsetTagContainerLayout;
import com.bralefen.user.UserUtils;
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
 * Picks up to three temperament ("makings") tags for a user, the signed-in one or another whose
 * card was opened, and saves them. ChangeMakingsTag tells the profile pages to reload.
 */
public class SetMakingsTagsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int MAX_MAKINGS_TAGS = 3;

    private View loadingView;
    private View errorView;
    private View emptyView;
    private View contentCoverLayout;
    private TopBarView topBar;
    private UnsetTagContainerLayout makingsTagLayout;

    private final List<Tag> tags = new ArrayList<>();
    private final List<String> savedTags = new ArrayList<>();
    private boolean requesting;
    private String uid;
    private String roomId;

    public static void start(Context cxt, String uid) {
        Intent intent = new Intent(cxt, SetMakingsTagsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", uid);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtils.getUserId();
        }
        roomId = getIntent().getStringExtra("roomid");
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.activity_set_occupation_tag_view);
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        contentCoverLayout = findViewById(R.id.content_cover_layout);
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.save));
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        makingsTagLayout = (UnsetTagContainerLayout) findViewById(R.id.occupation_tag_layout);
        makingsTagLayout.setMaxSelectedTagCount(MAX_MAKINGS_TAGS);
        loadTags();
    }

    private boolean isMe() {
        return TextUtils.equals(uid, UserUtils.getUserId());
    }

    private void loadTags() {
        if (requesting) {
            return;
        }
        requesting = true;
        showState(loadingView);
        tags.clear();
        savedTags.clear();
        JsonRequest request = new JsonRequest(HttpConstant.Tags.GET_TAGS, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                requesting = false;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject myTags = data.optJSONObject("my_tags");
                    JSONArray mine = myTags == null ? null : myTags.optJSONArray("makings");
                    for (int i = 0; mine != null && i < mine.length(); i++) {
                        savedTags.add(mine.optString(i));
                    }
                    JSONObject allTags = data.optJSONObject("all_tags");
                    JSONArray all = allTags == null ? null : allTags.optJSONArray("makings");
                    for (int i = 0; all != null && i < all.length(); i++) {
                        Tag tag = new Tag();
                        tag.position = i;
                        tag.edit = false;
                        tag.text = all.optString(i);
                        tag.selected = savedTags.contains(tag.text);
                        tags.add(tag);
                    }
                }
                if (tags.isEmpty()) {
                    showState(emptyView);
                } else {
                    showState(null);
                    makingsTagLayout.setTags(tags);
                }
            }

            @Override
            public void onFailure(HttpError error, int statuCode, String msg, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                requesting = false;
                showState(errorView);
            }
        });
        request.addParam("uid", uid);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Shows one of the loading, error and empty views over the list, or the list itself for null.
     * Save shows only with the list.
     */
    private void showState(View state) {
        loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == emptyView ? View.VISIBLE : View.GONE);
        contentCoverLayout.setVisibility(state == null ? View.GONE : View.VISIBLE);
        topBar.rightButton.setVisibility(state == null ? View.VISIBLE : View.GONE);
    }

    private List<String> selectedTexts() {
        List<String> texts = new ArrayList<>();
        for (Tag tag : makingsTagLayout.getSelectedTags()) {
            texts.add(tag.text);
        }
        return texts;
    }

    /**
     * The tag container posts a Tag on each change; Save is enabled while the choice differs from
     * the saved one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        List<String> selected = selectedTexts();
        topBar.rightButton.setEnabled(!(selected.containsAll(savedTags) && savedTags.containsAll(selected)));
    }

    private void saveTags() {
        if (requesting) {
            return;
        }
        requesting = true;
        loadingView.setVisibility(View.VISIBLE);
        final List<String> selected = selectedTexts();
        JsonRequest request = new JsonRequest(1, HttpConstant.Tags.SET_TAGS, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                requesting = false;
                loadingView.setVisibility(View.GONE);
                if (isMe()) {
                    UserUtils.saveMakingsTags(selected);
                }
                ChangeMakingsTag message = new ChangeMakingsTag(isMe() ? ChangeMakingsTag.TYPE_ME : ChangeMakingsTag.TYPE_OTHER);
                message.makingsTagList = selected;
                message.uid = uid;
                EventBusManager.getInstance().getEventBus().post(message);
                ToastUtils.showToast(BaseApplication.getContext(), R.string.save_tags_suc_text);
                finish();
            }

            @Override
            public void onFailure(HttpError error, int statuCode, String msg, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                requesting = false;
                loadingView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.network_disabled);
                }
            }
        });
        request.addPostParameter("uid", uid);
        request.addPostParameter("makings", new JSONArray(selected).toString());
        if (!TextUtils.isEmpty(roomId)) {
            request.addPostParameter("roomid", roomId);
        }
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case R.id.top_bar_right_btn:
                saveTags();
                break;
            case R.id.refresh_btn:
                loadTags();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
