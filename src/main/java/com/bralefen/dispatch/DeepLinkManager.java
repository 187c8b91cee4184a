/*
 * Keeps deep-link return state in static fields (romBrand, linkUrl, windowShown) and, per
 * instance, manages a floating back button drawn over other apps. isDeepLinkReady needs a
 * non-empty brand and URL, and a brand found in supportedBrands; getBrandType builds on it to pick
 * the button style. showWindow sets up WindowManager overlay parameters, creates a
 * DeepLinkBackVivoView and adds it. A tap posts a DeepLinkEventBusBean carrying the brand and URL
 * on the event bus, then hides the window and calls reset. Because windowShown is static,
 * showWindow returns early while any instance has left it set.
 */
package com.bralefen.dispatch;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.bralefen.dispatch.view.DeepLinkBackVivoView;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.EventBusManager;
import com.bralefen.snackbar.DeepLinkEventBusBean;

import java.util.ArrayList;

public class DeepLinkManager {

    public static final String BRAND_VIVO = "vivo";
    public static final String BRAND_OPPO = "oppo";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_VIVO_ALLIANCE = "vivoalliance";
    /**
     * linkUrl and romBrand are global state read by every instance; an empty value in either makes
     * isDeepLinkReady false, and reset() returns both to empty.
     */
    public static String linkUrl = "";
    public static String romBrand = "";
    /**
     * Shared by all instances: showWindow sets it before building the view, and hideWindow and
     * reset clear it.
     */
    public static boolean windowShown = false;
    public static final boolean enabled = true;
    /**
     * Filled once by the static block with four brands; isSupportedBrand matches with exact,
     * case-sensitive equals, so "Vivo" is not supported.
     */
    public static ArrayList<String> supportedBrands = new ArrayList<>();

    static {
        supportedBrands.add(BRAND_VIVO);
        supportedBrands.add(BRAND_OPPO);
        supportedBrands.add(BRAND_VIVO_ALLIANCE);
        supportedBrands.add(BRAND_XIAOMI);
    }

    /**
     * Readiness is checked on the static romBrand, not the argument, so this gives -1 whenever the
     * link is not ready. When ready, "vivo" gives 0, "oppo" gives 1, and "xiaomi" or
     * "vivoalliance" fall through to -1; romBrand "oppo" with an empty linkUrl also yields -1.
     */
    public static int getBrandType(String brand) {
        if (isDeepLinkReady()) {
            // 返回按钮样式：vivo为0，oppo为1
            switch (brand) {
                case BRAND_VIVO:
                    return 0;
                case BRAND_OPPO:
                    return 1;
            }
        }
        return -1;
    }

    public static boolean isDeepLinkReady() {
        if (!TextUtils.isEmpty(romBrand) && !TextUtils.isEmpty(linkUrl)) {
            return isSupportedBrand(romBrand);
        }
        return false;
    }

    public static boolean isSupportedBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return false;
        }

        for (String supportBrand : supportedBrands) {
            if (supportBrand.equals(brand)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "vivoalliance" is in supportedBrands, so it can be ready, yet showWindow uses this check to
     * skip the button for that brand.
     */
    public static boolean isVivoAlliance() {
        if (TextUtils.isEmpty(romBrand)) {
            return false;
        }

        if (BRAND_VIVO_ALLIANCE.equals(romBrand)) {
            return true;
        }
        return false;
    }

    public static void reset() {
        linkUrl = "";
        romBrand = "";
        windowShown = false;
    }

    private WindowManager windowManager;
    private DeepLinkBackVivoView backView;

    public void showWindow() {
        // 已显示或为vivoalliance时不显示
        if (windowShown || isVivoAlliance()) {
            return;
        }
        // Set before the view is built, so a repeated call returns early.
        windowShown = true;

        windowManager = (WindowManager) AppEnv.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // 设置layout参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = AppEnv.getAppContext().getPackageName();
        // 设置FLAG 不获取焦点、不拦截窗口外的触摸
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // 设置显示的模式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
            }
        }

        layoutParams.format = 1;
        // 悬浮窗口靠左、垂直居中
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // 宽度/高度
        layoutParams.width = ImChatUitl.dip2px(85f);
        layoutParams.height = ImChatUitl.dip2px(36f);
        // 设置悬浮窗口位置
        layoutParams.x = 0;
        layoutParams.y = 0;

        int type = getBrandType(romBrand);
        backView = new DeepLinkBackVivoView(type);
        backView.setCallback(new DeepLinkBackVivoView.DeepLinkVivoCallback() {
            @Override
            public void onBackClick() {
                // Readiness is checked again at tap time because the static state may have been
                // reset after the button was shown; if it is not ready, the tap does nothing and
                // the button stays.
                if (DeepLinkManager.isDeepLinkReady()) {
                    DeepLinkEventBusBean deepLinkEventBusBean = new DeepLinkEventBusBean(DeepLinkManager.romBrand, DeepLinkManager.linkUrl);
                    EventBusManager.getInstance().getEventBus().post(deepLinkEventBusBean);
                    if (windowShown) {
                        // Hiding first removes the view while windowShown is still true; reset
                        // then clears brand and URL too, so the same link is not posted twice.
                        hideWindow();
                        DeepLinkManager.reset();
                    }
                }
            }
        });
        // 添加悬浮窗口
        windowManager.addView(backView.getRootView(), layoutParams);
    }

    public void hideWindow() {
        // The null checks skip instances that never ran showWindow; windowShown is cleared before
        // removeView.
        if (windowShown && windowManager != null && backView != null) {
            windowShown = false;
            windowManager.removeView(backView.getRootView());
        }
    }

    public interface PersonFinishCallBack {
        void onFinish();
    }
}
