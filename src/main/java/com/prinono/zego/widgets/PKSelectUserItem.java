/*
 * A user cell for the PK selection list that shows an avatar, a name, a viewer count and a select
 * marker, each set through its own setter. Each setter does nothing if its child view is missing.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

import java.text.DecimalFormat;

public class PKSelectUserItem extends RelativeLayout {
    private SimpleDraweeView iconView;
    private TextView nameView;
    private TextView numView;
    private ImageView selectView;

    /**
     * Gives one decimal place for counts shown in units of ten thousand.
     */
    private DecimalFormat formatter = new DecimalFormat("0.0");

    public PKSelectUserItem(Context context) {
        super(context);
        initView(context);
    }

    public PKSelectUserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PKSelectUserItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pk_select_user_item, this);
        iconView = (SimpleDraweeView) findViewById(R.id.image_icon);
        nameView = (TextView) findViewById(R.id.text_name);
        numView = (TextView) findViewById(R.id.text_num);
        selectView = (ImageView) findViewById(R.id.image_select);
    }

    public void setImageIcon(String url) {
        if (iconView != null) {
            FrescoImageLoader.getInstance().displayImage(iconView, url);
        }
    }

    /**
     * Loads a drawable resource id instead of a URL, as the adapter does for the fixed invite
     * entry.
     */
    public void setImageIcon(int res) {
        if (iconView != null) {
            FrescoImageLoader.getInstance().loadResourceId(iconView, Integer.valueOf(res));
        }
    }

    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    public void setName(int id) {
        if (nameView != null) {
            nameView.setText(id);
        }
    }

    /**
     * Above 9999 the count is divided by 10000 and shown with one decimal and a "w人" suffix: 12345
     * becomes 1.2345 and prints "1.2w人". A negative number clears the text, which the adapter uses
     * for the invite entry; 0 to 9999 print as they are, e.g. "500人".
     */
    public void setNum(int num) {
        if (numView != null) {
            if (num > 9999) {
                float wNum = num / (float)10000;
                numView.setText(formatter.format(wNum) + "w人");
            } else if (num < 0) {
                numView.setText("");
            } else {
                numView.setText(num + "人");
            }
        }
    }

    public void setNum(String num) {
        if (numView != null) {
            numView.setText(num);
        }
    }

    /**
     * Changes only the marker image; setSelectShow decides whether the marker is shown at all.
     */
    public void setSelect(boolean selected) {
        if (selectView != null) {
            if (selected) {
                selectView.setImageResource(R.drawable.pk_oval_selected);
            } else {
                selectView.setImageResource(R.drawable.pk_oval_normal);
            }
        }
    }

    /**
     * GONE takes the marker out of the layout, as for the invite entry.
     */
    public void setSelectShow(boolean isShow) {
        if (selectView != null) {
            if (isShow) {
                selectView.setVisibility(VISIBLE);
            } else {
                selectView.setVisibility(GONE);
            }
        }
    }
}
