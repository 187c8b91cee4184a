/*
 * Lets the user write a post's text, attach picked media and choose a category, then returns all
 * three to the caller through the activity result and finishes. initView builds the media row with
 * a trailing add tile and wires the text box, and initData sets up the horizontal category list
 * and fetches its entries; initData uses mSortRl found in initView, so initView must run first. A
 * pick goes out to the media picker and comes back in onActivityResult, which adds a tile and an
 * entry to avatorDatas, and each tile's delete button undoes both. The publish button's style is
 * recomputed from avatorDatas and the trimmed text after every change.
 */
package com.bralefen.yuewan.dynamic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.env.AppEnv;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.Utils.CenterLayoutManager;
import com.bralefen.yuewan.adapter.PublishSortAdapter;
import com.bralefen.yuewan.bean.RecommendBean;
import com.bralefen.yuewan.mainFind.DynamicImageItemVIew;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicAct extends BaseActivityNew {
    /**
     * Request code for the media picker; onActivityResult handles only results carrying this code.
     */
    public static final int RESULT_AVATOR = 1002;
    /**
     * Keys of the extras that startPushlish puts into the result Intent for the caller.
     */
    public static final String RESULT_CATEGORY_ID = "result_category_id";
    public static final String RESULT_PUBLISH_CONTENT = "result_publish_content";
    public static final String RESULT_PUBLISH_VIDEO = "result_publish_video";
    private DynamicImageItemVIew addImageItemView;
    /**
     * Picked items, kept in the same order as the tiles in dynamicImgLayout: entry i is child i of
     * the layout, and the add tile, when present, sits after them all.
     */
    private ArrayList<LocalMediaData> avatorDatas;
    private CenterLayoutManager centerLayoutManager;
    private LinearLayout dynamicImgLayout;
    private TextView dynamic_publish;
    private EditText mEditText;
    /**
     * Last tapped category position, starting at 0, so a first tap on item 0 does not scroll the
     * list.
     */
    private int mPosition;
    private PublishSortAdapter mPublishSortAdapter;
    private RecyclerView mSortRl;
    /**
     * Set back to true when the last item is deleted and to false after each pick.
     */
    private boolean isFirstEmpty = true;
    /**
     * Upper and lower counts for the add tile, reset by the type of each new pick. The add tile is
     * removed once the list reaches maxSize and added back when a delete brings it down to exactly
     * minSize. The defaults 1 and 0 match the video case.
     */
    private int maxSize = 1;
    private int minSize = 0;

    protected void onCreate(Bundle bundle) {
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onCreate", true);
        super.onCreate(bundle);
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onCreate", false);
    }

    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onResume", false);
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the media row with only the add tile, styles the title bar and focuses the text box.
     * The text watcher and the media callbacks both end by restyling dynamic_publish from
     * isAblePublish, so the button follows text and media together.
     */
    public void initView() {
        this.avatorDatas = new ArrayList();
        this.dynamic_publish = (TextView) findViewById(R.id.lJ);
        this.dynamic_publish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PublishDynamicAct.this.startPushlish();
            }
        });
        this.dynamicImgLayout = (LinearLayout) findViewById(R.id.lI);
        this.addImageItemView = new DynamicImageItemVIew(this);
        FrescoImageLoader.getInstance().loadResourceId(this.addImageItemView.imageView, Integer.valueOf(R.drawable.aN));
        // The add tile has no delete button.
        this.addImageItemView.deleteView.setVisibility(View.GONE);
        this.addImageItemView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PublishDynamicAct.this.chioceUploadResoure();
            }
        });
        this.dynamicImgLayout.addView(this.addImageItemView);
        // mRightTv stays hidden, but enablePusblish still switches its enabled state and colour,
        // and initData routes its clicks to onClick.
        this.mTitleTv.setText(getString(R.string.mV));
        this.mRightTv.setText(getString(R.string.mU));
        this.mRightTv.setVisibility(View.GONE);
        this.mRightTv.getPaint().setFakeBoldText(true);
        this.mRightTv.setTextColor(getResources().getColor(R.color.ay));
        this.mRightTv.setEnabled(false);
        this.mSortRl = (RecyclerView) findViewById(R.id.IF);
        this.mEditText = (EditText) findViewById(R.id.IE);
        this.mEditText.setFocusable(true);
        this.mEditText.setFocusableInTouchMode(true);
        this.mEditText.requestFocus();
        // Together with requestFocus, this opens the keyboard on
        // the text box when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            // Runs after every edit: first the title button through enablePusblish, then the main
            // publish button, bright when isAblePublish holds and dimmed otherwise.
            public void afterTextChanged(Editable editable) {
                PublishDynamicAct.this.enablePusblish();
                if (PublishDynamicAct.this.isAblePublish()) {
                    PublishDynamicAct.this.dynamic_publish.setBackgroundResource(R.drawable.rt);
                    PublishDynamicAct.this.dynamic_publish.setTextColor(Color.parseColor("#FF151F24"));
                    return;
                }
                PublishDynamicAct.this.dynamic_publish.setBackgroundResource(R.drawable.vO);
                PublishDynamicAct.this.dynamic_publish.setTextColor(Color.parseColor("#FFB6BECA"));
            }
        });
        // On the first build avatorDatas is empty, so this always falls through to the dimmed
        // style.
        if (isAblePublish()) {
            this.dynamic_publish.setBackgroundResource(R.drawable.rt);
            this.dynamic_publish.setTextColor(Color.parseColor("#FF151F24"));
            return;
        }
        this.dynamic_publish.setBackgroundResource(R.drawable.vO);
        this.dynamic_publish.setTextColor(Color.parseColor("#FFB6BECA"));
    }

    /**
     * Creates the category adapter and a horizontal layout manager, then starts the category
     * request; the list shows nothing until that request answers.
     */
    public void initData() {
        this.mPublishSortAdapter = new PublishSortAdapter(new PublishSortAdapter.OnItemOnclick() {
            public void onclick(int pos) {
                // A repeat tap on the current position, or a position of -1, leaves the list where
                // it is.
                if (PublishDynamicAct.this.mPosition != pos && pos != -1) {
                    PublishDynamicAct.this.mPosition = pos;
                    // A fresh RecyclerView.State is passed for each scroll request.
                    PublishDynamicAct.this.centerLayoutManager.smoothScrollToPosition(PublishDynamicAct.this.mSortRl, new RecyclerView.State(), pos);
                }
            }
        });
        this.centerLayoutManager = new CenterLayoutManager(this);
        // HORIZONTAL gives a single scrolling row of categories.
        this.centerLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.mSortRl.setLayoutManager(this.centerLayoutManager);
        this.mSortRl.setAdapter(this.mPublishSortAdapter);
        this.mRightTv.setOnClickListener(this);
        requestSort();
    }

    /**
     * Handles the clicks this activity is registered for: one id opens the exit confirmation, the
     * other starts publishing, and any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Tc:
                sureCancelPublish();
                return;
            case R.id.Tg:
                startPushlish();
                return;
            default:
                return;
        }
    }

    /**
     * Shows a two-button confirmation before leaving. Only the OK callback finishes the screen;
     * the other callbacks are empty, so the draft stays open.
     */
    private void sureCancelPublish() {
        TipDialogBuilder.with(this).setTitle("动态还未发布，确认退出？").setContent("").setLeftText(StringUtils.getFormattedString(R.string.ra, new Object[0])).setRightText(StringUtils.getFormattedString(R.string.qZ, new Object[0])).setListener(new CustomDialogNew.DismissListener() {
            public void onBackPressed() {
            }

            public void onCLickOk() {
                PublishDynamicAct.this.finish();
            }

            public void onClickCancel() {
            }

            public void Trigger(Object o) {
            }
        }).build().show();
    }

    /**
     * super is not called, so the back key never closes the screen directly; it only opens the
     * confirmation dialog.
     */
    public void onBackPressed() {
        sureCancelPublish();
    }

    /**
     * Hands the draft back instead of sending it. Offline, a toast is shown; when isAblePublish
     * fails, nothing happens and no message is shown.
     */
    private void startPushlish() {
        if (NetworkUtils.b(BaseApplication.getContext())) {
            if (isAblePublish()) {
                if (this.avatorDatas != null || this.avatorDatas.size() > 0) {
                    if (TextUtils.isEmpty(this.mEditText.getText().toString().trim())) {
                        ToastUtils.showToast(this, "请填写发布内容");
                        return;
                    }
                    // The trimmed text, the whole picked list and the adapter's checked category
                    // id go into the result, and RESULT_OK is set before finish so the caller
                    // receives them.
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_PUBLISH_CONTENT, this.mEditText.getText().toString().trim());
                    intent.putParcelableArrayListExtra(RESULT_PUBLISH_VIDEO, this.avatorDatas);
                    intent.putExtra(RESULT_CATEGORY_ID, this.mPublishSortAdapter.getCheckID());
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                ToastUtils.showToast(this, "请选择发布图片或视频");
            }
        } else {
            ToastUtils.showToast(AppEnv.getAppContext(), R.string.tr);
        }
    }

    /**
     * Opens the picker for a single item with the camera offered, and waits for the result under
     * RESULT_AVATOR.
     */
    private void chioceUploadResoure() {
        // The picker is opened with 1 when the first chosen item is an image, else 0
        boolean hasImage = false;
        if (this.avatorDatas != null && this.avatorDatas.size() > 0 && TextUtils.equals(this.avatorDatas.get(0).mimeType, "image")) {
            hasImage = true;
        }
        // One item per pick. Videos must run 3000 to 30000 ms, that is 3 to 30 seconds.
        MediaPrepareActivity.builder().setMediaType(hasImage ? 1 : 0).setMaxCount(1).setMinDuration(3000).setMaxDuration(30000).setShowCamera(true).startForResult(this, RESULT_AVATOR);
    }

    /**
     * True only when at least one item is picked and the text is non-empty after trimming;
     * whitespace alone does not count.
     */
    private boolean isAblePublish() {
        if (this.avatorDatas == null || this.avatorDatas.size() <= 0 || TextUtils.isEmpty(this.mEditText.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    /**
     * Adds one picked item as a new tile. Cancelled results, null data, other request codes and
     * empty lists are all ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data != null && RESULT_AVATOR == requestCode) {
            // Only the first entry of the returned list is used, which fits the picker's limit of
            // one item.
            ArrayList<LocalMediaData> localMediaDatas = data.getParcelableArrayListExtra("param1");
            if (localMediaDatas != null && localMediaDatas.size() > 0) {
                final LocalMediaData localMediaData = localMediaDatas.get(0);
                // A video allows a single item, images allow up to three
                if (TextUtils.equals(localMediaData.mimeType, "video")) {
                    this.maxSize = 1;
                    this.minSize = 0;
                } else {
                    this.maxSize = 3;
                    this.minSize = 2;
                }
                // Each picked item is tagged with the category "avatar" before it is stored.
                localMediaData.cate = "avatar";
                // The list size before adding is the slot just before the add tile, so the new
                // tile lands after the existing media.
                int index = this.avatorDatas.size();
                final DynamicImageItemVIew view = new DynamicImageItemVIew(this);
                view.avatorData = localMediaData;
                // A video shows its thumbnail file and an image its own path, both turned into
                // file URIs.
                FrescoImageLoader.getInstance().loadImage(view.imageView, FrescoImageLoader.addFileScheme(localMediaData.isVideo() ? localMediaData.thumb : localMediaData.path));
                view.deleteView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Finds the entry whose thumb or path equals this tile's, keeping the last
                        // match; empty values never match. With no match, removeIndex stays -1 and
                        // nothing is removed.
                        int removeIndex = -1;
                        for (int i = 0; i < PublishDynamicAct.this.avatorDatas.size(); i++) {
                            LocalMediaData avatorData = PublishDynamicAct.this.avatorDatas.get(i);
                            if ((!TextUtils.isEmpty(view.avatorData.thumb) && TextUtils.equals(view.avatorData.thumb, avatorData.thumb)) || (!TextUtils.isEmpty(view.avatorData.path) && TextUtils.equals(view.avatorData.path, avatorData.path))) {
                                removeIndex = i;
                            }
                        }
                        Log.i("dev", "---->>>PublishDynamicAct delete index:" + removeIndex);
                        if (removeIndex != -1) {
                            // Removing the same index from the layout and from the list keeps the
                            // two aligned.
                            PublishDynamicAct.this.dynamicImgLayout.removeViewAt(removeIndex);
                            PublishDynamicAct.this.avatorDatas.remove(removeIndex);
                        }
                        // Example with images (maxSize 3, minSize 2): three picks remove the add
                        // tile; deleting one leaves 2, which equals minSize, so the tile comes
                        // back; deleting another leaves 1 and adds nothing.
                        if (PublishDynamicAct.this.avatorDatas.size() == PublishDynamicAct.this.minSize) {
                            PublishDynamicAct.this.dynamicImgLayout.addView(PublishDynamicAct.this.addImageItemView);
                        }
                        if (PublishDynamicAct.this.avatorDatas == null || PublishDynamicAct.this.avatorDatas.size() <= 0) {
                            PublishDynamicAct.this.isFirstEmpty = true;
                        }
                        // The button is restyled because a delete can take isAblePublish from true
                        // to false.
                        if (PublishDynamicAct.this.isAblePublish()) {
                            PublishDynamicAct.this.dynamic_publish.setBackgroundResource(R.drawable.rt);
                            PublishDynamicAct.this.dynamic_publish.setTextColor(Color.parseColor("#FF151F24"));
                            return;
                        }
                        PublishDynamicAct.this.dynamic_publish.setBackgroundResource(R.drawable.vO);
                        PublishDynamicAct.this.dynamic_publish.setTextColor(Color.parseColor("#FFB6BECA"));
                    }
                });
                Log.i("dev", "---->>>PublishDynamicAct add index:" + index);
                this.dynamicImgLayout.addView(view, index);
                this.avatorDatas.add(localMediaData);
                // Example for a video: maxSize is 1, so the first pick removes the add tile at
                // once; deleting it gives size 0, which equals minSize, and the tile returns.
                if (this.avatorDatas.size() >= this.maxSize) {
                    this.dynamicImgLayout.removeView(this.addImageItemView);
                }
                this.isFirstEmpty = false;
                if (isAblePublish()) {
                    this.dynamic_publish.setBackgroundResource(R.drawable.rt);
                    this.dynamic_publish.setTextColor(Color.parseColor("#FF151F24"));
                    return;
                }
                this.dynamic_publish.setBackgroundResource(R.drawable.vO);
                this.dynamic_publish.setTextColor(Color.parseColor("#FFB6BECA"));
            }
        }
    }

    /**
     * Fetches the post categories. Only a response with errno 0 fills the adapter, by parsing data
     * as a RecommendBean array; failures and other codes leave the list empty.
     */
    private void requestSort() {
        HttpNetHelper.monmentCategory(new ModelRequestListener<BaseBean>() {
            public void onAsyncResponse(BaseBean response) {
            }

            public void onResponse(BaseBean response) {
                if (response.errno == 0) {
                    List list = JSONUtils.fromJsonArray(RecommendBean[].class, response.data);
                    PublishDynamicAct.this.mPublishSortAdapter.addData(list);
                }
            }

            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
            }
        });
    }

    /**
     * Checks the untrimmed text, unlike isAblePublish, so whitespace alone enables this title
     * button while the main button stays dimmed.
     */
    public void enablePusblish() {
        if (TextUtils.isEmpty(this.mEditText.getText().toString()) || this.avatorDatas == null || this.avatorDatas.size() <= 0) {
            this.mRightTv.setEnabled(false);
            this.mRightTv.setTextColor(getResources().getColor(R.color.ay));
            return;
        }
        this.mRightTv.setEnabled(true);
        this.mRightTv.setTextColor(getResources().getColor(R.color.ax));
    }

    protected void onDestroy() {
        super.onDestroy();
        // Empties the picked list when the screen is destroyed.
        this.avatorDatas.clear();
    }

    public int getLayoutId() {
        return R.layout.S;
    }

    public Object loadingPagerHostView() {
        return null;
    }

    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onRestart", false);
    }

    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onStart", false);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.dynamic.PublishDynamicAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
