/*
 * Lets a user pick interest tags from a list stored as JSON in preferences and submits the chosen
 * tag names to the server. start and onCreate both refuse to go on when that preference is empty.
 * The parsed tags feed TagAdapter, which lays them out three per row; clicking a tag toggles its
 * entry in selectedTags, the map shared by the adapter, its view holders and the next button.
 * Submitting, closing and going back all record the current user through saveInterestChosenUser
 * before the screen closes.
 */
package com.bralefen.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.UserTagBean;
import com.bralefen.bean.UserTagsBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.Map;

public class InproveUserInfoActivity extends BaseActivity {
    private final static String TAG = "InproveUserInfoActivity";
    /**
     * Milliseconds between rows revealed by refreshRunnable.
     */
    private static final int TAG_REFRESH_DELAY = 200;
    /**
     * Maps tag name to displayed title for each selected tag; its size drives whether the next
     * button is enabled.
     */
    private Map<String, String> selectedTags = new HashMap<>();
    private View nextButton;

    private Handler handler = new Handler();
    /**
     * Reveals one more row per run and reposts itself every TAG_REFRESH_DELAY milliseconds until
     * loadMore reports that every row is visible.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (tagAdapter != null && tagAdapter.loadMore()) {
                handler.postDelayed(refreshRunnable, TAG_REFRESH_DELAY);
            }
        }
    };
    TagAdapter tagAdapter;

    /**
     * Returns false without launching when no interest list is stored, so the caller can tell
     * whether the screen opened.
     */
    public static boolean start(Activity activity, int requestCode) {
        String interests = PreferenceManager.getString("individuation_interest");
        if (TextUtils.isEmpty(interests)) {
            LivingLog.d(TAG, "INDIVIDUATION_INTEREST is empty.");
            return false;
        }
        activity.startActivityForResult(new Intent(activity, InproveUserInfoActivity.class), requestCode);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inprove_user_info);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing still records the current user through saveInterestChosenUser even
                // though nothing is submitted.
                PreferenceManager.saveInterestChosenUser(UserUtils.getUserId());
                finish();
                EventAgentWrapper.onEvent(v.getContext(), "tag_choice_close_event");
            }
        });
        RecyclerView tagListView = (RecyclerView) findViewById(R.id.tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagListView.setLayoutManager(layoutManager);
        tagListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int topSpacing = DensityUtil.dpToPx(15);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a 15dp gap above it.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = topSpacing;
                }
            }
        });
        // Checked again here because the activity can be started without going through start(); an
        // empty value finishes it before any adapter exists.
        String interest = PreferenceManager.getString("individuation_interest");
        if (TextUtils.isEmpty(interest)) {
            LivingLog.d(TAG, "INDIVIDUATION_INTEREST is empty.");
            finish();
            return;
        }
        try {
            // A parse failure also finishes the screen and returns, so nextButton is not wired up
            // in that case.
            UserTagsBean tagsBean = JSONUtils.fromJson(UserTagsBean.class, interest);
            tagAdapter = new TagAdapter(tagsBean);
            tagListView.setAdapter(tagAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder builder = new StringBuilder();
                // Builds a comma-joined list of the selected tag names and logs one event per tag
                // with its name and title; the order follows HashMap iteration, not the order of
                // selection.
                for (final Map.Entry<String, String> entry : selectedTags.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append(",");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tag_id", entry.getKey());
                    map.put("tag_name", entry.getValue());
                    EventAgentWrapper.onEvent(v.getContext(), "tag_choice_keyword_event", map);
                }
                // Drops the trailing comma, so names a and b turn a,b, into a,b.
                builder.deleteCharAt(builder.length() - 1);

                HashMap<String, String> params = new HashMap<>();
                params.put("interest", builder.toString());
                String url = HttpUtils.buildUrl(HttpConstant.Other.SET_INTEREST, params);
                // The request is queued, and the same string is saved locally and the screen
                // closes without waiting for the server.
                HttpClient.addRequest(new ModelRequest(0, url, null));
                PreferenceManager.saveInterestChosenUser(UserUtils.getUserId());
                PreferenceManager.saveInterest(builder.toString());
                finish();
                EventAgentWrapper.onEvent(v.getContext(), "tag_choice_submit_event");
            }
        });
        EventAgentWrapper.onEvent(this, "tag_choice_show_event");
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button: the user is recorded as having chosen and the
        // close event is logged.
        PreferenceManager.saveInterestChosenUser(UserUtils.getUserId());
        EventAgentWrapper.onEvent(getBaseContext(), "tag_choice_close_event");
        super.onBackPressed();
    }

    /**
     * Item animator that fades newly added rows in from fully transparent over the add duration,
     * first ending any animation already running on that holder.
     */
    static class MultiRunAnimate extends DefaultItemAnimator {
        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            endAnimation(holder);
            ViewCompat.setAlpha(holder.itemView, 0);
            fadeIn(holder);
            return true;
        }

        private void fadeIn(final RecyclerView.ViewHolder holder) {
            ViewCompat.animate(holder.itemView)
                    .alpha(1)
                    .setDuration(getAddDuration())
                    .start();
        }

    }

    /**
     * Shows tags three per row; getItemCount is capped by visibleCount so rows can be revealed one
     * at a time through loadMore.
     */
    class TagAdapter extends RecyclerView.Adapter {
        private final static String CLASS_TAG = "TagAdapter";


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTags((TagViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTagViewHolder(parent, viewType);
        }

        private UserTagsBean tags;
        private int visibleCount = 0;

        TagAdapter(UserTagsBean tags) {
            this.tags = tags;
            // Starts with every row already visible.
            this.visibleCount = rowCount();
        }


        @Override
        public int getItemCount() {
            return Math.min(visibleCount, rowCount());
        }

        public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.inprove_user_info_tag_view, null);
            return new TagViewHolder(itemView);
        }

        public void bindTags(TagViewHolder viewHolder, int position) {
            // Row position covers tag indices position*3 to position*3+2; with seven tags, row 2
            // shows index 6 and hides its other two slots.
            for (int i = 0; i < 3; i++) {
                int index = position * 3 + i;
                if (index < tags.getInterest().size()) {
                    viewHolder.tagViews[i].setVisibility(View.VISIBLE);
                    UserTagBean tag = tags.getInterest().get(index);
                    viewHolder.tagViews[i].setText(tag.getTitle());
                    // The name is kept per slot so the click listener can key selectedTags by it,
                    // and selection is restored from selectedTags because holders are reused
                    // across rows.
                    viewHolder.tagNames[i] = tag.getName();
                    viewHolder.tagViews[i].setSelected(selectedTags.containsKey(tag.getName()));
                } else {
                    viewHolder.tagViews[i].setVisibility(View.GONE);
                }
            }
        }

        public boolean loadMore() {
            // Returns false once all rows are visible, which stops refreshRunnable from reposting
            // itself.
            if (visibleCount < rowCount()) {
                visibleCount++;
                notifyItemInserted(visibleCount);
                return true;
            }
            return false;
        }

        /**
         * 获取数据行数
         *
         * @return 行数
         */
        private int rowCount() {
            // Rounds up so a partial last row counts: 7 tags give ceil(7/3) = 3 rows, and 0 tags
            // give 0.
            return (int) Math.ceil(tags.getInterest().size() / (double) 3);
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            TextView[] tagViews = new TextView[3];
            String[] tagNames = new String[3];

            TagViewHolder(View itemView) {
                super(itemView);
                tagViews[0] = (TextView) itemView.findViewById(R.id.textView_tag1);
                tagViews[1] = (TextView) itemView.findViewById(R.id.textView_tag2);
                tagViews[2] = (TextView) itemView.findViewById(R.id.textView_tag3);

                int pos = 0;
                for (TextView tagView : tagViews) {
                    // Each slot's listener is bound to its fixed index 0 to 2, so it acts on
                    // whichever tag the holder was last bound with.
                    tagView.setOnClickListener(new TagOnClickListener(pos++));
                }
            }

            class TagOnClickListener implements View.OnClickListener {

                private int position;

                public TagOnClickListener(int position) {
                    this.position = position;
                }

                @Override
                public void onClick(View v) {

                    // Toggles the view's selected state and mirrors it into selectedTags, storing
                    // the displayed title as the value.
                    boolean enabled = !v.isSelected();
                    v.setSelected(enabled);
                    if (enabled) {
                        selectedTags.put(tagNames[position], tagViews[position].getText().toString());
                    } else {
                        selectedTags.remove(tagNames[position]);
                    }
                    // The next button is enabled when the first tag is picked and disabled when
                    // the last one is removed; other counts leave it as it is.
                    switch (selectedTags.size()) {
                        case 0:
                            nextButton.setEnabled(false);
                            break;
                        case 1:
                            nextButton.setEnabled(true);
                            break;
                    }
                }
            }
        }

    }

}
