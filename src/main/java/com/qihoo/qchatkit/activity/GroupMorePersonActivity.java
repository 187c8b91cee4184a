/*
 * Shows a searchable grid of group members that arrives through the launching Intent, with the
 * member count in the title. onCreate binds the views, then preTransferData reads the list and
 * fills GridAdapter. refreshTitle then writes the count, which is why it must follow the data
 * step, and setListener wires search, back and item clicks. The search watcher filters the
 * original moreGroupMembersList by nickname and swaps the adapter's list, and clearing the box
 * restores the full list. Tapping a member starts a profile screen in another package with that
 * member's user id.
 */
package com.qihoo.qchatkit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class GroupMorePersonActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back_lin;
    private TextView title;
    private RelativeLayout title_right_rel;
    private TextView number_title;
    private ClearEditText clearEditText;
    private GridView gridView;
    private RelativeLayout more_empty;
    private GridAdapter gridAdapter;
    private List<QHGroupMember> moreGroupMembersList;
    /**
     * Set from the size of the intent list; it stays 0 when no list was passed.
     */
    private int totalMembers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_group_more);
        initView();
        preTransferData();
        refreshTitle();
        setListener();
    }

    private void refreshTitle() {
        // INVISIBLE keeps the right title area's space in the layout while hiding it and making it
        // untappable.
        title_right_rel.setVisibility(View.INVISIBLE);
        title_right_rel.setClickable(false);
        title.setText("群成员");
        // Builds, for example, "(25)" for 25 members.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(");
        stringBuffer.append(totalMembers);
        stringBuffer.append(")");
        number_title.setVisibility(View.VISIBLE);
        number_title.setText(stringBuffer.toString().trim());
    }

    private void setListener() {
        back_lin.setOnClickListener(this);
        clearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditText.setFocusable(true);
                clearEditText.setFocusableInTouchMode(true);
                clearEditText.requestFocus();
                clearEditText.setCursorVisible(true);
                clearEditText.setSelection(clearEditText.getText().length());
                GlobalUtils.showSoftKeyboard(GroupMorePersonActivity.this, clearEditText);
            }
        });
        clearEditText.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is case-sensitive and uses the trimmed text: "an" matches "Dan" but not
                // "ANNA". Members with empty nicknames never match, and text of only spaces trims
                // to "", which matches every named member.
                if (s.length()>0){
                    String string = clearEditText.getText().toString().trim();
                    List<QHGroupMember> sortMoreGroupMembersList = new ArrayList<QHGroupMember>();
                    for (QHGroupMember groupMember : moreGroupMembersList) {
                        String name = groupMember.getNickname();
                        if (TextUtils.isEmpty(name)){
                            continue;
                        }
                        if (name.contains(string)){
                            sortMoreGroupMembersList.add(groupMember);
                        }
                    }
                    // On no match, the grid is hidden and the empty view is shown; the adapter
                    // keeps its previous list.
                    if (sortMoreGroupMembersList.size()<1){
                        more_empty.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }else{
                        more_empty.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        // The adapter only stores the list reference, so notifyDataSetChanged is
                        // what redraws the grid.
                        gridAdapter.updateList(sortMoreGroupMembersList);
                        gridAdapter.notifyDataSetChanged();
                    }
                }else {
                    more_empty.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    // Empty text restores the full member list.
                    gridAdapter.updateList(moreGroupMembersList);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which may be the filtered one.
                QHGroupMember item = (QHGroupMember) gridAdapter.getItem(position);
                if (item!=null){
                    long userId = item.getUserId();
                    // Opens the profile screen of the com.bralefen package by component name and
                    // passes the member's user id.
                    GlobalUtils.throwPackageStartActivity(GroupMorePersonActivity.this,"com.bralefen","com.bralefen.profile.ta.PersonalActivity",userId);
                    GlobalUtils.goActivity(GroupMorePersonActivity.this);
                }

            }
        });
    }

    private void preTransferData() {
        // The extra may be absent; in that case an empty list is used and totalMembers stays 0.
        moreGroupMembersList =  getIntent().getParcelableArrayListExtra("key_intent_go_more_data");
        if (moreGroupMembersList!=null){
            totalMembers = moreGroupMembersList.size();
        } else {
            moreGroupMembersList = new ArrayList<QHGroupMember>();
        }

        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        gridAdapter.updateList(moreGroupMembersList);
        gridAdapter.notifyDataSetChanged();


        // The search box starts unfocusable, with no cursor and the keyboard hidden. The click
        // listener in setListener turns focus back on.
        clearEditText.setCursorVisible(false);
        clearEditText.setFocusable(false);
        GlobalUtils.hidenSoftKeyboard(this,clearEditText);
    }

    private void initView() {
        back_lin = (LinearLayout) findViewById(R.id.back_lin);
        title = (TextView)findViewById(R.id.txt_title);
        title_right_rel = (RelativeLayout) findViewById(R.id.title_right_rel);
        number_title = (TextView)findViewById(R.id.number_title);
        clearEditText = (ClearEditText)findViewById(R.id.group_search_edit);
        gridView = (GridView) findViewById(R.id.more_gridview);
        more_empty = (RelativeLayout) findViewById(R.id.search_nothing);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_lin) {
            GlobalUtils.finishActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GlobalUtils.finishActivity(this);
    }

    class GridAdapter extends BaseAdapter {
        private List<QHGroupMember> list = new ArrayList<QHGroupMember>();
        public GridAdapter() {
        }
        /**
         * Stores the caller's list by reference without copying, so the filter swaps lists without
         * allocating a new adapter.
         */
        public void updateList(List<QHGroupMember> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a cell only when no recycled view is given and stores its image and name
            // views in a ViewHolder tag; recycled cells reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GroupMorePersonActivity.this).inflate(R.layout.lay_group_manager_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.group_manager_item);
                holder.name = (TextView) convertView.findViewById(R.id.group_manager_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getNickname());
            ImageUtils.showAvator(list.get(position).getAvatarUrl(),holder.imageView);
            return convertView;
        }
    }
    class ViewHolder {
        ImageView imageView;
        TextView name;

        private ViewHolder() {
        }
    }
}
