/*
 * Posts photos to the server in two network steps: each image file is first sent to the upload
 * endpoint, whose JSON reply gives a url (plus a thumb for single uploads), and those urls are
 * then posted with the text, location and size data to the add endpoint, whose reply gives an
 * imageid. An instance handles one UploadPhotoBean: upload() picks the step from whether imageUrl
 * is already set, percent progress goes to an optional Handler as message 7, and the outcome goes
 * to an OnUploadProgressListener tagged with the creation time. The static uploadPaths and
 * uploadPhotoItems run the same two steps for several files at once, counting replies in
 * collections shared by their listeners and reporting through OnGetRelatedID held by a
 * WeakReference, where an empty id and url mean failure.
 */
package com.bralefen.picturecreate.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.location.Location;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.ProgressRequestBody;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareSize;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 先上传图片文件，再用返回的图片地址发布，得到 imageid。
 */
public class PictureUploadManager {
	private final static String TAG = "PictureUploadManager";

	private Context context = null;
	/**
	 * Set once at construction; it is passed back in every listener callback and, cast to int, in
	 * each progress message, which lets a receiver match them to this upload.
	 */
	private long startTime = 0;
	/**
	 * Stays empty until the file step succeeds, so a later call to upload() after that point only
	 * repeats the publish step instead of sending the file again.
	 */
	private String imageUrl = "";
	private String thumbUrl = "";
	private String imageId = "";
	
	private Handler messageHandler;
	
	/**
	 * Highest percent already sent to the Handler; starting at -1 lets 0% go out first, and it is
	 * reset at the start of each file upload and on failure.
	 */
	private int lastProgress = -1;
    private UploadPhotoBean photoBean = null;
    /**
     * cancel() only sets this flag; it is read before failure callbacks of the file step and just
     * before the publish request is queued.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private OnUploadProgressListener progressListener = null;

	public PictureUploadManager(Context context, UploadPhotoBean bean) {
        this.context = context;
        this.startTime = System.currentTimeMillis();
        this.photoBean = bean;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public String getImageId() {
	    return imageId;
	}

	public String getImageUrl() {
	    return imageUrl;
    }

	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public void setHandler(Handler handler) {
		messageHandler = handler;
	}
	
	public void setProgressListener(OnUploadProgressListener listener) {
		this.progressListener = listener;
	}

	public void cancel() {
	    cancelled.set(true);
    }

	public void startUpload() {
		upload();
	}

	public interface OnUploadProgressListener {
		void onUploadSuccess(long startTime);
		void onUploadFailed(long startTime);
	}

	/**
	 * Entry point for both first tries and retries: with no imageUrl yet the file goes up first
	 * and publishPhoto() follows from its success callback.
	 */
	public void upload() {
	    if (TextUtils.isEmpty(imageUrl)) {
	        uploadFile(photoBean.imagePath);
        } else {
	        publishPhoto();
        }
	}
	
	/**
	 * Queues a multipart post of the file with uploadid "live"; on a reply carrying url and thumb
	 * it stores both and chains straight into publishPhoto(), otherwise it reports failure unless
	 * cancelled.
	 */
	private void uploadFile(String imagePath) {
		lastProgress = -1;

		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                try {
                    // getString throws when url or thumb is missing, so such a reply lands in the
                    // catch block and is handled as a failed upload.
                    JSONObject jsonObject = new JSONObject(baseBean.data);
                    imageUrl = jsonObject.getString("url");
                    thumbUrl = jsonObject.getString("thumb");
                    //发表图片
                    publishPhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressListener != null) {
                        // A cancelled upload ends silently here, with no failure callback.
                        if (cancelled.get()) {
                            return;
                        }
                        lastProgress = -1;
                        progressListener.onUploadFailed(startTime);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                if (progressListener != null) {
                    if (cancelled.get()) {
                        return;
                    }
                    lastProgress = -1;
                    progressListener.onUploadFailed(startTime);
                }
            }
            
        };
        
		ModelRequest request = new ModelRequest(1, HttpConstant.Other.imageUploadUrl, listener);
		request.addPostParameter("uploadid", "live");
        // add file
        request.addFile(imagePath);
        request.setProgressListener(new ProgressRequestBody.ProgressRequestListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                if (progressListener != null) {
                    // Fraction sent, clamped to 0..1 and turned into a whole percent: current 512
                    // of total 2048 gives 0.25 and su 25. With total 0 the ratio is infinity for
                    // any current above 0, clamped to 1, while 0/0 is NaN, which passes both
                    // checks and casts to 0.
                    double progress = current / (double) total;
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 1) {
                        progress = 1;
                    }
                    int su = (int) ((float) progress * 100);
                    LivingLog.e("wzt-pro", "--------------------------onRequestProgress, total:" + total + ", current:" + current +
                            ", percent:" + progress + ", progress:" + su + ", currentProgress:" + lastProgress);
                    // Only a rise is forwarded, so repeated or smaller values (25 after 25)
                    // produce no message.
                    if (lastProgress < su) {
                        lastProgress = su;
                        if (messageHandler != null) {
                        	// Message 7 carries the percent as an Integer in obj and the low 32
                        	// bits of startTime in arg1.
                        	Message message = new Message();
                            message.what = 7;
                            message.obj = new Integer(lastProgress);
							message.arg1 = (int)startTime;
							messageHandler.sendMessage(message);
						}
                    }
                }
            }
        });
        HttpClient.addRequest(request);
	}

	/**
	 * Posts the stored imageUrl with the bean's content, location and size to the add endpoint;
	 * success means the reply holds an imageid, which is kept in imageId before onUploadSuccess
	 * fires.
	 */
	private void publishPhoto() {
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                try {
                    String response = baseBean.data;
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without imageid throws here and is reported through onUploadFailed.
                    imageId = jsonObject.getString("imageid");
					if (progressListener != null) {
						progressListener.onUploadSuccess(startTime);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressListener != null) {
                        progressListener.onUploadFailed(startTime);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
				if (progressListener != null) {
					progressListener.onUploadFailed(startTime);
				}
			}
        };

        //添加尺寸信息
        ShareHJBean shareHJBean = new ShareHJBean();
        // Width and height from the bean become the extend parameter through
        // ShareHJBean.toExtendsStr().
        shareHJBean.addShareSize(new ShareSize(photoBean.width, photoBean.height));

        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.imageAddUrl, listener);
        request.addPostParameter("content", photoBean.content);
        request.addPostParameter("urls", imageUrl);
        // Coordinates are sent as "latitude,longitude" from the shared Location values.
        request.addPostParameter("point", Location.getLatitude() + "," + Location.getLongitude());
        request.addPostParameter("extend", shareHJBean.toExtendsStr());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        request.addPostParameter("location", Location.getLoc());
		// Besides the Y/N flag, the bean's location text is rewritten for the caller: a fixed
		// string resource when location is off, the formatted address when on.
		request.addPostParameter("position", photoBean.isLocationOn ? "Y" : "N");
		if (!photoBean.isLocationOn) {
			photoBean.location = StringUtils.getString(R.string.galaxy_solar_system_mars);
		} else {
			photoBean.location = Location.getFormattedAddress();
		}

        // The check comes after the bean update, so a cancelled call still changes
        // photoBean.location but queues no publish request.
        if (cancelled.get()) {
            return;
        }

		HttpClient.addRequest(request);
    }

	/**
	 * Receives the imageid and one url after a batch publish, or two empty strings when a step
	 * fails.
	 */
	public interface OnGetRelatedID {
		void onRelatedId(String imageId, String url);
	}

    /**
     * 将用户多张改截取的图传给服务器，得到服务器返回的 id 再回调
     * @param paths 图片路径
     * @param id    设置的 ID 回调
     */
    public static void uploadPaths(final List<String> paths, final String content, final String location, OnGetRelatedID id) {
        // Holding the callback weakly keeps pending requests from keeping it alive; once it is
        // collected, results are dropped without notice.
        final WeakReference<OnGetRelatedID> reference = new WeakReference<>(id);
        // Shared by every file's listener; urls are appended in reply order, not in the order of
        // paths, and publishing starts only when one url has arrived for each path. An empty list
        // sends nothing and never calls back.
        final LinkedList<String> urls = new LinkedList<>();
        for (int i = 0; i < paths.size(); i++) {
            String imagePath = paths.get(i);
            ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean bean) {
                }

                @Override
                public void onResponse(BaseBean bean) {
                    try {
                        String response = bean.data;
                        JSONObject jsonObject = new JSONObject(response);
                        // optString yields an empty string when url is missing, so such a reply
                        // still counts toward the total.
                        String url = jsonObject.optString("url");
                        urls.add(url);
                        if (urls.size() == paths.size()) {//uploaded
                            // publishWithUrls can throw JSONException while building the request;
                            // the catch below turns that into the failure callback.
                            publishWithUrls(urls, content, location, reference);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors share the failure path, so each failing file calls
                        // onRelatedId("", "") and the batch never reaches the publish step.
                        onFailure(null, 0, null, bean);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                    // No flag limits this callback here, so two failing files give two empty
                    // callbacks.
                    OnGetRelatedID iid = reference.get();
                    if(iid!=null){
                        iid.onRelatedId("", "");
                    }
                }
            };
            ModelRequest request = new ModelRequest(1, HttpConstant.Other.imageUploadUrl, listener);
            request.addPostParameter("uploadid", "live");
            // add file
            request.addFile(imagePath);
            HttpClient.addRequest(request);
        }
    }

    /**
     * Joins the urls with commas, adds an extend object whose size array has one fixed 160x280
     * entry per url, sends location only when non-empty, and returns the imageid with the first
     * url in the list.
     */
    private static void publishWithUrls(final List<String> paths, final String content, final String location, final WeakReference<OnGetRelatedID> reference)
            throws JSONException {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {
            }
            @Override
            public void onResponse(BaseBean bean) {
                try {
                    JSONObject object = new JSONObject(bean.data);
                    OnGetRelatedID iid = reference.get();
                    if(iid==null)
                        return;
                    // A reply without imageid ends in the catch, which shows the raw reply as a
                    // toast and calls no callback.
                    iid.onRelatedId(object.getString("imageid"), paths.get(0));

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(BaseApplication.getContext(), bean.data);
                }
            }
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                OnGetRelatedID iid = reference.get();
                if(iid!=null){
                    iid.onRelatedId("", "");
                }
            }
        };

        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.imageAddUrl, listener);
        request.addPostParameter("content", content);
            StringBuilder builder = new StringBuilder();
            JSONObject extendsObj = new JSONObject();
            JSONArray sizeArray = new JSONArray();
            for (int i = 0; i < paths.size(); i++) {
                JSONObject sizeObj = new JSONObject();
                // Every image is described with the same 160x280 size, whatever its real
                // dimensions.
                sizeObj.put("width", 160);
                sizeObj.put("height", 280);
                sizeArray.put(sizeObj);
                String url = paths.get(i);
                // Separator goes before every url but the first, so ["a", "b"] becomes "a,b".
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(url);
            }
            extendsObj.put("size", sizeArray);
            request.addPostParameter("urls", builder.toString());
            request.addPostParameter("point", Location.getLatitude() + "," + Location.getLongitude());
            request.addPostParameter("extend", extendsObj.toString());
            request.addPostParameter("province", Location.getProvince());
            request.addPostParameter("city", Location.getCity());
            request.addPostParameter("district", Location.getDistrict());
            if (!TextUtils.isEmpty(location)) {
                request.addPostParameter("location", location);
            }
        HttpClient.addRequest(request);
    }

    /**
     * Mutable holder shared by all listeners of one uploadPhotoItems batch, so only the first
     * failure reaches the callback.
     */
    static class UploadFlag {
        boolean failed = false;

        private UploadFlag() {
        }
    }
    /**
     * Like uploadPaths, but the map is filled in list order before any request is sent, so urls
     * keep the order of the items whatever order replies arrive in, and an AtomicInteger counts
     * successful replies. When the count equals the list size the batch is published with each
     * item's own width and height.
     */
    public static void uploadPhotoItems(final ArrayList<PhotoItem> paths, final String content, final String location, OnGetRelatedID id) {
        final WeakReference<OnGetRelatedID> reference = new WeakReference<>(id);
        final LinkedHashMap<PhotoItem, String> urls = new LinkedHashMap<>();
        final AtomicInteger counter = new AtomicInteger(0);
        final UploadFlag flag = new UploadFlag();
        for (int i = 0; i < paths.size(); i++) {
            final PhotoItem photoItem = paths.get(i);
            urls.put(photoItem, "");
            ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean bean) {
                }

                @Override
                public void onResponse(BaseBean bean) {
                    try {
                        String response = bean.data;
                        JSONObject jsonObject = new JSONObject(response);
                        String url = jsonObject.optString("url");
                        urls.put(photoItem, url);
                        // The item that completes the count triggers the single publish call;
                        // earlier replies only fill their map slot.
                        if (counter.incrementAndGet() == paths.size()) {//uploaded
                            publishPhotoItems(urls, content, location, reference);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(null, 0, null, bean);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                    OnGetRelatedID iid = reference.get();
                    // The first failure reports and sets the flag; later failures in the same
                    // batch stay silent.
                    if(iid!=null&&!flag.failed){
                        iid.onRelatedId("", "");
                    }
                    flag.failed = true;
                }
            };
            ModelRequest request = new ModelRequest(1, HttpConstant.Other.imageUploadUrl, listener);
            request.addPostParameter("uploadid", "live");
            // add file
            request.addFile(TextUtils.isEmpty(photoItem.copyPath)?photoItem.imagePath:photoItem.copyPath);
            HttpClient.addRequest(request);
        }
    }

    /**
     * Builds the publish request from the ordered map: urls comma-joined, one size entry per item
     * from its width and height, and location fields only when location text is given.
     */
    private static void publishPhotoItems(final Map<PhotoItem, String> urls, final String content, final String location, final WeakReference<OnGetRelatedID> reference)
            throws JSONException {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {
            }
            @Override
            public void onResponse(BaseBean bean) {
                try {
                    JSONObject object = new JSONObject(bean.data);
                    OnGetRelatedID iid = reference.get();
                    if(iid==null)
                        return;
                    // The first map value is the url of the first item in the list, since the map
                    // keeps insertion order.
                    iid.onRelatedId(object.getString("imageid"), urls.values().iterator().next());

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(BaseApplication.getContext(), bean.data);
                    // Unlike publishWithUrls, a reply without imageid both shows the toast and
                    // sends the empty failure callback.
                    onFailure(null, 0, null, bean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                OnGetRelatedID iid = reference.get();
                if(iid!=null){
                    iid.onRelatedId("", "");
                }
            }
        };

        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.imageAddUrl, listener);
        request.addPostParameter("content", content);
            StringBuilder builder = new StringBuilder();
            JSONObject extendsObj = new JSONObject();
            JSONArray sizeArray = new JSONArray();
            int i=0;
            for (Map.Entry<PhotoItem, String> entry : urls.entrySet()) {
                PhotoItem photoItem = entry.getKey();
                JSONObject sizeObj = new JSONObject();
                sizeObj.put("width", photoItem.width);
                sizeObj.put("height", photoItem.height);
                sizeArray.put(sizeObj);
                String url = entry.getValue();
                if (i++ != 0) {
                    builder.append(",");
                }
                builder.append(url);
            }
            extendsObj.put("size", sizeArray);
            request.addPostParameter("urls", builder.toString());
            request.addPostParameter("extend", extendsObj.toString());
        // Without location text the request carries only point "0,0"; with it, point, city,
        // district, province and the given location are sent.
        if (!TextUtils.isEmpty(location)) {
                request.addPostParameter("point", Location.getLatitude() + "," + Location.getLongitude());
                request.addPostParameter("city", Location.getCity());
                request.addPostParameter("district", Location.getDistrict());
                request.addPostParameter("province", Location.getProvince());
                request.addPostParameter("location", location);
            }else {
                request.addPostParameter("point", "0,0");
            }
        HttpClient.addRequest(request);
    }
}
