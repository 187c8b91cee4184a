/*
 * Runs a lottery reveal inside a dialog. showResult resets all state, then either shows an empty
 * state or starts a loop driven by MSG_ROLL messages. Each tick of that loop cycles placeholder
 * avatars and participant nicknames, and every tenth tick reveals the next winner. Once every
 * winner is out, showFinalResult stops the loop and picks a message based on whether the signed-in
 * user's uid is among the winners. The counters and the stopped flag are shared between
 * showResult, handleMessage and showFinalResult, so showResult must run before any MSG_ROLL is
 * processed.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryResultDialog extends BaseLotteryDialog implements WeakHandler.IHandler {
	private static final int MSG_ROLL = 2001;
	private static final int ROLL_DELAY_MS = 100;
	private static final int WINNER_STEP_DELAY_MS = 1000;
	private SimpleDraweeView processAvatar;
	private TextView processNickname;
	private WinnersListView winnersView;

	/**
	 * Four placeholder avatars shown during rolling ticks, picked by rollCount % 4, so tick 6
	 * shows the third one.
	 */
	private int[] avatarResIds = new int[] { R.drawable.lottery_avatar_1, R.drawable.lottery_avatar_2, R.drawable.lottery_avatar_3, R.drawable.lottery_avatar_4 };
	private int rollCount = 0;
	private int winnerIndex = 0;
	private int highlightColor = Color.parseColor("#fff1a4");
	private static final boolean DEBUG = false;
	private TextView resultTitle;
	private TextView resultDesc;
	private ImageView resultImage;
	private String averageBeans = "";
	private List<LotteryUser> joinUsers = new ArrayList<>();
	private List<LotteryUser> winUsers = new ArrayList<>();
	private int joinCount = 0;
	private int winCount = 0;
	private View processTopLayout;
	private boolean stopped = false;
	private View resultLayout;
	/**
	 * Posts MSG_ROLL back to handleMessage. Every resend path first removes pending MSG_ROLL
	 * messages or runs from inside the single loop, so only one roll sequence is active at a time.
	 */
	private WeakHandler handler = new WeakHandler(this);
	private View resultTopLayout;
	private boolean finished;
	private View noJoinContainer;

	public LotteryResultDialog(Context context) {
		super(context, R.style.imchatDialog);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.lottery_result_dialog;
	}

	@Override
	protected int getDialogHeight(){
		return DisplayUtils.dip2px(340f);
	}

	@Override
	protected void initViews() {
		processTopLayout = findViewById(R.id.lottery_process_top_layout);
		processAvatar = (SimpleDraweeView) findViewById(R.id.lottery_process_avatar);
		processNickname = (TextView) findViewById(R.id.lottery_process_nickname);

		resultLayout = findViewById(R.id.lottery_result_layout);
		resultTitle = (TextView) findViewById(R.id.lottery_result_title);
		resultDesc = (TextView) findViewById(R.id.lottery_result_desc);
		resultImage = (ImageView) findViewById(R.id.lottery_result_img);

		winnersView = (WinnersListView) findViewById(R.id.lottery_winners_view);
		winnersView.setRowSpace(DisplayUtils.dip2px(5f));

		resultTopLayout = findViewById(R.id.lottery_result_top_layout);
		noJoinContainer = findViewById(R.id.lottery_no_join_container);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Safe to call again while a roll is running: removing pending MSG_ROLL messages and zeroing
	 * the counters and lists makes the new call restart from scratch.
	 */
	public void showResult(LotteryResultBean info) {
		finished = false;
		stopped = false;
		handler.removeMessages(MSG_ROLL);

		processTopLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.INVISIBLE);
		resultTitle.setText(StringUtils.getString(R.string.lottery_lucky_winner));

		rollCount = 0;
		winnerIndex = 0;
		winCount = 0;
		joinCount = 0;

		joinUsers.clear();
		winUsers.clear();

		// Null lists or an empty participant list go to the empty state without rolling. This
		// keeps joinCount nonzero for the modulo in handleMessage.
		if (info == null || info.join == null || info.win == null) {
			showNoJoinState();
		} else {
			averageBeans = String.valueOf(info.average_beans);
			finished = info.finish;
			joinUsers.addAll(info.join);
			winUsers.addAll(info.win);

			if (joinUsers.size() <= 0) {
				showNoJoinState();
			} else {
				startRolling();
			}
		}
	}

	private void showNoJoinState() {
		noJoinContainer.setVisibility(View.VISIBLE);
		processTopLayout.setVisibility(View.INVISIBLE);
		resultLayout.setVisibility(View.INVISIBLE);
		resultTopLayout.setVisibility(View.INVISIBLE);
		resultTitle.setText(StringUtils.getString(R.string.lottery_winners));
	}

	private void startRolling() {
		noJoinContainer.setVisibility(View.GONE);
		resultLayout.setVisibility(View.INVISIBLE);
		resultTopLayout.setVisibility(View.VISIBLE);

		// These counts are snapshotted here and read by every later tick.
		winCount = winUsers.size();
		joinCount = joinUsers.size();

		// The winners list gets all winners up front; showHolder later reveals one row per winner.
		winnersView.setWinnersDelay(winUsers);

		handler.removeMessages(MSG_ROLL);
		handler.sendEmptyMessageDelayed(MSG_ROLL, ROLL_DELAY_MS);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_ROLL:
				if (stopped) {
					return;
				}
				// With zero winners, the very first tick goes straight to the final result.
				if (winnerIndex >= winCount) {
					showFinalResult();
					return;
				}
				LotteryUser winUser;
				// 每滚动10次揭晓一位中奖者
				if (rollCount > 0 && (rollCount % 10) == 0) {
					winUser = winUsers.get(winnerIndex);
					FrescoImageLoader.getInstance().loadImage(processAvatar, winUser.avatar);
					processNickname.setText(winUser.nickname);
					winnersView.showHolder(winnerIndex);
					rollCount++;
					winnerIndex++;
					// The revealed winner stays on screen for one second before rolling resumes.
					handler.sendEmptyMessageDelayed(MSG_ROLL, WINNER_STEP_DELAY_MS);

				} else {
					FrescoImageLoader.getInstance().displayImage(processAvatar, avatarResIds[rollCount % 4]);
					// Nicknames cycle through the participants. For example, tick 13 with 5
					// participants shows participant 3.
					winUser = joinUsers.get(rollCount % joinCount);
					processNickname.setText(winUser.nickname);
					rollCount++;
					handler.sendEmptyMessageDelayed(MSG_ROLL, ROLL_DELAY_MS);
				}

				break;

			default:
				break;
		}
	}

	private void showFinalResult() {
		// Any MSG_ROLL still queued returns early because stopped is set.
		stopped = true;
		handler.removeMessages(MSG_ROLL);

		processTopLayout.setVisibility(View.INVISIBLE);
		resultLayout.setVisibility(View.VISIBLE);
		String uid = UserUtils.getUserId();
		boolean isWinner = false;
		// An empty uid matches no winner, so the result falls through to the no-prize branches.
		if (!TextUtils.isEmpty(uid)) {
			for (LotteryUser winUser : winUsers) {
				if (TextUtils.equals(winUser.uid, uid)) {
					isWinner = true;
					break;
				}
			}
		}

		if (isWinner) {
			String result = StringUtils.getString(R.string.lottery_congratulations_get_lottery_x1, averageBeans);
			if (averageBeans != null) {
				// The span covers the first occurrence of the bean text in the formatted message.
				// For example, with "50" found at position k, it runs from k to k+2 and enlarges
				// and colours just that number.
				int index = result.indexOf(averageBeans);
				int endIndex = averageBeans.length() + index;

				SpannableStringBuilder builder = new SpannableStringBuilder(result);
				builder.setSpan(new AbsoluteSizeSpan(25, true), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 大小以dp为单位
				builder.setSpan(new ForegroundColorSpan(highlightColor), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				resultTitle.setText(builder);
			} else {
				resultTitle.setText(result);
			}
			resultDesc.setText(StringUtils.getString(R.string.lottery_anchor_will_contact_you));
			resultImage.setImageResource(R.drawable.lottery_win_bg);
		} else if (finished) {
			resultTitle.setText(StringUtils.getString(R.string.lottery_no_winning_prize));
			resultDesc.setText(StringUtils.getString(R.string.lottery_next_time_maybe_winning_prize));
			resultImage.setImageResource(R.drawable.lottery_failed_win_bg);
		} else {
			resultTitle.setText(StringUtils.getString(R.string.lottery_no_winning_prize));
			resultDesc.setText(StringUtils.getString(R.string.lottery_finish_all_task));
			resultImage.setImageResource(R.drawable.lottery_failed_win_bg);
		}
	}
}
