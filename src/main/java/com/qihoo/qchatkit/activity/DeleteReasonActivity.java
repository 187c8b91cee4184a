package com.qihoo.qchatkit.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the member given as "member" from its group, with a reason that the manager types (the
 * third choice of GroupClearPersonActivity's reason dialog).
 */
public class DeleteReasonActivity extends BaseActivity {
    private QHGroupMember mMember;
    private EditText mReasonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMember = getIntent().getParcelableExtra("member");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mReasonEdit = new EditText(this);
        mReasonEdit.setHint("请输入移出理由");
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kick();
            }
        });
        root.addView(mReasonEdit);
        root.addView(confirm);
        setContentView(root);
    }

    private void kick() {
        String reason = mReasonEdit.getText().toString().trim();
        if (mMember == null || TextUtils.isEmpty(reason)) {
            GlobalUtils.showToast(this, "请输入移出理由");
            return;
        }
        List<Long> users = new ArrayList<>();
        users.add(mMember.getUserId());
        QChatKitAgent.asyncKickGroup(mMember.getGroupId(), users, reason, new QChatCallback() {
            @Override
            public void onSuccess(Object data) {
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) {
                            return;
                        }
                        Toast.makeText(DeleteReasonActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        GlobalUtils.finishActivity(DeleteReasonActivity.this);
                    }
                });
            }

            @Override
            public void onError(int code, String description) {
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!onDestroy) {
                            Toast.makeText(DeleteReasonActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
