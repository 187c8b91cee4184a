package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.agent.Errors;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat kit's helpers: those of the app's GlobalUtils (com.bralefen.yuewan.view), which this
 * class extends, and the few that only the kit uses.
 */
public class GlobalUtils extends com.bralefen.yuewan.view.GlobalUtils {

    /** True when the error means the chat SDK is not initialised, so the screen can only go back. */
    public static boolean checkErrorInit(Activity activity, int errorCode) {
        return errorCode == Errors.QChatNo.SDK_NOT_INIT;
    }

    /** The group's members less its owner. */
    public static List<QHGroupMember> filterLord(QHGroup group, List<QHGroupMember> members) {
        List<QHGroupMember> result = new ArrayList<>();
        if (members == null) {
            return result;
        }
        for (QHGroupMember member : members) {
            if (member != null && (group == null || member.getId() != group.getOwnerId())) {
                result.add(member);
            }
        }
        return result;
    }

    public static String formatCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    public static BitmapDrawable getBitmapDrawable(int resId) {
        Context context = PepperGroupChatApplication.getContext();
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
    }

    public static BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(PepperGroupChatApplication.getContext().getResources(), bitmap);
    }

    /** The camera's picture folder, where saved videos go. */
    public static String getCameraFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Whether the soft keyboard covers part of the activity's window (over a quarter of its height). */
    public static boolean getSoftKeyboardStatus(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hidenSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
