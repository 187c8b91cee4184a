/*
 * Runs items across the view one after another, taking FlyItemView children from an idle pool in
 * flyQueue and tracking those in flight in movingViews. startFly takes a pooled view, or creates
 * and adds one if the pool is empty, and shows the item. When a flying view reports through
 * onFlyPassed a value p below half the width, the next item is pulled from the FlyItemProvider, so
 * items chain without outside calls. onFlyEnd returns finished views to the pool. A provider must
 * be set before any view reports progress, and cancelMoving, setNotAvailable and setAvailable move
 * state from outside.
 */
package com.bralefen.detail.fly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FlyView extends RelativeLayout implements FlyItemView.onFlyListener {
	
	/**
	 * Values for state: stateRunning after a successful startFly, stateIdle when the provider runs
	 * dry or after a cancel or failure, and stateUnavailable to make onFlyPassed ignore callbacks.
	 */
	public static final int stateIdle = 1;
	public static final int stateRunning = 2;
	public static final int stateUnavailable = 3;
	
	public static final int defaultTextMax = 2;
	private int textMax = defaultTextMax;
	
	private int state = stateIdle;
	
	private int animationDuration;
	private boolean anchor;
	
	/**
	 * Idle item views; a view moves from here to movingViews in startFly and back in onFlyEnd.
	 */
	private LinkedList<FlyItemView> flyQueue = new LinkedList<FlyItemView>();  
	private LinkedList<FlyItemView> movingViews = new LinkedList<FlyItemView>();
	
	private FlyItemProvider itemProvider;
    private LogManager logger = LogManager.getInstance();
	
	public interface FlyItemProvider {
		FlyItem nextItem();
	}
	
	public FlyView(Context context) {
		super(context,null);
	}
	
	public FlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setTextMax(defaultTextMax);
	}
	
	/**
	 * Rebuilds the pool from scratch: every child and both lists are dropped, then textMax fresh
	 * invisible views are added, so any views in flight are discarded too.
	 */
	public void setTextMax(int _textMax) {
		textMax = _textMax;
		
		removeAllViews();
		flyQueue.clear();
		movingViews.clear();
		
		for (int i = 0; i < _textMax; i++) {
			FlyItemView view = createItemView();
			this.flyQueue.add(view);
			this.addView(view);
		}
	}


	public void setZhubo(boolean zhubo) {
		anchor=zhubo;
	}


	private FlyItemView createItemView() {
		FlyItemView view = new FlyItemView(getContext());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		view.setLayoutParams(params);
		view.setVisibility(View.INVISIBLE);
		view.setOnFlyListener(this);
		return view;
	}

	public void startFly(FlyItem item) {
		try {
			// 满了
			FlyItemView view = this.flyQueue.poll();
			if (view == null) {
				view = createItemView();
				this.addView(view);
				logger.handleLogEvent("FlyItem_manager","flyitemview for use:"+dumpState());
			}
			movingViews.add(view);
			// The fourth argument is the width minus one textMax-th of it: for a width of 1000 it
			// is 500 with textMax 2 and 750 with textMax 4. A textMax of 0 throws an
			// ArithmeticException here, which the catch turns into stateIdle.
			view.show(item, getWidth(), animationDuration, getWidth() - getWidth()/textMax, anchor);
			state = stateRunning;
		} catch (Exception e) {
			logger.handleLogEvent("FlyItem_manager", "startAnimator exception:"+e.getMessage());
			logger.handleLogEvent("FlyItem_manager", dumpState());
			state = stateIdle;
		}
	}

	private String dumpState() {
		StringBuilder sb = new StringBuilder();
		{
			sb.append("flyQueue size:"+flyQueue.size());
			sb.append("\n");
			for (int i = 0; i < flyQueue.size(); i++) {
				FlyItemView view = flyQueue.get(i);
				sb.append("flyQueue"+i+" " +
						view.getLeft()+"," +
						view.getTop()+"," +
						view.getRight()+"," +
						view.getBottom());
			}
		}
		{
			sb.append("\n");
			sb.append("mCurrentMovings size :"+movingViews.size());
			for(int i=0;i<movingViews.size();i++){
				FlyItemView view = movingViews.get(i);
				sb.append("mCurrentMovings"+i+" " +
						view.getLeft()+"," +
						view.getTop()+"," +
						view.getRight()+"," +
						view.getBottom());
			}
		}
		
		
		return sb.toString();
	}

	@Override
	public boolean onFlyPassed(FlyItemView view, float p) {
		if (state == stateUnavailable) {
			return true;
		}

		
		// For a width of 1000, p of 499 starts the next item and p of 500 returns false, so the
		// handoff happens once p drops below 500.
		if (p < getWidth() / 2) {
			FlyItem next = itemProvider.nextItem();
			if (next != null) {
				startFly(next);
			} else {
				state = stateIdle;
			}
			return true;
		}
		return false;
	}
	

	
	public void setAnimationDuration(int ms) {
		animationDuration = ms;
	}
	

	public void setFlyItemProvider(FlyItemProvider provider) {
		this.itemProvider = provider;
	}

	public int getState() {
		return state;
	}

	public void setOnFlyItemClickListener(FlyItemView.OnFlyItemClickListener listener ){
        for(FlyItemView flyItemView:flyQueue) {
            flyItemView.setOnAnimItemClickListener(listener);
        }
	}

	@Override
	public void onFlyEnd(FlyItemView view) {
		LivingLog.e("FlyItem_manager","animation onAnimationEnd callback");
		// Only a view still tracked as moving is pooled again, so repeated end callbacks for one
		// view add it to flyQueue at most once.
		if (movingViews.remove(view)) {
			flyQueue.add(view);
		}
	}

	public void cancelMoving(){
		// While views are reset, stateUnavailable makes any onFlyPassed callback return without
		// pulling another item.
		state=stateUnavailable;
		List<FlyItemView> copyList=new ArrayList<>();
		copyList.addAll(movingViews);
		{
			for(int i=0;i<copyList.size();i++){
				FlyItemView item=copyList.get(i);
				if(item!=null){
					item.reset();
				}
			}
			copyList.clear();
		}
		movingViews.clear();
		state=stateIdle;
	}
	public void cancelMovingIfRunning(){
		if(state==stateRunning) {
			List<FlyItemView> copyList=new ArrayList<>();
			copyList.addAll(movingViews);
			{
				for(int i=0;i<copyList.size();i++){
					FlyItemView item=copyList.get(i);
					if(item!=null){
						item.reset();
					}
				}
				copyList.clear();
			}
			movingViews.clear();
			state=stateIdle;
		}
	}
	/**
	 * Afterwards the pool is empty, so each later startFly creates and adds a new view.
	 */
	public void recycleIdleViews(){
		for(FlyItemView view:flyQueue){
			if(view!=null) {
				view.release();
			}
		}
		flyQueue.clear();
	}
	public void setAvailable(){
		if(state==stateUnavailable){
			state=stateIdle;
		}
	}

	/**
	 * cancelMoving ends in stateIdle, so stateUnavailable has to be set after it; setAvailable
	 * turns it back to stateIdle.
	 */
	public void setNotAvailable(){
		cancelMoving();
		state=stateUnavailable;
	}


}
