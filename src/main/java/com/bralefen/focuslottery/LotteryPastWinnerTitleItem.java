/*
 * A header row for one lottery round. It shows the round number with its participant count, the
 * winner count and the time, and it forwards clicks on the whole row to a listener so the adapter
 * can expand or collapse that round's winners. The bound InfoList is kept so the click handler can
 * read the current round through getInfoList.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.focuslottery.bean.InfoList;
import com.bralefen.utils.StringUtils;

public class LotteryPastWinnerTitleItem extends RelativeLayout {

    private Context context;
    private View rootView;

    private TextView timesView;
    private TextView winnerCountView;
    private TextView timeView;

    private InfoList infoList;

    /**
     * All three constructors inflate the same layout through initViews. The adapter uses this
     * context-only constructor.
     */
    public LotteryPastWinnerTitleItem(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public LotteryPastWinnerTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public LotteryPastWinnerTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.lottery_past_winner_title_item, this, true);
        timesView = (TextView) findViewById(R.id.title_item_times);
        winnerCountView = (TextView) findViewById(R.id.title_item_people_winner);
        timeView = (TextView) findViewById(R.id.title_item_time);
    }

    public void bind(InfoList infoList, final LotteryPastWinnerItemClickListener listener){
        // The round is stored before the null check, so getInfoList returns null for an empty
        // binding.
        this.infoList = infoList;
        if (infoList == null) {
            // A no-op listener replaces any earlier one, so a reused header bound to null does
            // nothing when tapped. The texts fall back to "0" placeholders.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            timesView.setText(StringUtils.getString(R.string.lottery_phase_num, new Object[]{"0", "0"}));
            winnerCountView.setText(StringUtils.getString(R.string.lottery_phase_winner, new Object[]{"0"}));
            timeView.setText("");
        }else{
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onTitleClick();
                    }
                }
            });
            // nper and join_num fill the two slots of lottery_phase_num, and addtime is shown as
            // is through string concatenation.
            timesView.setText(StringUtils.getString(R.string.lottery_phase_num, new Object[]{infoList.nper, infoList.join_num}));
            winnerCountView.setText(StringUtils.getString(R.string.lottery_phase_winner, new Object[]{infoList.win_num}));
            timeView.setText(""+infoList.addtime);
        }
    }

    /**
     * The adapter's click handler calls this at tap time to find which round was tapped.
     */
    public InfoList getInfoList(){
        return infoList;
    }


    public interface LotteryPastWinnerItemClickListener{
        void onTitleClick();
    }


}
