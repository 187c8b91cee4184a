package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

/**
 * The viewer's role in a party room, as getMyPermission answers it ({"role": n}), and what each
 * role may do there. Every check takes a null permission as a plain audience member.
 */
public class PRoomPermission {

    public static final int ROLE_AUDIENCE = 0;
    /** 房主 */
    public static final int ROLE_OWNER = 1;
    /** 主持 */
    public static final int ROLE_HOST = 2;
    /** 管理员 */
    public static final int ROLE_MANAGER = 3;
    /** 超管 */
    public static final int ROLE_ADMIN = 4;

    public int role = ROLE_AUDIENCE;

    public void parse(BaseBean response) {
        role = ROLE_AUDIENCE;
        if (response == null || TextUtils.isEmpty(response.data)) {
            return;
        }
        try {
            role = new JSONObject(response.data).optInt("role", ROLE_AUDIENCE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int roleOf(PRoomPermission permission) {
        return permission != null ? permission.role : ROLE_AUDIENCE;
    }

    public static boolean isOwner(PRoomPermission permission) {
        return roleOf(permission) == ROLE_OWNER;
    }

    public static boolean isHost(PRoomPermission permission) {
        return roleOf(permission) == ROLE_HOST;
    }

    public static boolean isManager(PRoomPermission permission) {
        return roleOf(permission) == ROLE_MANAGER;
    }

    public static boolean isAdmin(PRoomPermission permission) {
        return roleOf(permission) == ROLE_ADMIN;
    }

    /** Any role above audience manages the room's seats and members. */
    private static boolean isStaff(PRoomPermission permission) {
        return roleOf(permission) != ROLE_AUDIENCE;
    }

    /** Owner and host may take the host seat. */
    public static boolean canHost(PRoomPermission permission) {
        return isOwner(permission) || isHost(permission);
    }

    public static boolean canEditRoom(PRoomPermission permission) {
        return isOwner(permission) || isAdmin(permission);
    }

    public static boolean canManageRoomInfo(PRoomPermission permission) {
        return canEditRoom(permission);
    }

    public static boolean canManageRoles(PRoomPermission permission) {
        return canEditRoom(permission);
    }

    public static boolean canClearScreen(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean canMuteMember(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean canKickMember(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean canBlockMember(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean canWarnMember(PRoomPermission permission) {
        return isAdmin(permission);
    }

    public static boolean canBanMember(PRoomPermission permission) {
        return isAdmin(permission);
    }

    public static boolean canLinkMic(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean canControlSeat(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean hasControlPermission(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean hasMicPermission(PRoomPermission permission) {
        return isStaff(permission);
    }

    public static boolean hasCheckPermission(PRoomPermission permission) {
        return isStaff(permission);
    }
}
