/*
 * View helpers built on ViewUtilsLite: hit-testing a touch against a view's screen bounds,
 * choosing feed badges and labels from a feed's type, gender icons, and visibility, padding,
 * margin and detach operations that check for null. The visibility setters change a view only when
 * its state differs, and several short names just forward to them.
 */
package com.bralefen.utils;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;

public class ViewUtils extends ViewUtilsLite {

	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle using strict
	 * inequalities, so a touch exactly on an edge counts as outside; a null view gives false.
	 */
	public static boolean isTouchInside(View view, MotionEvent motionEvent) {
		if (view != null) {
			int[] location = new int[] { 0, 0 };
			view.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			float x = motionEvent.getRawX();
			float y = motionEvent.getRawY();
			return x > left && x < right && y > top && y < bottom;
		}
		return false;
	}

	/**
	 * A forwarded feed is judged by its origin. Type 1 is a live feed: level 1 with the VR
	 * drawable when VR, otherwise 5 if private, else 1. Type 2 is a replay: level 2, or 3 with the
	 * VR drawable when private. Type 4 gives 4 and any other type gives 3. The casts assume that
	 * types 1 and 2 are LiveFeed and ReplayFeed instances; any other class throws
	 * ClassCastException.
	 */
	public static void setFeedLevelIcon(ImageView feedLevelIcon, BaseFocusFeed feed) {
		BaseFocusFeed originFeed = feed;
		if (feed instanceof ForwardFeed) {
			originFeed = ((ForwardFeed) feed).origin;
		}
		int level = 0;
		boolean isVr = false;
		switch (originFeed.type) {
		case 1:
			level = 1;//直播
			LiveFeed liveFeed=(LiveFeed) originFeed;
			if (liveFeed.isVR()) {
				level=1;
				isVr=true;
			}
			else{
				if(liveFeed.isPrivacy()){
					level=5;
				}
			}
			break;
		case 2:
			level = 2;//回放
			ReplayFeed replayFeed=(ReplayFeed) originFeed;
			if (replayFeed.isPrivacy()) {
				level=3;
				isVr=true;
			}
			break;
		case 4:
			level = 4;
			break;
		default:
			level = 3;
		}
		if (isVr) {
			feedLevelIcon.setImageResource(R.drawable.feed_level_vr);
		} else {
			feedLevelIcon.setImageResource(R.drawable.feed_level);
		}
		// The chosen number is passed to setImageLevel, which the drawable uses to select its
		// appearance.
		feedLevelIcon.setImageLevel(level);
		feedLevelIcon.requestLayout();
	}

	public static void setRtopText(TextView feedRtopText, BaseFocusFeed feed) {
		// Null or empty rtop hides the view with GONE and also clears its text.
		if (!TextUtils.isEmpty(feed.rtop)) {
			feedRtopText.setText(feed.rtop);
			feedRtopText.setVisibility(View.VISIBLE);
		} else {
			feedRtopText.setText("");
			feedRtopText.setVisibility(View.GONE);
		}
	}

	public static void setPaddingSafe(View view, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		view.setPadding(left, top, right, bottom);
	}

	public static void setGenderIcon(ImageView view, AuchorBean.GENDER_TYPE gender) {
		// A null gender throws NullPointerException at the switch; resource id 0 clears the image
		// for any other value.
		switch (gender) {
			case MALE:
				view.setImageResource(R.drawable.gender_male);
				break;
			case FEMALE:
				view.setImageResource(R.drawable.gender_female);
				break;
			default:
				view.setImageResource(0);
				break;
		}
	}

	public static void setGenderBadge(ImageView view, AuchorBean.GENDER_TYPE genderTyoe) {
		switch (genderTyoe) {
			case MALE:
				view.setImageResource(R.drawable.gender_badge_male);
				break;
			case FEMALE:
				view.setImageResource(R.drawable.gender_badge_female);
				break;
			default:
				view.setImageResource(0);
				break;
		}
	}

	public static void setGenderDrawable(TextView view, AuchorBean.GENDER_TYPE genderType) {
		switch (genderType) {
			case MALE:
				// The badge goes in the right-hand compound drawable slot, and the other three
				// slots are cleared.
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_badge_male, 0);
				break;
			case FEMALE:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_badge_female, 0);
				break;
			default:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0,  0, 0);
				break;
		}
	}

	// 从父亲viewgroup中移去当前view
	public static void removeFromParent(View view){
		// Only detaches when the parent is a ViewGroup; a null view or a different parent type
		// leaves everything as it is.
		if(view!=null){
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}
	}

	public static void showView(View view) {
		// setVisibility is skipped when the view already has the target state; hideView and
		// makeInvisible follow the same pattern.
		if (view != null
			&& view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hideView(View view) {
		if  (view != null
			&& view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	public static void makeInvisible(View view) {
		if  (view != null
			&& view.getVisibility() != View.INVISIBLE) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	// The names that callers use for the helpers above.

	public static void show(View view) {
		showView(view);
	}

	public static void setVisible(View view) {
		showView(view);
	}

	public static void hide(View view) {
		hideView(view);
	}

	public static void setGone(View view) {
		hideView(view);
	}

	public static void setInvisible(View view) {
		makeInvisible(view);
	}

	public static void setSize(View view, int width, int height) {
		// Forwards to setViewSize, inherited from ViewUtilsLite.
		setViewSize(view, width, height);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Does nothing unless the layout params are MarginLayoutParams; setLayoutParams hands the
		// changed params back so the view is laid out again.
		if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			view.setLayoutParams(params);
		}
	}

	/** The feed's kind as a word on the cell: live, replay or picture; other kinds show none. */
	public static void setFeedIcon(TextView iconView, BaseFocusFeed feed) {
		String text;
		// Uses getRealType rather than the type field, and setting null text alongside GONE clears
		// any earlier label.
		switch (feed.getRealType()) {
		case BaseFeed.TYPE_LIVE:
			text = "直播";
			break;
		case BaseFeed.TYPE_REPLAY:
			text = "回放";
			break;
		case BaseFeed.TYPE_IMAGE:
			text = "图片";
			break;
		default:
			text = null;
		}
		iconView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		iconView.setText(text);
	}

}
