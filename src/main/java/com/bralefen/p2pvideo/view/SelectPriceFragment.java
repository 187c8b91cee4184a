/*
 * A bottom dialog with a wheel for picking a price from a list. newInstance stores the list and
 * current price in the arguments, and onCreate finds the index of that price. onViewCreated wires
 * the buttons and the window position, and onActivityCreated fills the wheel and scrolls it to
 * that index. Scrolling updates the public selectedIndex, which the OK listener can read.
 */
package com.bralefen.p2pvideo.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

public class SelectPriceFragment extends DialogFragment implements
        OnWheelChangedListener {

    private WheelView wheelView;
    private View.OnClickListener okListener;
    public int selectedIndex = 0;
    private String[] prices;

    private String selectedPrice;
    private ArrayWheelAdapter<String> priceAdapter;
    private int initialIndex;

    public SelectPriceFragment() {
    }


    /**
     * @return A new instance of fragment SelectPriceFragment.
     */
    public static SelectPriceFragment newInstance(ArrayList<String> list, String selectedPrice) {
        // The values go into the arguments bundle so they are still there when the system
        // recreates the fragment.
        SelectPriceFragment fragment = new SelectPriceFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", list);
        args.putString("price", selectedPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,
                    R.style.MMTheme_DataSheet);
            // The first entry equal to the given price sets selectedIndex. TextUtils.equals treats
            // two nulls as equal, and with no match the index stays 0.
            ArrayList<String> list = getArguments().getStringArrayList("list");
            selectedPrice = getArguments().getString("price");
            prices = list.toArray(new String[list.size()]);
            for (int i = 0; i < prices.length; i++) {
                if (TextUtils.equals(prices[i], selectedPrice)) {
                    selectedIndex = i;
                    break;
                }
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selected_price_view,
                container, false);
        // A minimum width far beyond any screen makes the content take the full width the dialog
        // window allows.
        view.setMinimumWidth(10000);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wheelView = (WheelView) view.findViewById(R.id.id_month);

        TextView cancel = (TextView) view
                .findViewById(R.id.dialog_selected_cancle_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.dialog_selected_ok_tv);
        // The OK listener is attached only if it was set before this runs, so setting it later
        // leaves the button without one. OK does not dismiss the dialog by itself.
        if (okListener != null) {
            ok.setOnClickListener(okListener);
        }

        // Anchors the dialog window to the bottom of the screen.
        WindowManager.LayoutParams window = getDialog().getWindow().getAttributes();
        window.x = 0;
        window.y = -1000;
        window.gravity = Gravity.BOTTOM;
        getDialog().onWindowAttributesChanged(window);

        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 添加change事件
        wheelView.addChangingListener(this);
        // The adapter shows the price strings in a centred item layout with five rows visible, and
        // the wheel starts at the index found in onCreate.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), prices);
        adapter.setItemResource(R.layout.wheel_text_address_center_layout);
        adapter.setItemTextResource(R.id.text_center);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(5);
        wheelView.setCurrentItem(selectedIndex);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Tracks the wheel's current row, where newValue is an index into prices.
        selectedIndex = newValue;
    }

    public View.OnClickListener getOkListener() {
        return okListener;
    }

    public void setOkListener(View.OnClickListener p2pListener2) {
        this.okListener = p2pListener2;
    }
}
