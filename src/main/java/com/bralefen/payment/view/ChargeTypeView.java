/*
 * A tappable row for one payment method, showing an icon, a name and a hidden tip, that reports
 * its integer type to a listener on each tap. The icon, name and checked flag can come from XML
 * attributes, and setName and setType change them later; setType also picks one of two
 * backgrounds.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class ChargeTypeView extends RelativeLayout implements View.OnClickListener{

    public interface ChargeTypeOnCheckListener{
        void onChargeTypeCheck(View v, int type);
    }

    private View rootView;
    private ImageView iconView;
    private TextView nameView;
    private TextView maxValueTipsView;
    private boolean checked = false;
    /**
     * Default icon, used when the XML gives no icon attribute.
     */
    private int iconRes = R.drawable.mV;
    /**
     * Type reported by taps until setType is called.
     */
    private int type = 28;
    private ChargeTypeOnCheckListener checkListener;
    private View disable_layout;

    public ChargeTypeView(Context context) {
        this(context, null);
    }

    public ChargeTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // Attributes are read by index in styleable yx: 2 is the icon, 3 the name and 0 the
        // checked flag; recycle releases the array once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.yx);
        iconRes = typedArray.getResourceId(2, iconRes);
        String content = typedArray.getString(3);
        checked = typedArray.getBoolean(0, checked);
        iconView.setImageResource(iconRes);
        nameView.setText(content);
        typedArray.recycle();
    }

    private void init(Context context){
        rootView =  inflate(context, R.layout.bX, this);
        setOnClickListener(this);
        iconView = rootView.findViewById(R.id.hh);
        nameView = rootView.findViewById(R.id.hj);
        maxValueTipsView=rootView.findViewById(R.id.hk);
        // The tip starts hidden, and setMaxValueTips changes only its text, not its visibility.
        maxValueTipsView.setVisibility(GONE);
        disable_layout=findViewById(R.id.ll);
    }
    public void setMaxValueTips(String max){
        maxValueTipsView.setText(max);

    }
    public void setType(int type){
        this.type = type;
        if(rootView != null){
            // Type 58 gets background fo and every other type gets fp, so setType(28) gives fp.
            if(58 == type){
                rootView.setBackgroundResource(R.drawable.fo);
            }else {
                rootView.setBackgroundResource(R.drawable.fp);
            }
        }
    }

    public void setOnCheckListener(ChargeTypeOnCheckListener listener){
        checkListener = listener;
    }

    public void setName(String name,int iconResId){
        if(iconView != null && nameView != null){
            iconView.setImageResource(iconResId);
            nameView.setText(name);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps leave the checked flag alone; the listener gets the view and current type and
        // decides what follows.
        if(checkListener != null){
            checkListener.onChargeTypeCheck(v, type);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (disable_layout != null)
            disable_layout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
