/*
 * Shows the anchor's newcomer task list and keeps the user's task progress in UserUtils up to
 * date. Each onResume shows the loading view and, one second later unless the activity has been
 * destroyed, loadTasks sends the author task list request; the refresh button sends it again. The
 * response stores the task limit, the finished count and the author-task flag in UserUtils, posts
 * events on the shared event bus, and hands the tasks to LiveTaskAdapter. The adapter wraps the
 * tasks between a header row and a footer row. It makes unfinished tag, avatar and study tasks
 * clickable, each opening the screen where that task is done.
 */
package com.bralefen.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.task.TaskAnchorBean;
import com.bralefen.bean.task.TaskAnchorListBean;
import com.bralefen.bean.task.TaskProgressEventBean;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshListView;

import java.util.List;

public class LiveTaskActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView topBar;
    private RefreshListView listView;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView;
    private LiveTaskAdapter adapter;
    /**
     * Last non-empty task list received; a response with an empty or missing list leaves it
     * unchanged.
     */
    private List<TaskAnchorBean> tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_task_activity);
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.titleView.setText(StringUtils.getString(R.string.live_anchor_newer_task));

        listView = (RefreshListView) findViewById(R.id.list_task);
        // Pull refresh is off at both ends, so reloading happens only through onResume and the
        // refresh button.
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(false);
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        // The error and empty views start hidden; only the responses of loadTasks switch them on.
        errorView.setVisibility(View.GONE);
        emptyView=(ViewEmpty)findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        // The adapter starts without tasks, so getCount is 0 and not even the header or footer
        // shows until the first non-empty response.
        adapter = new LiveTaskAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a task screen reloads the list and shows tasks
        // completed there.
        loadingView.setVisibility(View.VISIBLE);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The load waits 1000 ms, and this check skips it if the activity was destroyed in
                // the meantime.
                if(isDestroy){
                    return;
                }
                loadTasks();
            }
        }, 1000l);
    }

    private void loadTasks(){
        // Shown again here because the refresh button calls loadTasks directly, without going
        // through onResume.
        loadingView.setVisibility(View.VISIBLE);
        ModelRequestListener requestListener = new ModelRequestListener<TaskAnchorListBean>() {

            @Override
            public void onAsyncResponse(TaskAnchorListBean bean) {

            }

            @Override
            public void onResponse(TaskAnchorListBean bean) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // Progress values are stored in UserUtils first, then a TaskProgressEventBean of
                // TYPE_AUTHOR_TASK announces the change.
                if (bean != null && bean.open_author_task != null) {
                    UserUtils.setOpenAuthorTaskLimit(bean.open_author_task.limit);
                    UserUtils.setOpenAuthorTaskFinish(bean.open_author_task.finish);
                    TaskProgressEventBean progressEventBean = new TaskProgressEventBean();
                    progressEventBean.type = TaskProgressEventBean.TYPE_AUTHOR_TASK;
                    EventBusManager.getInstance().getEventBus().post(progressEventBean);
                }
                if(bean!=null && bean.user!=null) {
                    // Only a change of is_author_task is stored and broadcast, as a UserBean of
                    // type 43 carrying the returned user bean; an unchanged flag posts nothing.
                    if(UserUtils.getIsAuthorTask()!=bean.user.is_author_task){
                        UserUtils.setIsAuthorTask(bean.user.is_author_task);
                        UserBean item = new UserBean();
                        item.anchorBean = bean.user;
                        item.type = 43;
                        EventBusManager.getInstance().getEventBus().post(item);
                    }

                }
                // A null task list leaves the rows and the empty view as they were; an empty list
                // clears the adapter to zero rows and shows the empty view without hiding the
                // list.
                if (bean != null && bean.tasks != null) {
                    if(bean.tasks.size()>0){
                        tasks = bean.tasks;
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.setTasks(tasks);
                    }else{
                        adapter.setTasks(null);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, TaskAnchorListBean data) {
                // Failure only swaps the loading view for the error view; rows from an earlier
                // load stay in the adapter.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
        ModelRequest request = new ModelRequest(HttpConstant.TASK.AUTHOR_TASK_LIST, requestListener);
        HttpClient.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                loadTasks();
                break;
        }
    }

    /**
     * Adapter whose rows are a header, one row per task, then a footer; a row's task is kept in
     * the view tag for click handling.
     */
    class LiveTaskAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater inflater;

        public List<TaskAnchorBean> tasks;

        /**
         * Row view types; typeExtra is also the count returned by getViewTypeCount.
         */
        private final int typeItem = 0;
        private final int typeHead = 1;
        private final int typeFoot = 2;
        private final int typeExtra = 3;

        public LiveTaskAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setTasks(List<TaskAnchorBean> tasks) {
            this.tasks = tasks;
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Returns 3, covering the item, head and foot types 0 to 2; getItemViewType must stay
            // below this count for ListView recycling.
            return typeExtra;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header and the last position is the footer. With 3 tasks getCount
            // is 5, so positions 1 to 3 map to tasks 0 to 2 and position 4 is the footer.
            if (position == 0) {
                return typeHead;
            } else if (position == getCount() - 1) {
                return typeFoot;
            } else {
                return typeItem;
            }
        }

        @Override
        public int getCount() {
            // one extra row each for the header and the footer
            if (tasks != null) {
                // Example: 4 tasks give 6 rows.
                return tasks.size() + 2;
            }

            // Without tasks there are no rows at all, not even the header or the footer.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a task; views look up their task through the tag
            // set in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case typeItem:
                    // A recycled convertView comes from a row of the same view type, so it already
                    // has the item layout.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.live_task_item_view, parent, false);
                    }

                    ImageView icon = (ImageView) convertView.findViewById(R.id.task_icon);
                    TextView title = (TextView) convertView.findViewById(R.id.task_title);
                    TextView desc = (TextView) convertView.findViewById(R.id.task_desc);
                    TextView finish = (TextView) convertView.findViewById(R.id.task_finish);

                    // Minus one skips the header row.
                    TaskAnchorBean task = tasks.get(position - 1);

                    // The tag lets onClick find the task. The listener is cleared first so that a
                    // recycled row that was clickable does not stay clickable for a finished task
                    // or another task.
                    convertView.setTag(task);
                    convertView.setOnClickListener(null);

                    if (task != null) {
                        // A task titled T with finish 2 and limit 5 shows as T(2/5).
                        title.setText(task.title + "(" + task.finish + "/" + task.limit + ")");
                        desc.setText(task.desc);
                        // State "1" means finished: a done label and a green check on the left, no
                        // arrow, no click.
                        if (TextUtils.equals(task.state, "1")) {
                            finish.setText(StringUtils.getString(R.string.live_have_finish));
                            finish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ckeck_icon_green, 0, 0, 0);
                        } else {
                            finish.setText("");

                            // Only these three unfinished tasks get the right arrow and the click
                            // listener; other unfinished tasks show no drawable.
                            if (TextUtils.equals(task.name, "author_tag") || TextUtils.equals(task.name, "author_avatar") || TextUtils.equals(task.name, "author_study")) {
                                finish.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
                                convertView.setOnClickListener(this);
                            } else {
                                finish.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        }
                        // The icon is set for every non-null task, finished or not.
                        icon.setBackgroundResource(iconForTask(task.name));
                    }
                    break;
                case typeHead:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.live_task_item_head_view, parent, false);
                    }
                    break;
                case typeFoot:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.live_task_item_foot_view, parent, false);
                    }
                    break;
                case typeExtra:
                    break;
            }

            return convertView;
        }

        /**
         * Compares with TextUtils.equals, so a null name matches nothing and falls through to the
         * default icon.
         */
        private int iconForTask(String taskType) {
            if (TextUtils.equals("author_user_level", taskType)) {//等级任务
                return R.drawable.sub_icon_watchtime_bingbing;
            } else if (TextUtils.equals("author_valid_live", taskType)) {//直播任务
                return R.drawable.sub_icon_live_bingbing;
            } else if (TextUtils.equals("author_fans", taskType)) {//粉丝数任务
                return R.drawable.sub_icon_fans_bingbing;
            } else if (TextUtils.equals("author_tag", taskType)) {//标签任务
                return R.drawable.sub_icon_teg_bingbing;
            } else if (TextUtils.equals("author_avatar", taskType)) {//头像任务
                return R.drawable.sub_icon_profile_bingbing;
            } else if (TextUtils.equals("author_study", taskType)) {//新手学院任务
                return R.drawable.sub_icon_college_bingbing;
            } else {//默认等级任务
                return R.drawable.sub_icon_watchtime_bingbing;
            }
        }

        @Override
        public void onClick(View v) {
            // The task comes from the row tag set in getView; only rows that got the listener
            // there reach this method.
            TaskAnchorBean taskAnchorBean = (TaskAnchorBean) v.getTag();
            if (taskAnchorBean != null) {
                if (TextUtils.equals(taskAnchorBean.name, "author_tag")) {
                    // The tag task opens the tag settings for the current user's id.
                    SetMakingsTagsActivity.start(LiveTaskActivity.this, UserUtils.getUserId());
                } else if (TextUtils.equals(taskAnchorBean.name, "author_avatar")) {
                    Intent intent = new Intent();
                    intent.setClass(LiveTaskActivity.this, ModifyUserActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(taskAnchorBean.name, "author_study")) {
                    // The study task opens an in-app web page at AUTHOR_STUDY with refresh
                    // disabled.
                    JumpUtils.H5Inner.create(H5UrlConstants.AUTHOR_STUDY).setRefreshEnabled(false).launch();
                }
            }
        }
    }
}
