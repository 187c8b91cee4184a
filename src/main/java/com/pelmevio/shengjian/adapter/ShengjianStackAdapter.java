/*
 * Supplies a swipe-stack widget with one SwipeStackItemView per match entry, held in an in-memory
 * list that callers fill with addMatches and empty with clearMatches. getView reuses a recycled
 * view when it is given one and binds the match at that position. It also wires the view's play
 * icon to pass the view and its audio URL to the listener given at construction.
 */
package com.pelmevio.shengjian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmevio.shengjian.bean.AudioMatchInfo;
import com.pelmevio.shengjian.view.SwipeStackItemView;

import java.util.ArrayList;
import java.util.List;

public class ShengjianStackAdapter extends BaseAdapter {

    private Context context;
    private OnShengjianClickListener clickListener;
    private List<AudioMatchInfo.MatchListBean> matchList = new ArrayList<AudioMatchInfo.MatchListBean>();

    public ShengjianStackAdapter(Context context, OnShengjianClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the widget learns of the change
     * only when a later addMatches notifies.
     */
    public void clearMatches() {
        matchList.clear();
    }

    /**
     * Appends to the entries already held rather than replacing them, then tells the widget to
     * redraw.
     */
    public void addMatches(List<AudioMatchInfo.MatchListBean> matches) {
        matchList.addAll(matches);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public List<AudioMatchInfo.MatchListBean> getMatchList() {
        return matchList;
    }


    @Override public int getCount() {
        return matchList != null ? matchList.size() : 0;
    }

    @Override public Object getItem(int position) {
        return getMatchAt(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across clear and add.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for any position at or past the list size instead of throwing.
     */
    public AudioMatchInfo.MatchListBean getMatchAt(int pos) {
        return matchList != null && pos < matchList.size() ? matchList.get(pos) : null;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and must be a SwipeStackItemView, because of the cast
        // below.
        if (convertView == null) {
            convertView = new SwipeStackItemView(context);
        }
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AudioMatchInfo.MatchListBean match = getMatchAt(position);

        if (match != null) {
            final SwipeStackItemView itemView = ((SwipeStackItemView) convertView);
            itemView.bindMatchInfo(match);

            // The click listener is replaced on every bind, and getAudioUrl is read at click time,
            // so a recycled view reports the clip it currently shows.
            itemView.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(itemView, itemView.getAudioUrl());
                    }
                }
            });

        }

        return convertView;
    }

    public interface OnShengjianClickListener {
        void onItemClick(SwipeStackItemView view, String audioUrl);
    }
}
