/*
 * Collects a feedback text, a contact string, up to five small gallery images and an optional
 * zipped crash log, and posts them all in one request. Picked images return through
 * onActivityResult into handleSelectedImage, which checks them before storing the Uri in
 * selectedImageUris and adding a thumbnail; onDeleteClick undoes both. submitFeedback validates
 * the fields, reopens each stored Uri as an upload stream and builds the request with signed
 * content. The response listener closes those streams and hides the progress dialog on either
 * outcome. imageSize must be set by computeImageSize in initViews before any thumbnail is created.
 */
package com.bralefen.feedback;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.http.UploadStreamDescriber;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.CrashHandler;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TopBarView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		FeedBackImageView.OnDeleteClickListener {
	/**
	 * Log tag used for every LivingLog call in this activity.
	 */
	private static final String TAG = "devuser-hj";
	public static final int REQUEST_CODE_PICK_IMAGE = 100;
	/**
	 * Only the first five stored Uris are sent; handleSelectedImage itself does not cap how many
	 * are stored.
	 */
	public static final int MAX_IMAGE_COUNT = 5;
	/**
	 * Size of the scratch buffer used in submitFeedback to count each image's bytes.
	 */
	public static final int MAX_IMAGE_BYTES = 1024 * 1024;
	public static final String PROJECT_NAME = "bralefen";
	public static final String TAG_FEEDBACK = "feedback";
	/**
	 * Gap between thumbnails, computed once when the class loads; computeImageSize reserves four
	 * of them for five tiles.
	 */
	public static final int IMAGE_SPACING = DisplayUtils.dip2px(5.0F);

	TopBarView topBar;
	ImageView addImageView;
	LinearLayout contentWrapper;
	LinearLayout uploadImagesWrapper;
	EditTextWithFont contentEdit;
	EditTextWithFont contactEdit;
	Button submitButton;
	CheckBox crashSendCheck;
	BlackProgressDialog progressDialog;
	TextView contactKefuView;
	CustomDialogNew successDialog;
	
	/**
	 * Order here decides the img1, img2, ... keys at submit time; handleSelectedImage keeps a Uri
	 * from being added twice.
	 */
	List<Uri> selectedImageUris = new ArrayList<Uri>();
	/**
	 * Holds a placeholder until computeImageSize replaces it with the real tile width in pixels.
	 */
	int imageSize = -1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initViews();
	}
	
	private void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.titleView.setText(StringUtils.getString(R.string.feedback_other_question, new Object[0]));
		contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		uploadImagesWrapper = (LinearLayout) findViewById(R.id.upload_images_wrapper);
		
		// Must run before the add button is sized and before addImageItem builds any tile, since
		// both read imageSize.
		computeImageSize(contentWrapper);
		
		addImageView = (ImageView) findViewById(R.id.image_add);
		addImageView.setOnClickListener(this);
		// The params object belongs to the view, so changing width and height here takes effect at
		// the next layout without calling setLayoutParams.
		ViewGroup.LayoutParams layoutParams = addImageView.getLayoutParams();
		layoutParams.width = imageSize;
		layoutParams.height = imageSize;
		
		contentEdit = (EditTextWithFont) findViewById(R.id.edittext_content);
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking the gesture so the multi-line editor can
				// scroll its own text; returning false leaves normal EditText handling intact.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		contactEdit = (EditTextWithFont) findViewById(R.id.edittext_contact);
		
		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);
		
		crashSendCheck =  (CheckBox) findViewById(R.id.crash_send_check);
		
		contactKefuView = (TextView) findViewById(R.id.contact_kefu_tv);
		contactKefuView.setOnClickListener(this);
		
		if (PreferenceManagerIM.isSixinKefuDisplayed())
			contactKefuView.setVisibility(View.VISIBLE);
		else
			contactKefuView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_add:					// 点击添加图片按钮，打开图库选择图片
			openGallery();
			break;
		case R.id.submit_button:				// 提交按钮
			submitFeedback();
			break;
		case R.id.contact_kefu_tv:
			contactKefu();
		default:
			break;
		}
	}

	// 用系统图库应用打开并选择图片
	private void openGallery() {
		// The chosen image comes back as a content Uri in onActivityResult under
		// REQUEST_CODE_PICK_IMAGE; the catch covers devices with no app that answers this intent.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, StringUtils.getString(R.string.feedback_open_gallery_fail, new Object[0]));
		}
	}

	private void submitFeedback() {
		String content = contentEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showMessage(FeedbackActivity.this, StringUtils.getString(R.string.feedback_please_fill_content, new Object[0]), false);
			return;
		}
		String contact = contactEdit.getText().toString();
		if (TextUtils.isEmpty(contact)) {
			ToastUtils.showMessage(FeedbackActivity.this, StringUtils.getString(R.string.feedback_please_fill_contact, new Object[0]), false);
			return;
		}

		String umsg = getContactType(contact);
		
		// Created lazily and reused on later submits; the listener dismisses it.
		if (progressDialog == null)
			progressDialog = new BlackProgressDialog(this);
		progressDialog.showProgress();

		HashMap<String, UploadStreamDescriber> streams = new HashMap<String, UploadStreamDescriber>(MAX_IMAGE_COUNT);
		// One 1 MiB buffer is reused to measure every image; the total byte count read to the end
		// is the length passed with the stream.
		byte[] buffer = new byte[MAX_IMAGE_BYTES];
		// With three stored images the keys are img1, img2 and img3; with seven, only the first
		// five are read.
		for (int i = 0; i < Math.min(MAX_IMAGE_COUNT, selectedImageUris.size()); i++) {	// 图片键名自增：img1、img2……
			String key = "img" + (i + 1);
			Uri fileUri = selectedImageUris.get(i);
			try {
				// This first stream is read to the end only to count bytes and is then closed, so
				// a second, unread stream is opened for the upload itself.
				InputStream lengthStream = getContentResolver().openInputStream(fileUri);
				int length = 0;
				int read;
				while ((read = lengthStream.read(buffer)) != -1)
					length += read;
				lengthStream.close();
				String contentType = getContentResolver().getType(fileUri);
				InputStream is = getContentResolver().openInputStream(fileUri);
				UploadStreamDescriber stream = new UploadStreamDescriber(is, length, contentType);
				streams.put(key, stream);
			} catch (IOException ex) {
				LivingLog.e(TAG, "submit: failed to read file " + fileUri.toString());
			}
		}

		JsonRequestListener listener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// Streams are closed in both callbacks because the request owns them only until it
				// finishes.
				closeStreams(streams);
				progressDialog.dismissProgress();
				boolean isSuccess = false;
				try {
					// Success needs an errno of exactly 0; a missing errno raises JSONException
					// and is treated as failure.
					Integer res = (Integer) jsonObject.get("errno");
					if (res == 0) {
						isSuccess = true;
					} else {
						isSuccess = false;
					}
				} catch (JSONException e) {
					isSuccess = false;
				}
				if (isSuccess) {
					// The dialog is built once and reused; its single button finishes the
					// activity.
					if (successDialog == null) {
						successDialog = new CustomDialogNew(FeedbackActivity.this);
						successDialog.setTitleText(StringUtils.getString(R.string.feedback_thank_feedback, new Object[0]));
						successDialog.setContentText(StringUtils.getString(R.string.feedback_commit_success, new Object[0]));
						successDialog.cancelButton.setVisibility(View.GONE);
						successDialog.confirmButton.setText(StringUtils.getString(R.string.feedback_iknow, new Object[0]));
						successDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								FeedbackActivity.this.finish();
							}
						});
					}
					successDialog.show();
				} else {
					ToastUtils.showMessage(FeedbackActivity.this, StringUtils.getString(R.string.feedback_upload_fail_later_retry, new Object[0]), false);
				}
			}

			@Override
			public void onFailure(HttpError error, int errorCode, String errorMsg, JSONObject response) {
				closeStreams(streams);
				progressDialog.dismissProgress();
				ToastUtils.showMessage(FeedbackActivity.this, StringUtils.getString(R.string.feedback_upload_fail_later_retry, new Object[0]), false);
				LivingLog.e(TAG, "onFailure: " + errorMsg);
			}

			// Closes every non-null describer in the map that was handed to the request.
			private void closeStreams(Map<String, UploadStreamDescriber> streams) {
				if (streams == null) return;
				for (Map.Entry<String, UploadStreamDescriber> entry : streams.entrySet()) {
					if (entry.getValue() != null)
						entry.getValue().close();
				}
			}
		};

		String url = HttpConstant.FEED.suggestUrl;
		JsonRequest jsonRequest = new JsonRequest(1, url, listener);
		jsonRequest.setStreamParams(streams);
		HashMap<String, String> logMap = new HashMap<String, String>();
		// The crash log is zipped into a temp file under the cache directory and sent as file1; if
		// zipping fails the request still goes out without it.
		if (crashSendCheck.isChecked()) {

			File crashLogFile = CrashHandler.getCrashLogFile();
			File wotingFolder = getCacheDir();
			if (crashLogFile != null) {
				try {
					File logZip = File.createTempFile("crashLog", ".zip", wotingFolder);
					FileUtils.zipFiles(logZip, new File[] { crashLogFile });
					logMap.put("file1", logZip.getAbsolutePath());
				} catch (IOException e) {
					LivingLog.e(TAG, "submit: " + e.getMessage());
				}
			}
		}
		if (logMap != null) {
			jsonRequest.setFileParams(logMap);
		}
		
		// The user id prefix is added before signing, so verify is computed over exactly the
		// string sent as content.
		String newContent = buildContent(content);
		jsonRequest.addPostParam("content", newContent);
		jsonRequest.addPostParam("umsg", umsg);
		jsonRequest.addPostParam("contact", contact);
		jsonRequest.addPostParam("project", PROJECT_NAME);
		// Sent as the OS name and version joined by an underscore.
		jsonRequest.addPostParam("sys", DeviceUtils.osName + "_" + DeviceUtils.osVersion);
		jsonRequest.addPostParam("ver", AppEnv.getVersionName());
		jsonRequest.addPostParam("tag", TAG_FEEDBACK);
		jsonRequest.addPostParam("verify", computeVerify(newContent));

		// Only queues the request; the progress dialog stays up until the listener runs.
		HttpClient.addRequest(jsonRequest);
	}
	
	/**
	 * Opens the in-app chat with a fixed receiver id and show type 3.
	 */
	private void contactKefu() {
		Intent intent = new Intent(this, ImChatActivity.class);
		intent.putExtra("receiverUid", "26398756");
		intent.putExtra("showType",3);
		startActivity(intent);
	}

	/**
	 * Ignores its argument and returns the same label for every contact.
	 */
	private String getContactType(String contact) {
		return "QQ";
	}
	
	/**
	 * For user id 42 and text "hello" this returns "UID:42;hello".
	 */
	private String buildContent(String content) {
		return "UID:" + UserUtils.getUserId() + ";" + content;
	}

	/**
	 * Lowercase hex MD5 of the project name, the content and a fixed suffix, in that order.
	 */
	private String computeVerify(String content) {
		return MD5FileUtil.getMD5String(PROJECT_NAME + content + "YOUR_FEEDBACK_SALT").toLowerCase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a choice gives no data, so nothing is handled.
		if(data==null) return;
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:				// 选择图片
			try {
				handleSelectedImage(data);
			} catch (IOException e) {
				// A read error while checking the picked image is only printed; nothing is added.
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rejects, in order, a Uri already chosen, an unknown content type, any type other than jpeg,
	 * jpg, gif or png, and a file of 1 MiB or more; only then stores the Uri and shows a tile.
	 */
	private void handleSelectedImage(Intent data) throws IOException {
		Uri uri = data.getData();
		if (selectedImageUris.contains(uri)) {
			ToastUtils.showMessage(this, StringUtils.getString(R.string.feedback_dont_upload_same_pic, new Object[0]), false);
			return;
		}
		String contentType = getContentResolver().getType(uri);
		if (contentType == null) {
			ToastUtils.showMessage(this, StringUtils.getString(R.string.feedback_cant_distinguish_file_type, new Object[0]), false);
			return;
		}
		LivingLog.e(TAG, "processSelectedPic: " + contentType);
		if (!(contentType.equals("image/jpeg") || contentType.equals("image/jpg")
				|| contentType.equals("image/gif") || contentType.equals("image/png"))) {
			ToastUtils.showMessage(this, StringUtils.getString(R.string.feedback_please_upload_jpg_gif_png_pic, new Object[0]), false);
			return;
		}
		byte[] buffer = new byte[1024 * 1024];
		InputStream in = getContentResolver().openInputStream(uri);
		int size = 0;
		int read;
		// Reads at most one buffer's worth: a 600 KB image ends at EOF with size 614400 and is
		// accepted, while a 2 MiB image stops at 1048576 bytes.
		while (size < buffer.length && (read = in.read(buffer, size, buffer.length - size)) != -1)
			size += read;
		// Reads that fill the whole buffer are taken to mean the image is at least 1 MiB.
		if (size >= buffer.length) {
			ToastUtils.showMessage(this, StringUtils.getString(R.string.feedback_please_upload_less_1m_pic, new Object[0]), false);
			in.close();
		} else {
			in.close();
			selectedImageUris.add(uri);
			addImageItem().setImageSrc(uri);
		}
	}
	
	/**
	 * Inserts each new tile before the wrapper's current last child, so that child stays at the
	 * end; with three children the new tile goes to index 2. The caller sets the image source
	 * afterwards.
	 */
	private FeedBackImageView addImageItem() {
		int index = uploadImagesWrapper.getChildCount();
		FeedBackImageView imageView = new FeedBackImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
		params.rightMargin = DisplayUtils.dip2px(5.0F);
		imageView.setLayoutParams(params);
		uploadImagesWrapper.addView(imageView, index - 1);
		imageView.setOnDeleteClickListener(this);
		return imageView;
	}
	

	@SuppressWarnings("unused")
	private String getImagePath(Uri uri) {
		Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(index);
        cursor.close();
        return path;
	}
	
	/**
	 * Fits five square tiles across the screen: width 1080 px, paddings of 30 px each side and 15
	 * px spacing give (1080 - 60 - 60) / 5 = 192 px.
	 */
	public void computeImageSize(LinearLayout parent) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int parentWidth = metrics.widthPixels - parent.getPaddingLeft() - parent.getPaddingRight()
				- IMAGE_SPACING * 4;
		imageSize = parentWidth / 5;
	}

	@Override
	public void onDeleteClick(FeedBackImageView imageView) {
		uploadImagesWrapper.removeView(imageView);
		Uri imageUri = imageView.getImageUri();
		if (imageUri != null)
			selectedImageUris.remove(imageUri);
	}

}
