/*
 * Feeds a RecyclerView with gift-record rows from the public items list and picks a layout from
 * each bean's item type. Type 1 rows show the sender text and a time, and type 2 rows show a
 * single line of cxt text that serves as the list footer. Each holder remembers the position it
 * was last bound to. Its click listeners look up the bean at that position and hand it to the
 * matching listener, if one is set. editMode is read only while binding, so a change shows on rows
 * bound after it.
 */
package com.pelmevio.giftrecord;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Any of these listeners may stay null, and a click on the matching view then does nothing.
     */
    private OnLoadMoreListener loadMoreListener;
    private OnContentClickListener contentClickListener;
    private OnMsgClickListener msgClickListener;

    /**
     * Read only in ItemHolder.bind. Setting it does not refresh any rows, so rows already on
     * screen keep their icon state until they are rebound.
     */
    public boolean editMode;



    /**
     * The dialog edits this list directly and keeps a type 2 footer bean as its last element. The
     * RecyclerView sees changes only after a notify call.
     */
    public List<GiftRecordItemBean> items=new ArrayList<>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.i("zsn","GiftRecordAdapter---onCreateViewHolder:");
        RecyclerView.ViewHolder viewHolder = null;

        // viewType comes from getItemViewType, so 1 and 2 are the beans' own item types. Any other
        // value reaches the default branch.
        switch (viewType) {
            case 1:
                // Inflating with a null parent means the row's root does not get layout parameters
                // from the RecyclerView.
                viewHolder = new ItemHolder(View.inflate(parent.getContext(), R.layout.fH, null));
                break;
            case 2:
                viewHolder = new EmptyItemHolder(View.inflate(parent.getContext(), R.layout.fI, null));
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.i("zsn","GiftRecordAdapter---onBindViewHolder:");
        // The casts rely on onCreateViewHolder having built the holder class that matches the same
        // type.
        switch (getItemViewType(position)){
            case 1:
                ((ItemHolder) holder).bind(position);
                break;

            case 2:
                ((EmptyItemHolder) holder).bind(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        return items == null || items.size() <= 0 ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only a non-null bean supplies its own type. Otherwise the base adapter's default type is
        // returned.
        if (items != null && items.size() > 0) {
            GiftRecordItemBean data = items.get(position);
            if (data != null) {
                return data.getItemType();
            }
        }
        return super.getItemViewType(position);
    }


    public void setEditMode(boolean editMode){
        this.editMode=editMode;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the position last passed to bind. Both click listeners read the bean through it,
         * so a click acts on whatever bean sits at that index in items at click time.
         */
        private int position;
        private RelativeLayout container;
        private TextView contentView;
        private TextView timeView;
        private ImageView deleteView;

        public ItemHolder(View itemView) {
            super(itemView);

            container=itemView.findViewById(R.id.jq);
            contentView=itemView.findViewById(R.id.ju);
            timeView=itemView.findViewById(R.id.Sh);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is created once per holder but looks up the bean on each click,
                    // so a recycled holder reports the row it was most recently bound to.
                    GiftRecordItemBean data = items != null ? items.get(position) : null;
                    if(contentClickListener!=null){
                        contentClickListener.onContentClick(data);
                    }
                }
            });

            deleteView=itemView.findViewById(R.id.Ab);
            // This icon is visible only in edit mode. It reports its row to the msg listener, not
            // to the content listener.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GiftRecordItemBean data = items != null ? items.get(position) : null;
                    if(msgClickListener!=null){
                        msgClickListener.onMsgClick(data);
                    }
                }
            });

        }



        public void bind(int position) {
            this.position = position;

            GiftRecordItemBean data = items.get(position);
            // For a null bean the method returns without touching any view.
            if(data!=null){

                if(editMode){
                    deleteView.setVisibility(View.VISIBLE);
                }else{
                    deleteView.setVisibility(View.GONE);
                }

                // Text is set only when buildSenderText returns a builder, which happens only when
                // the bean has a sender.
                SpannableStringBuilder spannableStringBuilder = buildSenderText(data);
                if(spannableStringBuilder!=null){
                    contentView.setText(spannableStringBuilder);
                }

                // time is multiplied by 1000 because Date takes milliseconds, so 90 becomes 90000
                // ms. That value is formatted as month-day and clock time in the default time
                // zone. A time of zero or below clears the label.
                if(data.time>0L){

                    // time is in seconds
                    Date curDate = new Date();
                    curDate.setTime(data.time*1000L);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                    String curTimeStr = simpleDateFormat.format(curDate);

                    timeView.setText(curTimeStr);
                }else{
                    timeView.setText("");
                }

            }

        }

    }

    private class EmptyItemHolder extends RecyclerView.ViewHolder {

        /**
         * Set in bind and read by the footer's click listener.
         */
        private int position;

        private TextView contentText;

        public EmptyItemHolder(View itemView) {
            super(itemView);
            contentText=itemView.findViewById(R.id.Sm);
            // A tap anywhere on the footer row passes its bean to the load-more listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GiftRecordItemBean data = items != null ? items.get(position) : null;
                    if(loadMoreListener!=null) {
                        loadMoreListener.onLoadMore(data);
                    }
                }
            });
        }

        public void bind( int position) {
            this.position = position;

            GiftRecordItemBean giftRecordItemBean = items.get(position);
            // cxt is shown exactly as stored, without the &nbsp; replacement that buildSenderText
            // applies.
            contentText.setText(giftRecordItemBean.cxt);


        }
    }

    /**
     * Builds "nickname content", with every "&nbsp;" in cxt turned into a space. Nickname and cxt
     * must be non-null whenever sender is set.
     */
    public static SpannableStringBuilder buildSenderText(GiftRecordItemBean giftRecordItemBean){

        SpannableStringBuilder spannableStringBuilder = null;
        // A bean without a sender yields null, and ItemHolder.bind then skips setting the text.
        if(giftRecordItemBean.sender!=null){

            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(giftRecordItemBean.sender.nickname);
            spannableStringBuilder.append(" ");
            String cxtStr = giftRecordItemBean.cxt.replaceAll("&nbsp;", " ");
            spannableStringBuilder.append(cxtStr);
            // The colour starts right after the nickname, so the space and content are yellow and
            // the nickname is not. For nickname "Ann" and cxt "sent&nbsp;a rose" the text is "Ann
            // sent a rose" and the span covers 3 to 15. INCLUSIVE at the end extends the colour to
            // text appended later.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FACE15")), giftRecordItemBean.sender.nickname.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableStringBuilder;
    }

    public interface OnLoadMoreListener {

        void onLoadMore(GiftRecordItemBean data);
    }

    /**
     * Each setter simply replaces the stored listener, and passing null turns that click off.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnContentClickListener {

        void onContentClick(GiftRecordItemBean data);
    }

    public void setOnContentClickListener(OnContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public interface OnMsgClickListener {

        void onMsgClick(GiftRecordItemBean data);
    }

    public void setOnMsgClickListener(OnMsgClickListener msgClickListener) {
        this.msgClickListener = msgClickListener;
    }

}
