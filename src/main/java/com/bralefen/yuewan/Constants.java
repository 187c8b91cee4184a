/*
 * Holds the constants shared by the serve screens: HTTP parameter names and values, the order and
 * dispatch status enums, and route paths. Each enum pairs the status string the server uses with
 * the label shown to the user, and parses a raw string back into a constant with a fixed fallback.
 * Router.sFragments maps each fragment path to a fragment class. ServeSecondaryActivity looks that
 * class up from its fragment_path extra and reads its other arguments from extras named in
 * Router.Key.
 */
package com.bralefen.yuewan;

import androidx.annotation.NonNull;

import com.bralefen.yuewan.minepage.authorize.UserServeAuthorizeFragment;
import com.bralefen.yuewan.minepage.follow.UserFollowOrFansFragment;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.ServeAnchorsSelectFragment;
import com.bralefen.yuewan.reserve.ServeCategoryFragment;
import com.bralefen.yuewan.reserve.ServeOrderCommentFragment;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.ServeOrderListFragment;
import com.bralefen.yuewan.reserve.ServePurchaseFragment;
import com.bralefen.yuewan.reserve.ServePurchaseRemarkEditFragment;
import com.bralefen.yuewan.reserve.ServeServiceDetailFragment;
import com.bralefen.yuewan.reserve.ServeServiceListFragment;
import com.bralefen.yuewan.reserve.ServeSkillCommentsFragment;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Parameter names and fixed values used when building requests to the server.
     */
    public static class HttpParam {

        public static class Key {

            public static String CATE_ID = "cate_id";
            public static String ORDER_ID = "order_id";
            public static String STATUS = "status";
            public static String DISP_ID = "disp_id";
            public static String CONTENT = "content";
            public static String GENDER = "gender";
            public static String NUM = "num";
            public static String ATTR = "attr";
            public static String LABEL = "label";
            public static String OFFSET = "offset";
            public static String SKILL_ID = "skill_id";
            public static String USER_SKILL_ID = "user_skill_id";
            public static String STAR = "star";
        }

        /**
         * Fixed status values sent as request parameters; CONFIRMED is the same string as the name
         * of State.CONFIRMED.
         */
        public static class Value {
            public static String REJECT = "REJECT";
            public static String CONFIRMED = "CONFIRMED";
        }
    }

    /**
     * Order status. name holds the exact server string and text holds the label displayed for it.
     */
    public enum State {
        CANCEL("CANCEL", "已取消"),
        INIT("INIT", "待支付"),
        HAD_PAY("HAD_PAY", "待确认"),
        CONFIRMED("CONFIRMED", "待服务"),
        UNDERWAY("UNDERWAY", "进行中"),
        NEED_COMM("NEED_COMM", "待评价"),
        FINISHED("FINISHED", "已完成"),
        APPEAL_SUCCESS("APPEAL_SUCCESS", "已退款");
        /**
         * Compared with String.equals in fromStateName, so matching is exact and case-sensitive.
         */
        private String name;
        private String text;

        State(String name, String text) {
            this.name = name;
            this.text = text;
        }

        @NonNull
        public static State fromStateName(String name) {
            for (State state : State.values()) {
                if (state.getName().equals(name))
                    return state;
            }
            return State.FINISHED;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Dispatch status for grab-order entries. It uses the same name and text pairing and the same
     * parsing as State, but it is a separate type.
     */
    public enum DISP {
        //INIT/抢单 ACCEPT/已抢单  CANCEL/取消抢单

        INIT("INIT", "抢单"),
        ACCEPT("ACCEPT", "已抢单"),
        CANCEL("CANCEL","取消抢单");

        private String name;
        private String text;

        DISP(String name, String text) {
            this.name = name;
            this.text = text;
        }

        /**
         * Falls back to CANCEL when nothing matches, including null. The string "CANCEL" parses to
         * DISP.CANCEL here and to State.CANCEL in State.fromStateName, so callers must choose the
         * parser that fits the field.
         */
        @NonNull
        public static DISP fromStateName(String name) {
            for (DISP state : DISP.values()) {
                if (state.getName().equals(name))
                    return state;
            }
            return DISP.CANCEL;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }
    }

    public static class Router {


        public static final String ACTIVITY_SECONDARY = "/play/activity/secondary";

        public static final String ACTIVITY_ORDER_ANCHOR = "/activity/quick_order/search_anchor";
        public static final String ACTIVITY_ORDER_CHIOCE_ANCHOR = "/activity/quick_order/search_chioce_anchor";
        public static final String ACTIVITY_ORDER_PLACE_ORDER = "/activity/quick_order/place_order";
        public static final String ACTIVITY_ORDER_GO_PAY = "/activity/quick_order/go_pay";
        public static final String ACTIVITY_ORDER_WAIT_PAY = "/activity/quick_order/wait_pay";


        public static final String ACTIVITY_SEARCH_ROOM_LIST = "/activity/search_room_list";
        public static final String ACTIVITY_SEARCH_USER_LIST = "/activity/search_user_list";
        public static final String ACTIVITY_WELCOME_VIDEO_PAGE = "/activity/welcome_video_pager";

        public static final String ACTIVITY_SEARCH_CHAT_ROOM_LIST = "/activity/search_chat_room_list";

        public static final String ACTIVITY_AUTH_IDENTITY = "/activity/auth_identity";
        public static final String ACTIVITY_ORDER_ACCEPT_SET = "/activity/accept_order_set";
        public static final String ACTIVITY_ORDER_LIST_ACCEPT_ORDER = "/activity/order_list_accept_order";
        public static final String ACTIVITY_LIVE_INFO_MANAGE = "/activity/live_room_info_manage";

        public static final String FRAGMENT_MINE_USER_FOLLOW = "/mine/fragment/user_follow";
        public static final String FRAGMENT_MINE_USER_AUTHORIZE = "/mine/fragment/user_authorize";
        public static final String FRAGMENT_SERVE_ANCHOR_SKILL_DETAIL = "/serve/fragment/anchor_skill_details";
        public static final String FRAGMENT_SERVE_ANCHORS_SELECT = "/serve/fragment/anchors_select";
        public static final String FRAGMENT_SERVE_CATEGORY = "/serve/fragment/category";
        public static final String FRAGMENT_SERVE_SKILL_COMMENTS = "/serve/fragment/skill_comments";
        public static final String FRAGMENT_SERVE_ORDER_LIST = "/serve/fragment/order_list";
        public static final String FRAGMENT_SERVE_PURCHASE = "/serve/fragment/purchase";
        public static final String FRAGMENT_SERVE_PURCHASE_REMARK_EDIT = "/serve/fragment/purchase_remark_edit";
        public static final String FRAGMENT_SERVE_ORDER_DETAIL = "/serve/fragment/order_detail";
        public static final String FRAGMENT_SERVE_SERVICE_DETAIL = "/serve/fragment/service_detail";
        public static final String FRAGMENT_SERVE_SERVICE_LIST = "/serve/fragment/service_list";
        public static final String FRAGMENT_SERVE_ORDER_COMMENT = "/serve/fragment/order_comment";

        /**
         * Filled once, in the static block, when Router is first loaded. A path with no put below
         * makes get return null, so every new FRAGMENT_ constant needs a matching entry here
         * before it can be shown.
         */
        public static final Map<String, Class> sFragments;

        static {
            // Raw Class values let one map hold fragment types that share no declared supertype
            // here.
            sFragments = new HashMap<String, Class>();
            sFragments.put(Router.FRAGMENT_MINE_USER_FOLLOW, UserFollowOrFansFragment.class);
            sFragments.put(Router.FRAGMENT_MINE_USER_AUTHORIZE, UserServeAuthorizeFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_ANCHOR_SKILL_DETAIL, ServeAnchorSkillDetailFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_ANCHORS_SELECT, ServeAnchorsSelectFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_CATEGORY, ServeCategoryFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_SKILL_COMMENTS, ServeSkillCommentsFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_ORDER_LIST, ServeOrderListFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_PURCHASE, ServePurchaseFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_PURCHASE_REMARK_EDIT, ServePurchaseRemarkEditFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_ORDER_DETAIL, ServeOrderDetailFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_SERVICE_DETAIL, ServeServiceDetailFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_SERVICE_LIST, ServeServiceListFragment.class);
            sFragments.put(Router.FRAGMENT_SERVE_ORDER_COMMENT, ServeOrderCommentFragment.class);

        }

        /**
         * Extra names for the secondary activity. Each must equal the field name read by its
         * injector, for example "fragment_path" for the fragment_path field, or the value silently
         * never arrives.
         */
        public static class Key {
            public static final String FRAGMENT_PATH = "fragment_path";
            public static final String ORDER_DETAIL = "order_detail";
            public static final String UID = "uid";
            public static final String ID = "id";
            public static final String TITLE = "title";
            public static final String ISFANSPAGE = "isFansPage";
            public static final String CATETYPE = "cateType";
            public static final String AUTH_STATUS = "auth_status";
            public static final String SKILL_ID="skill_id";
            public static final String USER_SKILL_ID="user_skill_id";
            public static final String CATE_ID="cate_id";
        }


    }
}
