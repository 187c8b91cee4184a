/*
 * Shows a two-wheel province and city picker pinned to the bottom of the screen, filled from the
 * province_data.xml asset. parseProvinceData runs XmlParserHandler over that asset and flattens
 * the result into an array of province names and a map from province name to city names. Turning
 * the province wheel rebuilds the city wheel from that map and resets it to its first entry. Both
 * wheel paths end in updateCity, which stores the choice as the province name, a space and the
 * city name, and the host can read it through getCurrentCity.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.bralefen.R;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DialogSelectedFragment extends DialogFragment implements OnWheelChangedListener {

    private WheelView provinceWheel;
    private WheelView cityWheel;

    private String title;
    protected String[] provinces;
    /**
     * Keyed by province name, so if two provinces share a name, only the last one's cities are
     * kept.
     */
    protected Map<String, String[]> cityMap = new HashMap<>();
    protected String placeholder = "";

    protected String currentProvince;
    protected String currentCity;

    private View.OnClickListener confirmListener;

    public static DialogSelectedFragment newInstance(String title) {
        DialogSelectedFragment f = new DialogSelectedFragment();

        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        f.setArguments(args);

        return f;
    }

    public DialogSelectedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dj);
        title = getArguments().getString("dialogTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.dF, container, false);
        v.setMinimumWidth(10000);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        provinceWheel = (WheelView) view.findViewById(R.id.rL);
        cityWheel = (WheelView) view.findViewById(R.id.rI);

        //取消地区选择按钮
        TextView cancelText = (TextView) view.findViewById(R.id.kX);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectedFragment.this.dismiss();
            }
        });

        //地区选确定按钮
        TextView confirmText = (TextView) view.findViewById(R.id.kY);
        // The listener is attached only here, so setConfirmListener must be called before the view
        // is created.
        if (confirmListener != null) {
            confirmText.setOnClickListener(confirmListener);
        }

        // Listeners are registered before setupWheels, so any change events raised while the
        // wheels are being positioned also reach onChanged.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        //初始化地区
        setupWheels();
        //设置弹窗属性
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0; // 居中
        attributes.y = -1000; // 紧贴底部
        attributes.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(attributes);
        // 外部点击取消
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Order matters: the data must be parsed before the province adapter is built, and
     * updateCities must run before updateCity because it sets currentProvince and the city adapter
     * that updateCity reads.
     */
    private void setupWheels() {
        parseProvinceData();
        ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(getActivity(), provinces);
        provinceAdapter.setItemResource(R.layout.lV);
        provinceAdapter.setItemTextResource(R.id.Ru);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        // Starts on the second province (index 1), not the first one that parseProvinceData
        // recorded; updateCities then overwrites currentProvince from the wheel.
        provinceWheel.setCurrentItem(1);
        updateCities();
        updateCity();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds the city list, which itself ends in updateCity; a city change
        // only refreshes the stored selection.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateCity();
        }
    }

    /**
     * For province A with the city wheel at index 2, currentCity becomes A, a space, then the
     * third city name in cityMap.
     */
    private void updateCity() {
        int cityIndex = cityWheel.getCurrentItem();
        currentCity = currentProvince + " " + cityMap.get(currentProvince)[cityIndex];
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    /**
     * 根据当前的省份，更新城市列表信息
     */
    private void updateCities() {
        int provinceIndex = provinceWheel.getCurrentItem();
        currentProvince = provinces[provinceIndex];
        String[] cities = cityMap.get(currentProvince);
        // A province with no entry in the map still gets a city wheel with one empty-string item.
        if (cities == null) {
            cities = new String[]{""};
        }
        // Returns before building views when the fragment is detached or its activity is
        // finishing; currentProvince has already changed, but the city wheel and currentCity keep
        // their old values.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(getActivity(), cities);
        cityAdapter.setItemResource(R.layout.lV);
        cityAdapter.setItemTextResource(R.id.Ru);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(0);
        updateCity();
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Any exception or error while opening or parsing the asset is caught and printed, and fields
     * assigned before the failure keep their values.
     */
    protected void parseProvinceData() {
        AssetManager asset = getActivity().getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getProvinces();
            // 初始化默认选中的省、市
            if (provinceList != null && !provinceList.isEmpty()) {
                // The first province and its first city become the initial selection, and
                // setupWheels later replaces both.
                currentProvince = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    currentCity = cityList.get(0).getName();
                }
            }
            // Each ProvinceModel becomes a name in provinces, at the same index as in the parsed
            // list, plus an array of city names stored in cityMap.
            provinces = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                provinces[i] = provinceList.get(i).getName();
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cities = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cities[j] = cityList.get(j).getName();
                }
                // 省-市的数据，保存到cityMap
                cityMap.put(provinceList.get(i).getName(), cities);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
