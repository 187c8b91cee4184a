/*
 * Bottom-sheet dialog with a wheel of gender labels. Each wheel change maps the selected label to
 * a code, M, F or N, which getGender returns. The OK listener must be set before the view is
 * created, since onViewCreated attaches it only then; without it the OK button does nothing.
 * Cancel and touches outside dismiss the dialog.
 */
package com.bralefen.me.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 性别选择对话框
 */
public class DialogSelectedGenderFragment extends DialogFragment implements OnWheelChangedListener {

    private View.OnClickListener okClickListener;
    private String gender;
    /**
     * Loaded from gender_string_array in initWheel; its indexes match the wheel positions.
     */
    protected String[] genderItems;
    private WheelView wheelView;

    private String title;

    public static DialogSelectedGenderFragment newInstance(String title) {
        DialogSelectedGenderFragment dialogSelectedGenderFragment = new DialogSelectedGenderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", title);
        dialogSelectedGenderFragment.setArguments(bundle);
        return dialogSelectedGenderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MMTheme_DataSheet);
        // Arguments are required here: creating the fragment without newInstance leaves them null,
        // and this line then throws.
        title = this.getArguments().getString("dialogTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_selected_constellation_view, group, false);
        // A very large minimum width makes the root fill the whole dialog width.
        root.setMinimumWidth(10000);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceSate) {
        super.onViewCreated(view, savedInstanceSate);
        wheelView = (WheelView) view.findViewById(R.id.id_constellation);
        wheelView.addChangingListener(this);
        ((TextView) view.findViewById(R.id.dialog_selected_cancle_tv)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogSelectedGenderFragment.this.dismiss();
            }
        });
        TextView tvOk = (TextView) view.findViewById(R.id.dialog_selected_ok_tv);
        // The listener is read only at this point, so setting it after the view exists does not
        // change the shown button.
        if (okClickListener != null) {
            tvOk.setOnClickListener(okClickListener);
        }
        initWheel();
        // Runs after the view exists, so the dialog window can be moved to the bottom with these
        // offsets.
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.x = 0;
        p.y = -1000;
        p.gravity = Gravity.BOTTOM;
        getDialog().onWindowAttributesChanged(p);
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void initWheel() {
        genderItems = getResources().getStringArray(R.array.gender_string_array);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), genderItems);
        adapter.setItemResource(R.layout.wheel_text_constellation_center_layout);
        adapter.setItemTextResource(R.id.text_center);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(4);
        // Starts at index 1, and updateGender runs straight away so that getGender has a value
        // before any scroll.
        wheelView.setCurrentItem(1);
        updateGender();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only changes from this fragment's own wheel update the code.
        if (wheel == wheelView) {
            updateGender();
        }

    }

    private void updateGender() {
        int pCurrent = wheelView.getCurrentItem();
        // Compares labels rather than positions: matching the man string gives M, matching woman
        // gives F, and any other label in the array gives N.
        if (genderItems[pCurrent].equals(StringUtils.getString(R.string.man))) {
            gender = "M";
        } else if (genderItems[pCurrent].equals(StringUtils.getString(R.string.woman))) {
            gender = "F";
        }else {
            gender = "N";
        }
    }

    /**
     * 设置确定按钮的监听器
     */
    public void setOkClickListener(View.OnClickListener l) {
        this.okClickListener = l;
    }

    public View.OnClickListener getOkClickListener() {
        return okClickListener;
    }

    /**
     * 获取选择的gender
     */
    public String getGender() {
        // Null until onViewCreated has run initWheel.
        return gender;
    }
}
