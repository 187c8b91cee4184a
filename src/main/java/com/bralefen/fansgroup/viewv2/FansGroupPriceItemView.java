/*
 * Shows one price option. The price text is built from the bean's amount and days, with a
 * background chosen by stage. A discount label is shown only when the bean's ratio is strictly
 * between 0 and 1. The label starts hidden and is checked again on every setFansGroupPriceBean
 * call.
 */
package com.bralefen.fansgroup.viewv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean;
import com.bralefen.utils.StringUtilsLite;

public class FansGroupPriceItemView extends RelativeLayout {

  private static final String TAG = "FansGroupPriceItemView";
  private Context context;
  private FansGroupPriceBean priceBean;
  private int stage;

  private TextView priceText;
  private TextView discountText;


  public FansGroupPriceItemView(Context context) {
    super(context);
    initView(context);
  }

  public FansGroupPriceItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public FansGroupPriceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.fans_group_price_item_view, this);
    this.priceText = (TextView) findViewById(R.id.tv_fans_group_price);
    this.discountText = (TextView) findViewById(R.id.tv_discount);
    // Keeps the discount hidden until a bean with a usable ratio arrives.
    if (discountText.getVisibility() != View.GONE) {
      discountText.setVisibility(View.GONE);
    }
  }

  public void setFansGroupPriceBean(FansGroupPriceBean priceBean, int stage) {
    this.priceBean = priceBean;
    // A null bean leaves the old price text in place, but the background is still updated and the
    // discount is hidden.
    if (priceBean != null) {
      this.priceText.setText(StringUtilsLite.getAppString(R.string.fans_group_price_str, priceBean.amount, priceBean.day));
    }
    this.stage = stage;
    // The stage background is applied even when the bean is null.
    int tvFansGroupPriceBgStageDrawableResId = ClubInfo.getStageConfig(this.stage).tvFansGroupPriceBgStageDrawableResId;
    priceText.setBackgroundResource(tvFansGroupPriceBgStageDrawableResId);
    // 更新折扣
    if (priceBean == null || priceBean.ratio >= 1.0f || priceBean.ratio <= 0) {
      discountText.setVisibility(View.GONE);
    } else {
      discountText.setVisibility(View.VISIBLE);
      // The ratio is scaled to a percentage and truncated. For example, 0.5 gives 50, which is a
      // whole tenth, so the integer form shows 5. A ratio of 0.75 gives 75, so the float form
      // shows 7.5.
      int value = (int)(priceBean.ratio * 100);
      if (value % 10 == 0) { // 整数折扣不显示小数
        int xIndex = value / 10;
        discountText.setText(StringUtilsLite.getAppString(R.string.fans_group_price_discount_int_str, xIndex));
      } else {
        discountText.setText(StringUtilsLite.getAppString(R.string.fans_group_price_discount_float_str, value * 0.1f));
      }
    }
  }

  public FansGroupPriceBean getPriceBean() {
    return priceBean;
  }
}
