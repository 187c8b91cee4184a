/*
 * A dialog that lets the user pick a prize count from 1 to 10 on a wheel and hands the choice to a
 * listener when the top bar's right button is pressed. initViews fills the wheel with the strings
 * "1" to "10", so wheel index i stands for the number i + 1. setSelectedNumber and onClick both
 * apply that offset. setSelectedNumber reads numAdapter, which is only created in initViews, so it
 * must be called after initViews has run.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.view.View;

import com.bralefen.R;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class LotteryNumDialog extends BaseLotteryDialog implements View.OnClickListener {

    private WheelView numWheel;
    private ArrayWheelAdapter numAdapter;

    private LotteryNumSelectListener selectListener;

    public LotteryNumDialog(Context context) {
        super(context, R.style.imchatDialog);


    }

    @Override
    protected void initViews() {
        // 初始化奖品数量的选择
        numWheel = (WheelView) findViewById(R.id.lottery_num_wheel);
        // The adapter takes a String array, so the numbers are built as strings; index 0 holds "1"
        // and index 9 holds "10".
        List<String> numList = new ArrayList<>();
        for (int i=1; i<=10; i++){
            numList.add(String.valueOf(i));
        }
        String[] nums = numList.toArray(new String[0]);
        numAdapter = new ArrayWheelAdapter(getContext(), nums);
        numAdapter.setItemResource(R.layout.wheel_text_lottery_center_layout);
        numAdapter.setItemTextResource(R.id.wheel_text_center);
        // This listener only logs the new index. The chosen value is read from getCurrentItem when
        // the user confirms.
        numWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                LivingLog.e("xyz-lot", "select value:" + (newValue));
            }
        });
        numWheel.setViewAdapter(numAdapter);

        LotteryTopBar topBar = (LotteryTopBar) findViewById(R.id.lottery_num_topbar);
        topBar.setTitle(StringUtils.getString(R.string.lottery_prize_num,new Object[0]));
        // The dialog handles both top bar buttons in its own onClick.
        topBar.setTopBarListener(this);

    }



    public void setSelectListener(LotteryNumSelectListener listener){
        this.selectListener = listener;
    }

    public void setSelectedNumber(int selectedNumber){
        int itemCount = numAdapter.getItemsCount();
        // Converts the number to a wheel index and clamps it into range. For example, 3 gives
        // index 2; 0 or a negative number gives index 0, which shows "1"; 15 gives itemCount - 1 =
        // 9, which shows "10".
        int needSelectIndex = selectedNumber - 1;
        if (needSelectIndex < 0){
            needSelectIndex = 0;
        }else if (needSelectIndex >= itemCount){
            needSelectIndex = itemCount - 1;
        }
        numWheel.setCurrentItem(needSelectIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_num_dialog;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.RightPushAnimation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lottery_dialog_top_back:
                dismiss();
                break;
            case R.id.lottery_dialog_top_right:
                // Converts the index back to a number, so index 4 yields 5. The listener is
                // optional, and the dialog closes whether or not one is set.
                int num = numWheel.getCurrentItem() + 1;
                if (selectListener != null){
                    selectListener.onNumberSelected(num);
                }
                dismiss();
                break;
        }

    }

    /**
     * Receives the chosen number, always between 1 and 10.
     */
    public interface LotteryNumSelectListener{
        void onNumberSelected(int number);
    }


}
