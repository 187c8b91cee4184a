/*
 * Backs the editable device list with two lists: devices holds every row shown, and
 * selectedDevices holds the rows checked for deletion. A row is checked by replacing its
 * DeviceBean with a copy whose checked flag is set, and selectDevice or deselectDevice keeps the
 * selection in step. The selection feeds getSelectedSummary for the dialog text and getSelectedIds
 * for the request; removeSelected drops those rows once the server agrees. toJson writes the list
 * back in the {"devices":[...]} shape that AccountProtection.parseDevices reads.
 */
package com.bralefen.user.safety;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDeviceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DeviceBean> devices=new ArrayList<>();
    private List<DeviceBean> selectedDevices=new ArrayList<>();

    public EditDeviceAdapter(Context context) {
        super();
        this.context=context;
        this.inflater=LayoutInflater.from(this.context);
    }

    public void setDevices(List<DeviceBean> data) {
        // Null or empty input is ignored, so the list keeps whatever it already holds.
        if(data!=null && data.size()>0){
            devices.clear();
            devices.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the dialog text from the first selected name in curly quotes, followed by a count
     * string when more than one is selected; for example, three selected give the first name in
     * quotes plus the count text formatted with "3". It returns an empty string when nothing is
     * selected, which confirmDelete treats as "show no dialog".
     */
    public String getSelectedSummary(){
        String selectedSummary="";
        if(selectedDevices.size()>0){
            selectedSummary= "\u201c" + selectedDevices.get(0).name + "\u201d";
            if(selectedDevices.size()>1){
                selectedSummary+= StringUtils.getString(R.string.user_edit_how_many_devices,new Object[]{String.valueOf(selectedDevices.size())});
            }
        }
        return selectedSummary;
    }

    /**
     * Writes the id, name and add time of every remaining row but not the checked flag, so a
     * reload starts with nothing selected; a JSON error only logs and returns whatever has been
     * built so far.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        try {

            JSONArray array = new JSONArray();
            DeviceBean item = null;
            JSONObject json = null;
            for (int i = 0; i < devices.size(); i++) {
                item = devices.get(i);
                json = new JSONObject();
                json.put("deviceid", item.deviceId);
                json.put("device", item.name);
                json.put("addtime", item.addTime);
                array.put(json);
            }

            result.put("devices", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public void selectDevice(int position){
        selectedDevices.add(devices.get(position));
    }
    public void deselectDevice(int position){
        selectedDevices.remove(devices.get(position));
    }
    public DeviceBean getDevice(int position){
        return devices.get(position);
    }
    public void setDeviceChecked(int position,boolean checked,DeviceBean device){
        // A new DeviceBean is stored in place of the old one, so after this call the row at this
        // position is a different object from the one that was passed in.
        devices.set(position,new DeviceBean(device.name,device.addTime,checked,device.deviceId));
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder vh=null;

        if(convertView==null){
            convertView=inflater.inflate(R.layout.common_device_item_edit, parent,false);
            vh=new DeviceViewHolder(convertView);
            convertView.setTag(vh);
        }
        else{
            vh=(DeviceViewHolder)convertView.getTag();
        }
        final DeviceBean device=getDevice(position);
        vh.bind(device);
        return convertView;
    }

    /**
     * 获取被选中的设备id，以逗号分隔
     */
    public String getSelectedIds(){
        // Joins ids with commas in selection order; for example, picking devices "a", then "c",
        // then "b" gives "a,c,b", and no selection gives "".
        String ids="";
        for (DeviceBean deviceBean:selectedDevices){
            if(ids.equals("")){
                ids+=deviceBean.deviceId;
            }
            else{
                ids+=","+deviceBean.deviceId;
            }
        }
        return ids;
    }

    public void removeSelected(){
        // Removes every selected row from the shown list and then clears the selection, so the
        // next delete starts with nothing selected.
        devices.removeAll(selectedDevices);
        selectedDevices.clear();
    }

    /**
     * Public so that AccountProtectionEdit can read it from a row view's tag.
     */
    public static class DeviceViewHolder {
        TextView nameView; //设备名
        TextView loginTimeView; //上次登录时间
        CheckBox checkBox; //是否标记为删除

        DeviceViewHolder(View convertView) {
            this.nameView = (TextView) convertView.findViewById(R.id.text_device_name);
            this.loginTimeView = (TextView) convertView.findViewById(R.id.text_device_login_time);
            this.checkBox = (CheckBox) convertView.findViewById(R.id.checkmark_common_device);
        }

        void bind(DeviceBean device) {
            nameView.setText(device.name);
            loginTimeView.setText(device.addTime);
            // The box is set from the bean on every bind, so a recycled row never keeps the check
            // mark of the row it showed before.
            checkBox.setChecked(device.checked);
        }
    }
}
