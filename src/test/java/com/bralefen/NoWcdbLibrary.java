package com.bralefen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for WCDB's native library (libwcdb), which the host doesn't have and which the group
 * chat kit's local database loads: SQLiteGlobal's start-up loads nothing, so the kit logs in; the
 * database itself runs on Android's SQLite (WcdbOnAndroidSqlite).
 */
@Implements(className = "com.tencent.wcdb.database.SQLiteGlobal", isInAndroidSdk = false)
public class NoWcdbLibrary {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
