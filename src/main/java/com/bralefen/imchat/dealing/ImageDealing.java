/*
 * Parses a chat message body as JSON, takes the image address from its url2 field and hands it,
 * with the target view, to the shared Fresco loader. If the load fails, the listener logs the
 * address and the error. Callers share one instance through getInstance.
 */
package com.bralefen.imchat.dealing;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDealing {
    private static ImageDealing instance;

    /**
     * Creates the instance on the first call. The null check runs under the class lock, so two
     * threads making the first call at once still build only one instance.
     */
    public static ImageDealing getInstance() {
        synchronized (ImageDealing.class) {
            if (instance == null) {
                instance = new ImageDealing();
            }
        }
        return instance;
    }

    public void loadImageFromJson(SimpleDraweeView view, String message) {
        try {
            LivingLog.log("zs", "直接通过消息体url加载图片----==" + message);
            JSONObject msgJson = new JSONObject(message);

            String imageUrl = "";
            if (msgJson.has("url2")) {
                imageUrl = msgJson.optString("url2");
            }
            // A final copy is needed because imageUrl is reassigned above, so the anonymous
            // listener cannot capture it directly.
            final String requestedUrl = imageUrl;
            FrescoImageLoader.getInstance().loadImageWithListener(view, imageUrl, new BaseControllerListener() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    LogManagerLite.getInstance().e("fresco sixin thmimage Loadfailed url=" + requestedUrl);
                    if (throwable != null) {
                        LogManagerLite.getInstance().e("fresco sixin thmimage Loadfailed error=" + throwable.toString());
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed JSON ends here and nothing is loaded into the view.
            LogManagerLite.getInstance().e("loadImageFromJson parse failed error=" + e.toString());

        }

    }

}
