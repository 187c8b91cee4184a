/*
 * Shows the user's chat groups in an expandable list with two sections: groups the user owns and
 * groups they joined, plus a name filter above the list. onResume calls refresh, which loads the
 * groups asynchronously and copies them into mAllGroupList on the UI thread. refresh then passes
 * them to updateGroupList, and the search watcher passes filtered subsets of mAllGroupList to the
 * same method. updateGroupList reuses one GroupListAdapter, whose setDataSet rebuilds the
 * sections, then expands every section. Tapping a group row opens PepperGroupChatActivity for that
 * group's id, and the back control hides the keyboard and finishes.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.test.TestMsgUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    /**
     * Holds the full, unfiltered result of the last successful load. The search filter always
     * reads from here rather than from the adapter, so clearing the search restores every group.
     * refresh clears and refills this list in place.
     */
    private List<QHGroup> mAllGroupList = new ArrayList<QHGroup>();
    private ClearEditText mSearchEdit;
    private ExpandableListView mList;
    private GroupListAdapter mAdpter;
    private LinearLayout mNoChatText;

    private RelativeLayout mSearchNothing;
    LinearLayout search_layout;

    /**********************************************************
     ************************ 生命周期 ************************
     **********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_contacts_group_list);
        initView();
    }

    private void initView() {
        mSearchNothing = (RelativeLayout) findViewById(R.id.search_nothing);
        mNoChatText = (LinearLayout) findViewById(R.id.txt_nochat);
        mList = (ExpandableListView) findViewById(R.id.listview);
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        // 换成未加入界面的布局，之后对它的显隐设置不影响页面
        search_layout = new LinearLayout(this);
        // The title bar's right button is hidden on this screen.
        View rightBtn = findViewById(R.id.img_right);
        rightBtn.setVisibility(View.GONE);

        mList.setOnChildClickListener(mOnChildClick);
        // Returning true consumes header taps, so a section can never be collapsed; together with
        // the expand loop in updateGroupList, this keeps every row visible.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // A null indicator removes the expand/collapse arrow from the section headers.
        mList.setGroupIndicator(null);
        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText("群组");
        findViewById(R.id.back_lin).setOnClickListener(mClickListener);
        mSearchEdit = (ClearEditText) findViewById(R.id.group_search_edit);
         // The box starts with no cursor and no keyboard; the click listener below turns both on
         // only when the user taps it.
         mSearchEdit.setCursorVisible(false);
        GlobalUtils.hidenSoftKeyboard(this, mSearchEdit);
        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setFocusable(true);
                mSearchEdit.setFocusableInTouchMode(true);
                mSearchEdit.requestFocus();
                mSearchEdit.setCursorVisible(true);
                // Puts the cursor after any existing text so typing appends to it.
                mSearchEdit.setSelection(mSearchEdit.getText().length());
                GlobalUtils.showSoftKeyboard(GroupListActivity.this, mSearchEdit);
            }
        });
        mSearchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // There is nothing to filter before the first load. Once data arrives, refresh
                // sets the same text again, which fires this watcher and applies the filter.
                if (mAllGroupList==null || mAllGroupList.isEmpty()){
                    return;
                }
                if (content.length() > 0) {
                    // Uses the trimmed, lowercased box text, and lowercases the group name too, so
                    // matching ignores case and outer spaces. For example, typing " Fam" matches
                    // "My Family" because "my family" contains "fam". Text of only spaces trims to
                    // "", which every named group contains.
                    String text = mSearchEdit.getText().toString().trim().toLowerCase();
                    List<QHGroup> findList = new ArrayList<QHGroup>();
                    for (QHGroup group : mAllGroupList) {
                        // Groups without a name can never appear in filtered results.
                        if (group == null || group.getGroupName() == null) {
                            continue;
                        }
                        String name = group.getGroupName().toLowerCase();
                        if (name.contains(text)){
                            findList.add(group);
                        }
                    }

                    // On no match, the list is hidden and the search-nothing view is shown.
                    // updateGroupList is not called, so the adapter keeps its previous rows until
                    // the next match.
                    if (findList.isEmpty()){
                        mSearchNothing.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                        search_layout.setVisibility(View.GONE);
                    }else{
                        mSearchNothing.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                        updateGroupList(findList);
                    }
                } else  {
                    // Empty text shows the whole loaded list again.
                    mSearchNothing.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);
                    updateGroupList(mAllGroupList);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each step has its own try block so a failure in the first still lets the second run;
        // exceptions are only printed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     ************************ 加载数据 ************************
     **********************************************************/

    public void refresh() {
        // Requests the groups for the id parsed from TestMsgUtils.getSelfId. Both callback
        // branches post their work to runOnUiThread before touching any view.
        QChatKitAgent.testAsyncGetGroupList(CommonUtils.str2long(TestMsgUtils.getSelfId()), new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecked cast: the success payload is assumed to be a List of QHGroup.
                        List<QHGroup> list = (List<QHGroup>) data;

                        // A null result leaves the previous mAllGroupList untouched, while
                        // updateGroupList still receives null and shows the empty view.
                        if (list != null) {
                            mAllGroupList.clear();
                            mAllGroupList.addAll(list);
                        }
                        updateGroupList(list);
                        // A null or empty result shows the no-chat view.
                        if (list == null || list.size() <= 0) {
                            mNoChatText.setVisibility(View.VISIBLE);
                            search_layout.setVisibility(View.GONE);
                        } else if (mSearchEdit.getText().length() > 0) {
                            // Reapplies the current search text to the reloaded list.
                            mSearchEdit.setText(mSearchEdit.getText().toString());
                            // Restores the cursor to the end of the re-set text.
                            mSearchEdit.setSelection(mSearchEdit.getText().length());
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // Errors are ignored, and the screen keeps whatever it last showed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Given a non-empty list, regroups it through the adapter and expands every section. Given
     * null or an empty list, it hides the list and shows the no-chat view. The adapter is created
     * once and reused, but it is set on the list again on each call.
     */
    private void updateGroupList(List<QHGroup> findList) {
        if (findList != null && findList.size() > 0) {
            mNoChatText.setVisibility(View.GONE);
            if (mAdpter == null) {
                mAdpter = new GroupListAdapter(GroupListActivity.this);
            }
            mAdpter.setDataSet(findList);
            mList.setAdapter(mAdpter);
            // Right after setAdapter no section is expanded yet, so getCount equals the number of
            // section headers (0 to 2). The count is read once before the loop, so expanding
            // section 0 does not shift the bound; for example, a count of 2 expands indices 0 and
            // 1.
            int count = mList.getCount();
            for (int i = 0; i < count; i++) {
                mList.expandGroup(i);
            }

            mList.setVisibility(View.VISIBLE);
        } else {
            // 显示该页面为空的view
            mList.setVisibility(View.GONE);
            mNoChatText.setVisibility(View.VISIBLE);
        }
    }

    /**********************************************************
     ************************ 事件处理 ************************
     **********************************************************/

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back control is registered with this listener. It hides the keyboard and
            // sets the window to keep it hidden before finishing.
            if (v.getId() == R.id.back_lin) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    };

    ExpandableListView.OnChildClickListener mOnChildClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
            // The positions refer to the adapter's current data, which may be a filtered subset.
            QHGroup group = mAdpter.getChild(groupPosition, childPosition);
            if (group == null) {
                return false;
            }
            Intent intent = new Intent(GroupListActivity.this, PepperGroupChatActivity.class);
            intent.putExtra("chat_id", group.getId());
            intent.putExtra("type", 2);
            startActivity(intent);
            GlobalUtils.goActivity(GroupListActivity.this);
            // Returns false even after starting the chat, so the click is not reported as
            // consumed.
            return false;
        }
    };

    /**********************************************************
     ************************* 适配器 *************************
     **********************************************************/

    class GroupListAdapter extends BaseExpandableListAdapter {

        private Context mContext = null;
        /**
         * mGroupArray and mChildArray are parallel: index i in each describes the same section.
         * setDataSet rebuilds both together.
         */
        private List<List<QHGroup>> mChildArray;
        private List<String> mGroupArray;

        public GroupListAdapter(final Context context) {
            mContext = context;
        }

        /**
         * Splits the list by whether getOwnerId equals QChatKitAgent.getUserId, keeping input
         * order within each part and skipping null entries. A part that is empty gets no header,
         * so there are 0, 1 or 2 sections, and owned groups come first when present. For example,
         * A (owned), B (other), C (owned) give "我的守护群" [A, C] and "我加入的守护群" [B].
         */
        public void setDataSet(List<QHGroup> list) {
            mChildArray = new ArrayList<>();
            List<QHGroup> myGroup = new ArrayList<QHGroup>();
            List<QHGroup> otherGroup = new ArrayList<QHGroup>();

            long currentUserId = QChatKitAgent.getUserId();
            for (QHGroup group : list) {
                if (group == null) {
                    continue;
                }
                if (group.getOwnerId() == currentUserId){
                    myGroup.add(group);
                }else{
                    otherGroup.add(group);
                }
            }

            mGroupArray = new ArrayList<>();
            if (!myGroup.isEmpty()){
                mGroupArray.add("我的守护群");
                mChildArray.add(myGroup);
            }
            if (!otherGroup.isEmpty()){
                mGroupArray.add("我加入的守护群");
                mChildArray.add(otherGroup);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return mGroupArray.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildArray.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return mGroupArray.get(groupPosition);
        }

        @Override
        public QHGroup getChild(int groupPosition, int childPosition) {
            return mChildArray.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions; hasStableIds reports false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int pos, final boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.test_contacts_group_title_item, parent, false);
            }

            // ViewHolder.get caches this lookup on the row's tag, so recycled rows skip
            // findViewById.
            TextView tv = ViewHolder.get(view, R.id.txt_group_title);
            String group = getGroup(pos);
            tv.setText(group);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.test_contacts_group_item, parent, false);
            }

            ImageView iv = ViewHolder.get(view, R.id.contactitem_avatar_iv);
            TextView name = ViewHolder.get(view, R.id.txt_name);
            TextView tvCount = ViewHolder.get(view, R.id.num);
            View viewTop = ViewHolder.get(view, R.id.LineTop);

            // Resets the text and avatar first, so a recycled row never keeps the previous group's
            // data, even when the group is null.
            name.setText("");
            iv.setImageResource(R.drawable.default_head);
            QHGroup group = getChild(groupPosition, childPosition);
            if (group == null) {
                return view;
            }

            // The top divider is hidden on the first row of each section and shown on every other
            // row.
            if (childPosition == 0) {
                viewTop.setVisibility(View.GONE);
            } else {
                viewTop.setVisibility(View.VISIBLE);
            }


            // The label is the name plus the member count, e.g. "Family (12)".
            name.setText(group.getGroupName()+ " ("+group.getMemberTotal()+")");
            ImageUtils.showAvator(group.getAvatar(), iv);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches child views per row in a SparseArray stored as the row's tag and keyed by resource
     * id. The first lookup of an id uses findViewById, and later lookups return the cached view.
     * The tag must be unused or already this cache for the cast to hold. The returned view is cast
     * unchecked, so the caller's expected type must match the real view.
     */
    @SuppressWarnings("unchecked")
    static class ViewHolder {

        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }

            return (T) childView;
        }
    }
}
