package com.bralefen.h5plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

public class H5PluginSelectDialog extends Dialog {

    private ListView listView;

    private TextView cancelButton;

    /**
     * Entry i here must match label i in TEST_URL_NAMES, because a click maps its position
     * straight into this array.
     */
    public static String[] TEST_URLS = {
            "about:blank", "test://testBridge", "test://testPlaySound", "test://testPreloadRes",
    };

    public static String[] TEST_URL_NAMES = {
            "about:blank", "testBridge", "testPlaySound", "testPreloadRes",
    };

    public static final String ABOUT_BLANK_URL = "about:blank";

    public H5PluginSelectDialog(Context context, final H5PluginManager manager) {
        super(context, R.style.h5_plugin_select_dialog);
        setContentView(R.layout.dialog_h5_plugin_select);
        listView = (ListView) findViewById(R.id.url_list_view);
        // Rows show names only; the URL for a tap is looked up by position in the click handler.
        ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, getUrlOptions());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String url = TEST_URLS[position];
                LivingLog.logWarn("H5PluginWebView", "webview显示  url===" + url);
                if (url.startsWith("test://")) {
                    String name = url.substring("test://".length());
                    switch (name) {
                        case "testBridge":
                            // Tapping "testBridge" calls onProomClosed on the manager.
                            manager.onProomClosed();
                            break;
                        case "testPlaySound":
                            manager.testPlaySound();
                            break;
                        case "testPreloadRes":
                            manager.testPreloadRes();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Plain URLs such as about:blank are loaded first, then the web view is shown.
                    manager.loadUrl(url);
                    manager.setWebViewVisible(true);
                }
                dismiss();
            }
        });

        cancelButton = (TextView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.setWebViewVisible(false);
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog spans the full screen width with content height, docked to the bottom in
        // portrait and to the right side in any other orientation.
        int width = DisplayUtils.getScreenWidth();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final int current = context.getResources().getConfiguration().orientation;
        if (current == Configuration.ORIENTATION_PORTRAIT) {
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.gravity = Gravity.RIGHT;
        }
        window.setAttributes(lp);
    }

    /**
     * Copies the display names into a new list for the ArrayAdapter, so the static array itself is
     * not handed to the adapter.
     */
    private ArrayList<String> getUrlOptions() {
        int size = TEST_URL_NAMES.length;
        ArrayList<String> mUrls = new ArrayList<String>();
        for (String url : TEST_URL_NAMES) {
            mUrls.add(url);
        }
        return mUrls;
    }

    private void reset() {
    }
}
