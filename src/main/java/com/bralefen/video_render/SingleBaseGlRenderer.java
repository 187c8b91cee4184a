/*
 * Shares one GL renderer among several owners identified by integer ids, kept as strings in two
 * synchronized sets. Registered ids count the owners: the first registration initializes the
 * renderer and the last removal releases it. Foreground ids count the active owners. The EGL
 * context is created when onForeground finds that set empty, and destroyed when onBackground
 * empties it.
 */
package com.bralefen.video_render;

import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SingleBaseGlRenderer extends BaseGLRenderer {


    private Set<String> foregroundIds = new HashSet<>();
    private Set<String> syncForegroundIds = Collections.synchronizedSet(foregroundIds);

    private Set<String> registeredIds = new HashSet<>();
    private Set<String> syncRegisteredIds = Collections.synchronizedSet(registeredIds);

    /**
     * Returns null if the first init fails. Example: getInstance(1) inits and marks 1 as
     * registered and foreground without calling onForeground. getInstance(2) then calls
     * onForeground(2), which creates no context because 1 is already foreground. A repeated
     * getInstance(2) changes nothing.
     */
    public static synchronized SingleBaseGlRenderer getInstance(int id) {
        if(instance == null){
            instance = new SingleBaseGlRenderer();
        }

        if (instance.syncRegisteredIds.isEmpty()) {
            int  ret = instance.init(true, glThreadListener, null);
            if(ret < 0)
            {
                instance.release();
                instance = null;

            }else
            {
                instance.syncRegisteredIds.add(String.valueOf(id));
                instance.syncForegroundIds.add(String.valueOf(id));
            }

        }else{
            if(instance.syncRegisteredIds.add(String.valueOf(id))){
                instance.onForeground(id);
            }
        }
        return instance;
    }

    /**
     * The id is moved to background even if it was never registered. The object stays as the
     * instance after release, so the next getInstance finds no registrations and runs init again.
     */
    public static synchronized void releaseInstance(int id) {
        if(instance != null){
            instance.onBackground(id);
            if(instance.syncRegisteredIds.remove(String.valueOf(id))) {
                if (instance.syncRegisteredIds.isEmpty()) {
                    instance.syncForegroundIds.clear();
                    instance.release();
                }
            }
        }
    }


    public void onForeground(int id){
        if (syncForegroundIds.isEmpty()) {
            onCreateEglContext();
        }

        syncForegroundIds.add(String.valueOf(id));

    }
    public void onBackground(int id){
        if (syncForegroundIds.remove(String.valueOf(id))) {
            if (syncForegroundIds.size() == 0) {
                onDestroyEglContext();
            }
        }
    }

    private static SingleBaseGlRenderer instance = null;
    private static BaseGLThread.BaseGLThreadListener glThreadListener = new BaseGLThread.BaseGLThreadListener() {
        @Override
        public void onGLThreadExiting() {

        }
    };
}
