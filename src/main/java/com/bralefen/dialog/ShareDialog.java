/*
 * Lets the user share one piece of content to a social channel or copy it, logging each choice as
 * an analytics event first. Callers get an instance only through create, which applies theme dj
 * and drops the title bar. They then fill shareInfo through applyShareInfo, setPageInfo and
 * setSourceFrom before showing the dialog. The views are built in onCreate, so a title passed to
 * setTitle appears only if it is set before the first show. Each click hands the work to
 * shareOperation and then hides the dialog.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;

public class ShareDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Labels are read from string resources when the class loads. The copy and share defaults
     * reuse the content and image-title strings.
     */
    public static final String defaultTitle = StringUtils.getAppString(R.string.dc);
    public static final String defaultDesc = StringUtils.getAppString(R.string.da);
    public static final String defaultContent = StringUtils.getAppString(R.string.db);
    public static final String defaultImageTitle = StringUtils.getAppString(R.string.cZ);
    public static final String defaultCopyText = defaultContent;
    public static final String defaultShareText = defaultImageTitle;
    
	private Context context;
	private ShareOperation shareOperation = new ShareOperation();
	private ShareInfo shareInfo = new ShareInfo();
	private boolean isMine;
	private boolean needWatermark = false;
	private String dialogTitle = StringUtils.getAppString(R.string.cJ);
	
	/**
	 * The constructors are private, so every instance comes from create.
	 */
	private ShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	private ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static final ShareDialog create(Context context) {
		ShareDialog dialog = new ShareDialog(context, R.style.dj);
		// Requesting no title works here because setContentView waits until onCreate, and a window
		// feature must be requested before content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void setReserved(boolean reserved) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dH);
		initViews();
	}
	
	private void initViews() {
		
		TextView sinaContainer = (TextView) findViewById(R.id.Yc);
		sinaContainer.setOnClickListener(this);
		
		TextView circleContainer = (TextView) findViewById(R.id.YA);
		circleContainer.setOnClickListener(this);
		
		TextView wechatContainer = (TextView) findViewById(R.id.Yz);
		wechatContainer.setOnClickListener(this);
			            
        TextView zoneContainer = (TextView) findViewById(R.id.Jb);
        zoneContainer.setOnClickListener(this);
        
        TextView qqContainer = (TextView) findViewById(R.id.Ja);
        qqContainer.setOnClickListener(this);
        
        TextView copyContainer = (TextView) findViewById(R.id.jC);
        copyContainer.setOnClickListener(this);
		
        View cancelContainer = findViewById(R.id.cancel_share);
        cancelContainer.setOnClickListener(this);
        
        TextView titleView = (TextView) findViewById(R.id.Oa);
        titleView.setText(dialogTitle);
	}
	
	/**
	 * Fills shareInfo and hands it to shareOperation. author is set here from userId, and a later
	 * setPageInfo call overwrites it.
	 */
	public void applyShareInfo(String id, String shareUrl, String title, String desc, String imageUrl, boolean isMe, String userId, String userName, String content) {
	    shareInfo.releateId = id;
	    shareInfo.url = shareUrl;
	    shareInfo.title = title;
	    shareInfo.desc = desc;
	    shareInfo.imageUrl = imageUrl;
	    shareInfo.author = userId;
	    shareInfo.isMe = isMe;
	    shareInfo.nickName = userName;
	    shareInfo.content = content;
	    shareOperation.setShareInfo(shareInfo);
	}
	
	/**
	 * Changes fields of the same shareInfo instance that applyShareInfo passes to shareOperation.
	 */
	public void setPageInfo(String author, String from2, String sourceType) {
        shareInfo.author = author;
        shareInfo.page = from2;
        shareInfo.resourceType = sourceType;
    }
	
	public void setSourceFrom(boolean isMe, int from) {
	    isMine = isMe;
	    shareInfo.from = from;
	}
	
	@Override
	public void setTitle(CharSequence title) {
	    // Stores the text instead of calling the base method, so it reaches the title view only
	    // through initViews. A call made after onCreate has run leaves the shown title unchanged,
	    // and a null title throws on toString.
	    this.dialogTitle = title.toString();
	}
	
	public void shareCapture(String imgpath) {
	    shareOperation.afterCapture(context, imgpath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Yc:
			shareToChannel(ShareManager.ShareChannel.WEIBO);
			break;
		case R.id.YA:
			shareToChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);
			break;
		case R.id.Yz:
			shareToChannel(ShareManager.ShareChannel.WEIXIN);
			break;
        case R.id.Jb:
            shareToChannel(ShareManager.ShareChannel.QZONE);
            break;
        case R.id.Ja:
            shareToChannel(ShareManager.ShareChannel.QQ);
            break;
        case R.id.jC:
            // Copy logs its event under a fixed key rather than a channel name, and it does not
            // set shareInfo.channel.
            EventAgentWrapper.onContentShare(BaseApplication.getContext(), "fuzhilianjie", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
            shareOperation.doCopy(context);
            break;
			default:
				break;
		}
		
		// Every click, including cancel and unmatched views, hides the dialog rather than
		// dismissing it, so a later show reuses the views already built.
		hide();
	}
	
	private void shareToChannel(ShareManager.ShareChannel shareChannel) {
	    // The event is logged under the channel's name. The channel is stored on shareInfo before
	    // doSocialShare runs, so the share uses the chosen target. needWatermark is passed as
	    // false, since nothing in this class changes it.
	    EventAgentWrapper.onContentShare(BaseApplication.getContext(), shareChannel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
	    shareInfo.channel = shareChannel;
	    shareOperation.doSocialShare(context, isMine, needWatermark);
    }

	
}
