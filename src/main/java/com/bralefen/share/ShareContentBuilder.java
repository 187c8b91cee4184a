/*
 * Turns share templates and a ShareInfo into final share text and share URLs. Local fallback
 * templates are loaded from resources once, at class initialization; buildShareText prefers a
 * non-empty server template, otherwise picks a fallback by source (from), by whether the sharer is
 * the user (isMe) and by whether the channel is weibo, then fills the {nickname}, {title},
 * {origin_nickname} and {song} placeholders. fillPlaceholders does only the filling step. The URL
 * helpers append query parameters such as time in seconds, reference, qd, version and channel.
 */
package com.bralefen.share;

import android.text.TextUtils;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.StringUtilsLite;

import java.util.regex.Matcher;

public class ShareContentBuilder {

	// 分享文案
	private static final String src0OtherWeibo = StringUtilsLite.getAppString(R.string.aw);
	private static final String src0OtherOther = StringUtilsLite.getAppString(R.string.ae);

	private static final String src1OtherWeibo = StringUtilsLite.getAppString(R.string.aE);
	private static final String src1OtherOther = StringUtilsLite.getAppString(R.string.am);

	private static final String src7Weibo = StringUtilsLite.getAppString(R.string.az);
	private static final String src7Other = StringUtilsLite.getAppString(R.string.ah);

	private static final String src0SelfWeibo = StringUtilsLite.getAppString(R.string.ay);
	private static final String src0SelfOther = StringUtilsLite.getAppString(R.string.ag);

	private static final String src1SelfWeibo = StringUtilsLite.getAppString(R.string.aB);
	private static final String src1SelfOther = StringUtilsLite.getAppString(R.string.aj);

	private static final String src4SelfWeibo = StringUtilsLite.getAppString(R.string.ax);
	private static final String src4SelfOther = StringUtilsLite.getAppString(R.string.af);

	private static final String src4OtherWeibo = StringUtilsLite.getAppString(R.string.av);
	private static final String src4OtherOther = StringUtilsLite.getAppString(R.string.ad);

	private static final String src2SelfWeibo = StringUtilsLite.getAppString(R.string.aC);
	private static final String src2SelfOther = StringUtilsLite.getAppString(R.string.ak);

	private static final String src2OtherWeibo = StringUtilsLite.getAppString(R.string.aH);
	private static final String src2OtherOther = StringUtilsLite.getAppString(R.string.an);

	private static final String src3SelfWeibo = StringUtilsLite.getAppString(R.string.aA);
	private static final String src3SelfOther = StringUtilsLite.getAppString(R.string.ai);

	private static final String src3OtherWeibo = StringUtilsLite.getAppString(R.string.aD);
	private static final String src3OtherOther = StringUtilsLite.getAppString(R.string.al);

	/**
	 * Used for from 9 whatever the channel or isMe.
	 */
	private static final String src9Template = StringUtilsLite.getAppString(R.string.ac);

	public static String fillTitle(boolean isWeibo,String title){
		// Every {title} in the from-7 template is replaced; quoteReplacement keeps characters such
		// as $ and backslash in the title literal, so title must be non-null.
		return (isWeibo ? src7Weibo : src7Other).replaceAll("\\{title\\}", Matcher.quoteReplacement(title));
	}

	public static String buildShareText(String content, ShareInfo shareInfo) {
		// A null channel compares unequal to WEIBO, so it counts as non-weibo.
		boolean weibo = ShareManager.ShareChannel.WEIBO == shareInfo.channel;

		String nickname = "";
		if (!TextUtils.isEmpty(shareInfo.nickName)) {
			nickname = shareInfo.nickName;
		}
		String originNickname = "";
		if (!TextUtils.isEmpty(shareInfo.origin_nickname)) {
			originNickname = shareInfo.origin_nickname;
			
		}
		String title = "";
		if (!TextUtils.isEmpty(shareInfo.content)) {
			title = shareInfo.content;
		}
		String song = "";
		if (!TextUtils.isEmpty(shareInfo.song)) {
			song = shareInfo.song;
		}
		// A null server template becomes empty here, so pickTemplate falls back to the local
		// template instead of passing null on.
		if (content == null) {
			content = "";
		}
		// Example: from 1, isMe false, channel WEIBO and an empty server template give
		// src1OtherWeibo; a non-empty server template is used as is in every branch that calls
		// pickTemplate.
		if (shareInfo.from == 0) {
			if (shareInfo.isMe) {
				if (weibo) {
					content = pickTemplate(content, src0SelfWeibo);
				} else {
					content = pickTemplate(content, src0SelfOther);
				}
			} else {
				if (weibo) {
					content = pickTemplate(content, src0OtherWeibo);
				} else {
					content = pickTemplate(content, src0OtherOther);
				}
			}
		} else if (1 == shareInfo.from) {
			if (shareInfo.isMe) {
				if (weibo) {
					content = pickTemplate(content, src1SelfWeibo);
				} else {
					content = pickTemplate(content, src1SelfOther);
				}
			} else {
				if (weibo) {
					content = pickTemplate(content, src1OtherWeibo);
				} else {
					content = pickTemplate(content, src1OtherOther);
				}
			}
		} else if (2 == shareInfo.from) {
			if (shareInfo.isMe) {
				if (weibo) {
					content = pickTemplate(content, src2SelfWeibo);
				} else {
					content = pickTemplate(content, src2SelfOther);
				}
			} else {
				if (weibo) {
					content = pickTemplate(content, src2OtherWeibo);
				} else {
					content = pickTemplate(content, src2OtherOther);
				}
			}
		} else if (4 == shareInfo.from) {
			if (shareInfo.isMe) {
				if (weibo) {
					content = pickTemplate(content, src4SelfWeibo);
				} else {
					content = pickTemplate(content, src4SelfOther);
				}
			} else {
				if (weibo) {
					content = pickTemplate(content, src4OtherWeibo);
				} else {
					content = pickTemplate(content, src4OtherOther);
				}
			}

		} else if (3 == shareInfo.from) {
			if (shareInfo.isMe) {
				if (weibo) {
					content = pickTemplate(content, src3SelfWeibo);
				} else {
					content = pickTemplate(content, src3SelfOther);
				}
			} else {
				if (weibo) {
					content = pickTemplate(content, src3OtherWeibo);
				} else {
					content = pickTemplate(content, src3OtherOther);
				}
			}
		}else if (7 == shareInfo.from) {
			if (weibo) {
				content = pickTemplate(content, src7Weibo);
			} else {
				content = pickTemplate(content, src7Other);
			}
		}
		else if (9 == shareInfo.from) {
            content = pickTemplate(content,src9Template);
		}else if (11 == shareInfo.from || 10 == shareInfo.from) {
			if (weibo) {
				content = pickTemplate(content, src2SelfWeibo);
			} else {
				content = pickTemplate(content, src2SelfOther);
			}
		}else if (12 == shareInfo.from) {
            // For from 12 on weibo the text is title plus serverContent and the server template is
            // dropped; on other channels the server content stays as it arrived, even if empty.
            if (weibo) {
                content = shareInfo.title + shareInfo.serverContent;
            }
        }else if (14 == shareInfo.from) {// 分享动态
            content = shareInfo.content;
        }
		  // Escaped so $ and backslash in the values are inserted literally; without this, a
		  // nickname containing $1 would be read as a group reference and make replaceAll throw.
		  nickname = Matcher.quoteReplacement(nickname);
		  title = Matcher.quoteReplacement(title);
		  originNickname = Matcher.quoteReplacement(originNickname);
		  song = Matcher.quoteReplacement(song);
		 // content is reassigned only if the whole chain succeeds, so on any failure the unfilled
		 // template is returned.
		 try {
            content = content.replaceAll("\\{nickname\\}", nickname)
                    .replaceAll("\\{title\\}", title)
                    .replaceAll("\\{origin_nickname\\}", originNickname)
                    .replaceAll("\\{song\\}", song);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return content;
	}

	/**
	 * The server template wins when it is non-null and non-empty; for example, an empty string
	 * returns the fallback.
	 */
	private static String pickTemplate(String serverTemplate, String fallback) {
		if (TextUtils.isEmpty(serverTemplate)) {
			return fallback;
		}
		return serverTemplate;
	}

	public static String fillPlaceholders(String content, ShareInfo shareInfo) {
		// Null or empty content is returned unchanged, before any field of shareInfo is read.
		if (TextUtils.isEmpty(content)) {
			return content;
		}
		String nickname = "";
		if (!TextUtils.isEmpty(shareInfo.nickName)) {
			nickname = shareInfo.nickName;
		}
		String originNickname = "";
		if (!TextUtils.isEmpty(shareInfo.origin_nickname)) {
			originNickname = shareInfo.origin_nickname;
			
		}
		String title = "";
		if (!TextUtils.isEmpty(shareInfo.content)) {
			title = shareInfo.content;
		}
		String song = "";
		if (!TextUtils.isEmpty(shareInfo.song)) {
			song = shareInfo.song;
		}
		nickname = Matcher.quoteReplacement(nickname);
        title = Matcher.quoteReplacement(title);
        originNickname = Matcher.quoteReplacement(originNickname);
	    song = Matcher.quoteReplacement(song);
	    try {
            content = content.replaceAll("\\{nickname\\}", nickname)
                    .replaceAll("\\{title\\}", title)
                    .replaceAll("\\{origin_nickname\\}", originNickname)
                    .replaceAll("\\{song\\}", song);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return content;
	}

	public static String buildLiveUrl(String liveId, String authorId, String userId) {
		// Values are concatenated as given, with no encoding.
		return HttpConstant.hapiPublicUrl + "?liveid=" + liveId + "&author=" + authorId + "&version=" + AppEnvLite.getCachedVersionName() + "&channel="
				+ AppEnvLite.getChannel() + "&userid=" + userId;
	}

	public static String appendTrackingParams(String url, String towhere) {
		// 返回的分享链接带参数：分享时间time，分享渠道reference和qd
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The separator depends on whether the URL already has a query string: with no '?' it
		// starts one, otherwise the parameters are joined with '&'.
		if (url.indexOf("?") == -1) {
			// Dividing the millisecond clock by 1000 gives whole seconds.
			url = url + "?time=" + System.currentTimeMillis() / 1000 + "&reference=" + towhere + "&qd=" + towhere;
		} else {
			url = url + "&time=" + System.currentTimeMillis() / 1000 + "&reference=" + towhere + "&qd=" + towhere;
		}
		return url;
	}

	public static String buildAuthorUrl(String url, String authorId, String userId, String towhere) {
		// Always appends starting with '&', so url must already carry a query string; towhere
		// fills both reference and qd.
		return url + "&author=" + authorId + "&userid=" + userId + "&version=" + AppEnvLite.getCachedVersionName() + "&time=" + System.currentTimeMillis()
				/ 1000 + "&reference=" + towhere + "&qd=" + towhere + "&channel=" + AppEnvLite.getChannel();
	}

}
