/*
 * Hosts the song-choosing flow in a full-screen dialog. It reads the user and live ids from its
 * arguments, shows a tip on first use, and asks its base class to show child page 0 with those
 * ids. Song clicks arrive through onSongClicked; while page 0 is current they go to the
 * OnSeleteMusicCallBack and then the dialog closes. A CloseMusicFragmentBean of type 1 posted on
 * the EventBus also closes the dialog.
 */
package com.bralefen.music.chooseasong.choose;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.CloseMusicFragmentBean;
import com.bralefen.utils.LivingLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseDialogFragment extends
        AudienceBaseDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private RelativeLayout tipLayout;
    private OnSeleteMusicCallBack callBack = null;

    public ChooseDialogFragment() {
        super(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered once the activity exists and unregistered in onDestroyView, so close events
        // reach it only while its view is alive.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnSeleteMusicCallBack {

        /**
         * isCut is passed on exactly as onSongClicked received it.
         */
        void onSongSelected(Songs songs, boolean isCut);

    }

    public void setCallBack(OnSeleteMusicCallBack seleteMusicCallBack) {
        this.callBack = seleteMusicCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MMTheme_DataSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choosedialogfragment_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // userId and liveId are base-class fields; they stay unset when no arguments are
            // given, and loadSongList passes them on to the child page.
            userId = bundle.getString("uid");
            liveId = bundle.getString("liveid");
        }
        tipLayout = (RelativeLayout) view.findViewById(R.id.choose_layout_tishi);
        closeButton = (ImageView) view.findViewById(R.id.choose_image_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将这个存储起来
                PreferenceManager.putBoolean("isFirstChoos", false);
                // Hides the tip now; the stored false flag keeps it hidden the next time the
                // dialog opens.
                tipLayout.setVisibility(View.GONE);
            }

        });
        // The tip shows only while the "isFirstChoos" preference is missing or true.
        if (PreferenceManager
                .getBoolean("isFirstChoos", true)) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        loadSongList(view);

    }

    private void loadSongList(View view) {
        if (view == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        bundle.putString("liveid", liveId);
        // The child page receives a back index of 0 along with the two ids.
        bundle.putInt("fragmentBackIndex", 0);
        showFragment(0, bundle, true);
    }

    @Override
    public void onSongClicked(Songs songs, int position, int title,
                              boolean isCut) {
        if (songs == null) {
            return;
        }
        // Clicks from any page other than index 0 are ignored here, so the callback fires and the
        // dialog closes only from the first page.
        if (currentIndex == 0) {
            if (callBack != null) {
                callBack.onSongSelected(songs, isCut);
            }
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen; this is done in onStart, when
            // getDialog returns the dialog that has already been created.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Key events go to this fragment, which gets its key-listener implementation from the
            // base class.
            dialog.setOnKeyListener(this);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    @Override
    public void onDestroy() {
        if (currentFragment != null) {
            currentFragment = null;
        }
        // Destroying the dialog also clears the first-use flag, so the tip is not shown again even
        // if its close button was never tapped.
        PreferenceManager.putBoolean("isFirstChoos", false);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseMusicFragmentBean bean) {
        LivingLog.log("关闭", "关闭点歌");
        // A null event, or any type other than 1, is ignored.
        if (null != bean && bean.type == 1) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
