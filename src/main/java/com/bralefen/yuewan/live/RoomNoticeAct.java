/*
 * Edits one piece of room text (an announcement with a title, a custom public-screen message, or a
 * room nickname) and returns it to the screen that opened it. startToActivity puts the title, the
 * content, a mode number and a character limit into the Intent and starts this screen for a
 * result. initData reads them back, sets the length filter, fills the fields and hides views
 * according to the mode. Two text watchers share control of the confirm button's enabled state and
 * set isChange. onClick sends back both fields with RESULT_OK, and finishAct uses isChange to
 * choose between closing at once and asking first.
 */
package com.bralefen.yuewan.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.utils.ToastUtils;

/**
 * 房间公告
 */
public class RoomNoticeAct extends BaseActivityNew {
    /**
     * Intent extra key for the mode: 1 announcement, 2 custom public screen, 3 room nickname;
     * startToActivity also uses the same number as the startActivityForResult request code.
     */
    public static final String REQUEST_CODE = "requestc_ode";
    public static final String TEXT_LIMIT_NUM = "text_limit_num";

    public static final String NOTICE_CONTENT = "notice_content";
    public static final String NOTICE_TITLE = "notice_title";


    private TextView mNoticeNum;
    private EditText mEditText,mEditTitle;
    private int mLimitNum;
    /**
     * Set true by either watcher on any edit; the watchers are attached after the fields are
     * prefilled, so prefilling alone leaves it false.
     */
    private boolean isChange;
    /**
     * Mode read from REQUEST_CODE; it decides which views are hidden and whether a title is
     * required on confirm.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instrumentation agent is called with true before and false after super, which
        // brackets the framework call; onResume, onRestart and onStart follow the same pattern.
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.aT;
    }

    @Override
    public void initView() {
        // mTitleTv and mRightTv come from BaseActivityNew; mRightTv acts as the confirm action and
        // sends its clicks to onClick.
        mTitleTv.setText(getString(R.string.nM));
        mRightTv.setText(getString(R.string.mg));
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(this);
        mNoticeNum = findViewById(R.id.Bj);
        mEditTitle =  findViewById(R.id.Lj);
        mEditText =  findViewById(R.id.Lk);
    }

    @Override
    public void initData() {
        // A missing limit extra falls back to 500 characters.
        mLimitNum = getIntent().getIntExtra(TEXT_LIMIT_NUM, 500);
        // The filter cuts typed or pasted text at mLimitNum characters, so pasting 520 characters
        // with a limit of 500 keeps the first 500; only the content field gets it, and the title
        // has no limit.
        InputFilter.LengthFilter lengthfilter = new InputFilter.LengthFilter(mLimitNum) {

        };
        mEditText.setFilters(new InputFilter[]{lengthfilter});

        String title = getIntent().getStringExtra(RoomNoticeAct.NOTICE_TITLE);
        String content = getIntent().getStringExtra(RoomNoticeAct.NOTICE_CONTENT);
        // A missing mode extra defaults to 1, so the screen then behaves as the announcement
        // editor.
        requestCode = getIntent().getIntExtra(RoomNoticeAct.REQUEST_CODE, 1);

        // The title is prefilled in every mode, but only mode 1 requires it when confirming.
        if(!TextUtils.isEmpty(title)) {
            mEditTitle.setText(title);
        }

        if (requestCode == 1) {     //房间公告
            mTitleTv.setText(getString(R.string.nM));
            mEditText.setText(content);

        } else if (requestCode == 2) {     //房间公屏
            // Modes 2 and 3 hide these three views; mode 1 leaves them shown.
            findViewById(R.id.qq).setVisibility(View.GONE);
            findViewById(R.id.qr).setVisibility(View.GONE);
            findViewById(R.id.yU).setVisibility(View.GONE);
            mTitleTv.setText("填写自定义公屏");
            // Empty content shows a mode-specific hint instead of setting text.
            if (TextUtils.isEmpty(content)) {
                mEditText.setHint("请输入自定义公屏");
            } else {
                mEditText.setText(content);
            }

        } else if (requestCode == 3) {     //房间昵称
            findViewById(R.id.qq).setVisibility(View.GONE);
            findViewById(R.id.qr).setVisibility(View.GONE);
            findViewById(R.id.yU).setVisibility(View.GONE);
            mTitleTv.setText("填写房间昵称");
            if (TextUtils.isEmpty(content)) {
                mEditText.setHint("请输入房间昵称");
            } else {
                mEditText.setText(content);
            }
        }

        // Sets the counter before the first edit, for example "12/500", because the watchers
        // attached below only refresh it after a change.
        mNoticeNum.setText(String.format("%d/%d", mEditText.getText().toString().length(), mLimitNum));

        // Both watchers set the same confirm button, so the field edited last decides it: clearing
        // the title disables confirm even when the content has text, until the content is edited
        // again.
        mEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if(length == 0){
                    mRightTv.setEnabled(false);
                    mRightTv.setTextColor(getResources().getColor(R.color.cN));
                }else{
                    mRightTv.setEnabled(true);
                    mRightTv.setTextColor(getResources().getColor(R.color.ae));
                }
                isChange = true;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if(length == 0){
                    mRightTv.setEnabled(false);
                    mRightTv.setTextColor(getResources().getColor(R.color.cN));
                }else{
                    mRightTv.setEnabled(true);
                    mRightTv.setTextColor(getResources().getColor(R.color.ae));
                }
                // The clamp stops the counter from ever showing more than the limit, for example
                // "500/500".
                if (length > mLimitNum) {
                    length = mLimitNum;
                }
                mNoticeNum.setText(String.format("%d/%d", length, mLimitNum));
                isChange = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the confirm view is handled here; every other click is left to the base class.
        if (v.getId() == R.id.Tg) {
            String contet = mEditText.getText().toString();
            String title = mEditTitle.getText().toString();
            // Only mode 1 blocks an empty title with a toast; in modes 2 and 3 both fields are
            // returned as they are.
            if (requestCode == 1 && TextUtils.isEmpty(title)) {
                ToastUtils.showToast(this, "请填写房间公告标题");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(RoomNoticeAct.NOTICE_CONTENT, contet);
            intent.putExtra(RoomNoticeAct.NOTICE_TITLE, title);
            // The caller gets both values back under the same extra keys it launched with.
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finishAct() {
        // With edits pending, a confirmation dialog is shown; otherwise the screen closes
        // directly.
        if (isChange) {
            onCancelTip();
        } else {
            finish();
        }
    }

    /**
     * OK calls finish without setResult, so the caller receives the default canceled result;
     * Cancel does nothing here and the screen stays open.
     */
    private void onCancelTip() {
        CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setTitleText("");
        cdn.setContentText(getString(R.string.nN));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                finish();
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object data) {

            }
        });
        cdn.show();
    }

    /**
     * The context must be an Activity, because it is cast in order to call startActivityForResult;
     * requestCode is both the mode extra and the result request code.
     */
    public static void startToActivity(Context context, String titile, String content, int requestCode, int limitNum) {
        Intent intent = new Intent(context, RoomNoticeAct.class);
        intent.putExtra(NOTICE_TITLE, titile);
        intent.putExtra(NOTICE_CONTENT, content);
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra(TEXT_LIMIT_NUM, limitNum);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.live.RoomNoticeAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
