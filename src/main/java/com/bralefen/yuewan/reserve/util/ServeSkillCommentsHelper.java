/*
 * Loads one page of comments for a skill. The skill id and page number go out as query parameters,
 * and the reply list is handed to the Result together with the same page index, so the caller
 * knows which page the comments belong to. A null reply becomes an empty list, reported as a
 * success; only a failed request calls onFail.
 */
package com.bralefen.yuewan.reserve.util;

import com.bralefen.main.square.question.util.Utils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.reserve.ServeSkillCommentsFragment;
import com.bralefen.yuewan.reserve.bean.SkillCommentsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.bralefen.yuewan.reserve.util
 * @Description: 处理 {@link ServeSkillCommentsFragment} 中的一些逻辑操作
 */
public class ServeSkillCommentsHelper {

	private ServeSkillCommentsFragment context;

	public static ServeSkillCommentsHelper bind(ServeSkillCommentsFragment context) {
		return new ServeSkillCommentsHelper(context);
	}

	public ServeSkillCommentsHelper(ServeSkillCommentsFragment context) {
		this.context = context;
	}

	/**
	 * 请求评价列表数据
	 */
	public void requestSkillCommentsData(final int pageIndex, String userSkillId, final Result result) {
		// pageIndex is final so the listener can pass it back in either success branch.
		ModelRequest modelRequest = new ModelRequest<>(0, HttpConstant.Play.skillCommentListUrl, new ModelRequestListener<SkillCommentsBean>() {
			@Override
			public void onAsyncResponse(SkillCommentsBean data) {

			}

			@Override
			public void onResponse(SkillCommentsBean data) {
				if (data != null) {
					result.onSuccess(data.getList(), pageIndex);
				} else {
					// A null body gives an empty list instead of a failure, so the caller cannot
					// tell "no reply" from "no comments".
					result.onSuccess(new ArrayList<SkillCommentsBean.SkillComment>(), pageIndex);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, SkillCommentsBean data) {
				result.onFail();
			}
		});
		modelRequest.addGetParameter(Constants.HttpParam.Key.USER_SKILL_ID, userSkillId);
		// The page is sent as its decimal string, for example page 2 as "2".
		modelRequest.addGetParameter(Utils.HttpParam.Key.PAGE, String.valueOf(pageIndex));
		HttpClient.enqueue(modelRequest);
	}

	/**
	 * onFail carries no message, so the caller decides what to show.
	 */
	public interface Result {
		void onSuccess(List<SkillCommentsBean.SkillComment> comments, int pageIndex);

		void onFail();
	}
}
