/*
 * Shows the gift-record list in a dialog docked to the right edge, full height and 290 dp wide.
 * The list is backed by a GiftRecordAdapter whose items list this class edits directly.
 * appendItems and addNewRecord both treat the last item as the footer: they remove it, add
 * records, then add a fresh footer built from hasMore. A record that arrives while the user is
 * scrolled away from the top only raises a button, and the scroll listener and scrollToTop clear
 * that state. show turns the loading view on, updateEmptyView turns it off, and dismiss empties
 * the list.
 */
package com.pelmevio.giftrecord;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.common.ViewLoading;

import java.util.List;

public class GiftRecordDialog extends Dialog {

    private RecyclerView recyclerView;

    public GiftRecordAdapter adapter;

    private LinearLayout emptyView;
    private ViewLoading loadingView;
    private TextView topHintView;
    private TextView newRecordButton;

    /**
     * Counts records added since the last scrollToTop. A positive count makes an idle scroll with
     * the top row visible jump to row 0.
     */
    private int newRecordCount = 0;
    /**
     * True while the first visible row is not row 0, as updated in onScrolled. It decides whether
     * addNewRecord refreshes at once.
     */
    private boolean showNewRecordView;
    /**
     * Read only in createFooterItem, so setHasMore must be called before the append or insert
     * whose footer should reflect it.
     */
    private boolean hasMore = true;

    public GiftRecordDialog(@NonNull Context context) {
        super(context, R.style.kn);

        // The content must be set before initViews runs, because its findViewById calls search
        // this layout.
        setContentView(R.layout.dk);

        initWindow();
        initViews();

    }

    private void initViews() {

        emptyView = findViewById(R.id.mp);
        loadingView = findViewById(R.id.xz);
        topHintView = findViewById(R.id.SG);
        newRecordButton = findViewById(R.id.AL);

        newRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
                // Cleared after scrollToTop so that a later insert refreshes at once, even before
                // onScrolled reports the top row.
                showNewRecordView = false;
            }
        });
            
        recyclerView = findViewById(R.id.JX);

        RecyclerView.ItemDecoration itemDecoration=new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.gW);
        ((DividerItemDecoration) itemDecoration).setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter=new GiftRecordAdapter();

        recyclerView.setAdapter(adapter);

        // a horizontal swipe to the right closes the dialog
        recyclerView.setOnTouchListener(new View.OnTouchListener() {


            // startX and startY are reset after every move, so dX is the distance since the
            // previous move event. For a down at x 200 and moves to 250 and then 360, dX is 50 and
            // then 110, and the second move dismisses.
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){

                    case MotionEvent.ACTION_DOWN:

                        startX= (int) event.getRawX();
                        startY= (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int endX= (int) event.getRawX();
                        int endY= (int) event.getRawY();

                        int dX = endX - startX;
                        int dY = endY - startY;
                        Log.i("zsn", "GiftRecordDialog---onTouch\uff1a" + dX);
                        if(dX>100){
                            dismiss();
                        }

                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                }

                // Returning false leaves the event to the RecyclerView, so normal scrolling still
                // works.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                switch (newState) {

                    //The View stopped scrolling.
                    case RecyclerView.SCROLL_STATE_IDLE:

                        //list scroll stop
                        Log.i("zsn", "GiftRecordDialog isShowNewRecordView:" + showNewRecordView);
                        // Once the user is back at the top, pending new records trigger the full
                        // refresh that addNewRecord put off.
                        if ( !showNewRecordView && newRecordCount>0) {
                            scrollToTop();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                Log.i("zsn", "GiftRecordDialog findFirstVisibleItemPosition:" + layoutManager.findFirstVisibleItemPosition() + ",dx:" + dx);
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    showNewRecordView = false;
                } else {
                    showNewRecordView = true;
                }
            }
        });

    }

    private void initWindow() {

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DisplayUtils.dip2px(290.0F);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.fG);
        window.setWindowAnimations(R.style.kv);
        // The changed attributes take effect only once they are passed back through setAttributes.
        window.setAttributes(lp);
    }

    public void setHasMore(boolean hasMore){
        this.hasMore=hasMore;
    }

    public void setEditMode(boolean editable){
        if(adapter!=null){
            adapter.setEditMode(editable);
        }

    }

    public void appendItems(List<GiftRecordItemBean> items) {

        // drop the old footer before appending
        int itemCount = adapter.items.size();
        // The last element is taken to be the footer. On an empty list nothing is removed, so the
        // first append only adds records and a footer.
        if(itemCount>0){
            adapter.items.remove(itemCount-1);
        }

        adapter.items.addAll(items);
        adapter.items.add(createFooterItem());
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds a type 2 bean, which the adapter shows as the footer row. Its cxt is one of two fixed
     * labels, chosen by hasMore.
     */
    private GiftRecordItemBean createFooterItem() {

        GiftRecordItemBean giftRecordItemBean=new GiftRecordItemBean();
        giftRecordItemBean.itemType=2;
        if(hasMore){
            giftRecordItemBean.cxt="\u67e5\u770b\u66f4\u591a";
        }else{
            giftRecordItemBean.cxt="\u6700\u591a\u5c55\u793a\u8fd16\u5c0f\u65f6\u8bb0\u5f55";
        }

        return giftRecordItemBean;
    }


    @Override
    public void show() {
        super.show();
        // The loading view stays visible until updateEmptyView is called.
        loadingView.setVisibility(View.VISIBLE);

    }

    private void scrollToTop() {

        topHintView.setVisibility(View.VISIBLE);
        newRecordButton.setVisibility(View.INVISIBLE);
        // A full refresh here redraws the rows that addNewRecord only partly notified.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        newRecordCount = 0;

    }

    /**
     * Inserts the record at the top and replaces the footer. It refreshes fully only when the
     * first row is visible; otherwise the insertion is notified, the new-record button appears
     * and the full refresh waits for scrollToTop.
     */
    public void addNewRecord(GiftRecordItemBean giftRecordItemBean) {

        int itemCount = adapter.items.size();
        if(itemCount>0){
            adapter.items.remove(itemCount-1);

        }
        adapter.items.add(0, giftRecordItemBean);
        adapter.items.add(createFooterItem());
        newRecordCount = newRecordCount + 1;

        if (showNewRecordView) {
            // itemCount was taken before the footer was removed, so the difference is the net
            // growth. Four records plus a footer (5 items) become 6, giving one row inserted at 0.
            // Starting from an empty list it is 2, which also counts the first footer. The footer,
            // now last, is marked changed.
            adapter.notifyItemRangeInserted(0, adapter.items.size() - itemCount);
            adapter.notifyItemChanged(adapter.items.size() - 1);
            topHintView.setVisibility(View.INVISIBLE);
            newRecordButton.setVisibility(View.VISIBLE);
        } else {

            scrollToTop();
        }
    }

    public void updateEmptyView() {
        if(adapter!=null&&adapter.items!=null&&adapter.items.size()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        Log.i("zsn","GiftRecordHolder dismiss:");
        // Clearing here means the next appendItems finds no footer to remove and starts from an
        // empty list.
        adapter.items.clear();
        adapter.notifyDataSetChanged();
    }

}
