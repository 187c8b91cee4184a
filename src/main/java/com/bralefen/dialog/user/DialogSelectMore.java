package com.bralefen.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;

/**
 * The live room profile card's "more" sheet. Greeting, block and notice follow the state pushed
 * by setState; muting, kicking and roles are offered as the room permission allows.
 */
public class DialogSelectMore extends Dialog implements View.OnClickListener {

    private final TextView roomView;
    private final TextView blackView;
    private final TextView noticeView;
    private LiveFeed liveFeed;
    private String uid;
    private String source;
    private DialogClickListener dialogClickListener;

    private static final int[] ITEMS = {R.id.select_more_greeting, R.id.select_more_kick_temporary, R.id.select_more_kick,
            R.id.select_more_role, R.id.select_more_black, R.id.select_more_notice, R.id.select_more_warn,
            R.id.select_more_praise, R.id.select_more_report, R.id.select_more_cancel};

    public DialogSelectMore(Context context) {
        super(context, R.style.dF);
        setContentView(R.layout.dialog_select_more);
        roomView = (TextView) findViewById(R.id.select_more_room);
        blackView = (TextView) findViewById(R.id.select_more_black);
        noticeView = (TextView) findViewById(R.id.select_more_notice);
        for (int id : ITEMS) {
            findViewById(id).setOnClickListener(this);
        }
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    public void setLiveFeed(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
    }

    public void setRoomName(String roomName) {
        refreshRoomName(roomName);
    }

    public void refreshRoomName(String roomName) {
        roomView.setText(roomName);
        roomView.setVisibility(TextUtils.isEmpty(roomName) ? View.GONE : View.VISIBLE);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDialogClickListener(DialogClickListener listener) {
        dialogClickListener = listener;
    }

    public void setState(boolean blacked, boolean hasSentGreeting, boolean followed, boolean notice, PRoomPermission permission) {
        blackView.setText(blacked ? R.string.profile_more_unblack : R.string.profile_more_black);
        noticeView.setText(notice ? R.string.profile_more_notice_off : R.string.profile_more_notice_on);
        // Live notices are for users one follows.
        show(R.id.select_more_notice, followed);
        show(R.id.select_more_greeting, !hasSentGreeting);
        String roomId = liveFeed == null ? null : liveFeed.relateid;
        boolean kick = PRoomPermission.canKickMember(permission)
                || (dialogClickListener != null && dialogClickListener.shouldBlock(roomId, uid));
        show(R.id.select_more_kick, kick);
        show(R.id.select_more_kick_temporary, PRoomPermission.canMuteMember(permission));
        show(R.id.select_more_role, PRoomPermission.canManageRoles(permission));
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_more_cancel) {
            dismiss();
            return;
        }
        if (dialogClickListener == null) {
            return;
        }
        if (id == R.id.select_more_greeting) {
            dialogClickListener.onManagerClick();
        } else if (id == R.id.select_more_kick_temporary) {
            dialogClickListener.onKickTemporaryClick();
        } else if (id == R.id.select_more_kick) {
            dialogClickListener.onKickClick();
        } else if (id == R.id.select_more_role) {
            dialogClickListener.onRoleClick();
        } else if (id == R.id.select_more_black) {
            dialogClickListener.onBlackClick();
        } else if (id == R.id.select_more_notice) {
            dialogClickListener.onNoticeClick();
        } else if (id == R.id.select_more_warn) {
            dialogClickListener.onWarnClick();
        } else if (id == R.id.select_more_praise) {
            dialogClickListener.onPraiseClick();
        } else if (id == R.id.select_more_report) {
            dialogClickListener.onReportClick();
        }
    }

    public interface DialogClickListener {
        void onManagerClick();

        void onKickTemporaryClick();

        void onKickClick();

        void onBlackClick();

        void onReportClick();

        void onNoticeClick();

        void onWarnClick();

        void onPraiseClick();

        /**
         * Whether kicking this uid out of this room is offered.
         */
        boolean shouldBlock(String roomid, String uid);

        void onRoleClick();
    }
}
