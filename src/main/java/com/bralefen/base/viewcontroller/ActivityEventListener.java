package com.bralefen.base.viewcontroller;

import android.content.res.Configuration;

/** Told of its activity's lifecycle by the base activities that it registers with. */
public interface ActivityEventListener {

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();

    void onActivityConfigurationChanged(Configuration newConfig);
}
