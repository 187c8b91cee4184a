/*
 * Holds one user skill listing (price with unit, cover, order number, status, labels) as public
 * fields with no behavior.
 */
package com.bralefen.bean;

import java.util.List;

public class UserSkillBean {
    public int user_skill_id;
    public String uid;
    public String score;
    public String name;
    public int price;
    public String unit;
    public String unit_hint;
    public String cover;
    public int order_num;
    public int status;
    public List<String> label;
    public String desc;
}
