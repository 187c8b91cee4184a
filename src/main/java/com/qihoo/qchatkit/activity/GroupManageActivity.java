/*
 * Screen for managing one group chat. On each start it draws the group cached by QChatKitAgent at
 * once, then fetches the server copy and redraws only if key fields differ. Drawing sets the
 * title, the owner-only controls, the notice text, the mute and pin switches, and a member grid
 * capped at 30 cells. Mute and pin taps flip their switch first and send the new value;
 * DisturbOrTopRunnable or the error handler settles the switch on the handler from
 * GlobalUtils.getHandler(). Clearing history, editing the notice, removing members and quitting go
 * through dialogs or child activities whose results update this screen, and MyHandler closes short
 * success dialogs one second after they open.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.dialog.LoadingDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.GroupMgrExpandGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clicks from the views registered in setListener arrive in onClick and are told apart by view id.
 * The member grid uses its own item listener instead.
 */
public class GroupManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These match the literal indexes 1 (mute) and 2 (pin) that the tap handlers pass to
     * switchDisturbOrTop and that DisturbOrTopRunnable tells apart.
     */
    private static final int BUTTON_INDEX_DISTURB = 1;
    private static final int BUTTON_INDEX_TOP = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult acts on a result only when its
     * code is RESULT_OK and it carries a data intent.
     */
    private static final int REQUEST_GROUP_PLACARD_CODE = 8001;
    public static final int KEY_REQUEST_CLEAR_PERSON = 8002;

    private LinearLayout back;
    private TextView title;
    private RelativeLayout clearAllRel;
    private GroupMgrExpandGridView gridView;
    /**
     * Holds the full member list of the loaded group after refreshGroupInfo. The grid may show
     * only the first 29 or 30 entries, but "view all" passes this whole list.
     */
    private List<QHGroupMember> groupMembersList = null;
    private GridAdapter gridAdapter = null;
    private View disturbCheckBox;// 消息免打扰
    private View topChatCheckBox;// 消息置顶
    private Button exitButton;
    private long groupId;
    /**
     * Replaced by the server copy only when the comparison in getGroupInfo finds a change. While
     * it is null, checkIsLord returns false and refreshGroupInfo shows the no-data layout.
     */
    private QHGroup qhGroup = null;                   // 缓存该群信息
    CustomDialog customDialog;
    private long userId;
    private LinearLayout groupPlacard;// 群公告
    private TextView groupPlacardContent;
    private String placardContent;
    private ExitGroupChatDialog exitGroupChatDialog;
    /**
     * Hold the last mute and pin states taken from a group object, either the cache or a server
     * reply. They are written in checkDisturbOrTop and in DisturbOrTopRunnable.
     */
    boolean deal_check_message_not_disturb_mark = false;// 消息免打扰
    boolean deal_check_top_chat_mark = false;// 消息置顶

    /**
     * Modes for switchShowUI. Any value other than SHOW_UI_NO_DATA shows the normal scroll layout
     * and hides the no-network layout.
     */
    private static final int SHOW_UI_NORMAL = 0;
    private static final int SHOW_UI_NO_DATA = 406;

    private LinearLayout group_no_internet_lin;                                    // 没有网络的布局
    private Button button;                                                         // 没有网络的时候显示的按钮
    private ScrollView group_manager_scrollview;                                   // 群聊管理整个布局

    private TextView title_number;                                                 // 标题后面显示的群聊人数
    private LinearLayout lookAllMemberLin;                                         // 查看全部成员
    /**
     * Held per instance; the static MyHandler closes it through the activity it holds weakly.
     */
    private ToastDialog toastDialog;                                               // 发布公告、清除记录的提示弹窗
    private RelativeLayout titleRightRel;
    private ImageView noticeRightArrow;
    /**
     * Message code that MyHandler answers by closing toastDialog. Each success dialog sends it
     * with a 1000 ms delay.
     */
    private static final int CLOSE_AUTO_DIALOG = 97;

    ImageView img_not_disturb_title;

    /**
     * Created in a field initializer, so the no-argument Handler binds to the Looper of the thread
     * building the activity. Because the reference is weak, a pending delayed message does not
     * keep the activity alive, and handleMessage drops messages once the activity is gone or
     * finishing.
     */
    private final MyHandler myHandler = new MyHandler(this);
    static class MyHandler extends Handler {
        private final WeakReference<GroupManageActivity> mActivity;
        public MyHandler(GroupManageActivity activity) {
            mActivity = new WeakReference<GroupManageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            GroupManageActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case CLOSE_AUTO_DIALOG:
                    activity.hideToastDialog();
                    break;
            }
        }
    }

    public void ProgressBarShow(String str, int gravity, boolean bGravity) {
    }

    public void ProgressBarDismiss() {
    }

    public void ProgressBarRecycle() {
    }

    /**
     * Shown by getGroupInfo while no cached members exist. It is dismissed when the fetch succeeds
     * or fails, or on back press.
     */
    private ToastDialog mWaitingDialog;                                           // 稍后，正在载入
    LoadingDialog mLoadingDialog;                                                 // 全局dialog

    /**
     * preTransferData has to run before any fetch because it sets groupId, and initView must look
     * up the views before setListener attaches listeners to them. Data loading is left to onStart.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_manager);
        preTransferData();
        initView();
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListener();
    }

    /**
     * Reloads group info every time the screen becomes visible, including on return from the
     * notice, member list and removal screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getGroupInfo();
    }

    /**
     * 检查是不是群主
     */
    private boolean checkIsLord() {
        // True only when a group is loaded and its owner id equals the signed-in user id read in
        // preTransferData; with no group it is false.
        if (qhGroup != null) {
            return userId == qhGroup.getOwnerId() ? true : false;
        } else {
            return false;
        }
    }

    /**
     * 功能描述：检查群公告
     */
    private void checkGroupPlacard() {
        // Stores the notice text in placardContent so the owner's editor can open with it. A
        // missing or empty notice hides the text view. The right arrow shows only for the owner,
        // since only the owner can open the editor.
        if (qhGroup != null) {
            placardContent = qhGroup.getGroupNotice();
            if (!TextUtils.isEmpty(placardContent)) {
                groupPlacardContent.setVisibility(View.VISIBLE);
                groupPlacardContent.setText(placardContent);
            } else {
                groupPlacardContent.setVisibility(View.GONE);
            }
        } else {
            groupPlacardContent.setVisibility(View.GONE);
        }
        noticeRightArrow.setVisibility(checkIsLord() ? View.VISIBLE : View.GONE);
    }

    private void setListener() {
        back.setOnClickListener(this);
        clearAllRel.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        disturbCheckBox.setOnClickListener(this);
        topChatCheckBox.setOnClickListener(this);
        lookAllMemberLin.setOnClickListener(this);
        groupPlacard.setOnClickListener(this);
        button.setOnClickListener(this);
        // A tap on the grid is handled per item position rather than by view id, so the grid gets
        // its own listener instead of this.
        gridView.setOnItemClickListener(new MyOnItemClickListener());
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back_lin);
        gridView = (GroupMgrExpandGridView) findViewById(R.id.gridview);
        disturbCheckBox = findViewById(R.id.check_message_not_disturb);
        topChatCheckBox = findViewById(R.id.check_top_chat);
        clearAllRel = (RelativeLayout) findViewById(R.id.rl_clear_all);
        exitButton = (Button) findViewById(R.id.btn_exit_grp);
        title = (TextView) findViewById(R.id.txt_title);
        titleRightRel = (RelativeLayout) findViewById(R.id.title_right_rel);
        groupPlacard = (LinearLayout) findViewById(R.id.group_placard_lin);
        groupPlacardContent = (TextView) findViewById(R.id.txt_placard);
        noticeRightArrow = (ImageView) findViewById(R.id.notice_arrow_right);
        lookAllMemberLin = (LinearLayout) findViewById(R.id.look_all_lin);
        title_number = (TextView) findViewById(R.id.number_title);
        img_not_disturb_title = (ImageView) findViewById(R.id.icon_not_disturb);
        // Gives groupMembersList an empty thread-safe list before any group has loaded;
        // refreshGroupInfo later swaps it for the group's own list.
        groupMembersList = new CopyOnWriteArrayList<>();
        group_no_internet_lin = (LinearLayout) findViewById(R.id.group_no_internet_lin);
        button = (Button) findViewById(R.id.button_refresh);
        group_manager_scrollview = (ScrollView) findViewById(R.id.group_manager_scrollview);
    }

    /**
     * Used on back press to close both the loading dialog and any pending success dialog before
     * the screen finishes.
     */
    private void hideAllDialog() {
        hideWaitingDialog();
        hideToastDialog();
    }

    private void hideWaitingDialog() {
        // The field is cleared only when the dialog was showing, so a dialog that was created but
        // hidden stays referenced.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    private void hideToastDialog() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
            toastDialog = null;
        }
    }

    private boolean isFirstCheck = false;

    /**
     * 功能描述：获取群聊基本信息
     */
    private void getGroupInfo() {
        // 很重要！需要先获取缓存信息，渲染界面。
        qhGroup = QChatKitAgent.getQHGroup(groupId);
        // With no cached group, or a cached group with no members, there is nothing to draw yet,
        // so a dialog that cannot be cancelled by an outside tap covers the screen until the fetch
        // below answers. Otherwise the cached copy is drawn at once and may be replaced when the
        // reply arrives.
        if (qhGroup == null || qhGroup.getMembers() == null || qhGroup.getMembers().isEmpty()) {
            mWaitingDialog = new ToastDialog(GroupManageActivity.this, 57);
            mWaitingDialog.setImageView(R.drawable.chat_no_net_loading, 57);
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.show();
        } else {
            refreshGroupInfo();
        }
        // 后面获取真是的群聊信息
        QChatKitAgent.asyncGetGroupInfo(groupId, 0, new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                // onDestroy is checked both here and inside the posted runnable, because the
                // activity can be destroyed between the callback and the moment the handler runs
                // it.
                if (onDestroy) return;
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) return;
                        hideWaitingDialog();
                        QHGroup new_group;
                        // A null reply switches to the no-data layout, whose refresh button calls
                        // getGroupInfo again.
                        if (data == null) {
                            switchShowUI(SHOW_UI_NO_DATA);
                            return;
                        } else new_group = (QHGroup) data;
                        if (new_group == null) return;
                        // The redraw is skipped only when a cached group with members exists and
                        // all seven compared fields match. For example, one more member or a
                        // flipped mute flag leaves check true, so qhGroup becomes the reply and
                        // everything is redrawn.
                        boolean check = true;
                        if (qhGroup != null && qhGroup.getMembers() != null) {
                            if (new_group.getLastModifiedTime() == qhGroup.getLastModifiedTime() &&
                                new_group.getMembers().size() == qhGroup.getMembers().size() &&
                                new_group.getMemberVersion() == qhGroup.getMemberVersion() &&
                                new_group.getGroupName().equals(qhGroup.getGroupName()) &&
                                new_group.getIsNotDisturb() == qhGroup.getIsNotDisturb() &&
                                new_group.getTopTime() == qhGroup.getTopTime() &&
                                new_group.getIsTop() == qhGroup.getIsTop()
                                ) {
                                check = false;
                            }
                        }
                        if (check) {
                            Logger.i("", "GroupManageActivity asyncGetGroupInfo");
                            qhGroup = (QHGroup) data;
                            refreshGroupInfo();
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String errorMessage) {
                if (onDestroy) return;
                // checkErrorInit is evaluated on the callback's thread before posting. When it
                // returns true the screen finishes; otherwise the no-data layout is shown.
                final boolean isToBack = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) return;
                        if (isFinishing()) return;
                        // The title is redrawn from whatever qhGroup holds, which may be the
                        // cached copy or null.
                        refreshTitle();
                        hideWaitingDialog();
                        if (isToBack) {
                            GlobalUtils.finishActivity(GroupManageActivity.this);
                        } else {
                            switchShowUI(SHOW_UI_NO_DATA);
                        }
                    }
                });
            }
        });
    }

    /**
     * Redraws every section from qhGroup in turn: owner-only exit button, notice, switches, title,
     * then the member grid. A new adapter is built on each call, so every refresh rebuilds the
     * grid from scratch.
     */
    private void refreshGroupInfo() {
        if (checkIsLord()) {
            // 是群主:不能退群
            exitButton.setVisibility(View.GONE);
        } else {
            // 不是群主：退群按钮显示
            exitButton.setVisibility(View.VISIBLE);
        }
        checkGroupPlacard();
        checkDisturbOrTop();
        refreshTitle();
        if (qhGroup != null) {
            switchShowUI(SHOW_UI_NORMAL);
            // groupMembersList keeps the full list, while the adapter gets the prefix chosen by
            // controlState together with the owner flag that adds the delete tile.
            groupMembersList = qhGroup.getMembers();
            gridAdapter = new GridAdapter(GroupManageActivity.this, controlState(groupMembersList), checkIsLord());
            gridView.setAdapter(gridAdapter);
        } else {
            switchShowUI(SHOW_UI_NO_DATA);
        }
    }

    private void switchShowUI(int val) {
        if (val == SHOW_UI_NORMAL) {
            group_manager_scrollview.setVisibility(View.VISIBLE);
            group_no_internet_lin.setVisibility(View.GONE);
        } else if (val == SHOW_UI_NO_DATA) {
            group_manager_scrollview.setVisibility(View.GONE);
            group_no_internet_lin.setVisibility(View.VISIBLE);
        } else {
            group_manager_scrollview.setVisibility(View.VISIBLE);
            group_no_internet_lin.setVisibility(View.GONE);
        }
    }

    /**
     * 判断群成员数量
     * 判断当前用户是否为群主
     */
    private List<QHGroupMember> controlState(List<QHGroupMember> groupMembersList) {
        // Caps the grid at 30 cells. An owner with 30 or more members sees the first 29 plus the
        // adapter's delete tile; a non-owner sees the first 30. subList returns a view backed by
        // the member list, not a separate list.
        List<QHGroupMember> show_list = groupMembersList;
        if (groupMembersList.size() >= 30) {
            if (checkIsLord()) {
                show_list = groupMembersList.subList(0, 29);
            } else {
                show_list = groupMembersList.subList(0, 30);
            }
        }
        // The owner's threshold is one lower because the delete tile takes a cell. An owner with
        // 30 members shows 29, so "view all" appears; a non-owner with 30 shows all of them, so
        // "view all" appears only from 31 members.
        if ((checkIsLord()) && (groupMembersList.size() >= 30)) {
            lookAllMemberLin.setVisibility(View.VISIBLE);
        } else if ((!checkIsLord()) && (groupMembersList.size() >= 31)) {
            lookAllMemberLin.setVisibility(View.VISIBLE);
        } else {
            lookAllMemberLin.setVisibility(View.GONE);
        }
        return show_list;
    }

    /**
     * 初始化数据：群id，用户id等
     */
    private void preTransferData() {
        // The group id comes from the "chat_id" extra and is 0 when the extra is missing. The user
        // id decides ownership in checkIsLord.
        groupId = getIntent().getLongExtra("chat_id", 0);
        userId = QChatKitAgent.getUserId();
    }

    /**
     * 渲染标题：
     * 1、群名称
     * 2、群成员总数
     */
    private void refreshTitle() {
        // The right-hand title area is hidden and made unclickable on every call, whatever the
        // group state.
        titleRightRel.setVisibility(View.INVISIBLE);
        titleRightRel.setClickable(false);
        if (qhGroup == null) {
            title.setText("");
            title_number.setVisibility(View.GONE);
            img_not_disturb_title.setVisibility(View.GONE);
            return;
        } else {
            String groupName = qhGroup.getGroupName();
            if (!TextUtils.isEmpty(groupName)) {
                Tools.setTitleContent(this, title, groupName);
            } else {
                title.setText("");
            }
            int mem_total = qhGroup.getMemberTotal();
            if (mem_total > 0) {
                // Shows the total in parentheses; for example, 12 gives "(12)". A total of zero or
                // less hides it. The count comes from getMemberTotal, not from the member list
                // size.
                title_number.setText(new StringBuffer().append('(').append(mem_total).append(')').toString());
                title_number.setVisibility(View.VISIBLE);
            } else {
                title_number.setVisibility(View.GONE);
            }
            // Matches the title icon to the stored mute flag. deal_StateChange also toggles this
            // icon when the mute switch changes.
            if (qhGroup.getIsNotDisturb()) {
                img_not_disturb_title.setVisibility(View.VISIBLE);
            } else {
                img_not_disturb_title.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the branches are ignored.
        int id = v.getId();
        if (id == R.id.rl_clear_all) {
            // 清空群成员聊天记录
            clearGroupChatHistory();
        } else if (id == R.id.back_lin) {
            // 返回
            onBackPressed();
        } else if (id == R.id.btn_exit_grp) {
            // 退出该群
            exitGroupChat();
        } else if (id == R.id.look_all_lin) {
            // 查看全部成员
            Intent intent = new Intent(GroupManageActivity.this, GroupMorePersonActivity.class);
            // Dereferences qhGroup; controlState shows the "view all" row only after a group has
            // loaded. The full member list, not the grid's capped list, is passed on as
            // parcelables.
            intent.putExtra("key_intent_go_more_name", qhGroup.getGroupName());
            intent.putParcelableArrayListExtra("key_intent_go_more_data",(ArrayList<? extends Parcelable>) groupMembersList);
            startActivity(intent);
            GlobalUtils.goActivity(this);
        } else if (id == R.id.group_placard_lin) {
            // 群通告
            if (checkIsLord()) {
                // Opened for result so onActivityResult can show the published or cleared notice.
                // The current text, group id and user id are passed to the editor.
                Intent intent_two = new Intent(GroupManageActivity.this, GroupPlacardActivity.class);
                intent_two.putExtra("key_intent_group_placard_content", placardContent);
                intent_two.putExtra("chat_id", groupId);
                intent_two.putExtra("user_id", userId);
                startActivityForResult(intent_two, REQUEST_GROUP_PLACARD_CODE);
                GlobalUtils.goActivity(this);
            } else {
                // Non-owners get a new single-button notice dialog on each tap, unlike the
                // clear-history dialog, which is built once and reused.
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.SINGLE);
                customDialog.setContent("只有群主可以发布公告哦!");
                customDialog.show();
            }
        } else if (id == R.id.button_refresh) {
            // 点击刷新按钮，重新加载数据
            getGroupInfo();
        } else if (id == R.id.check_message_not_disturb) {
            ALog.i("qchat02", "--GroupManageActivity--onClick--消息免打扰--deal_check_message_not_disturb_mark-->>" + deal_check_message_not_disturb_mark);
            // The mute switch changes only through this handler and the reply that follows it.
            deal_check_message_not_disturb();
            // 消息免打扰
        } else if (id == R.id.check_top_chat) {
            ALog.i("qchat02", "--GroupManageActivity--onCheckedChanged--消息置顶--deal_check_top_chat_mark-->>" + deal_check_top_chat_mark);
            deal_check_top_chat();
            // 消息置顶
        }
    }

    /**
     * 消息免打扰
     */
    private void deal_check_message_not_disturb() {
        // An offline tap is rejected with a toast before the switch is flipped, so the displayed
        // state is unchanged.
        if (!GlobalUtils.getInternetState(GroupManageActivity.this)) {
            Toast.makeText(GroupManageActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The switch flips locally before the request, and the value sent to the server is the
        // already flipped mark. A successful reply then sets it from the group's returned state;
        // an error flips it back.
        deal_StateChange(disturbCheckBox, not_disturb_now_mark ? false : true, false);
        ProgressBarShow("", 1, true);
        QChatKitAgent.asyncSetGroupNotDisturb(groupId, not_disturb_now_mark, new QChatCallback() {
            @Override
            public void onSuccess(Object data) {
                if (onDestroy) return;
                // Passes the reply with index 1 to DisturbOrTopRunnable, which runs on the shared
                // handler and sets the switch from the group's returned mute flag.
                switchDisturbOrTop(disturbCheckBox, data, 1);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (onDestroy) return;
                // When checkErrorInit returns true, the screen is also finished after the switch
                // is restored.
                final boolean isToBack = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) return;
                        if (isFinishing()) return;
                        ProgressBarDismiss();
                        // not_disturb_now_mark holds the value flipped before the request, so
                        // negating it restores the state shown before the tap. For example, off,
                        // then tapped to on, then an error, brings it back to off.
                        deal_StateChange(disturbCheckBox, !not_disturb_now_mark, false);
                        if (isToBack) {
                            GlobalUtils.finishActivity(GroupManageActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * 消息置顶
     */
    private void deal_check_top_chat() {
        // Offline taps are rejected before any flip, the same as for mute.
        if (!GlobalUtils.getInternetState(GroupManageActivity.this)) {
            Toast.makeText(GroupManageActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same local flip, and flip back on error, as for mute; index 2 in the reply selects the
        // pin switch.
        deal_StateChange(topChatCheckBox, top_chat_now_mark ? false : true, true);
        ProgressBarShow("", 1, true);
        QChatKitAgent.asyncSetGroupTop(groupId, top_chat_now_mark, new QChatCallback() {
            @Override
            public void onSuccess(Object data) {
                // Index 2 makes DisturbOrTopRunnable read getIsTop from the reply and redraw the
                // pin switch.
                switchDisturbOrTop(topChatCheckBox, data, 2);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                final boolean isToBack = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        ProgressBarDismiss();
                        // Negating top_chat_now_mark undoes the earlier local flip, restoring the
                        // pin state shown before the tap.
                        deal_StateChange(topChatCheckBox, !top_chat_now_mark, true);
                        if (isToBack) {
                            GlobalUtils.finishActivity(GroupManageActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * 清空群聊天记录
     */
    private void clearGroupChatHistory() {
        // 跳出提示框
        showCustomDialog();
    }

    /**
     * Reached only through the sure button of the confirmation dialog built in showCustomDialog.
     */
    private void clearGroupChatHistory_do() {
        QChatAgent.getInstance().getConversationManager().clearConversation(groupId, new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // After showing the success dialog and notifying the clear-history
                        // listener, it queues CLOSE_AUTO_DIALOG so MyHandler closes the dialog one
                        // second later.
                        toastDialog = new ToastDialog(GroupManageActivity.this, 55);
                        toastDialog.setContent("清除成功");
                        toastDialog.show();
                        // The listener is taken from the GroupManagerController singleton and is
                        // optional; when it is null, no one is notified.
                        GroupManagerController.OnClearHistoryListener mListener = GroupManagerController.InstanceHolder.groupManagerController.getOnClearHistoryListener();
                        if (mListener != null) {
                            mListener.clearHistory();
                        }
                        myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String errorMessage) {
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        Toast.makeText(GroupManageActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The sure button starts the clear, and the cancel button closes the confirmation dialog.
     */
    private CustomDialog.DismissListener dismissListener = new CustomDialog.DismissListener() {
        @Override
        public void onClickSure() {
            clearGroupChatHistory_do();
        }

        @Override
        public void onClickCancel() {
            dismissDialog();
        }

        @Override
        public void Trigger(Object object) {

        }
    };

    private void showCustomDialog() {
        // The dialog is built once with its texts and listener, then reused. show is skipped while
        // it is already visible, so repeated taps do not stack dialogs.
        if (customDialog == null) {
            customDialog = new CustomDialog(this);
            customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
            customDialog.setSureText("确定");
            customDialog.setCancelText("取消");
            customDialog.setDismissListener(dismissListener);
            customDialog.setContent("确认要清空聊天记录?");
        }
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    private void dismissDialog() {
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
    }

    /**
     * On success, any exception from dismiss is only printed, so navigation still goes ahead. The
     * app then starts PepperGroupChatActivity with FLAG_ACTIVITY_CLEAR_TOP and ExitGroupSuccess
     * set to true, finishes this screen and reports RESULT_OK through GetActivityBackData.
     */
    private ExitGroupChatDialog.ExitDialogDismissListener exitDialogDismissListener = new ExitGroupChatDialog.ExitDialogDismissListener() {
        @Override
        public void onCLickOk() {
            QChatKitAgent.asyncQuitGroup(groupId, new QChatCallback() {
                @Override
                public void onSuccess(Object data) {
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ALog.i("qchat02", "--GroupManageActivity--exitDialogDismissListener--onSuccess-1->>");
                            try {
                                exitGroupChatDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(GroupManageActivity.this, PepperGroupChatActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ExitGroupSuccess", true);
                            startActivity(intent);
                            finish();
                            GetActivityBackData.sendBackData(RESULT_OK, null);
                        }
                    });
                }

                @Override
                public void onError(final int errno, String errString) {
                    // When checkErrorInit returns true, the error path leaves exactly as success
                    // does. Otherwise the user stays on this screen and sees a failure toast.
                    final boolean isFinish = GlobalUtils.checkErrorInit(GroupManageActivity.this, errno);
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            if (exitGroupChatDialog != null) {
                                if (exitGroupChatDialog.isShowing()) {
                                    exitGroupChatDialog.dismiss();
                                }
                            }
                            if (isFinish) {
                                ALog.i("qchat02", "--GroupManageActivity--exitDialogDismissListener--onError--01-->>");
                                Intent intent = new Intent(GroupManageActivity.this, PepperGroupChatActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("ExitGroupSuccess", true);
                                startActivity(intent);
                                finish();
                                GetActivityBackData.sendBackData(RESULT_OK, null);
                            } else {
                                ALog.i("qchat02", "--GroupManageActivity--exitDialogDismissListener--onError--02-->>");
                                Toast.makeText(GroupManageActivity.this, "退群失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onClickCancel() {
            exitGroupChatDialog.dismiss();
        }
    };

    /**
     * 退出该群
     */
    private void exitGroupChat() {
        // Quitting needs network access and a loaded group. A new bottom-anchored confirmation
        // dialog is built on each tap, and the shared listener above handles its buttons.
        if (!GlobalUtils.getInternetState(GroupManageActivity.this)) {
            Toast.makeText(GroupManageActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (qhGroup != null) {
            exitGroupChatDialog = new ExitGroupChatDialog(this);
            exitGroupChatDialog.setContent("退出后不会通知群聊中其他成员，且不会再接收此群聊消息");
            exitGroupChatDialog.setExitDialogDismissListener(exitDialogDismissListener);
            exitGroupChatDialog.getWindow().setGravity(Gravity.BOTTOM);
            exitGroupChatDialog.show();
        } else {
            Toast.makeText(GroupManageActivity.this, "退群失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set at the end of onDestroy and checked by DisturbOrTopRunnable, so a mute or pin reply that
     * arrives late returns before touching this screen.
     */
    boolean onDestroy_mark = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the clear-history confirmation if it is open while the screen is torn down.
        dismissDialog();
        ProgressBarRecycle();
        onDestroy_mark = true;
    }

    @Override
    public void onBackPressed() {
        // Closes the loading and success dialogs before leaving through Tools.finish.
        hideAllDialog();
        Tools.finish(GroupManageActivity.this);
    }

    /**
     * 群成员列表，群主可进入管理群成员
     */
    class GridAdapter extends BaseAdapter {
        private List<QHGroupMember> mList;
        private Context mContext;
        private boolean mIsLord;

        /**
         * Receives the list already capped by controlState. For an owner with more than one
         * member, a delete tile is added after the members.
         */
        public GridAdapter(Context context, List<QHGroupMember> list, boolean is_lord) {
            this.mContext = context;
            this.mList = list;
            this.mIsLord = is_lord;
        }

        @Override
        public int getCount() {
            if (mIsLord) {
                if (mList.size() > 1) {
                    // For example, an owner with 5 members gets 6 cells, the last being the delete
                    // tile. An owner who is the only member gets no tile, and a non-owner never
                    // gets one.
                    return mList.size() + 1;
                } else {
                    return mList.size();
                }
            } else {
                return mList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (mIsLord) {
                if (mList.size() > 1) {
                    // Returns null for the delete tile, so MyOnItemClickListener ignores taps on
                    // it.
                    if (position != getCount() - 1) {
                        return mList.get(position);
                    } else {
                        return null;
                    }
                } else {
                    return mList.get(position);
                }

            } else {
                return mList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Item views are inflated only when no recycled view is given, and the holder stored
            // in the tag saves repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_group_manager_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.group_manager_item);
                holder.name = (TextView) convertView.findViewById(R.id.group_manager_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mIsLord) {
                if (mList.size() > 1) {
                    // The last cell opens the member removal screen for result. onActivityResult
                    // reloads the group when it reports a removal count above zero.
                    if (position == getCount() - 1) {
                        holder.imageView.setBackgroundDrawable(GlobalUtils.getBitmapDrawable(R.drawable.group_manager_delete_normal));
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(GroupManageActivity.this, GroupClearPersonActivity.class);
                                intent.putExtra("chat_id", groupId);
                                intent.putExtra("user_id", userId);
                                startActivityForResult(intent, KEY_REQUEST_CLEAR_PERSON);
                                GlobalUtils.goActivity(GroupManageActivity.this);
                            }
                        });
                    } else {
                        String nick = mList.get(position).getNickname();
                        ALog.i("qchat02", "--GroupManageActivity--GridAdapter--2--nick-->>" + nick);
                        holder.name.setText(nick);

                        // Avatar loading is handed to ImageUtils with the member's URL, and the
                        // nickname is set as the label.
                        ImageUtils.showAvator(mList.get(position).getAvatarUrl(), holder.imageView);
                    }
                } else {
                    String nick = mList.get(position).getNickname();
                    ALog.i("qchat02", "--GroupManageActivity--GridAdapter--1--nick-->>" + nick);
                    holder.name.setText(nick);

                    ImageUtils.showAvator(mList.get(position).getAvatarUrl(), holder.imageView);
                }
            } else {
                String nick = mList.get(position).getNickname();
                ALog.i("qchat02", "--GroupManageActivity--GridAdapter--1--nick-->>" + nick);
                holder.name.setText(nick);

                ImageUtils.showAvator(mList.get(position).getAvatarUrl(), holder.imageView);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a data intent is ignored, whatever its result code.
        if (data == null) return;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GROUP_PLACARD_CODE) {
                // 群通告部分，回调处理.
                String resultMessage = data.getStringExtra("key_intent_return_group_placard_content");
                ALog.i("qchat02", "---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--公告页面返回--stringExtra-->>" + resultMessage);
                // Non-empty text means a notice was published and is shown; empty text means it
                // was cleared and the view is hidden. In both cases a success dialog opens and
                // closes after one second.
                if (!TextUtils.isEmpty(resultMessage)) {
                    placardContent = resultMessage;
                    groupPlacardContent.setVisibility(View.VISIBLE);
                    groupPlacardContent.setText(resultMessage);
                    showToastDialog(54);    // 发布成功
                    myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
                } else {
                    placardContent = resultMessage;
                    groupPlacardContent.setVisibility(View.GONE);
                    showToastDialog(56);     // 清除成功
                    myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
                }
            } else if (requestCode == KEY_REQUEST_CLEAR_PERSON) {
                // 管理群成员 部分回调处理
                ALog.i("qchat02", "---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--清除群成员页面返回-->>");
                int size = data.getIntExtra("key_intent_return_form_clear_person", 0);
                // A missing or zero count means no member was removed, so the group is not fetched
                // again.
                if (size <= 0) return;
                getGroupInfo();
            }
        }
    }

    /**
     * 显示置顶或者免打扰
     */
    private void checkDisturbOrTop() {
        boolean disturb_over;
        boolean top_over;
        // Copies both flags from qhGroup into the marks and redraws both switches. The mute call
        // also updates the title icon through deal_StateChange.
        if (qhGroup != null) {
            disturb_over = qhGroup.getIsNotDisturb();
            top_over = qhGroup.getIsTop();
            isFirstCheck = true;

            deal_check_message_not_disturb_mark = disturb_over;// 修改缓存
            deal_StateChange(disturbCheckBox, deal_check_message_not_disturb_mark, false);// 渲染UI

            deal_check_top_chat_mark = top_over;// 修改缓存
            deal_StateChange(topChatCheckBox, deal_check_top_chat_mark, true);// 渲染UI
            isFirstCheck = false;
        }
    }

    private void showToastDialog(int tip_type) {
        toastDialog = new ToastDialog(GroupManageActivity.this);
        // Codes 54 and 56 use the same image and differ only in text.
        if (tip_type == 54) {
            toastDialog.setImageView(R.drawable.chat_publish_success, tip_type);
            toastDialog.setContent("发布成功");
            toastDialog.show();
        } else if (tip_type == 56) {
            toastDialog.setImageView(R.drawable.chat_publish_success, tip_type);
            toastDialog.setContent("清除成功");
            toastDialog.show();
        }
    }

    /**
     * State each switch currently shows, written only by deal_StateChange. The tap handlers send
     * the flipped value from it and negate it again on error.
     */
    boolean top_chat_now_mark = false;

    boolean not_disturb_now_mark = false;

    /**
     * The top_chat flag picks which mark is updated, and only the mute switch also drives the
     * title icon. The switch's on or off look comes solely from its background resource.
     */
    final void deal_StateChange(final View v_checkbox, boolean state, boolean top_chat) {
        if (top_chat) {
            top_chat_now_mark = state;
        } else {
            not_disturb_now_mark = state;
            img_not_disturb_title.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        if (state) {
            v_checkbox.setBackgroundResource(R.drawable.group_switch_selected);
        } else {
            v_checkbox.setBackgroundResource(R.drawable.group_switch_normal);
        }
    }

    private void switchDisturbOrTop(final View compoundButton, final Object data, final int index) {
        // Posts the reply to the handler from GlobalUtils.getHandler(), as the other callbacks
        // here do for their UI updates.
        DisturbOrTopRunnable disturbOrTopRunnable = new DisturbOrTopRunnable(GroupManageActivity.this, data, index, compoundButton);
        GlobalUtils.getHandler().post(disturbOrTopRunnable);
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item is the owner's delete tile, which has its own click listener. Any other
            // member opens a profile activity in another package by package and class name, with
            // the member's user id.
            QHGroupMember groupMember = (QHGroupMember) gridAdapter.getItem(position);
            if (groupMember != null) {
                GlobalUtils.throwPackageStartActivity(GroupManageActivity.this, "com.bralefen", "com.bralefen.profile.ta.PersonalActivity", groupMember.getUserId());
                GlobalUtils.goActivity(GroupManageActivity.this);
            }
        }
    }
}
