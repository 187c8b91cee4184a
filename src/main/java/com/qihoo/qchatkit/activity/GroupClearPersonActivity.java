/*
 * Lets a user pick one member of a group and remove them for a chosen reason. On creation it reads
 * the group id from the intent, fetches the group asynchronously and lists the members that pass
 * filterLord; typing in the search field narrows that list by nickname. Selection is single:
 * currentSelectedPosition and clearUserList together hold the picked row, and every list swap
 * through updateListView drops it. The enabled title button opens a reason sheet; two reasons lead
 * to a confirmation dialog whose sure button sends the kick request, after which the screen
 * returns the removed count and finishes.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.DeletePersonChatDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class GroupClearPersonActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back;
    FrameLayout ListOut;
    private ClearEditText clearEditText;
    private ListView listView;
    private ClearPersonAdapter clearPersonAdapter;
    private ImageView titleRightImage;
    private TextView middleContent;
    private TextView titleRightContent;
    private LinearLayout clear_empty;
    private LinearLayout at_no_internet_lin;
    private long groupId;
    private Long userId;
    private RelativeLayout title_right_rel;
    /**
     * Adapter row that is ticked, or -1 for none; it indexes the adapter's current, possibly
     * filtered, list, so it is reset whenever that list is replaced.
     */
    private int currentSelectedPosition = -1;
    /**
     * Members chosen for removal; the row click keeps at most one entry in it, and its size
     * decides whether the title button is enabled.
     */
    private List<QHGroupMember> clearUserList;
    /**
     * Members from the last successful fetch after filterLord; the search filter reads from it and
     * never changes it.
     */
    private List<QHGroupMember> allUserList;
    /**
     * View modes for switchShowUI (normal list, empty result, no-network panel); the values are
     * only compared with each other.
     */
    private static final int SHOW_UI_NORMAL = 0;
    private static final int SHOW_UI_ONE = 405;
    private static final int SHOW_UI_TWO = 406;
    private DeletePersonChatDialog deletePersonChatDialog;
    private CustomDialog customDialog;
    /**
     * Reason text sent with the kick request, set by the first two reason choices.
     */
    private String reasonContent;
    private LinearLayout editTextLin;
    private LinearLayout total_lin;
    private ToastDialog toastDialog;
    /**
     * Message code that MyHandler turns into the confirmation dialog.
     */
    private static final int SHOW_AUTO_DIALOG = 108;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_group_clear);
        initView();
        clearUserList = new ArrayList<>();
        // Creating an adapter here gives the search watcher a non-null adapter to update before
        // the fetch returns; it is not attached to the list view until the fetch succeeds.
        clearPersonAdapter = new ClearPersonAdapter(this, clearUserList);
        // Must run before preInitData, since the group fetch started there reads groupId.
        preTransferData();
        setListener();
        preInitData();
        initTitle();
    }

    private void preTransferData(){
        Intent intent = getIntent();
        // A missing extra leaves groupId at 0, and the fetch is still sent with that value.
        groupId = intent.getLongExtra("chat_id", 0);
        userId = intent.getLongExtra("user_id",0);
    }

    private void initTitle(){
        middleContent.setText("清除成员");
        titleRightImage.setVisibility(View.GONE);
        titleRightContent.setVisibility(View.VISIBLE);
        titleRightContent.setText("删除");
        titleRightContent.setTextColor(getResources().getColor(R.color.FC2));
    }

    private void refreshTitle(){
        // The delete button is tappable only while a member is selected; the colour swap marks the
        // enabled state.
        if(clearUserList.size() > 0){
            title_right_rel.setClickable(true);
            titleRightContent.setTextColor(getResources().getColor(R.color.FC3));

        }else{
            title_right_rel.setClickable(false);
            titleRightContent.setTextColor(getResources().getColor(R.color.FC2));
        }
    }
    private void preInitData(){
        // The container of the search row is made focusable and the cursor hidden, so the field
        // looks idle until it is tapped and onClick hands it focus.
        clearEditText.requestFocus();
        // These fresh lists replace the ones created in onCreate; allUserList starts empty, so a
        // search typed before the fetch returns has nothing to match.
        clearUserList = new ArrayList<>();
        allUserList = new ArrayList<>();
        editTextLin.setFocusable(true);
        editTextLin.setFocusableInTouchMode(true);
        clearEditText.setCursorVisible(false);
        getGroupInfo();

    }

    private void hideToastDialog(){
        if(toastDialog != null && toastDialog.isShowing()){
            toastDialog.dismiss();
        }
    }

    private void getGroupInfo() {
        // Without a connection the fetch is skipped and only the no-network panel shows; the
        // refresh button calls this method again.
        if(!(GlobalUtils.getInternetState(this))){
            switchShowUI(SHOW_UI_TWO);
            return;
        }
        // Loading dialog; both callbacks close it through hideToastDialog.
        toastDialog = new ToastDialog(this, 57);
        toastDialog.setImageView(R.drawable.chat_no_net_loading,57);
        toastDialog.setCanceledOnTouchOutside(false);
        toastDialog.show();
        QChatKitAgent.asyncGetGroupInfo(groupId, 0L, new QChatCallback(){

            @Override
            public void onSuccess(final Object data) {
                // onDestroy is checked both here and inside the posted runnable, because the
                // activity can be destroyed between the callback and the moment the runnable runs.
                if(GroupClearPersonActivity.this.onDestroy){
                    return;
                }
                // All view changes are posted to the handler from GlobalUtils instead of running
                // inside the callback.
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(GroupClearPersonActivity.this.onDestroy){
                            return;
                        }
                        hideToastDialog();
                        if(data == null){
                            switchShowUI(SHOW_UI_TWO);
                            return;
                        }

                        QHGroup groupInfo = (QHGroup)data;
                        if (groupInfo != null) {
                            // Only members kept by filterLord are shown; if it leaves none, the
                            // empty view replaces the list.
                            List<QHGroupMember> users = GlobalUtils.filterLord(groupInfo, groupInfo.getMembers());
                            allUserList = users;
                            if(allUserList.size() < 1){
                                switchShowUI(SHOW_UI_ONE);
                            } else {
                                switchShowUI(SHOW_UI_NORMAL);
                            }
                            // A new adapter clears clearUserList and the selection, so any earlier
                            // pick is dropped on every reload.
                            clearPersonAdapter = new ClearPersonAdapter(GroupClearPersonActivity.this, allUserList);
                            listView.setAdapter(clearPersonAdapter);
                        } else {
                            Toast.makeText(GroupClearPersonActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, final String description) {
                // checkErrorInit gets the activity and the error code and decides whether the
                // screen must close; the answer is captured before posting.
                final boolean finish = GlobalUtils.checkErrorInit(GroupClearPersonActivity.this, code);
                if(GroupClearPersonActivity.this.onDestroy){
                    return;
                }
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(GroupClearPersonActivity.this.onDestroy){
                            return;
                        }
                        if(GroupClearPersonActivity.this.isFinishing()){
                            return;
                        }
                        refreshTitle();
                        hideToastDialog();
                        if(finish){
                            GlobalUtils.finishActivity(GroupClearPersonActivity.this);
                        }else{
                            switchShowUI(SHOW_UI_TWO);
                        }
                    }
                });
            }
        });
    }

    /**
     * SHOW_UI_ONE shows the empty hint with the search bar, SHOW_UI_TWO hides everything but the
     * no-network panel, and any other value shows the list.
     */
    private void switchShowUI(int flag) {
        if (flag == SHOW_UI_ONE) {
            clear_empty.setVisibility(View.VISIBLE);
            total_lin.setVisibility(View.VISIBLE);
            ListOut.setVisibility(View.GONE);
            at_no_internet_lin.setVisibility(View.GONE);
        } else if(flag == SHOW_UI_TWO){
            total_lin.setVisibility(View.GONE);
            clear_empty.setVisibility(View.GONE);
            at_no_internet_lin.setVisibility(View.VISIBLE);
            ListOut.setVisibility(View.GONE);
        }else{
            clear_empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            total_lin.setVisibility(View.VISIBLE);
            at_no_internet_lin.setVisibility(View.GONE);
            ListOut.setVisibility(View.VISIBLE);
        }
    }
    private void setListener() {
        title_right_rel.setOnClickListener(this);
        back.setOnClickListener(this);
        clearEditText.setOnClickListener(this);
        clearEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-sensitive substring test of the trimmed text against each
                // nickname, and members with no nickname never match; e.g. with nicknames Ann and
                // Bob, typing o keeps only Bob.
                if (s.length() > 0) {
                    clearEditText.setSelection(s.length());
                    String name = clearEditText.getText().toString().trim();
                    List<QHGroupMember> clearPersonses = new ArrayList<>();
                    for (QHGroupMember user : allUserList) {
                        String friendRemarkName = user.getNickname();
                        if (!TextUtils.isEmpty(friendRemarkName) && friendRemarkName.contains(name)) {
                            clearPersonses.add(user);
                        }
                        // The view mode and adapter are updated inside the loop, so the last pass
                        // decides what shows; with an empty allUserList the loop body never runs
                        // and the screen stays as it was.
                        if (clearPersonses.size() < 1) {
                            switchShowUI(SHOW_UI_ONE);
                        } else {
                            switchShowUI(SHOW_UI_NORMAL);
                        }
                        // updateListView also clears the selection, so a search that reaches this
                        // point unselects the member.
                        clearPersonAdapter.updateListView(clearPersonses);
                    }
                } else {
                    // Empty text restores the full fetched list, which likewise drops the
                    // selection.
                    switchShowUI(SHOW_UI_NORMAL);
                    clearPersonAdapter.updateListView(allUserList);
                }
                // Runs after any reset of clearUserList so the delete button turns disabled when
                // the selection was dropped.
                refreshTitle();
            }
        });
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back_lin);
        clearEditText = (ClearEditText) findViewById(R.id.clear_et_search);
        listView = (ListView) findViewById(R.id.clear_list);
        ListOut = (FrameLayout)findViewById(R.id.ListOut) ;
        titleRightImage = (ImageView)findViewById(R.id.img_right);
        middleContent = (TextView)findViewById(R.id.txt_title);
        titleRightContent = (TextView)findViewById(R.id.txt_right);
        clear_empty = (LinearLayout) findViewById(R.id.clear_empty);
        at_no_internet_lin = (LinearLayout) findViewById(R.id.at_no_internet_lin);
        title_right_rel = (RelativeLayout) findViewById(R.id.title_right_rel);
        editTextLin = (LinearLayout) findViewById(R.id.search_lin);
        total_lin = (LinearLayout) findViewById(R.id.total_lin);
        // Keeps the soft keyboard from opening on entry; a failure here is only logged.
        try {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_lin) {
            hideToastDialog();
            GlobalUtils.finishActivity(this);
        } else if (i == R.id.title_right_rel) {
            clearGroupPerson();
        } else if (i == R.id.button_refresh) {
            getGroupInfo();
        } else if (i == R.id.clear_et_search) {
            // Tapping the field takes focus away from its container, shows the cursor and puts the
            // caret after the last character.
            editTextLin.setFocusable(false);
            editTextLin.setFocusableInTouchMode(false);
            clearEditText.requestFocus();
            clearEditText.setCursorVisible(true);
            clearEditText.setSelection(clearEditText.getText().length());
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // After the default back handling, the loading dialog is closed and the keyboard kept
        // hidden before finishActivity runs.
        hideToastDialog();
        try {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalUtils.finishActivity(this);
    }

    /***
     * 删除群用户
     */
    private void clearGroupPerson(){
        // A new bottom-aligned reason sheet is built on each tap; its choices arrive through
        // deleteDialogDismissListener.
        deletePersonChatDialog = new DeletePersonChatDialog(this);
        deletePersonChatDialog.setDeleteDialogDismissListener(deleteDialogDismissListener);
        deletePersonChatDialog.getWindow().setGravity(Gravity.BOTTOM);
        deletePersonChatDialog.show();
    }
    private DeletePersonChatDialog.DeleteDialogDismissListener deleteDialogDismissListener = new DeletePersonChatDialog.DeleteDialogDismissListener(){

        @Override
        public void onClickReasonOne() {
            // Reasons one and two store fixed text, close the sheet, and show the confirmation 200
            // ms later through a fresh MyHandler.
            reasonContent = "恶意谩骂";
            dismissDialog();
            new MyHandler().sendEmptyMessageDelayed(SHOW_AUTO_DIALOG, 200);

        }

        @Override
        public void onClickReasonTwo() {
            reasonContent = "发布违规信息";
            dismissDialog();
            new MyHandler().sendEmptyMessageDelayed(SHOW_AUTO_DIALOG, 200);
        }

        @Override
        public void onClickReasonThree() {
            // The third reason hands the choice to DeleteReasonActivity with the selected member
            // instead of confirming here; with nothing selected the intent carries no member.
            dismissDialog();
            Intent intent = new Intent(GroupClearPersonActivity.this, DeleteReasonActivity.class);
            if(!clearUserList.isEmpty()) {
                intent.putExtra("member", (Parcelable) clearUserList.get(0));
            }
            startActivity(intent);
            GlobalUtils.goActivity(GroupClearPersonActivity.this);
        }
        @Override
        public void onClickCancel() {
            dismissDialog();
        }

        @Override
        public void onBackPressed() {
            dismissDialog();
        }
    };

    /**
     * Only posts SHOW_AUTO_DIALOG after a delay; each instance binds to the looper of the thread
     * that creates it, here the one running the sheet's click callback.
     */
    class MyHandler extends Handler{

        private MyHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int fromTag = msg.what;
            if (fromTag == SHOW_AUTO_DIALOG) {
                showCustomDialog();
            }
        }
    }



    /**
     * The text names the first selected member when there is one and falls back to a generic
     * sentence otherwise.
     */
    private void showCustomDialog(){
        customDialog = new CustomDialog(this);
        customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
        customDialog.setSureText("确定");
        customDialog.setCancelText("取消");
        customDialog.setDismissListener(dismissListener);
        StringBuffer strb = new StringBuffer();
        if(clearUserList.size() >= 1) {
            strb.append("确定要移除成员");
            strb.append(clearUserList.get(0).getNickname());
        }else{
            strb.append("确定要移除此成员");
        }

        customDialog.setContent(strb.toString());
        customDialog.show();
    }

    private CustomDialog.DismissListener dismissListener = new CustomDialog.DismissListener(){

        @Override
        public void Trigger(Object obj) {

        }

        @Override
        public void onClickSure() {
            kickSelectedPerson();
        }

        @Override
        public void onClickCancel() {
            customDialog.dismiss();
        }
    };
    /**
     * Either dialog may be null or already hidden, so each is checked before dismissing.
     */
    private void dismissDialog(){
        if (deletePersonChatDialog != null && deletePersonChatDialog.isShowing()) {
            deletePersonChatDialog.dismiss();
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }
    private void kickSelectedPerson() {
        // Offline, both dialogs close and a toast reports the failure; no request is sent and the
        // selection is kept.
        if(!(GlobalUtils.getInternetState(this))){
            dismissDialog();
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Ids come from clearUserList, which the row click keeps to at most one member, so users
        // has size 0 or 1.
        List<Long> users = new ArrayList<>();
        for (QHGroupMember user : clearUserList) {
            users.add(user.getUserId());
        }
        QChatKitAgent.asyncKickGroup(groupId, users, reasonContent, new QChatCallback() {
            @Override
            public void onSuccess(Object data) {
                if(GroupClearPersonActivity.this.onDestroy){
                    return;
                }
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(GroupClearPersonActivity.this.onDestroy){
                            return;
                        }
                        dismissDialog();
                        // On success the screen hands the manage page the number removed, so it
                        // re-reads the group, and closes; the toast is still shown with this
                        // activity as context.
                        setResult(RESULT_OK, new Intent().putExtra("key_intent_return_form_clear_person", users.size()));
                        GlobalUtils.finishActivity(GroupClearPersonActivity.this);
                        Toast.makeText(GroupClearPersonActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onError(int code, String description) {
                if(GroupClearPersonActivity.this.onDestroy){
                    return;
                }
                // Unlike the group fetch, the error check here runs after the destroyed check, so
                // a destroyed screen skips checkErrorInit.
                final boolean finish = GlobalUtils.checkErrorInit(GroupClearPersonActivity.this, code);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(GroupClearPersonActivity.this.onDestroy){
                            return;
                        }
                        if(GroupClearPersonActivity.this.isFinishing()){
                            return;
                        }
                        dismissDialog();
                        // Dialogs close in both cases; a true answer closes the screen, otherwise
                        // a toast reports the failure and the selection stays for a retry.
                        if(finish){
                            GlobalUtils.finishActivity(GroupClearPersonActivity.this);
                        }else{
                            Toast.makeText(GroupClearPersonActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the title button state from the current selection when the screen comes back,
        // e.g. from DeleteReasonActivity.
        refreshTitle();
    }

    class ClearPersonAdapter extends BaseAdapter{
        private List<QHGroupMember> mList;
        private Context mContext;

        public ClearPersonAdapter(Context context, List<QHGroupMember> list){
            this.mContext = context;
            updateListView(list);
        }

        /**
         * Any list swap resets the selection to -1 and empties clearUserList before the new list
         * is shown; the list is held by reference.
         */
        public void updateListView(List<QHGroupMember> list){
            currentSelectedPosition = -1;
            clearUserList.clear();
            this.mList = list;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled through a ViewHolder kept as the tag; a new click listener is
            // attached on each bind so it carries the current position and member.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_clear_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.clear_item_image);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.clear_item_select);
                holder.name = (TextView) convertView.findViewById(R.id.clear_item_name);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            QHGroupMember person = (QHGroupMember) getItem(position);
            ImageUtils.showAvator(person.getAvatarUrl(), holder.imageView);
            holder.name.setText(person.getNickname());
            convertView.setOnClickListener(new OnItemChildClickListener(position,holder, person));
            // The tick comes from currentSelectedPosition rather than from the recycled view, so a
            // reused row never keeps an old tick.
            if(currentSelectedPosition == position){
                holder.selectImage.setImageResource(R.drawable.group_box_selected);
            }else{
                holder.selectImage.setImageResource(R.drawable.group_box_normal);
            }
            return convertView;
        }
    }

    class ViewHolder{
        ImageView imageView;
        ImageView selectImage;
        TextView name;

        private ViewHolder() {}
    }

    /**
     * Toggles the single selection for the row it was bound to, using the position, holder and
     * member captured at bind time.
     */
    class OnItemChildClickListener implements View.OnClickListener{
        private int mPosition;
        private ViewHolder mViewHolder;
        private QHGroupMember mMember;

        public OnItemChildClickListener(int pos, ViewHolder holder, QHGroupMember member){
            this.mPosition = pos;
            this.mViewHolder = holder;
            this.mMember = member;
        }
        @Override
        public void onClick(View v) {
            // Clearing first keeps at most one member selected; e.g. with row 2 picked, tapping
            // row 2 again gives -1 and an empty list, while tapping row 3 gives position 3 with
            // only that member, and notifyDataSetChanged redraws row 2 unticked.
            clearUserList.clear();
            if(currentSelectedPosition == mPosition){
                currentSelectedPosition = -1;
                mViewHolder.selectImage.setImageResource(R.drawable.group_box_normal);
            }else{
                clearUserList.add(mMember);
                currentSelectedPosition = mPosition;
                mViewHolder.selectImage.setImageResource(R.drawable.group_box_selected);
            }
            refreshTitle();
            clearPersonAdapter.notifyDataSetChanged();
        }
    }
}
