/*
 * Shows the account protection screen: an on/off toggle for device checking and a list of the
 * devices the account has logged in from. On create, the toggle is set from the stored flag in
 * UserUtils and the device list is fetched from the server. Each change to the toggle is saved
 * locally and then sent to the server along with the timezone. The Edit button opens
 * AccountProtectionEdit with the cached JSON in devicesJson. That screen returns the updated list,
 * and parseDevices uses it to refill the adapter and rebuild devicesJson.
 */
package com.bralefen.user.safety;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountProtection extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AccountProtectionEdit; onActivityResult matches it to know that the
     * returned "devices" extra holds the edited list.
     */
    public static final int requestCodeDevices=101;
    private TopBarView topBar;
    private View loadingView;

    private ImageView toggleView;
    private boolean protectionEnabled=false; //防护开关状态，true为开
    /**
     * Comes from the "bind" intent extra; when false, tapping the toggle while it is off opens the
     * register prompt instead of turning protection on.
     */
    private boolean bindRequired=false; //是否已绑定手机，未绑定时不支持开启防护

    private ListView devicesList; //用户已登录过的常用设备列表
    private CommonDeviceAdapter deviceAdapter;
    /**
     * Kept in the server response shape {"errno":0,"data":{"devices":[...]}} because
     * AccountProtectionEdit.loadDevices only reads that shape; while it is empty, the edit screen
     * shows no devices.
     */
    private String devicesJson=""; //用于保存已缓存的设备列表JSON

    /**
     * Holds the device list fetch so that onDestroy can cancel it if the screen closes before the
     * response arrives.
     */
    private HttpTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protection);
        bindRequired=getIntent().getBooleanExtra("bind",false);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on each return to this screen, such as after the edit screen has
        // changed the adapter's data.
        deviceAdapter.notifyDataSetChanged();
    }

    private void initViews(){
        topBar=(TopBarView)findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.user_account_protect,new Object[0]));
        topBar.rightButton.setText(StringUtils.getString(R.string.user_edit_text,new Object[0]));
        topBar.rightButton.setOnClickListener(this);
        // Edit stays unclickable until the first device request finishes and reaches hideLoading,
        // so the edit screen opens with the loaded devicesJson when the request succeeds.
        topBar.rightButton.setClickable(false);

        loadingView=findViewById(R.id.loading_view);
        // Returning true consumes every touch on the loading overlay, so the toggle and list under
        // it can't be used while the first fetch is running.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        toggleView=(ImageView)findViewById(R.id.toggle_account_protection);
        toggleView.setOnClickListener(this);

        devicesList=(ListView)findViewById(R.id.common_devices_list);
        deviceAdapter=new CommonDeviceAdapter(this);
        devicesList.setAdapter(deviceAdapter);

        // Runs only after every view and the adapter exist, because both steps write to them.
        loadData();
    }

    private void loadData(){
        refreshToggle();
        requestDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit screen puts the "devices" extra on both of its exits, the finish button and
        // back.
        if(requestCode==requestCodeDevices){
            String json=data.getStringExtra("devices");
            parseDevices(json);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the {"devices":[...]} JSON built by EditDeviceAdapter.toJson and fills the adapter
     * from it. It then wraps the object as {"errno":0,"data":{...}} so devicesJson again matches
     * the server shape the edit screen parses. If parsing throws, devicesJson and the adapter stay
     * as they were.
     */
    private void parseDevices(String json){
        try{
            JSONObject result=new JSONObject(json);
            List<DeviceBean> devices=new ArrayList<>();
            JSONObject jo=null;
            JSONArray arr = result.optJSONArray("devices");
            for (int i = 0; i < arr.length(); i++) {
                jo = (JSONObject) arr.get(i);
                devices.add(new DeviceBean(jo.optString("device"),jo.optString("addtime"),jo.optString("deviceid")));
            }
            // Both branches are needed because setDevices ignores an empty list; without
            // clearDevices, deleting every device would leave the old rows on screen.
            if(devices.size()==0){
                deviceAdapter.clearDevices();
            }
            else{
                deviceAdapter.setDevices(devices);
            }
            JSONObject resultObj=new JSONObject();
            resultObj.put("errno",0);
            resultObj.put("data",result);
            devicesJson=resultObj.toString();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the common devices. The raw response is stored in devicesJson whenever it is
     * non-null, but the adapter is only filled when errno is 0 and "data" is present. Both the
     * success and failure callbacks call hideLoading, so the overlay is removed and Edit becomes
     * clickable either way.
     */
    private void requestDevices(){
        JsonRequestListener listener=new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject result) {
                if(result!=null){
                    // Stored before the errno check, so an error response is also passed to the
                    // edit screen; loadDevices there ignores it because errno is not 0.
                    devicesJson=result.toString();
                    try {
                        List<DeviceBean> devices=new ArrayList<>();
                        JSONObject jo = null;
                        if (result != null && result.has("data") && result.optInt("errno")==0) {
                            JSONArray arr = result.optJSONObject("data").optJSONArray("devices");
                            for (int i = 0; i < arr.length(); i++) {
                                jo = (JSONObject) arr.get(i);
                                devices.add(new DeviceBean(jo.optString("device"),jo.optString("addtime"),jo.optString("deviceid")));
                            }
                            deviceAdapter.setDevices(devices);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(HttpError error, int errno, String message,
                          JSONObject response) {
                hideLoading();
            }
        };
        JsonRequest req=new JsonRequest(HttpConstant.USER.GET_COMMON_DEVICES,listener);
        requestTask= HttpClient.addRequest(req);
    }

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        switch(vid){
            case R.id.top_bar_right_btn:
                // Passes the cached JSON rather than the adapter's contents, so the edit screen
                // sees the last fetched or edited list.
                Intent intent=new Intent(this,AccountProtectionEdit.class);
                intent.putExtra("devices",devicesJson);
                startActivityForResult(intent,requestCodeDevices);
                break;
            case R.id.toggle_account_protection:
                // While protection is off: without a bound phone, the register dialog is shown and
                // nothing changes; with one, the icon switches to on and protection is enabled.
                // While it is on, turning it off asks for confirmation first.
                if(!protectionEnabled){
                    if(!bindRequired){
                        showUnbindDialog();
                        return;
                    }
                    toggleView.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    enableProtection();
                }
                else {
                    showCloseDialog();
                }
                break;
            default:
                break;
        }
    }

    private void hideLoading(){
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setClickable(true);
    }

    /**
     * Sends the value stored in UserUtils, not the field, so enableProtection and
     * disableProtection must store the flag before calling this.
     */
    private void pushSettings(){
        Map<String,String> params=new HashMap<>();
        if(UserUtils.isAccountProtectionEnabled()){
            params.put("option_check_device","Y");
        }
        else{
            params.put("option_check_device","N");
        }
        // Turns the raw offset from milliseconds into whole hours, dropping any fraction; for
        // example, 28800000 ms gives 8 and is sent as "+8", and 19800000 ms gives 5 and is sent as
        // "+5".
        int offset= TimeZone.getDefault().getRawOffset()/1000/60/60;
        params.put("timezone", String.format("%+d",offset));
        UserNetHelper.updateUserSettings(params);
    }

    private void refreshToggle(){
        // The field is read again from storage so that later clicks branch on the saved state.
        protectionEnabled=UserUtils.isAccountProtectionEnabled();
        if(protectionEnabled){
            toggleView.setImageResource(R.drawable.icon_toggle_on_bingbing);
        }
        else{
            toggleView.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
    }

    /**
     * Shown when protection can't be enabled; OK leaves this screen and opens registration, and
     * Cancel only closes the dialog.
     */
    private void showUnbindDialog(){
        final CustomDialogNew dialog=new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.user_unbind_not_support_account_protect, new Object[0]));
        dialog.contentView.setTextSize(16f);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                goToRegister();
                dialog.dismiss();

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

    /**
     * Asks before turning protection off; on OK, the icon switches to off and the new state is
     * saved and sent to the server.
     */
    private void showCloseDialog(){
        final CustomDialogNew dialog=new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.user_close_account_protect_unsafe, new Object[0]));
        dialog.contentView.setTextSize(16f);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                toggleView.setImageResource(R.drawable.icon_toggle_off_bingbing);
                disableProtection();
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

    /**
     * Saving and sending share one path with enableProtection: the field, then the stored flag,
     * then the server request.
     */
    private void disableProtection(){
        protectionEnabled=false;
        UserUtils.setAccountProtectionEnabled(protectionEnabled);
        pushSettings();
    }

    private void enableProtection(){
        protectionEnabled=true;
        UserUtils.setAccountProtectionEnabled(protectionEnabled);
        pushSettings();
    }

    /**
     * 跳转到注册页面
     */
    public void goToRegister(){
        // Closes this screen first, so going back from registration doesn't return here; the
        // "type" extra is set to 1.
        finish();
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the device fetch so that its callback doesn't touch views after the activity is
        // destroyed.
        if(requestTask!=null){
            requestTask.cancel();
        }
        super.onDestroy();
    }
}
