/*
 * Holds three fixed price cells and remembers which one is selected as an index from 0 to 2.
 * setData gives each cell the bean at the same list index, or null when the list is shorter, then
 * repaints the selection. A click sets the index from the clicked cell's id, repaints, and reports
 * the index and its bean, or null, to the listener. The index is kept across setData calls, so it
 * can point at a cell that has no bean.
 */
package com.bralefen.fansgroup.viewv2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean;
import com.bralefen.utils.LivingLog;

import java.util.List;

public class FansGroupPriceView extends LinearLayout implements View.OnClickListener {
  private static final String TAG = "FansGroupPriceView";
  private Context context;

  private FansGroupPriceItemView itemView0;
  private FansGroupPriceItemView itemView1;
  private FansGroupPriceItemView itemView2;

  private List<FansGroupPriceBean> priceBeans;
  /**
   * The first cell is selected by default.
   */
  private int selectedPosition = 0;

  ClickListener clickListener;

  public FansGroupPriceView(Context context) {
    super(context);
    initView(context);
  }

  public FansGroupPriceView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public FansGroupPriceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.fans_group_price_view, this);
    this.itemView0 = (FansGroupPriceItemView) findViewById(R.id.price_item_view_0);
    this.itemView0.setOnClickListener(this);
    this.itemView1 = (FansGroupPriceItemView) findViewById(R.id.price_item_view_1);
    this.itemView1.setOnClickListener(this);
    this.itemView2 = (FansGroupPriceItemView) findViewById(R.id.price_item_view_2);
    this.itemView2.setOnClickListener(this);
  }

  /**
   * Marks exactly one cell as selected. An index outside 0–2 would leave all three states
   * unchanged.
   */
  private void updateSelection() {
    switch (selectedPosition) {
      case 0:
        itemView0.setSelected(true);
        itemView1.setSelected(false);
        itemView2.setSelected(false);
        break;
      case 1:
        itemView0.setSelected(false);
        itemView1.setSelected(true);
        itemView2.setSelected(false);
        break;
      case 2:
        itemView0.setSelected(false);
        itemView1.setSelected(false);
        itemView2.setSelected(true);
        break;
    }
  }

  /**
   * @param datas 产品数据
   * @param stage 粉丝团等级
   */
  public void setData(List<FansGroupPriceBean> datas, int stage) {
    // A null list changes nothing: the cells and the previous priceBeans stay as they were.
    if (datas == null) {
      LivingLog.log(TAG, "**setData**数据为空!datas=" + datas);
      return;
    }
    this.priceBeans = datas;
    // With two beans, for example, cells 0 and 1 get them and cell 2 gets null, which hides its
    // discount. Every cell gets the same stage.
    if (this.priceBeans != null && this.priceBeans.size() > 0) {
      itemView0.setFansGroupPriceBean(this.priceBeans.get(0), stage);
    } else {
      itemView0.setFansGroupPriceBean(null, stage);
    }
    if (this.priceBeans != null && this.priceBeans.size() > 1) {
      itemView1.setFansGroupPriceBean(this.priceBeans.get(1), stage);
    } else {
      itemView1.setFansGroupPriceBean(null, stage);
    }
    if (this.priceBeans != null && this.priceBeans.size() > 2) {
      itemView2.setFansGroupPriceBean(this.priceBeans.get(2), stage);
    } else {
      itemView2.setFansGroupPriceBean(null, stage);
    }
    // Repaints with the selection kept from before, since setData does not reset it.
    updateSelection();
  }

  @Override
  public void onClick(View v) {
    // The cells are told apart by their layout ids. A view with any other id leaves the selection
    // unchanged, but the listener is still notified.
    if (v.getId() == R.id.price_item_view_0) {
      selectedPosition = 0;
    } else if (v.getId() == R.id.price_item_view_1) {
      selectedPosition = 1;
    } else if (v.getId() == R.id.price_item_view_2) {
      selectedPosition = 2;
    }
    updateSelection();
    if (clickListener != null) {
      // 如果有产品数据的话
      if (priceBeans != null && selectedPosition < priceBeans.size()) {
        clickListener.onPriceSelected(selectedPosition, priceBeans.get(selectedPosition));
      } else { // 否则就没有
        clickListener.onPriceSelected(selectedPosition, null);
      }
    }
  }

  public int getSelectPosition() {
    return selectedPosition;
  }
  public void setSelectPostion(int postion) {
    // Only 0, 1 and 2 are accepted. Unlike a click, this does not notify the listener.
    if (postion < 0 || postion >= 3) {
      throw new IllegalArgumentException("参数postion不在有效范围[0,3)之间!!!");
    }
    this.selectedPosition = postion;
    updateSelection();
  }

  public FansGroupPriceBean getSelectedPriceBean() {
    if (selectedPosition < 0 || selectedPosition >= 3) {
      return null;
    }
    // A null or shorter list gives null, the same as the click path.
    if (priceBeans != null && selectedPosition < priceBeans.size()) {
      return priceBeans.get(selectedPosition);
    }
    return null;
  }

  public interface ClickListener {
    void onPriceSelected(int position, FansGroupPriceBean bean);
  }

  public void setClickListener(ClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
