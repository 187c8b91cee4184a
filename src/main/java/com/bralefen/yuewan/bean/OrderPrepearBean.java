package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

/**
 * What an order for one of an anchor's skills starts from: the anchor, the skill, its unit price
 * and how many units may be ordered.
 */
public class OrderPrepearBean extends BaseBean {

    private String avatar;
    private String nickname;
    private String skill_name;
    private long price;
    private ConditionBean condition;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public long getPrice() {
        return price;
    }

    public ConditionBean getCondition() {
        return condition;
    }

    /** The unit ordered (key, its text and hint) and the range of units allowed. */
    public static class ConditionBean {
        private String key;
        private String desc;
        private String unit_hint;
        private RangeBean range;

        public String getKey() {
            return key;
        }

        public String getDesc() {
            return desc;
        }

        public String getUnit_hint() {
            return unit_hint;
        }

        public RangeBean getRange() {
            return range;
        }
    }

    /** Integers sent as text. */
    public static class RangeBean {
        private String min;
        private String max;
        private String step;

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public String getStep() {
            return step;
        }
    }
}
