/*
 * Fetches one user's info record through ConcurrentDataLoader and hands it to a listener either as
 * an AuchorBean or as a failure. load builds a single request from the current userId, and the
 * callback checks the loader's recorded failure before it looks at the results; two error codes
 * also raise a toast. setUserId changes the uid that later load calls use.
 */
package com.bralefen.profile.loader;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

public class PersonalHeaderDataLoader {
	private String userId;
	private LoadPersonalHeaderDataListener listener;

	public PersonalHeaderDataLoader(String userId, LoadPersonalHeaderDataListener listener) {
		this.userId = userId;
		this.listener = listener;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private ModelAdapterRequest<AuchorBean> buildAuthorRequest() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", String.valueOf(userId));
		ModelAdapterRequest<AuchorBean> authorRequest =
				new ModelAdapterRequest<AuchorBean>(1, HttpConstant.Login.getUserInfoUrl + "?with_living=1");
		authorRequest.setParser(new AuchorBeanParser());
		authorRequest.addParams(params);
		return authorRequest;
	}

	public void load() {
		ModelAdapterRequest[] requests = new ModelAdapterRequest[]{buildAuthorRequest()};
		// The class array lines up with the request array by index, so slot 0 of the callback's
		// result holds the author.
		Class[] cls = new Class[]{AuchorBean.class};
		final ConcurrentDataLoader loader = new ConcurrentDataLoader();
		loader.loadWithAdapter(requests, cls, new ConcurrentDataLoader.Callbacks() {
			@Override
			public void onAllLoaded(Object[] result) {
				if(listener == null) return;
				// A recorded failure for request 0 takes priority over any result: the listener
				// gets onLoadFailed even if result has data.
				ConcurrentFailedResult failResult = loader.getFailure(0);
				if(failResult != null){
					int errno = failResult.errno;
					String msg = failResult.message;
					String toastMessage = UserNetHelper.getErrorMessage(errno, msg);
					// Only codes 1103 and 1105 are toasted, and for 1105 the UserNetHelper message
					// is replaced by the user_has_been_banned string; any other code fails without
					// a toast.
					if(errno==1103 || errno==1105){
						if(errno==1105){
							toastMessage =StringUtils.getString(R.string.user_has_been_banned);
						}
						ToastUtils.showToast(BaseApplication.getContext(), toastMessage);
					}
					if(listener!=null){
						listener.onLoadFailed();
					}
					return;
				}
				if (result == null || ConcurrentDataLoader.isAllNull(result)) {
					if (loader != null) {
						reportError(loader);
					}
					if(listener!=null){
						listener.onLoadFailed();
					}
					return;
				} else {
					// A result whose first slot is not an AuchorBean counts as a failure, the same
					// as an all-null result.
					if (result.length > 0 && result[0] instanceof AuchorBean) {
						AuchorBean bean = (AuchorBean) result[0];
						if(listener != null) {
							listener.onLoaded(bean);
						}
					} else {
						if (loader != null) {
							reportError(loader);
						}
						if(listener != null) {
							listener.onLoadFailed();
						}
					}
				}
			}
		});
	}

	/**
	 * Applies the callback's toast rule to the loader's failure at index 0 and does nothing when
	 * no failure is recorded.
	 */
	private void reportError(ConcurrentDataLoader loader) {
		ConcurrentFailedResult failResult = loader.getFailure(0);
		if(failResult != null){
			int errno = failResult.errno;
			String msg = failResult.message;
			String toastMessage = UserNetHelper.getErrorMessage(errno, msg);
			if(errno==1103 || errno==1105){
				if(errno==1105){
					toastMessage =StringUtils.getString(R.string.user_has_been_banned);
				}
				ToastUtils.showToast(BaseApplication.getContext(), toastMessage);
			}
		}
	}

	public static interface LoadPersonalHeaderDataListener {
		void onLoaded(AuchorBean author);
		void onLoadFailed();
	}
}
