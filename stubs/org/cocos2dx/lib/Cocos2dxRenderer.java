// Stand-in for the Cocos2d-x engine's renderer (org.cocos2dx.lib, drives the native game engine through Cocos2dxCore), an engine that is not rebuilt: it keeps its state and runs no game.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

    private MTCocos2dxRenderListener listener;
    private int screenWidth, screenHeight;
    private boolean paused = true;
    private String runningScript;
    private Object renderContext;

    /** With no engine, a report goes nowhere; 0 is "accepted". */
    public static int reportResult(String answer, int flags) {
        return answer == null ? -1 : 0;
    }

    public void setRenderListener(MTCocos2dxRenderListener listener) {
        this.listener = listener;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** The engine's GL context; null: none is made. */
    public Object getRenderContext() {
        return renderContext;
    }

    public void onSurfaceChanged(int width, int height) {
        setScreenSize(width, height);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public int runGames(String startupScript) {
        if (startupScript == null) {
            return -1;
        }
        runningScript = startupScript;
        return 0;
    }

    public int runScript(String script) {
        return runningScript == null || script == null ? -1 : 0;
    }

    public void stopGames() {
        runningScript = null;
    }

    public int drawFrame(int layerIndex, long pts) {
        return paused || runningScript == null ? -1 : 0;
    }

    public void handleActionDown(int id, float x, float y) { }
    public void handleActionUp(int id, float x, float y) { }
    public void handleActionMove(int[] ids, float[] xs, float[] ys) { }
    public void handleActionCancel(int[] ids, float[] xs, float[] ys) { }
    public void handleKeyDown(int keyCode) { }
    public void handleKeyUp(int keyCode) { }

    public void destroy() {
        stopGames();
        listener = null;
    }
}
