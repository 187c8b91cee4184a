/*
 * Holds the chat input bar, made of a reply editor plus emoticon, gallery and send buttons, all
 * bound in onCreate. showEditMode wires the buttons to the OnEventListener. The listener is read
 * at click time, so one set later still receives clicks, and clicks made before any listener is
 * set are ignored.
 */
package com.bralefen.yuewan.message.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.views.ContentEditView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class MessageControlHolder extends ItemViewHolder<String>{

	public ViewGroup controlLayout;

	public ContentEditView editReply;
	public ImageView emoticonBtn;
	public ImageView galleryBtn;
	public TextView sendBtn;

	@Override
	public int getLayoutId() {
		return R.layout.hD;
	}

	@Override
	public void onCreate(int type) {
		controlLayout = (ViewGroup) getView().findViewById(R.id.lS);
		editReply = (ContentEditView) getView().findViewById(R.id.lR);
		emoticonBtn = (ImageView) getView().findViewById(R.id.md);
		galleryBtn = (ImageView) getView().findViewById(R.id.ob);
		sendBtn = (TextView) getView().findViewById(R.id.Na);
	}

	@Override
	public void onSetValues(String object, PositionInfo pi) {

	}

	/**
	 * Clears the selected state of both panel buttons when the soft keyboard appears.
	 */
	public void onKeyboardShow() {
		galleryBtn.setSelected(false);
		emoticonBtn.setSelected(false);
	}


	public void showEditMode() {
		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onEventListener)
					onEventListener.onGalleryClick();
			}
		});
		emoticonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onEventListener)
					onEventListener.onEmotionClick();
			}
		});
		// The empty listener makes the root clickable, so taps on the bar's blank area are
		// consumed rather than passed to views behind it.
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// send clicks are limited to one per 2 seconds
		RxView.clicks(sendBtn).throttleFirst(2000L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Unit>() {
			// With throttleFirst, taps at 0, 500 and 2100 ms produce send events at 0 and 2100 ms,
			// because the 500 ms tap falls inside the first 2-second window.
			@Override
			public void accept(Unit s) throws Exception {
				if (null != onEventListener)
					onEventListener.onSendClick();
			}
		}, new Consumer<Throwable>() {

			@Override
			public void accept(Throwable throwable) throws Exception {
			}
		});

	}

	private OnEventListener onEventListener;

	public interface OnEventListener{
		void onEmotionClick();
		void onGalleryClick();
		void onSendClick();
	}

	public void setOnEventListener(OnEventListener onEventListener) {
		this.onEventListener = onEventListener;
	}
}
