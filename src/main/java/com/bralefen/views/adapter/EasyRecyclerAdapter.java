/*
 * List-backed adapter that keeps items in one List and offsets its notifications by
 * innerGetHeaderCount. Mutators change the list and then send the matching fine-grained
 * notification, while setItemsWithoutNotifying and addItemFirst send none. The count and item
 * readers replace a null list with an empty ArrayList, so setItems(null) shows an empty list.
 */
package com.bralefen.views.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class EasyRecyclerAdapter<T> extends BaseEasyRecyclerAdapter<T> {

	/**
	 * The caller's list is stored by reference, so changes made to it outside the adapter show up
	 * only after a later notification.
	 */
	private List<T> mListItems;

	public EasyRecyclerAdapter(Context context, List<T> listItems) {
		super(context);
		setItems(listItems);
	}

	public EasyRecyclerAdapter(Context context){
		super(context);
		mListItems = new ArrayList<T>();
	}

	public EasyRecyclerAdapter(Context context, List<T> listItems, Object listener) {
		super(context,listener);
		setItems(listItems);
	}
	  public EasyRecyclerAdapter(Context context, Object listener) {
		super(context,listener);
		  mListItems = new ArrayList<T>();
	  }
	public void setItems(List<T> listItems) {
		this.mListItems = listItems;
		notifyDataSetChanged();
	}

	public void setItemsWithoutNotifying(List<T> listItems) {
		this.mListItems = listItems;
	}

	public List<T> getItems() {
		return mListItems;
	}
	
	/**
	 * Inserts without notifying, so the caller must refresh the view; both branches leave the item
	 * at index 0.
	 */
	public void addItemFirst(T item) {
		if(mListItems.size()==0){
			mListItems.add(item);
		}else{
			mListItems.add(0,item);
		}
	}

	/**
	 * The notified position adds the header count: with one header and a list now 4 long, position
	 * 4 is inserted.
	 */
	public void addItem(T item) {
		mListItems.add(item);
		notifyItemInserted(mListItems.size()-1+innerGetHeaderCount());
	}

	/**
	 * Removes only the first element that is equal to item; returns false and notifies nothing
	 * when no element matches.
	 */
	public boolean removeItem(T item) {
    	int  position=mListItems.indexOf(item);
		if(position<0){
			return false;
		}
		mListItems.remove(position);
        notifyItemRemoved(position+innerGetHeaderCount());
		return true;
	}
	/**
	 * Notifies the appended range starting at the old count: adding 2 items to a list of 3
	 * notifies positions 3 and 4. An empty collection returns false without touching the list.
	 */
	public boolean addItems(Collection<T> items) {
		if (items.isEmpty()) return false;
		int start = getItemCount();
		if (mListItems.addAll(items)) {
			notifyItemRangeInserted(start,items.size());
			return true;
		}
		return false;
	}
	/**
	 * Removes every element equal to any in items and redraws all rows only if something was
	 * removed.
	 */
	public boolean removeItems(Collection<? extends T> items) {
		if(mListItems == null)
		{
			mListItems = new ArrayList<T>();
		}
		boolean ret = mListItems.removeAll(items);
		if(ret)
		{
			notifyDataSetChanged();
		}
		return ret;
	}

	@Override
	public T getItem(int pos) {
		if(mListItems == null)
		{
			mListItems = new ArrayList<T>();
		}
		return mListItems.get(pos);
	}

	@Override
	public int getItemCount() {
		if(mListItems == null)
		{
			mListItems = new ArrayList<T>();
		}
		return mListItems.size();
	}

	@Override
	public int getRealItemCount() {
		if(mListItems == null)
		{
			mListItems = new ArrayList<T>();
		}
		return mListItems.size();
	}

	/**
	 * Replaces the first equal element with the given one and rebinds that row; nothing happens
	 * when the item is absent.
	 */
	public void myNotifyItemChanged(T item){
		int  position=mListItems.indexOf(item);
		if(position>=0){
			mListItems.set(position,item);
			notifyItemChanged(position+innerGetHeaderCount());
		}

	}
	/**
	 * Writes item at position and sends a non-null payload, so binding takes the payload path and
	 * onSetValues receives that object. A position past the end makes set throw.
	 */
	public void myNotifyItemChanged(int position,T item){
		if(position>=0){
			mListItems.set(position,item);
			notifyItemChanged(position+innerGetHeaderCount(),new Object());
		}

	}

}
