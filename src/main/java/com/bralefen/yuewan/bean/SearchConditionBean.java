package com.bralefen.yuewan.bean;

import java.util.List;

/**
 * One condition of an order to place: the key it is sent under, its title, its kind ("radio", "num_input",
 * "checkbox"), the options to choose from, and for a number its range and unit.
 */
public class SearchConditionBean {
    private String key;
    private String desc;
    private String type;
    private String unit_hint;
    private RangeBean range;
    private List<ConditionBean> condition;

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getUnit_hint() {
        return unit_hint;
    }

    public RangeBean getRange() {
        return range;
    }

    public List<ConditionBean> getCondition() {
        return condition;
    }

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

    public static class ConditionBean {
        private String name;
        private String val;

        public String getName() {
            return name;
        }

        public String getVal() {
            return val;
        }
    }
}
