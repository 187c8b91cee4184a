/*
 * Works out the text color the system's default notification layout uses, so custom notification
 * views can pick matching text. getNotificationTextColor builds a throwaway notification with a
 * title and text, inflates its content layout, and reads the color from the standard title view
 * or, failing that, from a walk over the view tree in findTextColor. isDarkTheme then counts any
 * color far from black as a sign of a dark notification background.
 */
package com.bralefen.push.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.util.LinkedList;

public class NotificationUtil {

    public static boolean isDarkTheme(Context context) {
        // Example: white text (255,255,255) lies about 441.7 from black, so the theme counts as
        // dark; gray (100,100,100) lies about 173.2 away, under 180, so it does not.
        return !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }


    @SuppressLint("RestrictedApi")
    public static int getNotificationTextColor(Context context) {
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context);
        notBuilder.setOngoing(false);
        notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notBuilder.setSmallIcon(R.drawable.vU);
        notBuilder.setContentTitle(StringUtils.getFormattedString(R.string.nd));
        notBuilder.setContentText(StringUtils.getFormattedString(R.string.nc));
        notBuilder.setWhen(System.currentTimeMillis());
        Notification notification = notBuilder.build();
        try {
            int layoutId;
            // Prefers the layout the built notification carries, falls back to the builder's
            // content view, and with neither returns white, which isDarkTheme reads as dark.
            if (notification.contentView != null) {
                layoutId = notification.contentView.getLayoutId();
            } else {
                if (notBuilder.getContentView() != null) {
                    layoutId = notBuilder.getContentView().getLayoutId();
                } else {
                    return Color.WHITE;
                }
            }
            // Inflated without a parent only so its views can be inspected; it is never shown.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            if (viewGroup != null) {
                if (viewGroup.findViewById(android.R.id.title) != null) {
                    TextView tv = viewGroup.findViewById(android.R.id.title);
                    return tv.getCurrentTextColor();
                } else {
                    return findTextColor(viewGroup);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any inflation or lookup failure yields black, which isDarkTheme reads as a light
            // theme.
            return Color.BLACK;
        }
        // Reached only when inflation returned null.
        return Color.WHITE;
    }


    private static boolean isColorSimilar(int color1, int color2) {
        // 按RGB欧氏距离判断两种颜色是否相近
        int color3 = 0xff000000;
        // Forcing alpha to 0xff keeps transparency out of the comparison; only the RGB channels
        // enter the distance.
        int rgb1 = (color1 | color3);
        int rgb2 = (color2 | color3);
        int R = Color.red(rgb1) - Color.red(rgb2);
        int G = Color.green(rgb1) - Color.green(rgb2);
        int B = Color.blue(rgb1) - Color.blue(rgb2);
        double distance = Math.sqrt(R * R + G * G + B * B);
        return distance < 180.0;
    }

    /**
     * Breadth-first walk: the list acts as a queue, child groups are appended and the head is
     * removed once its children are scanned. Each TextView whose color is not pure white
     * overwrites the result, so the last such view visited wins; with no such view 0 is returned,
     * which isColorSimilar turns into opaque black, so the theme reads as light.
     */
    private static int findTextColor(ViewGroup viewGroup) {
        int textColor = 0;
        LinkedList<ViewGroup> viewGroupLinkedList = new LinkedList<>();
        viewGroupLinkedList.add(viewGroup);
        while (viewGroupLinkedList.size() > 0) {
            ViewGroup first = viewGroupLinkedList.getFirst();
            for (int i = 0; i < first.getChildCount(); i++) {
                if (first.getChildAt(i) instanceof ViewGroup) {
                    viewGroupLinkedList.add((ViewGroup) first.getChildAt(i));
                } else if (first.getChildAt(i) instanceof TextView) {
                    if (((TextView) first.getChildAt(i)).getCurrentTextColor() != Color.WHITE)
                        textColor = ((TextView) first.getChildAt(i)).getCurrentTextColor();
                }
            }
            viewGroupLinkedList.remove(first);
        }

        return textColor;
    }
}
