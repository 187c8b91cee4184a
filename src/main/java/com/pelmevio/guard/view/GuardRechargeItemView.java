/*
 * Shows one selectable price gear. bindData copies a gear bean's title, day, price and id, and
 * shows either the discounted or the original price. updateSelection stores the selected flag and
 * switches the title color, price color and background drawable. The getters give the bound values
 * to the parent view, which keeps one gear selected and reads the selected gear's values on
 * submit.
 */
package com.pelmevio.guard.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.pelmevio.guard.info.PriceGearsInfo;

/**
 * 守护购买档位选项的Item
 *
 */
public class GuardRechargeItemView extends RelativeLayout{
	
	/**
	 * Starts false and changes only through updateSelection; the parent's isGearSelected check
	 * depends on it.
	 */
	private boolean selected = false;
	
	private TextView titleView = null;
	private TextView discountTagView = null;
	private TextView originalPriceView = null;
	private RelativeLayout originalPriceLayout = null;
	
	private RelativeLayout backgroundLayout = null;
	
	private TextView priceView = null;
	
	/**
	 * The amount actually submitted: discount_price when is_discount is 1, otherwise
	 * original_price. It stays null until bindData gets a non-null bean.
	 */
	private String price = null;
	private String gearsId = null;
	private String day = null;
	
	public GuardRechargeItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public GuardRechargeItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuardRechargeItemView(Context context) {
		this(context, null);
	}
	
	private void initViews(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_guard_recharge_item, this);
		
		titleView = (TextView) findViewById(R.id.gear_title);
		discountTagView = (TextView) findViewById(R.id.gear_discount_tag);		
		originalPriceLayout = (RelativeLayout) findViewById(R.id.gear_original_price_layout);
		originalPriceView = (TextView) findViewById(R.id.gear_original_price);		
		
		priceView = (TextView) findViewById(R.id.gear_price);
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.content_layout);
	}
	
	/**
	 * Changes only looks and the flag; this view handles no clicks, so the parent must clear the
	 * other gear itself.
	 */
	public void updateSelection(boolean selected){
		
		this.selected = selected;		
		if(selected){
			if(titleView != null){
				titleView.setTextColor(Color.parseColor("#FFC7754E"));
			}
			
			if(priceView != null){
				priceView.setTextColor(Color.parseColor("#FFFF9824"));
			}
			
			if(backgroundLayout != null){
				backgroundLayout.setBackgroundResource(R.drawable.guard_gear_selected_bg);
			}
		}else{
			if(titleView != null){
				titleView.setTextColor(Color.parseColor("#FF626468"));
			}
			
			if(priceView != null){
				priceView.setTextColor(Color.parseColor("#FF2A2B2E"));
			}
			
			if(backgroundLayout != null){
				backgroundLayout.setBackgroundResource(R.drawable.guard_gear_normal_bg);
			}
		}
	}

	public boolean isGearSelected(){
		return selected;
	}

	public String getPrice(){
		return price;
	}

	public String getDay(){
		return day;
	}

	public String getGearsId(){
		return gearsId;
	}

	/**
	 * A null bean leaves all earlier values in place. Example: is_discount 1, discount_price "30",
	 * original_price "50" shows 30 with 50 as the original and sets price "30". With is_discount 0
	 * it shows 50, hides the tag and original row, and sets price "50".
	 */
	public void bindData(PriceGearsInfo.ListBean bean){
		if(bean != null){
			if(titleView != null){
				titleView.setText(bean.title);
			}
			
			this.day = bean.day;
			
			if(bean.is_discount == 1){
				if(priceView != null){
					priceView.setText(bean.discount_price);
				}
				
				if(discountTagView != null){
					// The discount tag appears only when discount_title is non-empty.
					if(!TextUtils.isEmpty(bean.discount_title)){
						discountTagView.setText(bean.discount_title);
						discountTagView.setVisibility(View.VISIBLE);
					}else{
						discountTagView.setVisibility(View.GONE);
					}
				}
				
				if(originalPriceLayout != null){
					// The original-price row shows only when original_price is non-empty.
					if(!TextUtils.isEmpty(bean.original_price)){
						originalPriceView.setText(bean.original_price);
						originalPriceLayout.setVisibility(View.VISIBLE);
					}else{
						originalPriceLayout.setVisibility(View.GONE);
					}
				}
				
				this.price = bean.discount_price;
			}else{
				if(priceView != null){
					priceView.setText(bean.original_price);
				}
				if(discountTagView != null){
					discountTagView.setVisibility(View.GONE);
				}
				if(originalPriceLayout != null){
					originalPriceLayout.setVisibility(View.GONE);
				}
				
				this.price = bean.original_price;
			}
			
			// The gear id is set in both branches, whether the gear is discounted or not.
			this.gearsId = bean.gears_id;
		}
	}
}
