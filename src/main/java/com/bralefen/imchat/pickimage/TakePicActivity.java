package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.Utils;
import com.qihoo.qchatkit.common.GetActivityBackData;

import java.io.File;

/**
 * @desc 拍一张照片发送给私信对象
 * Opens the system camera. With an ImPicPath extra (the group chat) the photo is written there and
 * handed back through setResult and GetActivityBackData; otherwise it is sent to the uid extra as
 * an image message. A cancelled or failed shot just closes the screen.
 */
public class TakePicActivity extends Activity {
	private static final int REQUEST_CODE_CAMERA = 1;
	private String targetUid;
	private String picPath;
	private boolean handBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetUid = getIntent().getStringExtra("uid");
		picPath = getIntent().getStringExtra("ImPicPath");
		handBack = !TextUtils.isEmpty(picPath);
		if (!handBack) {
			picPath = FileUtils.getTempImagePath(getApplicationContext());
		}
		if (savedInstanceState != null) {
			return;
		}
		File file = new File(picPath);
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriForFile(this, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (intent.resolveActivity(getPackageManager()) == null) {
			finish();
			return;
		}
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && new File(picPath).exists()) {
			if (handBack) {
				Intent result = new Intent();
				result.putExtra("ImPicPath", picPath);
				setResult(RESULT_OK, result);
				GetActivityBackData.sendBackData(RESULT_OK, result);
			} else if (!TextUtils.isEmpty(targetUid)) {
				ImageMsgDealing.getInstance().sendImage(targetUid, picPath, false);
			}
		}
		finish();
	}
}
