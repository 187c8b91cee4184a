/*
 * Shows a picker of five report categories plus close and outside-tap targets, then sends the
 * chosen category as a report and thanks the user by toast. The constructor reads the screen
 * orientation to pick the theme, layout and window gravity. Callers then set the ids to report
 * through the setters before the user clicks. onClick sends one report, taken from the first
 * non-empty id in the order commentId, sourceId, targetId. Each request reports back only through
 * a toast or a jump to the login screen.
 */
package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

public class ReportDialog extends Dialog implements View.OnClickListener {
	private LinearLayout outsideArea;
	private TextView fraudOption;
	private TextView pornOption;
	private TextView harassOption;
	private TextView politicsOption;
	private TextView otherOption;
	private TextView closeOption;
	/**
	 * Public and the only id set by the constructor; it is used only when commentId and sourceId
	 * are both empty.
	 */
	public String targetId;
	private String commentId;
	private String sourceId;
	private String extraId;
	private String reportType;
	private Activity activity;

	public ReportDialog(Context context, String id) {
		// Portrait picks style dm and layout aJ, and any other orientation picks cU and aK. The
		// orientation is read here at construction, so the dialog keeps this look if the device
		// later rotates.
		super(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.style.dm : R.style.cU);
		targetId = id;
		setContentView(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.aJ : R.layout.aK);
		outsideArea= (LinearLayout) findViewById(R.id.cC);
		outsideArea.setOnClickListener(this);
		fraudOption= (TextView) findViewById(R.id.cw);
		fraudOption.setOnClickListener(this);
		pornOption = (TextView) findViewById(R.id.cx);
		pornOption.setOnClickListener(this);
		harassOption= (TextView) findViewById(R.id.cy);
		harassOption.setOnClickListener(this);
		politicsOption= (TextView) findViewById(R.id.cz);
		politicsOption.setOnClickListener(this);
		otherOption= (TextView) findViewById(R.id.cA);
		otherOption.setOnClickListener(this);
		closeOption= (TextView) findViewById(R.id.cB);
		closeOption.setOnClickListener(this);
		// cD has no field; it, the outside area cC and the close option cB only dismiss the
		// dialog.
		findViewById(R.id.cD).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The window spans the full screen width and wraps its height; portrait docks it at the
		// bottom, landscape at the right edge.
		wl.width = DisplayUtils.getScreenWidth();
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			wl.gravity = Gravity.BOTTOM;
		}else {
			wl.gravity = Gravity.RIGHT;
		}
		window.setAttributes(wl);
	}
	public ReportDialog(Context context, String id,boolean ll) {
		super(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.style.dm : R.style.cU);
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public void setCommentId(String id) {
		commentId = id;
	}
	@Override
	public void onClick(View v) {
		String type = "";
		// library module resource ids are not constant, so no switch here
		int id = v.getId();
		// Each of the five options maps to a fixed category label, which is sent as the report
		// type.
		if (id == R.id.cw) {
			type = "广告欺诈";
		} else if (id == R.id.cx) {
			type = "淫秽色情";
		} else if (id == R.id.cy) {
			type = "骚扰谩骂";
		} else if (id == R.id.cz) {
			type = "反动政治";
		} else if (id == R.id.cA) {
			type = "其他内容";
		} else if (id == R.id.cB) {
			dismiss();
			return;
		} else if (id == R.id.cD || id == R.id.cC) {
			dismiss();
			return;
		}
		// The dialog is dismissed before any request starts, so the result can only appear as a
		// toast.
		dismiss();

		// Only one report is sent per click: commentId wins, then sourceId, then targetId, and
		// each earlier branch returns. Example: with commentId "c1" and sourceId "s1" both set,
		// only reportComment("c1", type) is sent.
		if (!TextUtils.isEmpty(commentId))
		{
		UserNetHelper.reportComment(commentId, type, new ModelRequestListener<BaseBean>() {
			@Override
			public void onResponse(BaseBean baseBean) {
				com.bralefen.utils.ToastUtils.showToastText(getContext(), "亲爱的" + UserUtilsLite.getNickname() + "，感谢您的举报，我们会尽快核实处理，花吱有您更精彩。");
			}
			@Override
			public void onFailure(HttpError arg0, int arg1, String errorinfo, BaseBean arg3) {
				// A failure with empty error text shows nothing.
				if(!TextUtils.isEmpty(errorinfo)) {
					com.bralefen.utils.ToastUtils.showToastText(getContext(), errorinfo);
				}
			}
			@Override
			public void onAsyncResponse(BaseBean baseBean) {

			}
		});
		return;
		}else if (!TextUtils.isEmpty(sourceId)){
			UserNetHelper.reportFeed(sourceId, type, new ModelRequestListener<BaseBean>() {
				@Override
				public void onResponse(BaseBean baseBean) {
					com.bralefen.utils.ToastUtils.showToastText(getContext(), "亲爱的" + UserUtilsLite.getNickname() + "，感谢您的举报，我们会尽快核实处理，花吱有您更精彩。");
				}
				@Override
				public void onFailure(HttpError arg0, int arg1, String errorinfo, BaseBean arg3) {
					if(!TextUtils.isEmpty(errorinfo)) {
						com.bralefen.utils.ToastUtils.showToastText(getContext(), errorinfo);
					}
				}
				@Override
				public void onAsyncResponse(BaseBean baseBean) {

				}
			});
			return;
		}else if (!TextUtils.isEmpty(targetId)){
			// The second argument is extraId when it is non-empty, else reportType. So with
			// extraId null and reportType "chat", the request carries "chat".
			UserNetHelper.reportUser(targetId, TextUtils.isEmpty(extraId) ? reportType : extraId, type, new ModelRequestListener<BaseBean>() {
				@Override
				public void onResponse(BaseBean baseBean) {
					com.bralefen.utils.ToastUtils.showToastText(getContext(), "亲爱的" + UserUtilsLite.getNickname() + "，感谢您的举报，我们会尽快核实处理，花吱有您更精彩。");
				}
				@Override
				public void onFailure(HttpError arg0, int arg1, String errorinfo, BaseBean arg3) {
					// Status 1104 or 1001 opens the login screen, but only when setActivity
					// supplied an activity. Without one, these statuses fall through to the
					// error-text toast.
					if ((arg1 == 1104 || arg1 == 1001)&&activity != null) {
						ActivityJumpUtils.jumpLoginActivity(activity);
					}else {
						if(!TextUtils.isEmpty(errorinfo)) {
							com.bralefen.utils.ToastUtils.showToastText(getContext(), errorinfo);
						}
					}
				}
				@Override
				public void onAsyncResponse(BaseBean baseBean) {

				}
			});
		}

		// Reached only when commentId and sourceId are both empty, whether or not targetId let a
		// user report start.
		copyAsset("reportscreen1.jpg");
		copyAsset("reportscreen2.jpg");
		copyAsset("reportscreen3.jpg");
	}
	private void copyAsset(String fileName){
		FileUtilsLite.copyAssetToFilesDir(getContext(), fileName);
	}
	private void clearState() {
	}

	public void setExtraId(String extraId) {
		this.extraId = extraId;
	}

	/** Where the report comes from (e.g. a 1v1 chat); sent as the user report's extraid when no extraId is set. */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * Needed only for the login jump on a failed user report; without it, those failures fall back
	 * to a toast.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
