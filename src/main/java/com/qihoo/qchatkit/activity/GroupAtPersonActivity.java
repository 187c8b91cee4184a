/*
 * Lists the members of a group chat, minus the current user, sorted by pinyin with a letter side
 * bar, and returns the one the user picks so it can be mentioned. onCreate inflates the views,
 * reads the group id from the intent, starts an async member fetch, then wires listeners and the
 * title. The fetch callback drops null entries and the caller, fills the pinyin fields and sorts
 * the list, then posts to the main handler to pick a view state with switchShowUI and load the
 * adapter. Tapping the search box opens an AtSearchDialog over the root view; tapping a row
 * returns the member's id and an "@name" string through setResult and GetActivityBackData. A
 * floating letter label is added to the WindowManager in initView and removed in onDestroy.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.dialog.AtSearchDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.PingYinUtil;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.PinyinComparator;
import com.qihoo.qchatkit.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：  群at人
 */
public class GroupAtPersonActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Back button container; its clicks go to onClick, which hides the loading dialog and finishes
     * the activity.
     */
    private LinearLayout img_back;
    private TextView txt_title;
    private RelativeLayout titleRightRel;
    /**
     * Letter index bar bound to listView; it is hidden in the empty and no-network states and
     * while a search filter is active.
     */
    private SideBar indexBar;
    /**
     * Read-only search text; its TextWatcher in setListener filters alluserList by nickname
     * substring.
     */
    private TextView et_search;
    private ImageView iv_search;
    private LinearLayout total_lin;
    private LinearLayout at_empty;

    /**
     * Full sorted member list: empty after preTransferData, replaced by the fetched list on
     * success, and handed to AtSearchDialog when that dialog is first built.
     */
    private List<QHGroupMember> alluserList;
    private ListView listView;
    private WindowManager mWindowManager;
    /**
     * Floating letter label that lives in the window manager, not in the layout, so it must be
     * removed explicitly in onDestroy.
     */
    private TextView mDialogText;

    private LinearLayout at_no_internet_lin;
    FrameLayout listview_out;

    /**
     * View state codes for switchShowUI; any value other than SHOW_UI_NOTHING or SHOW_UI_NO_NET
     * shows the list.
     */
    private final static int SHOW_UI_NORMAL = 0;
    private final static int SHOW_UI_NOTHING = 405;
    private final static int SHOW_UI_NO_NET = 406;

    /**
     * Group id from the "chat_id" intent extra, 0 when the extra is absent.
     */
    private long groupId;
    private ContactAdapter contactAdapter;
    private ToastDialog toastDialog;
    FrameLayout RootView;
    LinearLayout layout_title;
    FrameLayout ContentBg;

    /**
     * Built lazily on the first search tap and reused after that; AtSearchDialog_recycle releases
     * it and clears the field.
     */
    AtSearchDialog  mAtSearchDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   		/* 去除title　*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_chat_at);
        // initView must come before getGroupMembers, because switchShowUI and the fetch callback
        // use the views; preTransferData must come first too, since it sets groupId and
        // alluserList.
        initView();
        preTransferData();
        getGroupMembers();
        setListener();
        initTitle();

   
    }

    private void preTransferData() {
        alluserList = new ArrayList<QHGroupMember>();
        groupId = getIntent().getLongExtra("chat_id", 0L);
    }

    private void initTitle() {
        txt_title.setText("选择提醒的人");
        // The right-hand title area is hidden and made non-clickable, so the title bar keeps only
        // the back button.
        titleRightRel.setVisibility(View.INVISIBLE);
        titleRightRel.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideToastDialog();
        // Undoes the addView done in initView.
        mWindowManager.removeView(mDialogText);
    }

    private void initView() {
    	RootView = (FrameLayout) this.findViewById(R.id.RootView);
    	layout_title = (LinearLayout) this.findViewById(R.id.title_out);
    	txt_title = (TextView) this.findViewById(R.id.txt_title);
    	ContentBg = (FrameLayout) this.findViewById(R.id.ContentBg);
        titleRightRel = (RelativeLayout) this.findViewById(R.id.title_right_rel);
        img_back = (LinearLayout) this.findViewById(R.id.back_lin);
        img_back.setVisibility(View.VISIBLE);

        et_search = (TextView) this.findViewById(R.id.et_search);
        // Taps are handled by the EditTextOut container, which opens the search dialog, not by
        // this text view.
        et_search.setClickable(false);
        et_search.clearFocus();
        LinearLayout EditTextOut = (LinearLayout) this.findViewById(R.id.EditTextOut);
        EditTextOut.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
	            AtSearchDialog_show();
			}
		});

        listView = (ListView) this.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        contactAdapter = new ContactAdapter(this);
        listView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();

        iv_search = (ImageView) this.findViewById(R.id.iv_search);
        total_lin = (LinearLayout) this.findViewById(R.id.total_lin);

        // Inflated with no parent because it is attached to the window manager below, not to the
        // layout.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        at_empty = (LinearLayout) this.findViewById(R.id.at_empty);
        at_no_internet_lin = (LinearLayout) this.findViewById(R.id.at_no_internet_lin);
        listview_out = (FrameLayout) this.findViewById(R.id.listview_out);

        indexBar = (SideBar) this.findViewById(R.id.sideBar);
        indexBar.setListView(listView);
        // 80dp square overlay that is neither focusable nor touchable, so touches fall through to
        // the list underneath; translucent pixel format.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                Tools.dip2px(this, 80), Tools.dip2px(this, 80),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mDialogText, lp);
        // The SideBar writes the current letter into this label.
        indexBar.setTextView(mDialogText);
    }
    
    private void AtSearchDialog_show(){
    	if( mAtSearchDialog == null){
    		mAtSearchDialog = new AtSearchDialog( GroupAtPersonActivity.this, alluserList , RootView, layout_title );
    	}
    	// After the dialog attaches itself, the title bar is collapsed so the search UI can use
    	// its space.
    	mAtSearchDialog.AddSelf();
    	
    	back_AtSearchDialog_show();
    }
    
    private void back_AtSearchDialog_show(){
        // Hides the title and drops ContentBg's top margin to 0; back_AtSearchDialog_dismiss
        // reverses both steps.
        layout_title.setVisibility(View.GONE);
    	FrameLayout.LayoutParams lp = ( FrameLayout.LayoutParams ) ContentBg.getLayoutParams();
        lp.topMargin = 0;
        ContentBg.setLayoutParams(lp);
    }
    /**
     * Public so code outside this class can restore the title bar; it sets the top margin back to
     * 48dp.
     */
    public void back_AtSearchDialog_dismiss(){
        layout_title.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = ( FrameLayout.LayoutParams ) ContentBg.getLayoutParams();
        lp.topMargin = Tools.dip2px(this, 48);
        ContentBg.setLayoutParams(lp);
    }
    private void AtSearchDialog_dismiss(){
    	if( mAtSearchDialog != null ){
        	mAtSearchDialog.RemoveSelf();
    	}
    }
    private void AtSearchDialog_recycle(){
    	if( mAtSearchDialog != null ){
        	mAtSearchDialog.RecycleSelf();
        	mAtSearchDialog = null;
    	}
    }
    /**
     * Can be called at any time: it does nothing when no dialog was created or when the dialog is
     * not showing.
     */
    private void hideToastDialog(){
    	if( toastDialog != null ){
            if (toastDialog.isShowing()) {
            	toastDialog.dismiss();
            }
    	}
    }
    private void getGroupMembers() {
        // No network or an unknown group both go straight to the no-network state, without showing
        // the loading dialog.
        if (!GlobalUtils.getInternetState(this)) {//判断是否连接网络
            switchShowUI(SHOW_UI_NO_NET);
            return;
        }
        if (null == QChatKitAgent.getQHGroup(groupId)) {
            switchShowUI(SHOW_UI_NO_NET);
            return;
        }
        // The loading dialog stays up until a posted callback Runnable hides it, on both the
        // success and error paths.
        toastDialog = new ToastDialog(this, 57);//显示的图片
        toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
        toastDialog.setCanceledOnTouchOutside(false);
        toastDialog.show();
        
        //获取自己的id
        final long selfId = QChatKitAgent.getUserId();
        
        QChatKitAgent.asyncGetGroupMembers(groupId, 0L, new QChatCallback() {
        	
        	// 去掉空成员和自己，补全拼音后排序
        	private void sort(List<QHGroupMember> memberList){
        		// Each step returns early once the inherited onDestroy flag is true, so no work
        		// continues after it is set.
        		if ( onDestroy == true ) {
        			return;
        		}
        		if (memberList == null) {
                    return;
                }
                if (memberList.isEmpty()) {
                    return;
                }
                int len = memberList.size();
                // After a removal, i and len are both decremented so the next element is not
                // skipped; e.g. [A, self, B]: at i=1 self is removed, i becomes 0 then 1 again,
                // which is B, and len drops from 3 to 2.
                for (int i = 0; i < len; i++) {
                    QHGroupMember member = memberList.get(i);
                    if (member != null && selfId != member.getUserId()) {
                    	// Both pinyin fields are filled before Collections.sort, which orders with
                    	// PinyinComparator; the first-letter value is also used for row headers
                    	// and section lookup.
                    	member.setNicknamePY(PingYinUtil.convFirstWordFirstLetter(
                                member.getNickname()));
                    	member.setNicknamePYFull(PingYinUtil.getPingYin(
                                member.getNickname()));
                    } else {
                    	memberList.remove(i);
                    	i--;
                    	len--;
                    }
                }
                Collections.sort(memberList, new PinyinComparator());
        	}
        	@Override
            public void onSuccess(final Object object) {
                if (onDestroy == true) {
                    return;
                }
                final List<QHGroupMember> memberList = (List<QHGroupMember>) object;//onSuccess中得到群成员List
                
                sort(memberList);
                
                // Views are only touched inside this Runnable posted to GlobalUtils' handler.
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy == true) {
                            return;
                        }
                        hideToastDialog();
                        // A null list gives the no-network state; an empty one (e.g. a group whose
                        // only member was the caller) gives the empty state.
                        if (memberList == null) {
                            switchShowUI(SHOW_UI_NO_NET);
                            return;
                        }
                        if (memberList.isEmpty()) {
                            switchShowUI(SHOW_UI_NOTHING);
                        } else {
                            switchShowUI(SHOW_UI_NORMAL);
                        }
                        // Replacing alluserList makes later search filtering and clearing use the
                        // fetched members.
                        alluserList = memberList;
                        contactAdapter.updateData(alluserList);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            }
            @Override
            public void onError(final int errorCode, String errorString) {
                if (onDestroy == true) {
                    return;
                }

                // Computed before the post; when true the activity finishes instead of showing the
                // no-network state.
                final boolean errorInit = GlobalUtils.checkErrorInit(
                        GroupAtPersonActivity.this, errorCode);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy == true) {
                            return;
                        }
                        // Skips UI work if the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        hideToastDialog();
                        if (errorInit == true) {
                            GlobalUtils.finishActivity(
                            		GroupAtPersonActivity.this);
                        } else {
                            switchShowUI(SHOW_UI_NO_NET);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows exactly one of: empty notice, no-network panel, or list with side bar.
     */
    private void switchShowUI(int uiState) {
        if (uiState == SHOW_UI_NOTHING) {
        	ALog.i( "wjw02" , "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NOTHING-->>" );
            at_empty.setVisibility(View.VISIBLE);
            at_no_internet_lin.setVisibility(View.GONE);
            total_lin.setVisibility(View.VISIBLE);
            listview_out.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            indexBar.setVisibility(View.GONE);
        } else if (uiState == SHOW_UI_NO_NET) {
        	ALog.i( "wjw02" , "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NO_NET-->>" );
            at_empty.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            total_lin.setVisibility(View.GONE);
            at_no_internet_lin.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.GONE);
        } else {
        	ALog.i( "wjw02" , "--GroupAtPersonActivity--switchShowUI--else-->>" );
            at_empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            total_lin.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.VISIBLE);
            listview_out.setVisibility(View.VISIBLE);
            at_no_internet_lin.setVisibility(View.GONE);
        }
    }

    private void setListener() {
    	img_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // Any non-empty text switches to filtered mode; clearing it restores the full
                // list.
                if (charSequence.length() > 0) {
                    indexBar.setVisibility(View.GONE);
                    // Matching uses the trimmed field text, not charSequence, and is a
                    // case-sensitive substring test; members with an empty nickname never match.
                    String search = et_search.getText().toString().trim();
                    List<QHGroupMember> temlist = new ArrayList<QHGroupMember>();
                    for (QHGroupMember member:alluserList) {
                        String name = member.getNickname();
                        if (TextUtils.isEmpty(name)) {
                        	continue;
                        }
                        if (name.contains(search)) {
                            temlist.add(member);
                        }
                    }
                    // With no matches only the empty state is shown; the adapter keeps its
                    // previous rows.
                    if (temlist.isEmpty()) {
                        switchShowUI(SHOW_UI_NOTHING);
                    } else {
                        switchShowUI(SHOW_UI_NORMAL);
                        contactAdapter.updateData(temlist);
                        contactAdapter.notifyDataSetChanged();
                    }
                    indexBar.setVisibility(View.GONE);
                } else {
                    switchShowUI(SHOW_UI_NORMAL);
                    contactAdapter.updateData(alluserList);
                    contactAdapter.notifyDataSetChanged();
                    // Clearing the search scrolls back to the first row whenever members exist.
                    if (alluserList.size() > 0) {
                        listView.setSelection(0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    
    /**
     * True between a back key down and its key up in this activity; onKeyUp acts only when it is
     * set.
     */
    boolean onKeyDown_time = false;
    
    /**
     * The back key down is consumed here so the real handling happens in onKeyUp.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	onKeyDown_time = true;
            	ALog.i( "wjw02" , "--GroupAtPersonActivity--onKeyDown--KEYCODE_BACK-->>" );
            	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {

    	switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// A back key up with no matching down seen here falls through to the default handling.
        	if( onKeyDown_time == false){
            	onKeyDown_time = false;
        		break;
        	}
        	
        	
        	ALog.i( "wjw02" , "--GroupAtPersonActivity--onKeyUp--KEYCODE_BACK-->>" );
        	
        	// The search dialog gets the first chance: when deal_BackPressed returns true, the
        	// back press is consumed and the activity stays open.
        	if (mAtSearchDialog != null ) {
        		//如果是搜索界面，删除搜索弹窗
        		if( mAtSearchDialog.deal_BackPressed() ){
        			 return true;
        		}
            }

        	hideToastDialog();
            GlobalUtils.finishActivity(GroupAtPersonActivity.this);
            
           	onKeyDown_time = false;
            	
            return super.onKeyUp(keyCode, event);// 返回上一页面
         default:
        	 onKeyDown_time = false;
        	 break;
    	}
        return super.onKeyUp(keyCode, event);
    }

    public void onBackPressed() {
		ALog.i( "wjw02" , "--GroupAtPersonActivity--onKeyUp--onBackPressed-->>" );
    	// Calls the default back handling first, then hides the loading dialog and finishes
    	// through GlobalUtils.
    	super.onBackPressed();

    	hideToastDialog();
        GlobalUtils.finishActivity(GroupAtPersonActivity.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_lin) {
            hideToastDialog();
            GlobalUtils.finishActivity(GroupAtPersonActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The item comes from the adapter, so while a filter is active the position maps to the
        // filtered member.
        QHGroupMember member = (QHGroupMember) adapterView.getItemAtPosition(position);
        if (member != null) {
            Intent intent = new Intent();
            // The id is sent with a trailing space, and the name as "@" plus the nickname plus
            // U+2005 (four-per-em space).
            intent.putExtra("id", member.getUserId() + " ");
            intent.putExtra("name", "@" + member.getNickname() + "\u2005");
            setResult(RESULT_OK, intent);
            finish();
            // The result is delivered twice: through setResult for the caller and through
            // GetActivityBackData.
            GetActivityBackData.sendBackData(RESULT_OK , intent);
        }
    }

    /**
     * Keeps its own copy of the rows and also serves the SideBar's letter lookups through
     * SectionIndexer.
     */
    public class ContactAdapter extends BaseAdapter implements SectionIndexer {
        private Context mContext;
        private List<QHGroupMember> mList = new ArrayList<QHGroupMember>();
        public ContactAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Clears and copies the list, so changes made later to the given list do not appear until
         * the next call; callers must call notifyDataSetChanged afterwards.
         */
        public void updateData(List<QHGroupMember> list) {
            mList.clear();
            mList.addAll(list);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public QHGroupMember getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The holder caches child views on the recycled row through setTag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.contact_item, null);
                holder.ivAvatar = (ImageView) view
                        .findViewById(R.id.contactitem_avatar_iv);
                holder.tvCatalog = (TextView) view
                        .findViewById(R.id.contactitem_catalog);
                holder.tvNick = (TextView) view
                        .findViewById(R.id.contactitem_nick);
                holder.line = view
                        .findViewById(R.id.line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            QHGroupMember user = getItem(position);
            String catalog = user.getNicknamePY();
            // A header appears on the first row and wherever the first letter changes; e.g.
            // letters [A, A, B] give header A, a divider line, then header B.
            if (position == 0) {
                holder.tvCatalog.setVisibility(View.VISIBLE);
                holder.tvCatalog.setText(catalog);
                holder.line.setVisibility(View.GONE);
            } else {
                QHGroupMember preUser = mList.get(position - 1);
                if (preUser != null) {
                    String lastCatalog = preUser.getNicknamePY();
                    if (catalog.equals(lastCatalog)) {
                        holder.tvCatalog.setVisibility(View.GONE);
                        holder.line.setVisibility(View.VISIBLE);
                    } else {
                        holder.line.setVisibility(View.GONE);
                        holder.tvCatalog.setVisibility(View.VISIBLE);
                        holder.tvCatalog.setText(catalog);
                    }
                }
            }
            String iconUrl = user.getAvatarUrl();
            ImageUtils.showAvator(iconUrl, holder.ivAvatar);
            String nickName = user.getNickname();

            holder.tvNick.setText(nickName);
            return view;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Compares section as a char with the first char of each NicknamePY and returns the first
         * match; e.g. section 'B' on [A, B, B] returns 1, and no match returns -1.
         */
        @Override
        public int getPositionForSection(int section) {
            int count = mList.size();
            for (int i = 0; i < count; i++) {
                String name = mList.get(i).getNicknamePY();
                if (name == null) {
                    continue;
                }
                char firstChar = name.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    /**
     * Child views of one contact_item row, cached by getView.
     */
    class ViewHolder {
        ImageView ivAvatar;
        TextView tvCatalog;
        TextView tvNick;
        View line;
    }
}
