/*
 * One tappable tag, bound to a Tag whose selected flag it keeps in step with the view; it shows a
 * text label, or for a custom tag an edit field instead. A tap on the label flips its selected
 * state, copies it into the Tag and reports the Tag with its position to the container's listener.
 * setItemValue must run before any selection call, because setSelected and isSelected both read
 * the bound Tag.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

public class TagItemView extends RelativeLayout{

        private Context context;
        private TagContainerLayout.OnItemSelectedListener listener;
        public TextView titleView;
        private EditText editText;
        private Tag tag;


        public TagItemView(Context context) {
            super(context);
            init(context);
        }

        public TagItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public TagItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public void init(Context context){
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.tag_item_view,this);
            titleView = (TextView)findViewById(R.id.tag_item_tv);
            editText = (EditText)findViewById(R.id.tag_item_et);
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LivingLog.debug("tagdev","33333333333333333");
                    // The keyboard is hidden so that tapping a tag also dismisses any open input.
                    Utils.hideSoftKeyboard(v);
                    v.setSelected(!v.isSelected());
                    tag.selected = v.isSelected();
                    if (listener!=null)
                    listener.onItemSelected(tag,tag.position);
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }


        public void setOnSelectedListener(TagContainerLayout.OnItemSelectedListener listener){
            this.listener = listener;
        }


        @Override
        public void setSelected(boolean value){
            tag.selected = value;
            if (!tag.edit){
                titleView.setSelected(value);
            }else{
                if (!value){
                    editText.setText(null);
                }else{
                    editText.setSelected(value);
                }
            }
        }

        @Override
        public boolean isSelected() {
            if (!tag.edit){
                return titleView.isSelected();
            }else{
                return editText.isSelected();
            }

        }

        public void setItemValue(Tag item){
            // Both views get the text, so switching to edit mode later shows the same value.
            this.tag = item;
            titleView.setText(item.text);
            editText.setText(item.text);
        }

        public void showEditMode(){
            editText.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
}
