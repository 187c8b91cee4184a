/*
 * Bottom sheet for managing one fans group member: kicking them, making them colonel or cancelling
 * a colonel, plus a cancel row. A caller sets the ids with setTargetInfo and an optional callback,
 * then opens the sheet with showWithRole or showWithRoleList. show() recomputes which rows are
 * visible from the mode those methods set. A row click opens a CustomDialogNew confirmation and
 * closes the sheet; confirming sends the request through FansGroupManagerV2, and a reply whose
 * data carries errno 0 shows a toast and calls onOperate. Failures show the server message or a
 * retry text, and dismissing calls onDismiss.
 */
package com.bralefen.fansgroup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.engine.utils.JSONUtils;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.R;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONObject;

public class FansDialogV2 extends Dialog implements View.OnClickListener {
    private String ownerId;
    private String groupId;
    private String userId;
    /**
     * When false, only setting a colonel skips its confirmation dialog. Kicking and cancelling a
     * colonel always ask first.
     */
    private boolean showConfirm;

    private RelativeLayout kickLayout;
    private RelativeLayout setColonelLayout;
    private RelativeLayout cancelColonelLayout;
    private RelativeLayout cancelLayout;

    /**
     * Single role read by showWithRole mode. The default 0, and any value outside 1, 2, 3 and 4,
     * matches no case, so the rows keep their current visibility.
     */
    private int selectedRole = 0;

    /**
     * Optional. When null, successful operations and dismissals notify no one.
     */
    private FansMemberCallbackV2 memberCallback = null;

    public FansDialogV2(Context context) {
        super(context, R.style.dialog_fans_group_more);
    }

    /**
     * 设置用户对应的信息
     *
     * @param ownerId     当前用户的id
     * @param groupId     当前粉丝团的id
     * @param userId      被操作的用户的 id
     * @param showConfirm 是否显示确认框
     */
    public void setTargetInfo(String ownerId, String groupId, String userId, boolean showConfirm) {
        this.ownerId = ownerId;
        this.groupId = groupId;
        this.userId = userId;
        this.showConfirm = showConfirm;
    }

    public void setMemberCallback(FansMemberCallbackV2 memberCallback) {
        this.memberCallback = memberCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fansdialog_layout_v2);
        // Landscape shows a fixed-width sheet in the bottom-right corner, and portrait spans the
        // full width at the bottom. Height wraps the rows in both cases.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (DisplayUtils.isLandscape()) {
            lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.fans_group_dialog);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(lp);
        // Dialog calls onCreate only on the first show of an instance. Later shows refresh row
        // visibility in show().
        updateButtonVisibility();
    }

    /**
     * Chooses which of the two role inputs updateButtonVisibility reads. Each show method sets it,
     * so the last one called decides.
     */
    private boolean useRoleList = false;
    private List<Integer> visibleRoles;

    private void updateButtonVisibility() {
        // The views are looked up again on every call, so this may run only after setContentView
        // in onCreate. show() keeps that order by calling it after super.show().
        kickLayout = (RelativeLayout) findViewById(R.id.layout_tichufanggtoup);
        kickLayout.setOnClickListener(this);

        cancelColonelLayout = (RelativeLayout) findViewById(R.id.layout_canclecolonel);
        cancelColonelLayout.setOnClickListener(this);
        setColonelLayout = (RelativeLayout) findViewById(R.id.layout_setcolonel);

        setColonelLayout.setOnClickListener(this);
        cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
        cancelLayout.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // List mode hides the three action rows first, then reveals one per listed role: 1 shows
        // set colonel, 2 shows kick, 3 shows cancel colonel. Other values are ignored and
        // duplicates change nothing. An empty list leaves only the cancel row, and a null list
        // throws in this loop.
        if (useRoleList) {
            kickLayout.setVisibility(View.GONE);
            cancelColonelLayout.setVisibility(View.GONE);
            setColonelLayout.setVisibility(View.GONE);
            for (int role : visibleRoles) {
                switch (role) {
                    case 1:
                        setColonelLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        kickLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        cancelColonelLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            // In single-role mode, role 1 shows kick and set colonel, role 2 shows only kick, and
            // role 4 hides all three.
            switch (selectedRole) {
                case 1:
                    kickLayout.setVisibility(View.VISIBLE);
                    cancelColonelLayout.setVisibility(View.GONE);
                    setColonelLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    kickLayout.setVisibility(View.VISIBLE);
                    cancelColonelLayout.setVisibility(View.GONE);
                    setColonelLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    kickLayout.setVisibility(View.VISIBLE);
                    cancelColonelLayout.setVisibility(View.VISIBLE);
                    setColonelLayout.setVisibility(View.GONE);

                    kickLayout.setVisibility(View.GONE);
                    cancelColonelLayout.setVisibility(View.GONE);
                    setColonelLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    kickLayout.setVisibility(View.GONE);
                    cancelColonelLayout.setVisibility(View.GONE);
                    setColonelLayout.setVisibility(View.GONE);
                    break;

            }
        }


        // The cancel row is made visible in every mode.
        cancelLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 确认设为团长
     *
     * @param tips    提示语句
     * @param ownerId 管理者id
     * @param groupId 粉丝团id
     * @param userId  被操作者id
     */
    private void confirmSetColonel(String tips, final String ownerId, final String groupId, final String userId) {
        // With showConfirm off, the request goes out at once. Otherwise it waits for the OK button
        // of the confirmation dialog.
        if (showConfirm) {
            CustomDialogNew cdn = new CustomDialogNew(getContext());
            cdn.setContent(tips);
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object dialog) {
                }

                @Override
                public void onCLickOk() {
                    setColonel(ownerId, groupId, userId);
                }

                @Override
                public void onClickCancel() {
                }
            });
            cdn.show();
        } else {
            setColonel(ownerId, groupId, userId);
        }
    }

    /**
     * 设为团长
     *
     * @param ownerId 管理者id
     * @param groupId 粉丝团id
     * @param userId  被操作者id
     */
    private void setColonel(final String ownerId, String groupId, String userId) {
        // Without a network, no request is sent and only the no-network toast appears.
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), ImConst.NO_NETWORK_TIP);
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject object) {
                // When Utils.isActivityFinished reports true for this context, the reply is
                // dropped with no toast and no callback.
                if (Utils.isActivityFinished(getContext())) {
                    return;
                }

                LivingLog.e("fansrank", "onSuccess: " + object.toString());
                // Success is decided by the errno inside the reply's data object. For example,
                // {"data":{"errno":0}} counts as success. A reply with no data object, or with a
                // nonzero errno, shows nothing and does not call onOperate.
                BaseBean bean = parseBaseBean(object);
                if (bean != null && bean.errno == 0) {
                    LivingLog.debug("fansrank", "设置团长成功");
                    ToastUtils.showToast(getContext(),
                            StringUtilsLite.getString(R.string.fans_set_fans_header_success));
                    if (memberCallback != null) {
                        memberCallback.onOperate();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject obj) {
                if (com.bralefen.utils.Utils.isActivityFinished(getContext())) {
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errmsg);
                // A non-empty server message is shown. A null or empty one falls back to the
                // generic retry text.
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(getContext(), errmsg);
                } else {
                    ToastUtils.showToast(getContext(),
                            StringUtilsLite.getString(R.string.fans_net_error_retry2));
                }
            }
        };
        FansGroupManagerV2.getInstance().requestSetColonel(ownerId, groupId, userId, listener);
    }

    /**
     * Returns null for a null reply, for a reply without a data object, and when parsing that
     * object throws; the exception is caught and only printed.
     */
    public static BaseBean parseBaseBean(JSONObject json) {
        if (json == null) {
            return null;
        }
        BaseBean baseBean = null;
        try {
            JSONObject object = json.optJSONObject("data");
            if (object != null) {
                baseBean = JSONUtils.fromJson(BaseBean.class, object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseBean;
    }

    /**
     * 确认取消设为团长
     *
     * @param tips    提示语句
     * @param ownerId 管理者id
     * @param groupId 粉丝团id
     */
    public void confirmCancelColonel(String tips, final String ownerId,
                                     final String groupId) {
        // Always shows the confirmation, whatever showConfirm holds.
        CustomDialogNew cdn = new CustomDialogNew(getContext());
        cdn.setContent(tips);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object dialog) {
            }

            @Override
            public void onCLickOk() {
                cancelColonel(ownerId, groupId, "0");
            }

            @Override
            public void onClickCancel() {
            }
        });
        cdn.show();

    }

    /**
     * 取消设为团长
     *
     * @param ownerId 管理者id
     * @param groupId 粉丝团id
     * @param userId  被操作者id
     */
    private void cancelColonel(final String ownerId, String groupId, String userId) {
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), ImConst.NO_NETWORK_TIP);
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject object) {
                if (Utils.isActivityFinished(getContext())) {
                    return;
                }
                LivingLog.e("fansrank", "onSuccess: " + object.toString());
                BaseBean bean = parseBaseBean(object);
                if (bean != null && bean.errno == 0) {
                    LivingLog.debug("fansrank", "取消团长成功");
                    ToastUtils.showToast(getContext(),
                            StringUtilsLite.getString(R.string.fans_cancel_fans_header_success));
                    if (memberCallback != null) {
                        memberCallback.onOperate();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject obj) {
                if (Utils.isActivityFinished(getContext())) {
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errmsg);
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(getContext(), errmsg);
                } else {
                    ToastUtils.showToast(getContext(),
                            StringUtilsLite.getString(R.string.fans_net_error_retry2));
                }
            }
        };
        // Uses the same requestSetColonel call as setColonel, with only the user id differing;
        // confirmCancelColonel passes "0" as that id.
        FansGroupManagerV2.getInstance().requestSetColonel(ownerId, groupId, userId, listener);
    }

    /**
     * 确认踢除成员
     *
     * @param tips    提示语句
     * @param ownerId 管理者id
     * @param groupId 粉丝团id
     * @param userId  被操作者id
     */
    public void confirmKickMember(String tips, final String ownerId, final String groupId,
                                  final String userId) {
        // Always shows the confirmation, whatever showConfirm holds.
        CustomDialogNew cdn = new CustomDialogNew(getContext());
        cdn.setContent(tips);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object dialog) {
            }

            @Override
            public void onCLickOk() {
                kickMember(ownerId, groupId, userId);
            }

            @Override
            public void onClickCancel() {
            }
        });
        cdn.show();
    }


    /**
     * 踢除成员
     *
     * @param ownerId 管理者id
     * @param groupId 粉丝团id
     * @param userId  被操作者id
     */
    private void kickMember(final String ownerId, String groupId, String userId) {
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), ImConst.NO_NETWORK_TIP);
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject object) {
                if (Utils.isActivityFinished(getContext())) {
                    return;
                }
                LivingLog.e("fansrank", "onSuccess: " + object.toString());
                BaseBean bean = parseBaseBean(object);
                if (bean != null && bean.errno == 0) {
                    LivingLog.debug("fansrank", "删除成员成功");
                    ToastUtils.showToast(getContext(),
                            StringUtilsLite.getString(R.string.fans_kick_success));
                    if (memberCallback != null) {
                        memberCallback.onOperate();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject obj) {
                if (Utils.isActivityFinished(getContext())) {
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errmsg);
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(getContext(), errmsg);
                } else {
                    ToastUtils.showToast(getContext(),
                            StringUtilsLite.getString(R.string.fans_net_error_retry2));
                }
            }
        };
        // Kicking goes through requestRemoveMember. The reply is handled as in setColonel, with
        // its own success text.
        FansGroupManagerV2.getInstance().requestRemoveMember(ownerId, groupId, userId, listener);
    }


    @Override
    public void onClick(View v) {
        // Each row opens its own confirmation dialog as a separate window, and this sheet is
        // dismissed right after, so the confirmation stays up alone. The ids are read from the
        // fields at click time, so setTargetInfo has to be called before the sheet is shown.
        if (v.getId() == R.id.layout_tichufanggtoup) {
            confirmKickMember(StringUtilsLite.getString(R.string.fans_kick_tips),
                    ownerId, groupId, userId);
            // This null check only gates a debug log. The callback itself is called later, on
            // success.
            if (memberCallback != null) {
                LivingLog.debug("fansrank", "踢出群");
            }
        } else if (v.getId() == R.id.layout_setcolonel) {
            confirmSetColonel(StringUtilsLite.getString(R.string.fans_set_header_tips), ownerId,
                    groupId, userId);
            if (memberCallback != null) {
                LivingLog.debug("fansrank", "设置团长");
            }
        } else if (v.getId() == R.id.layout_canclecolonel) {
            confirmCancelColonel(StringUtilsLite.getString(R.string.fans_cancel_header_tips),
                    ownerId, groupId);
            if (memberCallback != null) {
                LivingLog.debug("fansrank", "取消团长");
            }
        }
        // Runs for every click, including the cancel row, which has no branch of its own. So every
        // click also reaches onDismiss.
        dismissIfShowing();
    }

    /**
     * Switches to single-role mode before showing, so a role list from an earlier showWithRoleList
     * is ignored.
     */
    public void showWithRole(int role) {
        selectedRole = role;
        useRoleList = false;

        show();
    }

    /**
     * The list is kept by reference and read when the sheet is shown.
     */
    public void showWithRoleList(List<Integer> roleList) {
        useRoleList = true;
        visibleRoles = roleList;
        show();
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // super.show() comes first because on the first show it runs onCreate, which sets the
        // content view that updateButtonVisibility searches. On that first show the visibility
        // update therefore runs twice, with the same result.
        super.show();
        updateButtonVisibility();
    }

    @Override
    public void dismiss() {
        // Each dismissal through this method, including dismissIfShowing and every row click,
        // reports onDismiss after super.dismiss().
        super.dismiss();
        if (memberCallback != null) {
            memberCallback.onDismiss();
        }
    }
}
