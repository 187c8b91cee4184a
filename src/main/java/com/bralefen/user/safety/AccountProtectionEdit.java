/*
 * Lets the user pick devices from the list passed in by AccountProtection and delete them on the
 * server. The "devices" extra is parsed into EditDeviceAdapter; tapping a row flips its check mark
 * and adds or removes it from the adapter's selection. Delete asks for confirmation, sends the
 * selected ids and removes them from the list once the server returns errno 0. The finish button
 * and back both return RESULT_OK with the adapter's current list as JSON, so the parent screen
 * always gets the list as it stands after any deletions.
 */
package com.bralefen.user.safety;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountProtectionEdit extends BaseActivity implements View.OnClickListener {
    private TopBarView topBar;
    private View deleteButton; //删除设备按钮

    private ListView deviceList; //可勾选删除的设备列表
    private EditDeviceAdapter adapter;

    /**
     * Holds the delete request so that onDestroy can cancel it.
     */
    private HttpTask requestTask;

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protection_edit);
        initViews();

        Intent intent=getIntent();
        // Parsed after initViews because loadDevices writes to the adapter created there.
        String json=intent.getStringExtra("devices");
        loadDevices(json);
    }

    @Override
    protected void onDestroy() {
        if(requestTask!=null){
            requestTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the server shape {"errno":0,"data":{"devices":[...]}}; an empty string, a non-zero
     * errno or a missing "data" key leaves the list empty, and a parse error is only logged.
     */
    private void loadDevices(String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        try {
            JSONObject result=new JSONObject(json);
            List<DeviceBean> devices=new ArrayList<>();
            JSONObject jo = null;
            if (result != null && result.has("data") && result.optInt("errno")==0) {
                JSONArray arr = result.optJSONObject("data").optJSONArray("devices");
                for (int i = 0; i < arr.length(); i++) {
                    jo = (JSONObject) arr.get(i);
                    devices.add(new DeviceBean(jo.optString("device"),jo.optString("addtime"),jo.optString("deviceid")));
                }
                adapter.setDevices(devices);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        topBar=(TopBarView)findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.user_account_protect,new Object[0]));
        topBar.rightButton.setText(StringUtils.getString(R.string.user_finish_text,new Object[0]));
        topBar.rightButton.setOnClickListener(this);
        topBar.leftButton.setOnClickListener(this);
        deleteButton=findViewById(R.id.text_delete_device);
        deleteButton.setOnClickListener(this);

        deviceList=(ListView)findViewById(R.id.common_devices_list);
        adapter=new EditDeviceAdapter(this);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditDeviceAdapter.DeviceViewHolder vh=(EditDeviceAdapter.DeviceViewHolder)view.getTag();
                DeviceBean device=adapter.getDevice(position);
                // setDeviceChecked replaces the row's DeviceBean before selectDevice reads it, so
                // the selection holds the same object that the list now shows, which
                // removeSelected needs when it calls removeAll.
                if(device.checked){ //当前被选中->未被选中
                    adapter.setDeviceChecked(position,false,device);
                    adapter.deselectDevice(position);
                }
                else{
                    adapter.setDeviceChecked(position,true,device);
                    adapter.selectDevice(position);
                }
                adapter.notifyDataSetChanged();
            }
        });

        loadingView=findViewById(R.id.loading_view);
        // Consumes touches while the overlay is visible, so the list and buttons can't be used
        // during a delete request.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        switch(vid){
            case R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case R.id.top_bar_right_btn:
                Intent intent=new Intent();
                // Returns the adapter's contents rather than the JSON received, so any deletions
                // made here reach the parent screen.
                intent.putExtra("devices",adapter.toJson());
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.text_delete_device:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Back returns the same result as the finish button; without this, going back would give the
     * parent no "devices" extra to parse.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("devices",adapter.toJson());
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Sends the selected ids joined with commas as the "duis" parameter. On errno 0, the selected
     * rows are removed from the list and the selection is cleared; on any other errno, the
     * server's "errmsg" is shown. A network failure only shows the message and leaves the list as
     * it was.
     */
    private void deleteDevices(){
        showLoading();
        String ids=adapter.getSelectedIds();
        JsonRequestListener listener=new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                hideLoading();
                if(result!=null){
                    try {
                        if (result != null && result.optInt("errno")==0) {
                            ToastUtils.showToast(getContext(),StringUtils.getString(R.string.user_delete_devices_success,new Object[0]));
                            adapter.removeSelected();
                            adapter.notifyDataSetChanged();
                        }
                        else{
                            ToastUtils.showToast(getContext(),result.optString("errmsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message,
                          JSONObject response) {
                hideLoading();
                ToastUtils.showToast(getContext(),message);
            }
        };
        JsonRequest req=new JsonRequest(HttpConstant.USER.DELETE_COMMON_DEVICES,listener);
        req.addParam("duis",ids);
        requestTask= HttpClient.addRequest(req);
    }

    private void confirmDelete(){
        final CustomDialogNew dialog=new CustomDialogNew(this);
        dialog.confirmButton.setText(StringUtils.getString(R.string.user_delete_text, new Object[0]));
        String deviceSummary=adapter.getSelectedSummary();
        // With nothing selected, the summary is empty and no dialog is shown, so Delete does
        // nothing.
        if(TextUtils.isEmpty(deviceSummary)){
            return;
        }
        dialog.setContent(StringUtils.getString(R.string.user_you_confirm_delete_device, new Object[]{deviceSummary}));
        dialog.contentView.setTextSize(16f);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // The confirm callback only starts the request; the loading overlay covers the
                // screen until a reply arrives.
                deleteDevices();

            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialog.show();
    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Lets the anonymous request listener pass this activity to ToastUtils.
     */
    private Context getContext(){
        return this;
    }
}
