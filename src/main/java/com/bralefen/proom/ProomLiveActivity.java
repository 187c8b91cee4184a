/*
 * Sets up a room before going live: the user picks a cover, edits a title, chooses category tags
 * and may toggle a push option, then submits. Room details come from the AuthorRoomInfo extra
 * passed to start or, when that is missing, from a network request. bindRoomInfo copies them into
 * roomData, the baseline that checkUnsavedChanges compares the views against. Submitting copies
 * the view state into requestData and uploads a newly picked cover first when needed. createRoom
 * then posts the room and, once a live id comes back, enterLive fetches the live feed and hands
 * off to WatchesListActivity. A loading dialog spans the submit chain, and the failure branches
 * dismiss it.
 */
package com.bralefen.proom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.view.LoadErrorView;
import com.bralefen.detail.view.LoadingView;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.main.square.publish.UplloadMediaListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.proom.bean.AuthorRoomInfo;
import com.bralefen.proom.bean.CateInfo;
import com.bralefen.proom.widget.tag.ExpandableLayout;
import com.bralefen.proom.widget.tag.TagExpandableLayout;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProomLiveActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Plain holder for room fields: one instance keeps what the server reported (roomData), the
     * other what will be sent (requestData). tags holds category ids joined with commas.
     */
    public static final class ProomLiveData {
        public String uid;
        public String cover;
        public String title;
        public String tags;
        public boolean isPush;
    }

    private static final String TAG = "proom-live";
    private static final int REQUEST_MEDIA = 1001;
    private static final String EXTRA_AUTHOR_ROOM_INFO = "extra_author_room_info";
    /**
     * Launches this screen with room info already in hand, so loadRoomInfo binds it directly and
     * skips the network request. The cast requires AuthorRoomInfo to be Parcelable.
     */
    public static void start(Context context, AuthorRoomInfo info) {
        Intent starter = new Intent(context, ProomLiveActivity.class);
        starter.putExtra(EXTRA_AUTHOR_ROOM_INFO, (android.os.Parcelable) info);
        context.startActivity(starter);
    }

    private View contentView;
    private LoadingView loadingView;
    private LoadErrorView errorView;

    private SimpleDraweeView bgImageView;
    private SimpleDraweeView coverImageView;
    private EditText titleEdit;
    private TextView pushRadio;
    private View tagContainer;
    private TextView expandButton;
    private TagExpandableLayout tagLayout;
    private LoadingDialog loadingDialog;
    /**
     * Filled from the views at submit time and posted by createRoom; uid is set in onCreate.
     */
    private ProomLiveData requestData = new ProomLiveData();
    /**
     * Baseline from bindRoomInfo: it is the unchanged state in checkUnsavedChanges and the cover
     * fallback in createRoom.
     */
    private ProomLiveData roomData = new ProomLiveData();
    /**
     * Cover chosen in the media picker; null means the user kept the original cover.
     */
    private LocalMediaData coverMedia;
    private ImageView clearButton;
    /**
     * A limit in width units, not characters: the title filter counts ASCII as 1 and anything else
     * as 2, so 20 allows 20 ASCII characters or 10 Chinese ones.
     */
    private final int maxTitleLength = 20;

    private UploadS3Manager uploadManager = new UploadS3Manager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aS);
        initViews();
        loadRoomInfo();
        requestData.uid = UserUtils.getUid();
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onCreate", false);
    }


    private void initViews() {
        contentView = findViewById(R.id.wA);
        loadingView = (LoadingView) findViewById(R.id.Lg);
        errorView = (LoadErrorView) findViewById(R.id.Lf);
        bgImageView = (SimpleDraweeView) findViewById(R.id.wz);
        coverImageView = (SimpleDraweeView) findViewById(R.id.wB);
        titleEdit = (EditText) findViewById(R.id.wE);
        tagContainer = findViewById(R.id.wJ);
        expandButton = (TextView) findViewById(R.id.wK);
        tagLayout = (TagExpandableLayout) findViewById(R.id.wM);
        pushRadio = (TextView) findViewById(R.id.wH);

        bgImageView.setOnClickListener(this);
        findViewById(R.id.wy).setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.wD);
        clearButton.setOnClickListener(this);
        findViewById(R.id.wI).setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        pushRadio.setOnClickListener(this);
        titleEdit.setOnClickListener(this);

        // The expand button is shown only while the tags overflow the collapsed layout.
        tagLayout.setLayoutLineListener(new ExpandableLayout.LayoutLineListener() {
            @Override
            public void onOverflowChanged(boolean show) {
                expandButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        // Retry puts the screen back into the loading state and repeats the whole load, including
        // the intent-extra shortcut.
        errorView.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                showErrorView(false);
                showContent(false);
                loadRoomInfo();
            }
        });

        // 按字符宽度限制标题长度：ASCII 计 1，其他字符计 2
        InputFilter lengthFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The first pass measures the width of the text that will remain, skipping the
                // range dstart..dend that this edit replaces. destIndex is advanced before the
                // check, so the character being tested is the one at destIndex - 1.
                int count = 0;
                int destIndex = 0;
                while (count <= maxTitleLength && destIndex < dest.length()) {
                    char c = dest.charAt(destIndex++);
                    if (destIndex > dstart && destIndex <= dend) {
                        continue;
                    }
                    if (c < 128) {
                        count = count + 1;
                    } else {
                        count = count + 2;
                    }
                }
                if (count > maxTitleLength) {
                    return dest.subSequence(0, destIndex - 1);
                }
                // The second pass adds the new characters one by one until the limit is crossed,
                // and keeps only the prefix that fits.
                int sourceIndex = 0;
                while (count <= maxTitleLength && sourceIndex < source.length()) {
                    char c = source.charAt(sourceIndex++);
                    if (c < 128) {
                        count = count + 1;
                    } else {
                        count = count + 2;
                    }
                }
                // Example: with 18 ASCII characters kept and "中文" typed, 中 brings the count to 20
                // and 文 to 22, so sourceIndex is 2 and only "中" is inserted. With 20 already used,
                // typing "a" returns an empty string and the key has no effect.
                if (count > maxTitleLength) {
                    return source.subSequence(0, sourceIndex - 1);
                }
                return source.subSequence(0, sourceIndex);
            }
        };

        titleEdit.setFilters(new InputFilter[]{lengthFilter});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text to clear.
                if(TextUtils.isEmpty(titleEdit.getText().toString())){
                    clearButton.setVisibility(View.GONE);
                }
                else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Infers the soft keyboard from the layout, as the gap between the root view's height and
        // the bottom of the visible window frame. A gap over 200 pixels counts as the keyboard
        // being up, and cursor visibility follows that state; tapping the title also turns the
        // cursor on in onClick.
        titleEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                titleEdit.getWindowVisibleDisplayFrame(r);
                int screenHeight = titleEdit.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 200) {
                    //软键盘显示出来了 要显示光标
                    titleEdit.setCursorVisible(true);
                } else {
                    //软键盘隐藏了, 不显示光标
                    titleEdit.setCursorVisible(false);
                }
            }
        });
    }

    /**
     * Prefers the info passed in the intent. Only when it is absent or null is the room info
     * fetched from the server, with the result arriving in the listener callbacks.
     */
    private void loadRoomInfo() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_AUTHOR_ROOM_INFO)) {
            AuthorRoomInfo info = intent.getParcelableExtra(EXTRA_AUTHOR_ROOM_INFO);
            if (info != null) {
                bindRoomInfo(info);
                return;
            }
        }
        HttpClient.enqueue(new ModelRequest(HttpConstant.LIVE.anchorRoomInfoUrl, new ModelRequestListener<AuthorRoomInfo>() {
            @Override
            public void onAsyncResponse(AuthorRoomInfo response) {

            }

            @Override
            public void onResponse(AuthorRoomInfo response) {
                // A response without tags is not bound, and the error view is shown instead.
                if (response != null && response.hasTags()) {
                    bindRoomInfo(response);
                } else {
                    showErrorView(true);
                    showLoading(false);
                    showContent(false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuthorRoomInfo errData) {
                // A network failure leaves only the error view on screen, and its action button
                // retries.
                showErrorView(true);
                showLoading(false);
                showContent(false);
            }
        }));
    }

    /**
     * Shows the content, keeps only valid categories, and derives the tag selection, the
     * multi-select mode, the cover and the title, storing the server values in roomData. The
     * indices in tagSelectIndexList refer to validCates, the same list later passed to
     * tagLayout.setData.
     */
    private void bindRoomInfo(AuthorRoomInfo info) {
        showLoading(false);
        showErrorView(false);
        showContent(true);
        List<CateInfo> cates = info.cate;
        List<CateInfo> validCates = new ArrayList<>();
        for (CateInfo cate : cates) {
            if (cate != null && cate.isValid()) {
                validCates.add(cate);
            }
        }

        List<Integer> tagSelectIndexList = new LinkedList<>();
        if (info != null) {
            tagLayout.setEditable(info.can_change_tags);
        }
        boolean multiSelect;
        if (info.prinfo != null) {
            // Tags that can't be changed force the multi-select path, so every saved tag that
            // matches a category is marked, not only the first.
            multiSelect = info.prinfo.tag_is_checkbox;
            if (!info.can_change_tags) {
                multiSelect = true;
            }
            // An empty server cover falls back to the user's avatar, which then counts as the
            // original cover in createRoom.
            if (!TextUtils.isEmpty(info.prinfo.cover)) {
                roomData.cover = info.prinfo.cover;
            } else {
                roomData.cover = UserUtils.getUserAvatar();
            }

            if (!TextUtils.isEmpty(info.prinfo.prname)) {
                roomData.title = info.prinfo.prname;
            }
            if(!TextUtils.isEmpty(info.prinfo.bg_img)){
                FrescoImageLoader.getInstance().loadImage(bgImageView, info.prinfo.bg_img);
            }
            if (info.prinfo.tags != null && info.prinfo.tags.size() > 0) {
                List<String> tags = info.prinfo.tags;
                int size = validCates.size();
                // Marks every valid category whose id is among the saved tags, and joins those ids
                // with commas in category order, not saved order. Example: saved ["7","3"] with
                // valid ids [3,5,7] gives indices [0,2] and roomData.tags "3,7". Saved ids that
                // match no valid category are dropped.
                if (multiSelect) {
                    boolean first = true;
                    StringBuilder tagBuilder = new StringBuilder();
                    for (int i = 0; i < size; i++) {
                        CateInfo cate = validCates.get(i);
                        if (tags.contains(cate.id)) {
                            tagSelectIndexList.add(i);
                            if (!first) {
                                tagBuilder.append(",");
                            }
                            tagBuilder.append(cate.id);
                            first = false;
                        }
                    }
                    roomData.tags = tagBuilder.toString();
                } else {
                    // Single-select looks only at the first saved tag and marks the first category
                    // with that id; found keeps a duplicate id from adding a second index.
                    String tag = tags.get(0);
                    if (!TextUtils.isEmpty(tag)) {
                        boolean found = false;
                        for (int i = 0; i < size; i++) {
                            CateInfo cate = validCates.get(i);
                            if (!found && TextUtils.equals(tag, cate.id)) {
                                roomData.tags = cate.id;
                                tagSelectIndexList.add(i);
                                found = true;
                            }
                        }
                    }
                }
            }
        } else {
            // Without prinfo there is no saved title or tag, so the screen starts from the avatar
            // in single-select mode.
            roomData.cover = UserUtils.getUserAvatar();
            multiSelect = false;
        }
        FrescoImageLoader.getInstance().loadImage(coverImageView, roomData.cover);
        if (roomData.title != null) {
            // setText passes through the length filter; the cursor is then placed at the end,
            // capped at maxTitleLength characters.
            titleEdit.setText(roomData.title);
            int limitTextLength = Math.min(titleEdit.getText().toString().length(), maxTitleLength);
            titleEdit.setSelection(limitTextLength);
        }
        tagLayout.setMultiSelect(multiSelect);
        tagLayout.setData(validCates, tagSelectIndexList);
        tagLayout.setMaxCollapsedLines(2);
        tagLayout.setExpand(false);
        // A hidden push option is also left out of the change check, which looks at it only while
        // it is visible.
        pushRadio.setVisibility(info.show_push_radio ? View.VISIBLE : View.GONE);
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showErrorView(boolean show) {
        if (errorView != null) {
            errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the content keeps its layout space while loading or showing
     * an error.
     */
    private void showContent(boolean show) {
        if (contentView != null) {
            contentView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the confirm dialog is up, so this back press is consumed and only
        // the dialog's OK button finishes the screen.
        if (checkUnsavedChanges()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * check has change
     *
     * @return true:has, false:else
     */
    private boolean checkUnsavedChanges() {
        // A change is a newly picked cover, a title that differs from the saved one (null counts
        // as empty), a visible push option that differs from roomData.isPush, or selected tags
        // that differ from the saved ones. Tags are compared only when a saved selection exists,
        // so picking tags on a room that had none does not count. On any change the confirm dialog
        // opens and true is returned.
        boolean hasChange = false;
        if (coverMedia != null) {
            hasChange = true;
        }
        String currentTitle = titleEdit.getText() != null ? titleEdit.getText().toString() : "";
        String defaultTitle = roomData.title != null ? roomData.title : "";
        if (!TextUtils.equals(currentTitle, defaultTitle)) {
            hasChange = true;
        }
        if (pushRadio.getVisibility() == View.VISIBLE && pushRadio.isSelected() != roomData.isPush) {
            hasChange = true;
        }

        if (!TextUtils.isEmpty(roomData.tags) && !TextUtils.equals(roomData.tags, tagLayout.getSelectedTags())) {
            hasChange = true;
        }

        if (hasChange) {
            final CustomDialogNew dialog = new CustomDialogNew(this);
            dialog.setContent("确定放弃开播吗？");
            dialog.setCancelText("继续开播");
            dialog.setOkText("确定");
            dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object obj) {

                }

                @Override
                public void onCLickOk() {
                    finish();
                }

                @Override
                public void onClickCancel() {

                }
            });
            dialog.show();
        }
        return hasChange;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Takes the same path as the system back key.
            case R.id.wy: {     // 返回
                if (!checkUnsavedChanges()) {
                    finish();
                }
                break;
            }
            case R.id.wK: { //标签 展开
                if (expandButton != null && tagLayout != null) {
                    // Collapsing restores the tag container to wrap its content. Expanding caps it
                    // at 160dp when the tags span more than four lines, and otherwise lets it
                    // grow. The button's selected state records which mode is active.
                    if(expandButton.isSelected()){
                        if (tagContainer != null) {
                            ViewGroup.LayoutParams lp = tagContainer.getLayoutParams();
                            if (lp != null) {
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                        }
                        expandButton.setSelected(false);
                        tagLayout.setExpand(false);
                        expandButton.setText(R.string.pV);
                    }
                    else{
                        if(tagLayout.getLineCount()>4 && tagContainer!=null){
                            ViewGroup.LayoutParams lp = tagContainer.getLayoutParams();
                            if (lp != null) {
                                lp.height = DisplayUtils.dip2px(160.0F);
                            }
                        }
                        expandButton.setSelected(true);
                        tagLayout.setExpand(true);
                        expandButton.setText(R.string.bO);
                    }
                }
                break;
            }
            case R.id.wI: { // 提交数据
                submit();
                break;
            }
            case R.id.wz:       // bg
                // Tapping the background dismisses the keyboard.
                Utils.hideSoftInput(v);
                break;
            case R.id.wB: {     // 封面
                // Opens the picker for a single cropped item of media type 1; the result comes
                // back in onActivityResult under REQUEST_MEDIA.
                MediaPrepareActivity.builder().setMediaType(1).setMaxCount(1).setCrop(true).startForResult(this, REQUEST_MEDIA);
                break;
            }
            case R.id.wE: {     // 标题
                titleEdit.setCursorVisible(true);
                break;
            }
            case R.id.wD:       // 删除标题
                titleEdit.setText("");
                break;
            case R.id.wH: {     // 推送
                pushRadio.setSelected(!pushRadio.isSelected());
                break;
            }
        }

    }

    private void submit() {
        // An empty title or an empty tag selection shows a toast and stops before the loading
        // dialog appears. requestData.title and tags are written even when the check fails, and
        // the next submit overwrites them.
        String title = titleEdit.getText() != null ? titleEdit.getText().toString() : "";
        requestData.title = title;
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(AppEnv.getContext(), R.string.gl);
            return;
        }
        String cates = tagLayout.getSelectedTags();
        requestData.tags = cates;
        if (TextUtils.isEmpty(cates)) {
            ToastUtils.showToast(AppEnv.getContext(), R.string.gt);
            return;
        }
        requestData.isPush = pushRadio.isSelected();
        showLoadingDialog();
        // An unchanged cover, or one that is already an http URL, skips the upload; createRoom
        // then uses that URL, or falls back to roomData.cover.
        if (coverMedia == null || coverMedia.isHttpUrl()) {        // 图片未更换，使用原有图片，则不上传图片
            if (coverMedia != null) {
                requestData.cover = coverMedia.path;
            }
            createRoom();
        } else {                            // 图片更换
            // Uploads the picked file first. An empty result hides the dialog without a toast; a
            // failure hides it and shows a toast.
            uploadManager.upload(new File(coverMedia.path), new UplloadMediaListener<LocalMediaData>(coverMedia) {
                @Override
                public void onProgress(long current, long total) {

                }

                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task task) {
                    LivingLog.e(TAG, String.format("room-live, UploadS3Manager.UploadS3Task response.size:" + (task.getResultUrls() != null ? task.getResultUrls().size() : 0)));
                    if (task != null && task.getResultUrls() != null && task.getResultUrls().size() > 0) {
                        // 替换封面
                        String finalPath = task.getResultUrls().get(0);
                        getMediaData().path = finalPath;
                        requestData.cover = finalPath;
                        createRoom();
                    } else {
                        // 上传后返回null
                        hideLoadingDialog();
                    }
                }

                @Override
                public void onFailed(int errno) {
                    HLog.info(TAG, "room-live, UploadS3Manager.UploadS3Task error: " + errno);
                    ToastUtils.showToast(AppEnv.getContext(), R.string.gs);
                    hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Posts the room setup. Success needs the response's data string to be a JSON object with a
     * non-empty liveid; the loading dialog then stays up while enterLive runs. Any other outcome
     * dismisses it, shows a generic toast and logs the data.
     */
    private void createRoom() {
        ModelRequest request = new ModelRequest(
                1, HttpConstant.LIVE.anchorCreateRoomUrl, new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onResponse(Object response) {
                // The activity may have closed while the request was out; in that case nothing is
                // touched.
                if (isFinishing()) {
                    return;
                }
                boolean success = false;
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.data != null) {
                        try {
                            JSONObject dataJson = new JSONObject(bean.data);
                            String liveId = dataJson.optString("liveid");
                            if (!TextUtils.isEmpty(liveId)) {
                                success = true;
                                enterLive(liveId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!success) {
                    hideLoadingDialog();
                    ToastUtils.showToast(AppEnv.getContext(), R.string.gs);
                    if (response != null) {
                        BaseBean bean = (BaseBean) response;
                        HLog.info(TAG, "createRoom error, data:" + bean.data);
                    } else {
                        HLog.info(TAG, "createRoom error, response is null");
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object errData) {
                if (isFinishing()) {
                    return;
                }
                hideLoadingDialog();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnv.getContext(), R.string.gs);
                } else {
                    ToastUtils.showToast(AppEnv.getContext(), msg);
                }
                HLog.info(TAG, "createRoom error, errno:" + errno + ", msg:" + msg);
            }
        });
        request.addPostParameter("uid", requestData.uid);
        // An empty requestData.cover means no new cover, so the cover from bindRoomInfo is sent.
        String cover = TextUtils.isEmpty(requestData.cover) ? roomData.cover : requestData.cover;
        request.addPostParameter("prname", requestData.title);
        request.addPostParameter("cover", cover);
        request.addPostParameter("tags", requestData.tags);
        // The push flag is sent as "1" or "0".
        request.addPostParameter("is_push", String.valueOf(requestData.isPush ? 1 : 0));
        HttpClient.enqueue(request);
    }

    /**
     * Loads the feed for the new live id and, if it is a LiveFeed, closes this screen and opens
     * the watch screen with it. A null or non-live feed, or a failed request, hides the dialog and
     * shows a failure toast; on failure the server message is used when there is one.
     */
    private void enterLive(String liveId) {
        ModelRequestListener<BaseFocusFeed> listener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onAsyncResponse(BaseFocusFeed response) {

            }

            @Override
            public void onResponse(BaseFocusFeed feed) {
                hideLoadingDialog();
                if (feed == null) {
                    ToastUtils.showToast(AppEnv.getContext(), "开播失败");
                    HLog.info(TAG, "getFeedInfo error, response is null");
                    return;
                }
                if (feed instanceof LiveFeed) {
                    finish();
                    LiveFeed liveFeed = (LiveFeed) feed;
                    WatchesListActivity.WatchIntent.start(ProomLiveActivity.this, liveFeed, "start_live", 0, "", 0, "", true, 0, "", false, false, true);
                } else {
                    ToastUtils.showToast(AppEnv.getContext(), "开播失败");
                    HLog.info(TAG, "getFeedInfo error, response is not live, type:" + feed.getRealType());
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed errData) {
                hideLoadingDialog();
                HLog.info(TAG, "getFeedInfo error, errno:" + errno + ", msg:" + msg);
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.showToast(AppEnv.getContext(),msg);
                }
                else{
                    ToastUtils.showToast(AppEnv.getContext(), "开播失败");
                }
            }
        };
        // Query parameters appended to the feed info URL; relateid carries the live id returned by
        // createRoom.
        HashMap<String, String> param = new HashMap<>();
        param.put("relateid", liveId);
        param.put("privacy", "Y");
        param.put("from_page", "start_live");
        String feedInfoUrl = HttpUtils.appendQueryParams(HttpConstant.FEED.feedInfoUrl, param);
        HttpClient.enqueue(new ModelAdapterRequest<BaseFocusFeed>(feedInfoUrl,
                listener, new BaseFocusFeed.FocusFeedParser()));
    }

    /**
     * Both dialog helpers do nothing once the activity is finishing, so late callbacks don't touch
     * a closing window.
     */
    public void hideLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        // Created once and then reused. Because it is not cancelable, the back key doesn't dismiss
        // it while a request is in flight. The isShowing guard makes repeated calls harmless.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current cover untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data != null) {
            if (REQUEST_MEDIA == requestCode) {
                // The picker returns its list under the "param1" key. Only the first item is
                // taken, marked with cate "cover" and previewed from the local file; the upload
                // waits until submit.
                ArrayList<LocalMediaData> mediaDatas = data.getParcelableArrayListExtra("param1");
                if (mediaDatas != null && mediaDatas.size() > 0) {
                    coverMedia = mediaDatas.get(0);
                    coverMedia.cate = "cover";
                    FrescoImageLoader.getInstance().loadImage(coverImageView, FrescoImageLoader.addFileScheme(coverMedia.getPath()));
                }
            }
        }
    }

    /**
     * The lifecycle overrides wrap the super call in start and end ActivityAgent trace events.
     */
    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.proom.ProomLiveActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
