/*
 * Plays a 3D "buff" effect through a render view that is set from outside. playGiftBuff asks
 * GiftVideoManager for the effect files. On success, a JobWorker IO task reads config.json from
 * the download folder and points its BaseRes.ResPath at that folder. onComplete then hands the
 * rewritten JSON to renderView.showGiftBuff3D. Download, parse and show failures are only logged,
 * and no result reaches the caller. release stops the buff and drops the view.
 */
package com.bralefen.ogre;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.welsatix.utils.MTFileUtils;

import org.json.JSONObject;

public class Ogre3DBuff {

    /**
     * Ogre3DController passes the same view to this class and to Ogre3DGift; while it is null,
     * showing and stopping do nothing.
     */
    private IVideoRenderViewInterface renderView;

    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
    }

    public void playGiftBuff(GiftEffectModel model) {
        GiftEffectModel frames = model;
        GiftVideoManager.getInstance().loadEffect(frames, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onSuccess(GiftEffectModel model, final String path) {
                // Reading and rewriting the config happens in doInBackground, and its String
                // result is passed to onComplete, which is the step that talks to the render view.
                JobWorker.submit_IO(new JobWorker.Task() {
                    @Override
                    public Object doInBackground() {
                        return readConfig();
                    }

                    @Override
                    public void onComplete(Object result) {
                        String json = (String) result;
                        applyConfig(json);
                    }

                    public String readConfig() {
                        // load config.json
                        String json = MTFileUtils.readFile(path + "/config.json");
                        JSONObject object;
                        // Any failure here is logged and turns into a null result, which
                        // applyConfig skips because the text is empty; this includes unparsable
                        // text and a missing BaseRes object that makes put throw.
                        try {
                            object = new JSONObject(json);
                            //replace ResPath to the full path.
                            JSONObject baseRes1 = object.optJSONObject("BaseRes");
                            // The config's own ResPath is replaced with the download folder, so
                            // the renderer resolves the effect's resources from the place they
                            // were actually saved.
                            baseRes1.put("ResPath", path);
                        } catch (Exception e) {
                            LogManager.getInstance().writeLog("buff", e.toString());
                            e.printStackTrace();
                            return null;
                        }
                        return object.toString();
                    }

                    public void applyConfig(String json) {
                        // show buff
                        if (!TextUtils.isEmpty(json)) {
                            // This starts as true so that a missing render view is not logged as a
                            // show failure; only a false return from showGiftBuff3D is logged.
                            boolean bSuccess = true;
                            if (renderView != null) {
                                bSuccess = renderView.showGiftBuff3D(json, new IGift3DBaseListener() {
                                    @Override
                                    public int onNotify(int i, int i1, String s) {
                                        // Only notification code 0x1000 is acted on, and only by
                                        // logging it; every notification returns 0.
                                        switch (i) {
                                            case 0x1000:
                                                LogManager.getInstance().writeLog("buff", "showBuff error = " + 0x1000);
                                                break;
                                            default:
                                                break;
                                        }
                                        return 0;
                                    }

                                    @Override
                                    public String onRequireMessage(int i, String s) {
                                        return null;
                                    }
                                });
                            }

                            if (!bSuccess) {
                                LogManager.getInstance().writeLog("buff", "showBuff return not ok");
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailed(GiftEffectModel model) {
                LogManager.getInstance().writeLog("buff", "doanload buff gift fail. " + model);
            }
        });
    }

    /**
     * Stops through the render view only; a download or config task still in flight can show the
     * buff afterwards if the view is still set.
     */
    public void stopGiftBuff() {
        if (renderView != null) {
            renderView.stopGiftBuff3D();
        }
    }

    /**
     * Stops first, while the view is still set, then clears it so that results from pending
     * downloads find no view to draw on.
     */
    public void release() {
        stopGiftBuff();
        this.renderView = null;
    }
}
