/*
 * Room card with avatar, "@id", name and formatted income, plus an optional mic-list icon. init
 * inflates the layout once and looks up the child views. bind stores a PRoomBean that refresh
 * later redraws from. setMicupBroadcast switches the name and income slots to an
 * upcoming-performer display. While that mode is on, setIncome stores the value but leaves the
 * text alone until refresh or bind turns the mode off.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;

public class PRoomTaiView extends RelativeLayout {

    private SimpleDraweeView avatar;
    private TextView idText;
    private TextView incomeText;
    private TextView nameText;
    private PRoomBean roomBean;
    private long income = 0l;
    private ImageView micListIcon;
    private boolean micupMode = false;
    private ImageView incomeIcon;

    public PRoomTaiView(Context context) {
        super(context);
        init(context);
    }

    public PRoomTaiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PRoomTaiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.proom_tai_view, this);
        // Starts with the bundled default drawable until bind loads a logo.
        avatar = (SimpleDraweeView) findViewById(R.id.proom_tai_bg);
        idText = (TextView) findViewById(R.id.proom_tai_num);
        incomeText = (TextView) findViewById(R.id.proom_tai_income);
        nameText = (TextView) findViewById(R.id.proom_tai_name);
        incomeIcon = (ImageView) findViewById(R.id.proom_tai_income_icon);
        micListIcon = (ImageView) findViewById(R.id.proom_miclist);
        avatar.setImageURI(FrescoImageLoader.getResourceUri(R.drawable.proom_tai_def));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the avatar and the mic-list icon, not to this layout itself.
        avatar.setOnClickListener(l);
        micListIcon.setOnClickListener(l);
    }

    public void bind(PRoomBean roomBean) {
        if (roomBean != null) {
            micupMode = false;
            this.roomBean = roomBean;
            // With no logo, whatever image is already shown stays, either the default or a
            // previous room's.
            if (!TextUtils.isEmpty(roomBean.prlogo)) {
                FrescoImageLoader.getInstance().loadImage(avatar, roomBean.prlogo);
            }
            idText.setText("@" + roomBean.prid);
            nameText.setText(roomBean.prname);
            setIncome(roomBean.getIncome());
        }
    }

    public void setMicupBroadcast(String name) {
        // A non-empty name enters mic-up mode: the name slot shows fixed text, the income slot
        // shows the given name, and the income icon is hidden. An empty or null name leaves the
        // mode through refresh.
        if (!TextUtils.isEmpty(name)) {
            micupMode = true;
            nameText.setText("即将登台");
            incomeText.setText(name);
            incomeIcon.setVisibility(View.GONE);
        } else {
            refresh();
        }
    }

    public void refresh() {
        // Does nothing before bind has stored a room, so the mic-up text would stay.
        if (roomBean != null) {
            micupMode = false;
            idText.setText("@" + roomBean.prid);
            nameText.setText(roomBean.prname);
            setIncome(roomBean.getIncome());

        }
    }

    public void setIncome(long income) {
        this.income = income;
        if (!micupMode) {
            // Formats with two digits of scale; while in mic-up mode only the field is updated.
            incomeText.setText(NumberUtils.formatCountWithScale(income, 2));
            incomeIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setMicListVisible(boolean visible) {
        if (visible) {
            micListIcon.setVisibility(View.VISIBLE);
            // Needs layout params, so the view must already be added to a parent. The width is
            // 165dp with the icon and 130dp without it.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = DisplayUtils.dpToPx(165);
            setLayoutParams(lp);
        } else {
            micListIcon.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = DisplayUtils.dpToPx(130);
            setLayoutParams(lp);
        }
    }

    public void reset() {
        // Clears income, the mode flag and the avatar, but keeps the texts and the stored room.
        income = 0;
        micupMode = false;
        avatar.setImageURI(FrescoImageLoader.getResourceUri(R.drawable.proom_tai_def));
    }

    public void clear() {
        reset();
    }

    public String getRoomId() {
        // Empty string when no room has been bound.
        return roomBean != null ? roomBean.prid : "";
    }
}
