/*
 * Read-only list adapter for the common devices shown on AccountProtection; each row shows a
 * device name and the time from addTime. Rows are recycled through a view holder stored in each
 * view's tag. setDevices replaces the list, addDevices appends to it, and clearDevices empties it;
 * the first two ignore null or empty input.
 */
package com.bralefen.user.safety;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.R;

import java.util.ArrayList;
import java.util.List;

public class CommonDeviceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DeviceBean> devices=new ArrayList<>();

    public CommonDeviceAdapter(Context context) {
        super();
        this.context=context;
        this.inflater=LayoutInflater.from(this.context);
    }

    public void setDevices(List<DeviceBean> data) {
        // A null or empty list is ignored and the old rows stay, so callers use clearDevices to
        // empty the list.
        if(data!=null && data.size()>0){
            devices.clear();
            devices.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearDevices(){
        devices.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加设备数据
     */
    public void addDevices(List<DeviceBean> data) {
        if(data!=null && data.size()>0){
            devices.addAll(data);
            notifyDataSetChanged();
        }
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
        // The position is used as the id because DeviceBean has no numeric id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder vh=null;

        // A new row view is inflated only when the ListView has none to reuse; a reused view
        // already carries its holder in its tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.common_device_item, parent,false);
            vh=new DeviceViewHolder(convertView);
            convertView.setTag(vh);
        }
        else{
            vh=(DeviceViewHolder)convertView.getTag();
        }
        final DeviceBean device=devices.get(position);
        vh.bind(device);
        return convertView;
    }

    static class DeviceViewHolder{
        TextView nameView; //设备名
        TextView loginTimeView; //上次登录时间

        DeviceViewHolder(View convertView){
            this.nameView=(TextView)convertView.findViewById(R.id.text_device_name);
            this.loginTimeView=(TextView)convertView.findViewById(R.id.text_device_login_time);
        }

        void bind(DeviceBean device){
            nameView.setText(device.name);
            loginTimeView.setText(device.addTime);
        }
    }
}
