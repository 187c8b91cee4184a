/*
 * Shows the live streams currently running in a group. onCreate binds the views, reads the chat id
 * from the launching intent, wires the listeners and then requests that group's feed list through
 * QChatKitAgent. The callback posts to the shared handler, parses the returned JSON into
 * LiveMember objects and gives them to the inner adapter. The adapter draws an avatar, nickname,
 * title and gender badge for each row. Tapping a row starts another activity by explicit class
 * name and passes the stream's liveid as the "playtid" extra. While the request is pending a
 * loading dialog is shown, and the screen switches between the list and a no-network layout.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.LiveMember;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivingListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Modes for switchShowUI. SHOW_UI_TWO hides the list and shows the no-network layout; any
     * other value, including SHOW_UI_NORMAL, shows the list and hides that layout.
     */
    private static final int SHOW_UI_NORMAL = 0;
    private static final int SHOW_UI_TWO = 406;
    private ToastDialog toastDialog;
    private LinearLayout back_lin;
    private TextView txt_title;
    private RelativeLayout titleRightRel;
    private long groupId;
    private ListView listView;
    private MyAdapter myAdapter;
    /**
     * Made visible only when a successful response yields no streams, on top of the normal list
     * mode; nothing in this class hides it again.
     */
    LinearLayout at_no_internet_lin;
    private LinearLayout live_no_internet_lin;
    /**
     * Assigned only from a successful response. The item click handler indexes into it by row
     * position, which works because the adapter is built on this same list.
     */
    private ArrayList<LiveMember> liveMembers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lay_live_list);

        // initView must run first because every later step touches the views it finds.
        // preTransferData must come before getLiveData so the request uses the intent's chat id
        // rather than the default 0.
        initView();
        preTransferData();
        setListener();
        initTitle();
        getLiveData();
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        titleRightRel = (RelativeLayout) findViewById(R.id.title_right_rel);
        back_lin = (LinearLayout) findViewById(R.id.back_lin);
        listView = (ListView) findViewById(R.id.live_list);
        live_no_internet_lin = (LinearLayout) findViewById(R.id.live_no_internet_lin);
        at_no_internet_lin = (LinearLayout) findViewById(R.id.at_no_internet_lin);
    }

    private void initTitle() {
        txt_title.setText("正在直播");
        titleRightRel.setVisibility(View.INVISIBLE);
        titleRightRel.setClickable(false);
    }

    private void setListener() {
        back_lin.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The target is named explicitly by package and class rather than resolved through
                // an intent filter. The liveid is passed as a decimal string, not as a long extra.
                i.setClassName("com.bralefen","com.bralefen.dispatch.ActivityJumpCenter");
                i.putExtra("playtid", String.valueOf(liveMembers.get(position).getLiveid()));
                LivingListActivity.this.startActivity(i);
                GlobalUtils.goActivity(LivingListActivity.this);
            }
        });
    }

    private void preTransferData() {
        // A missing extra yields 0, and that value is passed unchanged to the feed request.
        groupId = getIntent().getLongExtra("chat_id",0);
    }

    /**
     * With no connectivity it goes straight to the no-network layout and never creates the dialog.
     * Otherwise it shows a loading dialog that outside touches cannot dismiss, then starts the
     * asynchronous fetch.
     */
    public void getLiveData() {
        if (!GlobalUtils.getInternetState(this)) {
            switchShowUI(SHOW_UI_TWO);
            return;
        }
        toastDialog = new ToastDialog(this, 57);
        toastDialog.setImageView(R.drawable.chat_no_net_loading,57);
        toastDialog.setCanceledOnTouchOutside(false);
        toastDialog.show();
        QChatKitAgent.asyncGetFeedsListInGroup(groupId, new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                // View work is posted through GlobalUtils.getHandler() instead of being done in
                // the callback. The onDestroy flag is checked before posting and again when the
                // Runnable runs, since the activity can be torn down in between.
                if(onDestroy) {
                    return;
                }
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ALog.i("wjw02","--LivingListActivity--asyncGetFeedsListInGroup--onSuccess--01-->>");
                        if(onDestroy) {
                            return;
                        }
                        hideToastDialog();
                        if (data == null) {
                            switchShowUI(SHOW_UI_TWO);
                            return;
                        }

                        ALog.i("wjw02","--LivingListActivity--asyncGetFeedsListInGroup--onSuccess--02-->>");

                        final JSONObject jsonObject = (JSONObject)data;
                        if(jsonObject == null) {
                            switchShowUI(SHOW_UI_TWO);
                            return;
                        }

                        ALog.i("wjw02","--LivingListActivity--asyncGetFeedsListInGroup--onSuccess--03-->>");

                        // List mode is set before parsing, so an empty result still shows the list
                        // with no rows instead of the no-network layout. For example, {"feeds":[]}
                        // gives an empty list, getCount returns 0, and at_no_internet_lin becomes
                        // visible below.
                        switchShowUI(SHOW_UI_NORMAL);
                        liveMembers = analyzeLiveData(jsonObject);
                        myAdapter = new MyAdapter(liveMembers,LivingListActivity.this);
                        listView.setAdapter(myAdapter);
                        ALog.i("wjw02","--LivingListActivity--asyncGetFeedsListInGroup--onSuccess--liveMembers-->>" + String.valueOf(liveMembers));
                        if(liveMembers == null || liveMembers.size() <= 0) {
                            at_no_internet_lin.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                if(onDestroy) {
                    return;
                }
                // checkErrorInit is evaluated with the error code before posting. When it returns
                // true the activity is closed instead of showing the no-network layout.
                final boolean errorInit = GlobalUtils.checkErrorInit(LivingListActivity.this,errorCode);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        ALog.i("wjw02","--LivingListActivity--asyncGetFeedsListInGroup--onError--03-->>");
                        if (onDestroy) {
                            return;
                        }
                        // Also skips the UI update when the activity is already finishing; the
                        // success path makes only the onDestroy check.
                        if(LivingListActivity.this.isFinishing()) {
                            return;
                        }
                        hideToastDialog();
                        if(errorInit) {
                            GlobalUtils.finishActivity(LivingListActivity.this);
                        } else {
                            switchShowUI(SHOW_UI_TWO);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one LiveMember for each element of the "feeds" array that is a JSON object and skips
     * any other entry. Absent keys take the opt defaults: an empty string for text fields and 0
     * for liveid and level. A missing object or array yields an empty list, never null. Example:
     * {"feeds":[{"nickname":"a","liveid":12},5]} gives one member with liveid 12 and an empty
     * title and gender.
     */
    private ArrayList<LiveMember> analyzeLiveData(JSONObject jsonObject) {
        ArrayList<LiveMember> list = new ArrayList<LiveMember>();
        if(jsonObject != null) {
            JSONArray feedsJsonArray = jsonObject.optJSONArray("feeds");
            if(feedsJsonArray != null) {
                int feedslength = feedsJsonArray.length();
                for(int i=0;i<feedslength;i++) {
                    JSONObject feedsJsonObject = feedsJsonArray.optJSONObject(i);
                    if (feedsJsonObject != null) {
                        String avatar = feedsJsonObject.optString("avatar");
                        String userid = feedsJsonObject.optString("userid");
                        String nickname = feedsJsonObject.optString("nickname");
                        String gender = feedsJsonObject.optString("gender");
                        String title = feedsJsonObject.optString("title");
                        long liveid = feedsJsonObject.optLong("liveid");
                        int level = feedsJsonObject.optInt("level");

                        LiveMember liveMember = new LiveMember();
                        liveMember.setAvatar(avatar);
                        liveMember.setUserid(userid);
                        liveMember.setNickname(nickname);
                        liveMember.setGender(gender);
                        liveMember.setTitle(title);
                        liveMember.setLiveid(liveid);
                        liveMember.setLevel(level);
                        list.add(liveMember);
                    }
                }
            }
        }

        return list;
    }

    private void switchShowUI(int showUI) {
        if(showUI == SHOW_UI_TWO) {
            listView.setVisibility(View.GONE);
            live_no_internet_lin.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            live_no_internet_lin.setVisibility(View.GONE);
        }

    }

    /**
     * The null check covers the offline path in getLiveData, which returns before any dialog
     * exists. The isShowing check lets back, click, both callbacks and onDestroy all call this
     * repeatedly.
     */
    private void hideToastDialog() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_lin) {
            hideToastDialog();
            GlobalUtils.finishActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        hideToastDialog();
        GlobalUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from staying attached to a destroyed
        // activity window.
        hideToastDialog();
        super.onDestroy();
    }

    /**
     * Keeps the list it was built with by reference rather than copying it. Item ids are simply
     * row positions.
     */
    class MyAdapter extends BaseAdapter{
        private ArrayList<LiveMember> list;
        private Context context;

        public MyAdapter(ArrayList<LiveMember> list, Context context) {
            this.list = list;
            this.context = context;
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
            View view = null;
            // Only a newly inflated row runs findViewById; recycled rows take their ViewHolder
            // from the view tag. Every field is set again on each call, because a recycled row
            // still shows its previous item.
            if(convertView == null) {
                holder = new ViewHolder();
                view  = LayoutInflater.from(LivingListActivity.this).inflate(R.layout.lay_live_item,null);
                holder.imageView = (ImageView)view.findViewById(R.id.live_item_img);
                holder.name = (TextView)view.findViewById(R.id.live_item_name);
                holder.title = (TextView)view.findViewById(R.id.live_item_title);
                holder.gender = (ImageView)view.findViewById(R.id.live_item_gender);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            String nick = list.get(position).getNickname();
            ALog.i("wjw02","--LivingListActivity--getView--nick-->>" + nick);
            holder.name.setText(nick);
            String title = list.get(position).getTitle();
            if(TextUtils.isEmpty(title)) {
                title = "";
            }
            holder.title.setText(title);

            ImageUtils.showAvator(list.get(position).getAvatar(),holder.imageView);

            String gender = list.get(position).getGender();
            // Only the exact codes "M" and "F" show a badge. Any other value, including the empty
            // default from analyzeLiveData, hides it, which also clears a badge left over on a
            // recycled row.
            if(gender.equals("M")) {
                holder.gender.setImageResource(R.drawable.live_item_boy_selector);
                holder.gender.setVisibility(View.VISIBLE);
            } else if(gender.equals("F")) {
                holder.gender.setImageResource(R.drawable.live_item_girl_selector);
                holder.gender.setVisibility(View.VISIBLE);
            } else {
                holder.gender.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches one row's child views. It is created only when a row is inflated and is stored as
     * that row's tag.
     */
    class ViewHolder{
        ImageView imageView;
        TextView name;
        TextView title;
        ImageView gender;
    }
}
