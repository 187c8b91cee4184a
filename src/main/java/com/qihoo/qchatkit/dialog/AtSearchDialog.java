package com.qihoo.qchatkit.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.activity.GroupAtPersonActivity;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search over the members that can be @-mentioned, laid over the @ screen: members whose
 * nickname holds the typed text, or whose pinyin starts with it. Picking one answers like a pick
 * on the screen's own list.
 */
public class AtSearchDialog {
    private final GroupAtPersonActivity mActivity;
    private final List<QHGroupMember> mUsers;
    private final FrameLayout mRoot;
    private final LinearLayout mLayout;
    private final EditText mSearchEdit;
    private final List<QHGroupMember> mResult = new ArrayList<>();
    private final ResultAdapter mAdapter = new ResultAdapter();
    private boolean mAdded;

    public AtSearchDialog(GroupAtPersonActivity activity, List<QHGroupMember> users, FrameLayout root, LinearLayout title) {
        mActivity = activity;
        mUsers = users;
        mRoot = root;
        mLayout = new LinearLayout(activity);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        mSearchEdit = new EditText(activity);
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setHint("搜索");
        ListView listView = new ListView(activity);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(activity);
        mLayout.addView(mSearchEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSearchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        mResult.clear();
        String key = text.trim().toLowerCase(Locale.ROOT);
        if (!TextUtils.isEmpty(key)) {
            for (QHGroupMember member : mUsers) {
                String nick = member.getNickname();
                String py = member.getNicknamePY();
                if ((nick != null && nick.toLowerCase(Locale.ROOT).contains(key))
                        || (py != null && py.toLowerCase(Locale.ROOT).startsWith(key))) {
                    mResult.add(member);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void AddSelf() {
        if (mAdded) {
            return;
        }
        mAdded = true;
        mRoot.addView(mLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GlobalUtils.showSoftKeyboard(mActivity, mSearchEdit);
    }

    public void RemoveSelf() {
        if (!mAdded) {
            return;
        }
        mAdded = false;
        GlobalUtils.hidenSoftKeyboard(mActivity, mSearchEdit);
        mRoot.removeView(mLayout);
        mActivity.back_AtSearchDialog_dismiss();
    }

    public void RecycleSelf() {
        RemoveSelf();
        mSearchEdit.setText("");
        mResult.clear();
    }

    /** Closes the search if it is up; true when it was. */
    public boolean deal_BackPressed() {
        if (!mAdded) {
            return false;
        }
        RemoveSelf();
        return true;
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mResult.size();
        }

        @Override
        public QHGroupMember getItem(int position) {
            return mResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
            int padding = Tools.dip2px(mActivity, 12);
            view.setPadding(padding, padding, padding, padding);
            view.setText(getItem(position).getNickname());
            return view;
        }
    }
}
