/*
 * Gathers three parts of a user's profile in one concurrent batch: the user info, the gift ranking
 * and a mini profile. It merges them into a PersonalProfileBean for a listener. load builds the
 * three requests from userId and the signed-in user's id, and the callback reads each result by
 * its fixed index. The author field is shared state: setAuthor or an earlier successful load can
 * supply it, and a load whose first result is unusable still succeeds if it is already set. Only
 * the author is required; the ranking and mini profile may be null in the delivered bean.
 */
package com.bralefen.profile.loader;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.SecurityPostModelAdapterRequest;
import com.bralefen.profile.ta.MiniProfileData;
import com.bralefen.profile.ta.PersonalProfileBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonalProfileDataLoader {
	private String userId;
	private AuchorBean author;
	private LoadPersonalProfileDataListener listener;

	public PersonalProfileDataLoader(String userId, LoadPersonalProfileDataListener listener) {
		this.userId = userId;
		this.listener = listener;
	}

	public void setAuthor(AuchorBean author) {
		this.author = author;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private ModelAdapterRequest<AuchorBean> buildAuthorRequest() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", String.valueOf(userId));
		ModelAdapterRequest<AuchorBean> authorRequest =
				new ModelAdapterRequest<AuchorBean>(1, HttpConstant.Login.getUserInfoUrl);
		authorRequest.setParser(new AuchorBeanParser());
		authorRequest.addParams(params);
		return authorRequest;
	}

	private ModelAdapterRequest<MiniProfileData> buildMiniProfileRequest() {
		HashMap<String, String> params = new HashMap<>();
		// userid carries the signed-in viewer's id and uid the id of the profile being shown.
		params.put("userid", UserUtils.getUserId());
		params.put("uid", userId);
		ModelAdapterRequest<MiniProfileData> profileDataRequest =
				new ModelAdapterRequest<MiniProfileData>(1, HttpConstant.AreaController.userInfoUrl);
		profileDataRequest.setParser(new MiniProfileData.MiniProfileDataParser());
		profileDataRequest.addParams(params);
		return profileDataRequest;
	}

	private ModelAdapterRequest<RankGiftDataBean> buildRankGiftRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String requestURL = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, params);
		SecurityPostModelAdapterRequest<RankGiftDataBean> request =
				new SecurityPostModelAdapterRequest<RankGiftDataBean>(requestURL);
		request.setParser(new RankGiftDataBean.RankGiftDataBeanParser());
		// Both ids are sent as ints parsed with a default of 0, so the parsing happens here rather
		// than on the server.
		request.addSecurityPostParameter("feed_uid", NumberUtils.parseInt(userId, 0));
		request.addSecurityPostParameter("uid", NumberUtils.parseInt(UserUtils.getUserId(), 0));
		// The ranking is always requested from offset 0, its first page.
		request.addSecurityPostParameter("offset", 0);
		return request;
	}

	public void load() {
		// Order matters: the callback reads result[0] as the author, result[1] as the ranking and
		// result[2] as the mini profile, matching the class array below.
		ModelAdapterRequest[] requests = new ModelAdapterRequest[]{buildAuthorRequest(), buildRankGiftRequest(), buildMiniProfileRequest()};
		Class[] cls = new Class[]{AuchorBean.class, RankGiftDataBean.class, MiniProfileData.class};
		final ConcurrentDataLoader loader = new ConcurrentDataLoader();
		loader.loadWithAdapter(requests, cls, new ConcurrentDataLoader.Callbacks() {

			@Override
			public void onAllLoaded(Object[] result) {
				if(listener == null) return;
				// Only request 0's failure is examined, so a failed ranking or mini profile
				// request never toasts or fails the load.
				ConcurrentFailedResult failResult = loader.getFailure(0);
				// This toast runs only when some result came back; when all are null, reportError
				// below shows it instead, so one callback toasts at most once.
				if(failResult != null && !ConcurrentDataLoader.isAllNull(result)){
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
				if (result == null || ConcurrentDataLoader.isAllNull(result)) {
					if (loader != null) {
						reportError(loader);
					}
					if(listener!=null){
						listener.onLoadFailed();
					}
					return;
				} else {
					AuchorBean bean = null;
					if (result != null && result.length > 0) {
						if (result[0] != null && result[0] instanceof AuchorBean) {
							bean = (AuchorBean) result[0];
							if (bean != null) {
								author = bean;
							} else {
								if (loader != null) {
									reportError(loader);
								}
							}
						}
					}
					// If result[0] held no AuchorBean, the author field keeps its earlier value,
					// for example one passed to setAuthor, and the load goes on with it.
					if (author == null) {
						if(listener!=null){
							listener.onLoadFailed();
						}
						return;
					}
					// A missing or mistyped ranking or mini profile result stays null instead of
					// failing the load.
					RankGiftDataBean rankGiftDataBean = null;
					if (result != null && result.length > 1) {
						if (result[1] != null && result[1] instanceof RankGiftDataBean) {
							rankGiftDataBean = (RankGiftDataBean) result[1];
						}
					}
					MiniProfileData mMiniProfileData = null;
					if (result != null && result.length > 2) {
						if (result[2] != null && result[2] instanceof MiniProfileData) {
							mMiniProfileData = (MiniProfileData) result[2];
						}
					}
					PersonalProfileBean profileBean = new PersonalProfileBean();
					profileBean.author = author;
					profileBean.rankGift = rankGiftDataBean;
					profileBean.profile = mMiniProfileData;
					if(listener!=null){
						listener.onLoaded(profileBean);
					}
				}
			}
		});
	}

	/**
	 * Shows the same 1103/1105 toast as the callback for request 0's failure, with the banned-user
	 * string for 1105, and does nothing when no failure is recorded.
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

	public static interface LoadPersonalProfileDataListener {
		void onLoaded(PersonalProfileBean data);
		void onLoadFailed();
	}
}
