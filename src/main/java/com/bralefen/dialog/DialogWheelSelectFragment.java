/*
 * Bottom-anchored dialog fragment that lets the user pick one string from a scrolling wheel.
 * newInstance stores the choices and the starting index in the fragment arguments, onCreate reads
 * them back, and onViewCreated binds the buttons and fills the wheel. Confirming reports the
 * wheel's current position and its string to the OnOkClickListener and then closes. Cancel or a
 * touch outside just closes.
 */
package com.bralefen.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

public class DialogWheelSelectFragment extends DialogFragment implements
        OnWheelChangedListener {

    private static final String VALUES_KEY = "wheel_values";

    private static final String CURRENT_KEY = "wheel_current";

    private WheelView wheelView;

    protected String[] values;

    protected int currentIndex;

    private OnOkClickListener okListener;

    /**
     * The values go into arguments rather than constructor fields so they come back when the
     * framework recreates the fragment.
     */
    public static DialogWheelSelectFragment newInstance(String[] values,
            int currentIndex) {
        DialogWheelSelectFragment dialogWheelSelectFragment = new DialogWheelSelectFragment();
        Bundle args = new Bundle();
        args.putStringArray(VALUES_KEY, values);
        args.putInt(CURRENT_KEY, currentIndex);
        dialogWheelSelectFragment.setArguments(args);
        return dialogWheelSelectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MMTheme_DataSheet);
        values = getArguments().getStringArray(VALUES_KEY);
        // A missing index defaults to 0. values may be null, in which case the wheel gets no
        // adapter and confirming reports nothing.
        currentIndex = getArguments().getInt(CURRENT_KEY, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selected_constellation_view, container,
                false);
        // A very large minimum width makes the content expand to the widest the dialog window
        // allows.
        view.setMinimumWidth(10000);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wheelView = (WheelView) view.findViewById(R.id.id_constellation);
        wheelView.addChangingListener(this);
        TextView cancel = (TextView) view
                .findViewById(R.id.dialog_selected_cancle_tv);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.dialog_selected_ok_tv);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read straight from the wheel, not from currentIndex. For
                // example, with values {"A","B","C"} and the wheel on item 2, the listener gets
                // (2, "C").
                if (okListener != null && wheelView != null && values != null) {
                    int currentItem = wheelView.getCurrentItem();
                    okListener.onOkClick(currentItem, values[currentItem]);
                }
                dismiss();
            }
        });
        // Must run after wheelView is found above, since setupWheel uses it.
        setupWheel();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow()
                .getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        // Bottom gravity with x set to 0 places the window along the screen's bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().onWindowAttributesChanged(layoutParams);
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void setupWheel() {
        if (values != null) {
            ArrayWheelAdapter<String> valuesAdapter = new ArrayWheelAdapter<String>(
                    getActivity(), values);
            valuesAdapter.setItemResource(R.layout.wheel_text_constellation_center_layout);
            valuesAdapter.setItemTextResource(R.id.text_center);
            wheelView.setViewAdapter(valuesAdapter);
        }
        wheelView.setVisibleItems(4);
        // The wheel starts on the index passed to newInstance.
        wheelView.setCurrentItem(currentIndex);
        onPostSetup();
    }

    private void onPostSetup() {
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Tracks the latest wheel position; the OK handler does not use this field.
        currentIndex = newValue;
    }

    public interface OnOkClickListener {
        public void onOkClick(int position, String value);
    }

    /**
     * The listener is not stored in the arguments, so it must be set again on a fragment that the
     * framework recreates.
     */
    public void setOnOkClickListener(OnOkClickListener listener) {
        okListener = listener;
    }

}
