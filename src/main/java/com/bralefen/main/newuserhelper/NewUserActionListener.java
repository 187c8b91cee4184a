package com.bralefen.main.newuserhelper;

/**
 * Told the new-user activity to show, or null when there is none.
 */
public interface NewUserActionListener {
    void onNewUserAction(NewUserActionBean bean, int type);
}
