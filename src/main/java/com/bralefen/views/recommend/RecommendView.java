/*
 * Rotates a list of recommendations three at a time through a two-page ViewSwitcher, each page
 * holding three RecommendItemView tiles. setData fills the visible and the hidden page from mList,
 * with mCount as the next index, wrapping past the end. While attached and started, setTimer
 * schedules a switch every 3000 ms if the list has more than three items; each switch flips
 * isShowOneView, plays the new page, stops the old one, reschedules itself and 1000 ms later
 * refills the hidden page. A list arriving after the first waits in mCacheList until changeList
 * swaps it in on a wrap.
 */
package com.bralefen.views.recommend;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.CommonJumpData;
import com.prinono.zego.bean.PartyAnchorRecommendListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendView extends RelativeLayout implements View.OnClickListener,WeakHandler.IHandler {
    private ViewSwitcher mViewSwitcher;
    private RecommendItemView one1, one2, one3, two1, two2, two3;
    /**
     * True only when the current or cached list holds more than three items; with three there is
     * no second set to show, so no switch is scheduled.
     */
    private AtomicBoolean isCanSwitch = new AtomicBoolean(false);
    /**
     * True while the page of one1..one3 is showing; picks which page setTimer plays, and
     * initNextPage fills the other one.
     */
    private AtomicBoolean isShowOneView = new AtomicBoolean(true);
    /**
     * Set when setData stores a new list in mCacheList; changeList clears it after swapping that
     * list in.
     */
    private AtomicBoolean isNeedUpdateList = new AtomicBoolean(false);
    /**
     * Both isStart and isAttach must be true for setTimer to play tiles and schedule switches.
     */
    private boolean isStart = true;
    private static final long DELAYED_TIME = 3000;
    private static final int MSG_SWITCH = 6800;
    private static final int MSG_INIT_VIEW = 6801;
    private boolean isAttach = false;
    /**
     * Created with the main looper and this view as its IHandler; it carries MSG_SWITCH and
     * MSG_INIT_VIEW.
     */
    private WeakHandler mHandler = new WeakHandler(this, Looper.getMainLooper());
    private ArrayList<PartyAnchorRecommendListBean> mList = new ArrayList<>();
    private ArrayList<PartyAnchorRecommendListBean> mCacheList = new ArrayList<>();
    private AtomicBoolean isUseCacheList = new AtomicBoolean(false);
    /**
     * Index in mList of the next item to place; each page fill advances it by three, wrapping past
     * the end.
     */
    private AtomicInteger mCount = new AtomicInteger(0);
    private RecommendClickListener mRecommendClickListener=null;

    public interface RecommendClickListener{
        void onClickItem(CommonJumpData data);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.lJ, this);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.Xh);

        one1 = (RecommendItemView) view.findViewById(R.id.Jz);
        one1.setOnClickListener(this);
        one2 = (RecommendItemView) view.findViewById(R.id.JA);
        one2.setOnClickListener(this);
        one3 = (RecommendItemView) view.findViewById(R.id.JB);
        one3.setOnClickListener(this);
        two1 = (RecommendItemView) view.findViewById(R.id.JC);
        two1.setOnClickListener(this);
        two2 = (RecommendItemView) view.findViewById(R.id.JD);
        two2.setOnClickListener(this);
        two3 = (RecommendItemView) view.findViewById(R.id.JE);
        two3.setOnClickListener(this);

        mViewSwitcher.setOutAnimation(getContext(), R.anim.aC);
        mViewSwitcher.setInAnimation(getContext(), R.anim.aD);
    }

    /**
     * Lists shorter than three are ignored. The first accepted list fills both pages and starts
     * the visible tiles; any later list only goes to mCacheList, so the tiles keep the old items
     * until the index wraps and changeList runs.
     */
    public void setData(List<PartyAnchorRecommendListBean> list){
        if(list==null||list.size()<3){
            return;
        }

        if(mList==null){
            mList=new ArrayList<>();
        }

        if(mList.size()==0){
            mList.addAll(list);
            initWillShowPage(isShowOneView.get());
            initNextPage();
            one1.postInvalidate();
            one1.startPlay();
            one2.startPlay();
            one3.startPlay();
        }else{
            mCacheList=new ArrayList<>();
            mCacheList.addAll(list);
            isNeedUpdateList.set(true);
        }

        if((mList!=null&&mList.size()>3)||(mCacheList!=null&&mCacheList.size()>3)){
            isCanSwitch.set(true);
        }else{
            isCanSwitch.set(false);
        }
        setTimer();
    }

    /**
     * onStart and onStop come from the owner; onStop removes the pending switch through setTimer.
     */
    public void onStart() {
        isStart = true;
        setTimer();
    }

    public void onStop() {
        isStart = false;
        setTimer();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
        setTimer();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        setTimer();
    }

    /**
     * Called on every state change. When attached and started it plays the visible page's tiles
     * and, if switching is allowed, replaces any pending MSG_SWITCH with one due in 3000 ms;
     * otherwise it only removes a pending switch.
     */
    private void setTimer() {
        if (isAttach && isStart) {
            try {
                if (isShowOneView.get()) {
                    one1.startPlay();
                    one2.startPlay();
                    one3.startPlay();
                } else {
                    two1.startPlay();
                    two2.startPlay();
                    two3.startPlay();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (isAttach && isStart && isCanSwitch.get()) {
            if (mHandler != null) {
                // Removing before sending keeps at most one switch pending, so repeated setTimer
                // calls restart the 3000 ms wait rather than stacking switches.
                mHandler.removeMessages(MSG_SWITCH);
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH, DELAYED_TIME);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SWITCH);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SWITCH:
                showNextPage();
                break;
            case MSG_INIT_VIEW:
                initNextPage();
                break;
            default:
                break;
        }
    }

    /**
     * Flips isShowOneView before showNext and setTimer, so setTimer plays the page that is coming
     * in and queues the next switch.
     */
    private void showNextPage() {
        if (isShowOneView.get()) {
            isShowOneView.set(false);
            two1.startPlay();
            two2.startPlay();
            two3.startPlay();
            one1.stopPlay();
            one2.stopPlay();
            one3.stopPlay();
        } else {
            isShowOneView.set(true);
            one1.startPlay();
            one2.startPlay();
            one3.startPlay();
            two1.stopPlay();
            two2.stopPlay();
            two3.stopPlay();
        }
        mViewSwitcher.showNext();
        setTimer();
        if (mHandler != null) {
            // The hidden page is refilled 1000 ms later via MSG_INIT_VIEW; initNextPage picks the
            // page opposite isShowOneView, which is the one just switched out.
            mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW, 1000);
        }
    }

    /**
     * Places the three items from mCount onward into the chosen page, wrapping to the start of
     * mList. The == size - 1 branch is tested first, so the >= size - 2 branch covers only mCount
     * == size - 2. Example with five items: the first setData fills page one with 0,1,2 (mCount
     * 3), then page two with 3,4,0 (mCount 1); later fills give 1,2,3 (mCount 4) and 4,0,1 (mCount
     * 2).
     */
    private void initWillShowPage(boolean isInitOne) {
        if(mList==null){
            return;
        }
        // With exactly three items every fill places 0,1,2, and isCanSwitch stays false, so the
        // page never changes.
        if (isInitOne) {
            if (mCount.get() >= mList.size()) {
                // Swapping in a cached list here resets mCount to 0, and the page then starts from
                // the new list's first item.
                changeList();

                PartyAnchorRecommendListBean listBean1 = mList.get(0);
                if (listBean1 != null) {
                    one1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(1);
                if (listBean2 != null) {
                    one2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(2);
                if (listBean3 != null) {
                    one3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(3);
            } else if(mCount.get() == mList.size() - 1) {
                PartyAnchorRecommendListBean listBean1 = mList.get(mCount.get());
                if (listBean1 != null) {
                    one1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(0);
                if (listBean2 != null) {
                    one2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(1);
                if (listBean3 != null) {
                    one3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(2);
                // changeList runs after these reads; if it swaps in a new list it overrides mCount
                // with 0, so the next fill starts at the new list's first item.
                changeList();
            }else if(mCount.get()>= mList.size() -2){
                PartyAnchorRecommendListBean listBean1 = mList.get(mCount.get());
                if (listBean1 != null) {
                    one1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(mCount.get() + 1);
                if (listBean2 != null) {
                    one2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(0);
                if (listBean3 != null) {
                    one3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(1);
                changeList();
            } else{
                PartyAnchorRecommendListBean listBean1 = mList.get(mCount.get());
                if (listBean1 != null) {
                    one1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(mCount.get() + 1);
                if (listBean2 != null) {
                    one2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(mCount.get() + 2);
                if (listBean3 != null) {
                    one3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(mCount.get()+3);
            }
        } else {
            // Mirrors the page-one branches above, filling two1..two3 instead.
            if (mCount.get() >= mList.size()) {
                changeList();
                PartyAnchorRecommendListBean listBean1 = mList.get(0);
                if (listBean1 != null) {
                    two1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(1);
                if (listBean2 != null) {
                    two2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(2);
                if (listBean3 != null) {
                    two3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(3);
            } else if (mCount.get() == mList.size() - 1) {
                PartyAnchorRecommendListBean listBean1 = mList.get(mCount.get());
                if (listBean1 != null) {
                    two1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(0);
                if (listBean2 != null) {
                    two2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(1);
                if (listBean3 != null) {
                    two3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(2);
                changeList();
            }else if(mCount.get() >= mList.size()-2){
                PartyAnchorRecommendListBean listBean1 = mList.get(mCount.get());
                if (listBean1 != null) {
                    two1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(mCount.get() + 1);
                if (listBean2 != null) {
                    two2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(0);
                if (listBean3 != null) {
                    two3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(1);
                changeList();
            }else{
                PartyAnchorRecommendListBean listBean1 = mList.get(mCount.get());
                if (listBean1 != null) {
                    two1.setData(listBean1.getAvatar(), listBean1.getNickname(), listBean1.getJump_data());
                }
                PartyAnchorRecommendListBean listBean2 = mList.get(mCount.get() + 1);
                if (listBean2 != null) {
                    two2.setData(listBean2.getAvatar(), listBean2.getNickname(), listBean2.getJump_data());
                }
                PartyAnchorRecommendListBean listBean3 = mList.get(mCount.get() + 2);
                if (listBean3 != null) {
                    two3.setData(listBean3.getAvatar(), listBean3.getNickname(), listBean3.getJump_data());
                }
                mCount.set(mCount.get() + 3);
            }
        }
    }

    /**
     * Does nothing unless a new list is pending and holds more than three items; a pending list of
     * three or fewer stays cached and the flag stays set.
     */
    private void changeList(){
        if(!isNeedUpdateList.get()){
            return;
        }

        if(mCacheList!=null&&mCacheList.size()>3){
            mList.clear();
            // mList now refers to the cached list itself and mCacheList becomes null; setData
            // creates a new cache list on its next call.
            mList=mCacheList;
            mCacheList=null;
            mCount.set(0);
            isNeedUpdateList.set(false);

            if((mList!=null&&mList.size()>3)){
                isCanSwitch.set(true);
            }else{
                isCanSwitch.set(false);
            }
        }

    }

    private void initNextPage() {
        initWillShowPage(!isShowOneView.get());
    }

    @Override
    public void onClick(View v) {
        if(v==null){
            return;
        }
        if(v instanceof RecommendItemView ){
            if(v.getTag()!=null&&v.getTag() instanceof CommonJumpData){
                CommonJumpData data= (CommonJumpData) v.getTag();
                if(mRecommendClickListener!=null){
                    mRecommendClickListener.onClickItem(data);
                }
            }
        }
    }

    public void setRecommendClickListener(RecommendClickListener listener){
        mRecommendClickListener=listener;
    }
}
