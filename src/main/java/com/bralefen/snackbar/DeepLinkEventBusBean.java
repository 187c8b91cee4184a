package com.bralefen.snackbar;

/**
 * Posted by BaseActivityManager.returnToCaller with the deep link action and back URL. The receiver
 * only checks that the bean is non-null.
 */
public class DeepLinkEventBusBean {
    public String action;
    public String target;
    public DeepLinkEventBusBean(String action, String target){
        this.action = action;
        this.target = target;
    }
}
