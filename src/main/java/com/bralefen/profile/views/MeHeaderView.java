package com.bralefen.profile.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.profile.me.PersonalHeaderInfoView;
import com.bralefen.utils.DisplayUtils;

/**
 * The header of the user's own profile: info view, more button, message button and unread badge.
 */
public class MeHeaderView extends LinearLayout implements View.OnClickListener{
    private Listener listener;
    private AuchorBean author;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean showStats = true;
    private TextView unreadCountView;
    private int unreadCount;
    public interface Listener {
        void onMoreClick(AuchorBean author, View view);
        void onMessageClick(AuchorBean author, View view);
    }
    private PersonalHeaderInfoView infoView;
    private ImageView moreButton;
    private ImageView messageButton;
    private boolean msgIndicated;
    private Activity activity;

    ViewGroup headerContainer;


    public MeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setPadding(DisplayUtils.dip2px(20), 0, 0, 0);
        headerContainer = (ViewGroup) inflate(context, R.layout.me_header_view, this);
        infoView = (PersonalHeaderInfoView) findViewById(R.id.personal_info_view);
        moreButton = (ImageView) findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);
        messageButton = (ImageView) findViewById(R.id.sixin_btn);
	    messageButton.setOnClickListener(this);
        unreadCountView = (TextView) findViewById(R.id.unread_count);
    }




    /**
     * A null value is ignored, so the previous author stays and click callbacks keep receiving it.
     */
    public void setHeaderViewData(AuchorBean data) {
        if (data == null) {
            return;
        }
        author = data;
        infoView.updateAuthor(author);
    }

    public void setMsgIndicate(boolean showMsg) {
        // While there are unread messages, the numeric badge takes priority and the plain dot is
        // not shown.
        if (unreadCount > 0) return;
        if (showMsg) {
            msgIndicated = true;
            ViewGroup.LayoutParams params = unreadCountView.getLayoutParams();
            // The dot is a 14dp empty circle, slightly smaller than the 16dp single-digit badge.
            params.width = DisplayUtils.dip2px(14);
            params.height = params.width;
            unreadCountView.setLayoutParams(params);
            unreadCountView.setText("");
            unreadCountView.setBackgroundResource(R.drawable.personal_red_point);
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            msgIndicated = false;
            unreadCountView.setVisibility(View.GONE);
        }
    }

    public void setUnreadCount(int count) {
        // Stored before anything else so later setMsgIndicate calls can see it.
        this.unreadCount = count;
        // A negative count is stored, but the badge's visibility and text are left as they were.
        if (count < 0) {
        } else if (count == 0) {
            // Zero hides the badge unless the plain dot indicator is on.
            if (!msgIndicated) {
                unreadCountView.setVisibility(View.GONE);
            }
        } else {
	        unreadCountView.setVisibility(View.VISIBLE);
	        String text;
	        if (count > 99) {
		        text = "99+";
	        } else {
		        text = String.valueOf(count);
	        }
	        unreadCountView.setText(text);
        }
        ViewGroup.LayoutParams params = unreadCountView.getLayoutParams();
        // Badge size grows with the digits: 1–9 gives a 16dp circle, 10–99 is 21dp wide, and above
        // 99 it is 25dp showing "99+".
        if (count > 0 && count <= 9) { //红点
            params.width = DisplayUtils.dip2px(16);
            params.height = params.width;
            unreadCountView.setBackgroundResource(R.drawable.personal_red_point);
            unreadCountView.setLayoutParams(params);
        } else if (count > 9 && count < 100) {     //两位数
            params.width = DisplayUtils.dip2px(21);
            unreadCountView.setBackgroundResource(R.drawable.unread_msg_99plus_bg);
            unreadCountView.setLayoutParams(params);
        } else if (count > 99) {
            params.width = DisplayUtils.dip2px(25);
            unreadCountView.setBackgroundResource(R.drawable.unread_msg_99plus_bg);
            unreadCountView.setLayoutParams(params);
        } else {
            unreadCountView.setLayoutParams(params);
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // author is null until setHeaderViewData has received non-null data.
        switch (v.getId()) {
			case R.id.more_btn: {
				if (listener != null) {
					listener.onMoreClick(author, v);
				}
				break;
			}
			case R.id.sixin_btn: {
				if (listener != null) {
					listener.onMessageClick(author, v);
				}
				break;
			}
        }
    }
}
