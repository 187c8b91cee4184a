/*
 * Shows one gesture as a type icon plus up to four variant slots. It restores the variant last
 * picked for that gesture from preferences, and it marks that variant selected only when
 * GestureManager reports the feature enabled. Subclasses inflate their own layout and must assign
 * typeView and the four slot views in initView. setData fills the slots and chooses selectedItem
 * and selectedArr. onClick moves the selection, saves the chosen id under a per-gesture key and
 * starts a download. downloadGesture drives the slot's progress and download badge, then reports
 * success or failure to the listener given to setOnItemClikListener.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.info.Gesture;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.manager.PreferenceManager;

import java.util.List;

public abstract class GestureBaseItemLayout extends LinearLayout implements View.OnClickListener {

    protected GestureTypeItemView typeView;
    protected GestureItemView itemOne;
    protected GestureItemView itemTwo;
    protected GestureItemView itemThree;
    protected GestureItemView itemFour;

    /**
     * Variant currently chosen for this gesture; onSuccess compares against it by reference, so
     * only a download of the current choice is reported as a selection.
     */
    private FenleiArr selectedArr = null;
    private Gesture gesture;
    /**
     * Slot view showing selectedArr, or null when setData found no usable variant; setSelectAll
     * and setUnSelectAll act on this slot alone.
     */
    protected GestureItemView selectedItem;

    public GestureBaseItemLayout(Context context) {
        this(context,null);

    }

    public GestureBaseItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from the base constructor, before any subclass field initializers. It must assign
     * typeView and all four slots, because setData and onClick use them without null checks.
     */
    protected abstract void initView(Context context);

    private boolean isMagicEnabled()
    {
        return GestureManager.getInstance().isEnabled();
    }

    /**
     * With no remembered slot this does nothing. A slot whose tag still needs a download starts
     * it, which shows progress and later reports through the listener. Otherwise the slot's
     * download badge is hidden.
     */
    public void setSelectAll()
    {

        if(selectedItem !=null){
            selectedItem.setSelected();

            if(selectedItem.getTag() instanceof FenleiArr){
                FenleiArr fenleiArr = (FenleiArr) selectedItem.getTag();
                if(GestureManager.needsDownload(fenleiArr))
                {
                    downloadGesture(selectedItem,fenleiArr);
                }
                else{
                    selectedItem.setShowDownload(false);
                }
            }
        }

    }

    public void setUnSelectAll()
    {
        if(selectedItem !=null){
            selectedItem.setUnSelected();
        }
    }


    /**
     * A null gesture or an empty icon URL returns before anything changes, so the previous content
     * stays. Otherwise all four slots are reset to the placeholder with a null tag, and the
     * selection is cleared before the new variants are placed.
     */
    public void setData(final Gesture gesture)
    {
        if(gesture == null||TextUtils.isEmpty(gesture.getIcon()))
            return;
        this.gesture = gesture;
        typeView.setIcon(gesture.getIcon());

        List<FenleiArr>arrays = gesture.getItems();
        int size = arrays == null?0:arrays.size();
        itemOne.setData(null);
        itemTwo.setData(null);
        itemThree.setData(null);
        itemFour.setData(null);
        selectedItem = null;
        selectedArr = null;

        // Only the first four variants are shown. With none, the slots keep the placeholder and
        // nothing is selected.
        if(size>4)
        {
            size = 4 ;
        }
        else if(size == 0){
            return;
        }
        // the last selected item of this gesture, falling back to the first one
        String selected = PreferenceManager.getString("gesture_magic_select_"+gesture.getId(),"");

        // Id used to match slots below: the stored id when a shown variant has it, otherwise the
        // first variant's id. For example, stored "b" with variants a, b, c selects b; stored "z"
        // falls back to a. The fallback is not written back to preferences.
        String selectedNow = selected;
        if(!TextUtils.isEmpty(selected)){
           boolean find = false;
           for(int i=0;i<size;i++){
               // A failure while reading an entry, such as a null element, ends the search with
               // find still false, so the first variant is used.
               try {
                   if(selected.equals(arrays.get(i).getId()))
                   {
                       selectedArr = arrays.get(i);
                       find = true;
                       break;
                   }
               }
               catch (Exception e)
               {
                   e.printStackTrace();
                   break;
               }
           }
            if(!find)
            {
                selectedArr = arrays.get(0);
                selectedNow = selectedArr == null ? "" : selectedArr.getId();
            }
        }
        else{
            selectedArr = arrays.get(0);
            selectedNow = selectedArr == null ? "" : selectedArr.getId();
        }

        // falls through from the last shown item down to the first
        FenleiArr temp;
        // For example, size 3 enters at case 3 and fills slots three, two and one, while slot four
        // keeps its placeholder. A null entry is skipped, so its slot keeps the placeholder. If
        // two variants share the matching id, the lower slot wins because it is assigned last.
        switch(size)
        {
            case 4:
               temp = arrays.get(3);
                if(temp!=null)
                {
                    itemFour.setData(temp);
                    itemFour.setOnClickListener(this);
                    if(selectedNow.equals(temp.getId()))
                    {
                        selectedItem = itemFour;
                    }
                }
            case 3:
                temp = arrays.get(2);
                if(temp !=null){
                    itemThree.setData(temp);
                    itemThree.setOnClickListener(this);
                    if(selectedNow.equals(temp.getId()))
                    {
                        selectedItem = itemThree;
                    }
                }

            case 2:
                temp = arrays.get(1);
                if(temp !=null){
                    itemTwo.setData(temp);
                    itemTwo.setOnClickListener(this);
                    if(selectedNow.equals(temp.getId()))
                    {
                        selectedItem = itemTwo;
                    }
                }

            case 1:
                temp = arrays.get(0);
                if(temp !=null){
                    itemOne.setData(temp);
                    itemOne.setOnClickListener(this);
                    if(selectedNow.equals(temp.getId()))
                    {
                        selectedItem = itemOne;
                    }
                }
                break;
            default:
        }
        // When the feature is off, selectedItem is still remembered without being highlighted, so
        // a later setSelectAll can apply it.
        if(isMagicEnabled() && selectedItem != null)
        {
            selectedItem.setSelected();
            downloadGesture(selectedItem,selectedArr);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while the feature is disabled, so the selection and saved choice stay
        // unchanged.
        if(!isMagicEnabled())
            return;
        try{
            // Any exception in this handler, including a failed cast, is caught below and ends the
            // click without further changes.
            GestureItemView itemView = (GestureItemView) v;
            if(itemView!=null){
                itemView.setSelected();
                selectedItem = itemView;

                // A slot whose tag is null is still highlighted and becomes selectedItem, but
                // nothing is saved or downloaded for it.
                FenleiArr arr = (FenleiArr) v.getTag();
                if(arr!=null &&gesture!=null){
                    PreferenceManager.putString("gesture_magic_select_"+gesture.getId(),arr.getId());
                    selectedArr = arr;
                    downloadGesture(itemView,arr);
                }
            }
            // Each other slot is deselected by comparing view ids, so the clicked slot is the only
            // one left highlighted.
            if(itemOne.getId()!= itemView.getId())
            {
                if(itemOne.isSelected())
                {
                    itemOne.setUnSelected();
                }

            }

            if(itemTwo.getId()!= itemView.getId())
            {
                if(itemTwo.isSelected())
                {
                    itemTwo.setUnSelected();
                }

            }

            if(itemThree.getId()!= itemView.getId())
            {
                if(itemThree.isSelected())
                {
                    itemThree.setUnSelected();
                }

            }

            if(itemFour.getId()!= itemView.getId())
            {
                if(itemFour.isSelected())
                {
                    itemFour.setUnSelected();
                }
            }

        }
        catch (Exception e)
        {

        }


    }

    /**
     * Delegates to GestureManager.ensureDownloaded. The callbacks update the given slot's progress
     * bar and badge, then forward the result.
     */
    private void downloadGesture(final GestureItemView itemView,  FenleiArr arr)
    {
        GestureManager.getInstance().ensureDownloaded(arr,new GestureManager.onDownloadAndUnzipListener(){

            @Override
            public void onStart(FenleiArr arr) {
                if(itemView!=null)
                {
                    itemView.showProgress();
                }
            }

            @Override
            public void onSuccess(FenleiArr arr) {
                if(itemView!=null)
                {
                    itemView.hideProgress();
                    itemView.setShowDownload(false);
                }
                // Requiring arr == selectedArr means a download that finishes after the user has
                // picked another variant updates its slot but is not reported as the selection.
                if(itemClickListener!=null&& arr!=null&&arr==selectedArr&&gesture!=null)
                {
                    itemClickListener.onItemSelected(gesture.getId(),arr);
                }
            }

            @Override
            public void onError(FenleiArr arr, int error) {
                if(itemView!=null)
                {
                    itemView.hideProgress();
                }
                // Failures are reported whether or not arr is still the selected variant; the
                // badge is left as it was.
                if(itemClickListener!=null&&gesture!=null)
                {
                    itemClickListener.onItemDownloadFailed(arr,gesture.getId());
                }
            }
        });
    }
    public void setOnItemClikListener(onItemClikListener listener){
        itemClickListener = listener;
    }
    /**
     * One listener at a time; setting another replaces it, and with none, results are dropped.
     */
    private onItemClikListener itemClickListener =null;
   public interface onItemClikListener{
        void onItemSelected(int gestureId,FenleiArr arr);

        void onItemDownloadFailed(FenleiArr arr, int gestureId);
    }
}
